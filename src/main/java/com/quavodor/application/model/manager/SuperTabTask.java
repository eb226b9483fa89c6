/*
 * AsyncTask that wraps the given MnRequest in a new MnResponse off the main thread. It then hands
 * that response to a SuperTabTaskCallback on the main thread.
 */
package com.quavodor.application.model.manager;

import android.os.AsyncTask;

import com.quavodor.application.model.data.MnRequest;
import com.quavodor.application.model.data.MnResponse;

public class SuperTabTask extends AsyncTask<Void, Void, MnResponse> {
    private static final String TAG = "SuperTabTask";

    private MnRequest mnRequest;

    private SuperTabTaskCallback superTabTaskCallback;

    public SuperTabTask(MnRequest mnRequest, SuperTabTaskCallback superTabTaskCallback) {
        this.mnRequest = mnRequest;
        this.superTabTaskCallback = superTabTaskCallback;
    }

    @Override
    protected MnResponse doInBackground(Void... params) {

        // A null request yields a null result, which the callback still receives.
        if (mnRequest != null) {
            return new MnResponse().setMnRequest(mnRequest);
        }
        return null;
    }

    @Override
    protected void onPostExecute(MnResponse mnResponse) {
        super.onPostExecute(mnResponse);
        // The callback is optional; without one, the result is dropped.
        if (superTabTaskCallback != null) {
            superTabTaskCallback.onSuperTabTaskResponse(mnResponse);
        }
    }
}
