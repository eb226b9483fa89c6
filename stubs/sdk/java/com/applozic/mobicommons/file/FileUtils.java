// Stand-in for the Applozic chat SDK (mobicommons), which no registry serves: file picking and file name / MIME helpers.
package com.applozic.mobicommons.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

public class FileUtils {

    public enum GalleryFilterOptions {
        ALL_FILES("*/*");

        private final String mimeType;

        GalleryFilterOptions(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /** An ACTION_GET_CONTENT intent for openable content of the given kind. */
    public static Intent createGetContentIntent(GalleryFilterOptions option, PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(option.mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The MIME type the content resolver reports, else the one guessed from the name. */
    public static String getMimeTypeByContentUriOrOther(Context context, Uri uri) {
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        }
        if (TextUtils.isEmpty(type)) {
            type = getMimeType(getFileName(context, uri));
        }
        return type;
    }

    /** The display name of content, or the last path segment. */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.moveToFirst()) {
                        name = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /** The extension after the last '.', e.g. "pdf" for "notes.pdf"; null when there is none. */
    public static String getFileFormat(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot + 1);
    }

    /** The MIME type for a file name or path from its extension; null when unknown. */
    public static String getMimeType(String path) {
        String extension = getFileFormat(path);
        if (extension == null) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type;
    }
}
