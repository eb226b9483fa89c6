/*
 * Static file helpers: copying an asset or a directory tree to storage, reading an asset or file
 * into a String, deleting a file or a directory tree, and loading a downloaded MathJax page.
 * getMathJaxFile checks that the mathjx_lib folder exists under the app's external files
 * directory, then reads its index.html and rewrites the MathJax script address to point into that
 * folder. The String readers print or swallow read failures and return what they have instead of
 * throwing.
 */
package com.quavodor.application.utilities;

import android.content.Context;

import com.quavodor.application.controller.BaseActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FILE-UTILS";

    /**
     * Extensions include the leading dot, the same form getFileExtension returns.
     */
    public static class VideoFileType {
        public static String MP4 = ".mp4";
        public static String OGG = ".ogg";
        public static String SWF = ".swf";
    }

    public static void copyFileFromAsset(Context mContext, String assetFileName, String outFileNameWithPath) throws IOException {
        InputStream istr = mContext.getAssets().open(assetFileName);
        byte[] buffer = new byte[1024];
        int bytes = 0;

        File file = new File(outFileNameWithPath);
        // Missing parent folders and the file are created first; an existing file is truncated
        // when opened below.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        OutputStream ostr = new java.io.FileOutputStream(outFileNameWithPath);

        // Copies in 1024-byte chunks until read reports the end of the asset.
        while ((bytes = istr.read(buffer)) > 0) {
            ostr.write(buffer, 0, bytes);
        }

        ostr.flush();
        ostr.close();
        istr.close();
    }
    /* @param context
    *            The context of application
    * @param fileName
    *            Name of file in assets folder
    * @return String that contain data
    * */
    public static String getAssetFileAsString(Context context, String fileName) {

        byte[] bin = new byte[1024];
        StringBuffer sb = new StringBuffer("");
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read;
            // Bytes are gathered whole and decoded once with the platform default charset, so a
            // multi-byte character is never split across chunks; on a failure nothing is appended
            // and the result is "".
            while ((read = inputStream.read(bin)) != -1) {
                bytes.write(bin, 0, read);
            }
            sb.append(bytes.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return sb.toString().trim();
    }

    /* This method is use to get String from file
    *  @param cacheFile
    *  file to read
    *  @return String that contain data
    * */
    public static String getFileAsString(File cacheFile) {
        System.gc();
        byte[] bin = new byte[1024];
        StringBuffer sb = new StringBuffer("");
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            // The buffer is sized to available(); for an empty file that is 0, the zero-length
            // read returns 0 and the result is "". Each chunk read is decoded on its own.
            bin = new byte[inputStream.available()];
            int read;
            while ((read = inputStream.read(bin)) > 0) {
                sb.append(new String(bin, 0, read));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return sb.toString();
    }

    /**
     * Skips null, so callers can pass a stream that failed to open; a failing close is only
     * printed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /*
    *This method can be used to delete directories which has files in it
    * also can be use to delete single file */
    public static boolean deleteDirectory(File source) {
        if (source.exists()) {
            File[] files = source.listFiles();
            // listFiles gives null for a plain file, which is then deleted directly.
            if (files == null) {
                return source.delete();
            }
            // Children are removed first, recursing into subfolders, because a directory must be
            // empty before its delete succeeds.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Also reached when source does not exist, where delete returns false.
        return (source.delete());
    }


    /*
    * This method is used to delete file
    * @String filePathname_extention, pass the full file path name
    * @return true if successfully delete
    * */
    public static boolean deleteFile(String filePathname_extensution) {
        File file = new File(filePathname_extensution);
        return file.delete();
    }

    /*
    * This method is used to delete file
    * @param file, File object
    * @return true if successfully delete
    * */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /*
    * This method is used to copy directory
    * @param src, Source File object
    * @param dest, Destination File object
    * @throws IOException if copying fails
    * */
    public static void copyFolder(File src, File dest) throws IOException {
        // Recurses over the tree, mirroring each entry name under dest. mkdir creates one level
        // only, so dest's parent must already exist.
        if (src.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
                MLog.i(TAG, "Directory copied from " + src + " to " + dest);
            }
            String files[] = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                copyFolder(srcFile, destFile);
            }
        } else {
            // Files are copied in 1024-byte chunks; an existing destination is overwritten.
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while (true) {
                length = in.read(buffer) ;
                if (length <=0)
                    break;
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            MLog.i(TAG, "File copied from " + src + " to " + dest);
        }
    }


    public static String getMathJaxFile(Context mContext){
        // Returns null when the mathjx_lib folder is absent, and "" when the folder exists but
        // index.html does not.
        if(ismathJaxDownloaded(mContext)){
           return readPatchedMathJaxIndex(mContext);
        }else
            return null;
    }

    private static boolean ismathJaxDownloaded(Context mContext){

        String path = "";
        // getExternalFilesDir returns null when shared storage is unavailable; path then stays ""
        // and the check looks at "/mathjx_lib".
        File file = mContext.getExternalFilesDir(null);
        if (file != null) {
            path = file.getAbsolutePath();
        }
        if(path==null){
            ((BaseActivity)mContext).showLongToast("Something went wrong, check sd card");
        }

        String mathJaxPath = path+"/mathjx_lib";
        file = new File(mathJaxPath);
        return file.exists();
    }


    private static String readPatchedMathJaxIndex(Context mContext) {
        String path = "";
        File file = mContext.getExternalFilesDir(null);
        if (file != null) {
            path = file.getAbsolutePath();
        }
        String mathJaxPath = path+"/mathjx_lib/index.html";
        file = new File(mathJaxPath);
        String data = "";
        if(file.exists()) {
            String content = readFileContent(file);

            // point the MathJax script to the locally downloaded copy
            content = content.replace("file:///MathJax/MathJax.js?config=MML_HTMLorMML",
                    "file://" + path + "/mathjx_lib/MathJax/MathJax.js?config=MML_HTMLorMML");
            data = content;
        }
        return data;

    }

    private static String readFileContent(File file) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // Decodes as UTF-8; readLine drops each line ending and every line is rejoined with
            // "\n", so "\r\n" endings become "\n" before the final trim.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String text;
            while ((text = reader.readLine()) != null) {
                builder.append(text).append("\n");
            }
        } catch (IOException e) {
            // return whatever was read so far
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException closex) {
            }
        }
        return builder.toString().trim();
    }

    public static String getFileExtension(String str){
        // Returns from the last dot on, dot included: "notes.v2.pdf" gives ".pdf"; with no dot the
        // whole string comes back, so "README" gives "README".
        int LastIndex = (str.lastIndexOf('.'));
        if(LastIndex==-1){
            return str;
        }
        return str.substring(LastIndex);
    }

}
