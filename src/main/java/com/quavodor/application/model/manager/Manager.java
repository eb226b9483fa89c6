package com.quavodor.application.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every module manager: network calls through WebService, the shared ORM helper, and
 * AppData files kept in the app's files folder.
 *
 * A manager built with a parser and listener delivers every response to that listener with the
 * request's tag. A manager built without them (or with a Dao) can still send requests; their
 * results are then dropped unless initWebService binds a parser and listener first.
 */
public class Manager implements SerializeAndDeserializePOJORules {

    private static final String TAG = "Manager";

    private WebService webService;

    public Manager() {
    }

    public Manager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        initWebService(apiParser, onAPIResponseListener);
    }

    /**
     * The Dao is not kept: DAOs come from getHelper().
     */
    public Manager(Dao<?, ?> dao) {
    }

    /**
     * Binds the parser and listener used by the requests sent after this call.
     */
    public void initWebService(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        webService = new WebService(apiParser, onAPIResponseListener);
    }

    private WebService getWebService() {
        if (webService == null) {
            webService = new WebService(null, null);
        }
        return webService;
    }

    public FrameworkORMDatabaseHelper getHelper() {
        return QuavodorApplication.getInstance().getHelper();
    }

    // ------------------------------------------------------------------------------------------
    // Network
    // ------------------------------------------------------------------------------------------

    public void getData(String url, Map<String, String> headers, String tag) {
        getWebService().getData(url, headers, tag);
    }

    /**
     * Form-encoded POST; headers come before params.
     */
    public void postData(String url, Map<String, String> headers, Map<String, String> params, String tag) {
        getWebService().postData(url, headers, params, tag);
    }

    public void postJSONRequest(String url, Map<String, String> headers, JSONObject body, String tag) {
        getWebService().postJSONRequest(url, headers, body, tag);
    }

    /**
     * Multipart upload with each file's type guessed from its name.
     */
    public void uploadFiles(String url, Map<String, String> headers, Map<String, String> params, Map<String, File> files, String tag) {
        getWebService().uploadFiles(url, headers, params, files, tag, null);
    }

    /**
     * Multipart upload; mimeTypes gives a file's type under the same key as in files.
     */
    public void uploadFiles(String url, Map<String, String> headers, Map<String, String> params, Map<String, File> files, String tag, Map<String, String> mimeTypes) {
        getWebService().uploadFiles(url, headers, params, files, tag, mimeTypes);
    }

    /**
     * Cancels every pending request with this tag, from any manager; none of them is delivered.
     */
    public void cancelRequestByTag(String tag) {
        getWebService().cancelRequestByTag(tag);
    }

    // ------------------------------------------------------------------------------------------
    // JSON helpers
    // ------------------------------------------------------------------------------------------

    /**
     * A failure is logged and the key left out.
     */
    public void putStringInJSONObject(JSONObject jsonObject, String key, String value) {
        putObjectInJSONObject(jsonObject, key, value);
    }

    public void putObjectInJSONObject(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null || key == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            MLog.e(TAG, "Could not put " + key + " in JSON: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Serialized AppData files
    // ------------------------------------------------------------------------------------------

    /**
     * Writes the bean, replacing any earlier one, to the file named key in the files folder.
     */
    @Override
    public void saveSerializedBeanObject(Context context, String key, AppData bean) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getSerializedFile(context, key)));
        try {
            out.writeObject(bean);
        } finally {
            out.close();
        }
    }

    /**
     * Null when nothing was saved under key.
     */
    @Override
    public AppData getDeSerializedBeanObject(Context context, String key) throws IOException {
        File file = getSerializedFile(context, key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fileIn = new FileInputStream(file);
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            return (AppData) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Stored object under " + key + " is not readable AppData", e);
        } finally {
            fileIn.close();
        }
    }

    /**
     * True when no file is left at the location afterwards.
     */
    @Override
    public boolean cleanSerializedFile(Context context, String selectedFileLocation) {
        File file = getSerializedFile(context, selectedFileLocation);
        return !file.exists() || file.delete();
    }

    /**
     * An absolute path is used as it is; anything else names a file in the files folder.
     */
    private File getSerializedFile(Context context, String key) {
        File file = new File(key);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), key);
    }
}
