/*
 * Hands a chosen attachment's uri and a target file to FileClientService.writeFile on a background
 * thread while a progress dialog blocks the screen, then reports the file back. onPreExecute shows
 * the dialog, doInBackground does the write, and onPostExecute dismisses the dialog and passes a
 * Uri built from the file's path to the callback. The context is held only weakly and is read in
 * the constructor and in onPreExecute, so the task should run while that context is alive.
 */
package com.quavodor.modules.doc.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.attachment.FileClientService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;

public class AttachmentAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    ProgressDialog progressDialog;
    /**
     * Weak so a pending task does not keep the Context (often an Activity) from being collected.
     */
    WeakReference<Context> context;
    File file;
    Uri uri;
    FileClientService fileClientService;
    AttachmentFileCallback attachmentFileCallback;

    public interface AttachmentFileCallback{
        void onFileChosen(Uri uri);
    }

    public AttachmentAsyncTask(File file, Uri uri, Context context, AttachmentFileCallback attachmentFileCallback) {

        this.context = new WeakReference<Context>(context);
        this.file = file;
        this.uri = uri;
        this.fileClientService =new FileClientService(this.context.get());
        this.attachmentFileCallback = attachmentFileCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate dialog with an empty title; it is the only UI feedback while the write
        // runs.
        progressDialog = ProgressDialog.show(context.get(), "",
                "Loading please wait...", true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if(fileClientService!=null ) {
            fileClientService.writeFile(uri,file);
        }
        if (mimeType == null) {
            return true;
        }
        // Every path returns true, so onPostExecute does not branch on the result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Checked before dismissing because the dialog may never have been shown or may already be
        // gone.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (file==null) {
            return;
        }

        // Uri.parse on a plain path gives a Uri with no scheme, e.g. "/storage/x.jpg" becomes a
        // Uri whose path is that string.
        Uri contentUri = Uri.parse(file.getAbsolutePath());
        if(attachmentFileCallback!=null) {
            attachmentFileCallback.onFileChosen(contentUri);
        }
    }
}
