/*
 * Loads the test list for one tab from the local database off the main thread and hands it to a
 * listener on the main thread. doInBackground creates a TestManager and queries by tab. An empty
 * or null tab skips the query and delivers null. onPostExecute passes the result, null included,
 * to the listener when one was given.
 */
package com.quavodor.modules.test.main_test.controller;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;

import java.util.List;

public class DbDataFetchTask extends AsyncTask<Void, Void, List<TestListingData>> {
    private DbDataFetchCallbackListener dbDataFetchCallbackListener;
    private String tab;

    public DbDataFetchTask(DbDataFetchCallbackListener dbDataFetchCallbackListener, String tab) {
        this.dbDataFetchCallbackListener = dbDataFetchCallbackListener;
        this.tab = tab;
    }

    @Override
    protected List<TestListingData> doInBackground(Void... voids) {
        if (!TextUtils.isEmpty(tab)) {
            TestManager manager = new TestManager();
            return manager.getTestListFromDb(tab);
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<TestListingData> testListingData) {
        super.onPostExecute(testListingData);

        if (dbDataFetchCallbackListener != null) {
            dbDataFetchCallbackListener.onDataFetch(testListingData);
        }
    }

    public interface DbDataFetchCallbackListener {
        void onDataFetch(List<TestListingData> testListingData);
    }
}
