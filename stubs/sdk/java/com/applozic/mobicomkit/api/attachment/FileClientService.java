// Stand-in for the Applozic chat SDK, which no registry serves: where chat files live on the device
// (app-specific external storage, or internal storage when there is none) and copying picked
// content into them.
package com.applozic.mobicomkit.api.attachment;

import android.content.Context;
import android.net.Uri;

import com.applozic.mobicomkit.api.AlServerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileClientService {

    private final Context context;

    public FileClientService(Context context) {
        this.context = context;
    }

    /** A file named fileName in "applozic/image", "applozic/video" or "applozic/other". */
    public static File getFilePath(String fileName, Context context, String contentType) {
        String folder = "other";
        if (contentType != null && contentType.startsWith("image")) {
            folder = "image";
        } else if (contentType != null && contentType.startsWith("video")) {
            folder = "video";
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(new File(root, "applozic"), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /** Copies the content behind uri into file. */
    public void writeFile(Uri uri, File file) {
        if (context == null || uri == null || file == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(file);
            AlServerClient.copy(in, out, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
