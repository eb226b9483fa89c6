/*
 * Locates the removable storage volume that holds an "addata" folder, matches it to a persisted
 * Storage Access Framework tree permission, and finds aloha.md inside that tree. When no matching
 * permission exists, it launches the system folder picker instead. getAlohaUri drives the chain
 * getAdDataStorage → getSdCardUri → DocumentFile lookup, and writeTextToUri can then write to the
 * URI it returns.
 */
package com.quavodor.modules.offline.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SDCard {

    private Context context;

    public SDCard(Context context) {
        this.context = context;
    }

    /**
     * Casts the context to Activity, so the class must be built with an Activity. The chosen tree
     * comes back in that activity's onActivityResult under request code
     * SD_CARD_WRITE_PERMISSION_USING_TREE (1002).
     */
    public void openDirectory(Uri uriToLoad) {
        // Choose a directory using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker when it loads.
        if (uriToLoad != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uriToLoad);
        }

        ((Activity)context).startActivityForResult(intent, SD_CARD_WRITE_PERMISSION_USING_TREE);
    }

    /**
     * Walks up the parent chain while each parent reports the same total space, and returns the
     * highest directory on the same volume. For example, /storage/VOL/Android/data/pkg/files
     * climbs to /storage/VOL when /storage reports a different size.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null) return null;
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace) return file.getAbsolutePath();
            file = parentFile;
        }
    }

    /**
     * Returns the volume name of the first app files directory whose volume root contains an
     * "addata" entry, or an empty string when none does.
     */
    public String getAdDataStorage() {
        String addataStorage = "";
        File[] externalCacheDirs=ContextCompat.getExternalFilesDirs(context,null);
        for(File file:externalCacheDirs) {
            String root = getRootOfInnerSdCardFolder(file);
            if(new File(root + "/addata").exists()) {
                // For a root like "/storage/VOL", splitting on "/" gives "", "storage", "VOL", so
                // index 2 is the volume name later matched against tree URIs.
                addataStorage = root.split("/")[2];
                break;
            }
        }

        Log.d("mylogs","St:"+addataStorage);
        return addataStorage;
    }

    /**
     * Returns the first persisted tree permission whose URI text contains the volume name; an
     * empty name or no match yields null.
     */
    public Uri getSdCardUri() {
        String addataStorage = getAdDataStorage();
        Log.d("mylogs","addataStorage: "+addataStorage);
        List<UriPermission> uriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for (int i = 0; i < uriPermissions.size(); i++)  {
            UriPermission uriPermission = uriPermissions.get(i);
            if(!addataStorage.isEmpty() && uriPermission.getUri().toString().contains(addataStorage)){
                return uriPermission.getUri();
            }
        }
        return null;
    }

    /**
     * Looks only one level deep: a top-level folder named addata (any case), then aloha.md (any
     * case) directly inside it. Null comes back both when the file is absent and when the picker
     * was just launched.
     */
    public Uri getAlohaUri() {
        Uri uri = getSdCardUri();
        if(uri!=null) {
            DocumentFile sdCard = DocumentFile.fromTreeUri(context, uri);
            for (DocumentFile file : sdCard.listFiles()) {
                if (file.getName().equalsIgnoreCase("addata")) {
                    for (DocumentFile alohaFile : file.listFiles()) {
                        if (alohaFile.getName().equalsIgnoreCase("aloha.md")) {
                            return alohaFile.getUri();
                        }
                    }
                }
            }
        }
        else {
            // With no granted tree, asks the user to pick one, so the caller must try again after
            // the activity result arrives.
            openDirectory(null);
        }
        return null;
    }

    public static int SD_CARD_WRITE_PERMISSION_USING_TREE = 1002;

    /**
     * Mode "wt" opens for writing and truncates existing content, and the text is encoded with the
     * platform default charset. Failures are only printed, so the caller gets no signal.
     */
    public void writeTextToUri(Uri uri,String text) {
        ParcelFileDescriptor pfd = null;
        FileOutputStream fileOutputStream = null;
        try {
            pfd = context.getContentResolver().
                    openFileDescriptor(uri, "wt");

            fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());

            fileOutputStream.write(text.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream before the descriptor that backs it, each in its own try so one
            // failure does not skip the other.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (pfd != null) pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
