/*
 * Compresses an image file through the ImageCompresssion builder, keeping the source file's name
 * and handing the result to the given listener.
 */
package com.quavodor.application.utilities;

import android.content.Context;

import java.io.File;

public class BitmapUtils {


    public static void compressImage(final Context context, final File file, final ImageCompresssion.OnCompressListener listener) {

        ImageCompresssion.get(context)
                .load(file)
                .setFilename(file.getName())
                .putGear(3)
                .setCompressListener(listener)
                .launch();
    }


}
