/*
 * Base for the offline controllers: the constructor finds the data folder on external storage,
 * makes sure an internal copy of the addb database exists, and can open it. detectDataPath picks
 * the root of the storage volume whose addata folder holds course.md. copyDB copies resources/addb
 * from there into the app's files/data folder once, and connectToSQLite opens that internal copy.
 * Subclasses read the resolved paths and the sqlite handle. Also provides device ids chosen by
 * operating system, static text/utext wrappers around Aloha's Base64 encrypt and decrypt, and
 * console JSON pretty-printing.
 */
package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.vendor.mnoffline.Constants;
import com.quavodor.modules.offline.vendor.mnoffline.Logger;
import com.quavodor.modules.offline.vendor.mnoffline.RestClient;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseController {
    public Context context;
    protected RestClient restClient = new RestClient();
    protected SQLite sqlite = null;
    protected String sqliteDBUrl = "";
    /**
     * Empty when no volume has addata/course.md, and EXTERNAL_DATA_PATH then becomes "/resources".
     */
    protected String DATA_PATH = "";
    protected String INTERNAL_DATA_PATH = "";
    protected String EXTERNAL_DATA_PATH = "";
    protected String APP_PATH = null;
    protected boolean connectToDb;
    protected Aloha aloha = new Aloha();

    public BaseController(Context context) {
        this(context, true);
    }

    /**
     * Exceptions while setting up paths or copying are printed and swallowed, so the connection
     * step below still runs.
     */
    public BaseController(Context context, boolean connectToDb) {
        this.context = context;

        try {
            DATA_PATH = detectDataPath();
            APP_PATH = context.getFilesDir().getAbsolutePath();
            INTERNAL_DATA_PATH = APP_PATH + "/data";
            EXTERNAL_DATA_PATH = DATA_PATH + "/resources";
            sqliteDBUrl = INTERNAL_DATA_PATH + "/addb";

            File internalDataPath = new File(INTERNAL_DATA_PATH);
            // mkdir creates only this one level, under the existing files directory.
            if (!internalDataPath.isDirectory()) internalDataPath.mkdir();
            // The copy runs only when the internal file is missing, so a newer database on the
            // card never replaces an existing copy.
            if (!new File(sqliteDBUrl).exists())
                copyDB();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If no internal database exists even after copying, sqlite stays null.
        if (connectToDb)
            connectToSQLite();
    }

    public void initAloha() {
        aloha = new Aloha();
    }

    public void connectToSQLite() {
        if (new File(sqliteDBUrl).exists()) {
            sqlite = new SQLite(sqliteDBUrl);
            sqlite.connect();
        }
    }

    /**
     * Detects the data path again instead of using DATA_PATH; with no card the source is
     * "/resources/addb", opening it fails inside copyFile and no destination file is created.
     */
    public void copyDB() {
        try {
            context.getFilesDir();
            String internalDBUrl = detectDataPath() + "/resources/addb";
            copyFile(new File(internalDBUrl), new File(sqliteDBUrl));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when dst already exists; copy errors are printed here and not passed to the
     * caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        if (!dst.exists())
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs only when primary external storage is mounted. It checks each app-specific external
     * directory, one per volume, climbs to that volume's root and looks for addata/course.md,
     * returning "" when none matches. A null entry, which getExternalFilesDirs gives for an
     * unavailable volume, becomes the path "null" and never matches.
     */
    public String detectDataPath() {
        String folder = "";
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
            for (File file : externalStorageFiles) {
                String path = getRootOfInnerSdCardFolder(file);

                File addataDir = new File(path + "/addata/course.md");

                // the last volume holding a course file wins
                if (addataDir.exists()) {
                    folder = path + "/addata";
                }
            }
        }
        return folder;
    }

    /**
     * Walks up through parents while their filesystem has the same total size as the starting
     * directory, and returns the topmost such directory; for example
     * /storage/card/Android/data/app/files climbs to /storage/card when /storage reports a
     * different size.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null)
            return null;
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

    /**
     * Checks drive letters D to Z in order and takes the first readable one with an addata
     * directory whose size, truncated to whole gigabytes, is at most SD_CARD_SIZE; 65.9 GB
     * truncates to 65 and passes, while 66 GB fails. The result, or null when none matches,
     * overwrites DATA_PATH.
     */
    public String detectDataPathWindows() {
        String searchIn[] = {"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        String detectedPath = null;
        for (String i : searchIn) {
            File f = new File(i + ":/");
            if (f.canRead()) {
                File addataFolder = new File(i + "://addata");
                if (addataFolder.isDirectory()) {
                    long totalSpaceInBytes = f.getTotalSpace();
                    long totalSpaceInKb = totalSpaceInBytes / 1024;
                    long totalSpaceInMb = totalSpaceInKb / 1024;
                    long totalSpaceInGb = totalSpaceInMb / 1024;

                    if (totalSpaceInGb <= Constants.SD_CARD_SIZE) {
                        // break as soon as we find 1st
                        detectedPath = i + "://addata";
                        break;
                    }

                }
            }
        }
        DATA_PATH = detectedPath;
        return detectedPath;
    }

    /**
     * Detects again while the path is empty, so a card inserted after construction is found on a
     * later call; the other path fields are not recomputed.
     */
    public String getDataPath() {
        if (DATA_PATH.length() == 0)
            DATA_PATH = detectDataPath();
        return DATA_PATH;
    }

    public String getInternalDataPath() {
        return INTERNAL_DATA_PATH;
    }

    public void log(String msg) {
        Logger.info(msg);
    }

    public void log(int msg) {
        Logger.info(msg);
    }

    /**
     * Prints the JSON to standard output with one tab of indentation per open bracket. It does not
     * skip string contents, so brackets or commas inside values also break lines. For {"a":1} the
     * output is '{', a newline and a tab, "a":1, a newline, then '}'.
     */
    public void beautify(String json) {
        int beautify_count = 0;
        for (int i = 0; i < json.length(); i++) {
            String ch = json.charAt(i) + "";
            if (ch.equalsIgnoreCase("}") || ch.equalsIgnoreCase("]")) {
                beautify_count -= 1;
                String n = "\n";
                for (int j = 0; j < beautify_count; j++)
                    n += "\t";
                ch = n + ch;
            }
            if (ch.equalsIgnoreCase("[") || ch.equalsIgnoreCase("{")) {
                beautify_count += 1;
                ch = ch + "\n";
                for (int j = 0; j < beautify_count; j++)
                    ch += "\t";
            }

            if (ch.equalsIgnoreCase(",")) {
                ch += "\n";

                for (int j = 0; j < beautify_count; j++)
                    ch += "\t";
            }


            System.out.print(ch);
        }
        System.out.println("");
    }

    /**
     * Chooses by os.name: the wmic UUID on Windows; on Linux the app's device id when http.agent
     * mentions Android, otherwise an eth MAC address from ifconfig; and "" on any other system.
     */
    public String getSystemId() {
        String systemId = "";
        if (System.getProperty("os.name").contains("Window"))
            systemId = getSystemIdWindows().trim();
        else if (System.getProperty("os.name").contains("Linux")) {
            if (System.getProperty("http.agent").contains("Android")) {
                systemId = AppUtils.getUniqueDeviceId(context);
            } else {

                systemId = getSystemIdLinux().trim();
            }
        } else
            systemId = "";
        return systemId;
    }

    /**
     * Runs wmic and returns the chosen line untrimmed; getSystemId trims it, and a failure gives
     * "".
     */
    public String getSystemIdWindows() {
        String systemId = "";

        try {
            Process process = Runtime.getRuntime().exec("wmic csproduct get UUID");
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // keep the last non-blank line of the output
            while ((line = stdInput.readLine()) != null) {
                if (line.trim().length() > 0) {
                    systemId = line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return systemId;
    }


    /**
     * Matches whole ifconfig lines of the form "eth... HWaddr X" and keeps X from the last match;
     * returns "" when nothing matches or the command fails.
     */
    public String getSystemIdLinux() {
        String hwAddress = "";
        try {
            Process process = Runtime.getRuntime().exec("ifconfig");
            String line = "";

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Pattern p = Pattern.compile("eth.*HWaddr (.*)");
            while ((line = stdInput.readLine()) != null) {
                Matcher matcher = p.matcher(line);
                if (matcher.matches()) {
                    hwAddress = matcher.group(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwAddress;

    }

    /**
     * Recomputes the id on every call and compares it ignoring case.
     */
    public boolean isValidSystemId(String systemIdToCompareWith) {
        return getSystemId().equalsIgnoreCase(systemIdToCompareWith);

    }

    public String getInternalDBPath() {
        return sqliteDBUrl;
    }

    /**
     * May trigger detection; when no card is found this is "/resources/addb".
     */
    public String getExternalDBPath() {
        return getDataPath() + "/resources/addb";
    }

    /**
     * Static, with a fresh Aloha built on each call, so it needs no controller instance; utext is
     * the inverse.
     */
    public static String text(String in) {
        return (new Aloha()).encryptToBase64(in);
    }

    public static String utext(String in) {
        return (new Aloha()).decryptFromBase64(in);
    }

    /**
     * Does nothing when no connection was opened; the field keeps its reference after closing.
     */
    public void closeDB() {
        try {
            if (sqlite != null)
                sqlite.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
