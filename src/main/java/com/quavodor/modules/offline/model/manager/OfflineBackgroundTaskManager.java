/*
 * Runs an offline data request off the main thread and reports the result to an
 * OnAPIResponseListener on the main thread. doInBackground passes the request tag, the bundle and
 * the optional AppData to OfflineTestManager.getData. SQL and JSON failures are wrapped into an
 * AppData that holds the message and a JSONException. onPostExecute then routes the result by its
 * isSucceeded flag.
 */
package com.quavodor.modules.offline.model.manager;

import android.os.AsyncTask;
import android.os.Bundle;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.manager.OfflineTestManager;

import java.sql.SQLException;

import org.json.JSONException;

public class OfflineBackgroundTaskManager extends AsyncTask<Void, Void, AppData> {

    private static final String TAG = OfflineBackgroundTaskManager.class.getSimpleName();
    private String requestTag;
    private Bundle bundle;
    private AppData appData;
    private OnAPIResponseListener onApiResponseListener;

    public OfflineBackgroundTaskManager(String requestTag, Bundle bundle,
                                        OnAPIResponseListener onApiResponseListener) {
        this.requestTag = requestTag;
        this.bundle = bundle;
        this.onApiResponseListener = onApiResponseListener;
    }

    /**
     * Call this before execute for the value to reach getData; otherwise getData receives null.
     */
    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    @Override
    protected AppData doInBackground(Void... voids) {
        try {
            return new OfflineTestManager().getData(requestTag, bundle,appData);
        } catch (SQLException e) {
            return getExceptionData(new JSONException(e.getMessage()));
        } catch (JSONException e) {
            return getExceptionData(e);
        }
    }

    private AppData getExceptionData(JSONException e) {
        AppData appData = new AppData();
        appData.setErrorMessage(e.getMessage());
        appData.setData(e);
        return appData;
    }

    @Override
    protected void onPostExecute(AppData appData) {
        super.onPostExecute(appData);
        // A null result is still passed on as a null response, so the listener must accept null.
        if (appData != null) {
            if (appData.isSucceeded()) {
                onApiResponseListener.onAPIResponse(appData, requestTag);
            } else {
                // Any result that did not succeed must carry a JSONException in its data, or this
                // cast throws ClassCastException.
                onApiResponseListener.onAPIParsingException((JSONException) appData.getData(), requestTag);
            }

        } else {
            onApiResponseListener.onAPIResponse(null, requestTag);
        }
    }
}
