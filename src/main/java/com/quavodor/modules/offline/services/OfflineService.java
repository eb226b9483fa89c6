/*
 * Runs offline mode for content stored on an SD card: it detects the card, activates and registers
 * the user against it, and turns encrypted folder and file names into local paths and local-server
 * URLs. Keys come from a native store through getKey. activate extends that key string by
 * appending each new course key, getPackageKey reads it as consecutive 16-character slots, and
 * getFirstKey takes the first slot. Quavodor.KEY and Quavodor.DATA_KEY are process-wide, so the
 * path methods set KEY to the package slot for name lookups and then restore the first slot.
 * Activation and database updates run on worker threads and report back through listeners.
 */
package com.quavodor.modules.offline.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.model.data.EBookData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.controller.ActivationListener;
import com.quavodor.modules.offline.controller.DatabaseUpdateListener;
import com.quavodor.modules.offline.controller.HasSDCardProductListener;
import com.quavodor.modules.offline.controller.TableImportListener;
import com.quavodor.modules.offline.model.manager.OfflineManager;
import com.quavodor.modules.offline.model.parser.OfflineParser;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.CardController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.OfflineController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.SetupController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.TextDataController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.UserController;
import com.quavodor.modules.offline.vendor.mnoffline.model.ConfigModel;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.ActivateResponse;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Chapter;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Ebook;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.User;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineService {

    /**
     * These are static and created by the first constructor call, so every OfflineService shares
     * them along with that first call's context. The path methods use this userController for name
     * lookups but take the data path from Quavodor.offlineController.
     */
    public static OfflineController offlineController;
    public static UserController userController;
    private String DATA_PATH;
    static {
        // Loads the native library behind commandd when the class is first used, before any key
        // can be read.
        System.loadLibrary("native-lib");
    }
    private Context context;

    /**
     * Only the first instance creates the shared controllers; later instances keep them even when
     * given another context.
     */
    public OfflineService(Context context) {
        this.context = context;
        if (offlineController == null) {
            offlineController = new OfflineController(context);
        }
        if (userController == null) {
            userController = new UserController(context);
        }
    }

    /**
     * Loads both global keys from the stored key string: KEY from the first 16-character slot and
     * DATA_KEY from the slot of the card's package.
     */
    public void init() {
        Quavodor.getInstance();
        Quavodor.KEY = getFirstKey();
        Quavodor.DATA_KEY = getPackageKey(new CardController(context).getPackageId());
    }


    public boolean isSDCardInserted(Activity activity) {
        boolean isAvailable = false;
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(sdCardState)) {
            Log.d("alex", "SD Card is available");
            File[] files = ContextCompat.getExternalFilesDirs(context, null);
            // Each entry is first mapped to the root of its storage volume, so course.md is looked
            // for at the card root rather than inside the app's own folder.
            for (File file : files) {
                String courseFilePath = getRootOfInnerSdCardFolder(file);
                courseFilePath = courseFilePath + "/addata/course.md";

                File dbFile = new File(courseFilePath);
                if (dbFile.exists()) {
                    try {
                        // The file is opened and closed as a readability probe, but a failure is
                        // only logged; the card still counts as present whenever the file exists.
                        new BufferedReader(new FileReader(dbFile)).close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isAvailable = true;
                }
            }
        }

        return isAvailable;
    }

    /**
     * Climbs from the given directory to the highest ancestor that reports the same total space,
     * and takes that as the mount root of the volume; a null input gives null.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null) {
            return null;
        }
        final long totalSpace = file.getTotalSpace();
        // Example: for a directory four levels below the card root, each parent on the card
        // reports the card's size, while the root's parent reports another volume's size, so the
        // card root path is returned.
        while (true) {
            final File parentFile = file.getParentFile();
            if ((parentFile == null) || (parentFile.getTotalSpace() != totalSpace)) {
                return file.getAbsolutePath();
            }
            file = parentFile;
        }
    }


    /**
     * Runs on a new thread, so listeners are called off the main thread. When no card is found,
     * the activation listener gets an error.
     */
    public void activate(final ActivationListener activationListener, final TableImportListener tableImportListener) {
        new Thread(new Runnable() {
            public void run() {
                User user = new UserController(context, false).getUserDetailsLive((int) QuavodorApplication.getInstance().getLoggedInUserId(), 2);
                CardController cardController = new CardController(context, false);
                if (!cardController.isCardExists()) {
                    Log.d("alex", "SD card not found");
                    activationListener.onError("Activation Error: SD card not found");
                } else {
                    // Both branches make the same activation call with an empty path; whether the
                    // card is writable is only logged.
                    if (!cardController.isWritable()) {
                        Log.d("alex", "SD card is not writable");
                        activate(user, "", activationListener, tableImportListener);
                    } else {
                        Log.d("alex", "SD card is writable");
                        activate(user, "", activationListener, tableImportListener);
                    }
                }
            }
        }).start();
    }


    /**
     * Does the activation work on the caller's thread. It asks UserController.activate with the
     * card's package and course ids. On an activated response that carries a key, it records the
     * package, appends the key to the stored key string and sets up offline mode, then calls
     * onSuccess.
     */
    public void activate(User user, String path, ActivationListener activationListener, TableImportListener tableImportListener) {
        Log.d("alex", "Activating Account...");
        // If the package id cannot be read, savePackage below records 0.
        int path_id = 0;
        try {
            path_id = new CardController(context, false).getPackageId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CardController cardController = new CardController(context, false);

        ActivateResponse activateResponse = new UserController(context).activate(user, cardController.getPackageId(), cardController.getCourseId());
        if (activateResponse != null && activateResponse.isActivated() && activateResponse.getKey() != null) {
            TextDataController textDataController = new TextDataController(context);
            textDataController.savePackage(path_id);
            // The first activated course has no stored key yet
            boolean isFirstCourse;
            // The stored key is read before it is written, so the emptiness test sees the state
            // before this activation. Example: with nothing stored and new key K, isFirstCourse is
            // true and K is stored; a later course key L makes the stored string KL.
            String existingKey = getKey();
            if (existingKey.length() > 0) {
                isFirstCourse = false;
            } else {
                isFirstCourse = true;
            }
            // Appending rather than replacing keeps earlier keys at the same offsets, which
            // getPackageKey relies on when it cuts 16-character slots.
            writeKey(existingKey + activateResponse.getKey());
            // For the first course the new key becomes both KEY and DATA_KEY, and register creates
            // the local user, binds the card and connects SQLite.
            if (isFirstCourse) {
                Quavodor.KEY = activateResponse.getKey();
                Quavodor.DATA_KEY = activateResponse.getKey();
                register(user, path, activateResponse.getSdCardCount());
                Log.d("alex", "Activation successful " + "First Course : ");
            } else {
                // For a later course, DATA_KEY switches to this package's slot while tables are
                // imported, and KEY is reset to the first slot before subject data is updated.
                Quavodor.userController.updateSDCardCount(activateResponse.getSdCardCount());
                Quavodor.DATA_KEY = getPackageKey(cardController.getPackageId());

                Quavodor.userController.bindSDCard(true);
                Quavodor.offlineController.importTables(tableImportListener);
                Quavodor.KEY = getFirstKey();
                Quavodor.userController.updateSDCardInSubject(context);


                // The same bind and subject update are repeated on this class's static
                // userController as well as on Quavodor's.
                userController.bindSDCard(false);
                userController.updateSDCardInSubject(context);


                // Offline mode is switched on and both Quavodor controllers reconnect to SQLite,
                // which is the same end state register reaches for the first course.
                Quavodor.isOffline = true;
                Quavodor.getInstance().setIsOffline(true);
                Quavodor.offlineController.connectToSQLite();
                Quavodor.userController.connectToSQLite();

                Log.d("alex", "Activation successful " + "Second Course : ");
            }

            activationListener.onSuccess();
        } else {
            // A null response produces this message with an empty reason.
            activationListener.onError("Activation Error: " + (activateResponse != null ? activateResponse.getErrorMessage() : ""));
        }
    }

    /**
     * Registers the user locally with the card details, the system id and the login cookie, then
     * reads the user back. Only when that read returns a user are the card bound, the subjects
     * updated and offline mode enabled. Failures are only logged, and activate still reports
     * success afterwards.
     */
    public void register(User user, String path, int sdCardCount) {

        Log.d("alex", "Registering Account...");
        UserController userController = new UserController(context);
        userController.register(user.getUserId(), user.getFName(), user.getLName(), path, user.getCurriculumId(), user.getGradeId(), userController.getSystemId(), sdCardCount, QuavodorApplication.getInstance().getLoginCookieValue(),user.getEmail());

        try {
            User registeredUser = userController.getUserDetails();
            if (registeredUser != null) {
                userController.bindSDCard(true);
                userController.updateSDCardInSubject(context);
                Quavodor.isOffline = true;
                Quavodor.getInstance().setIsOffline(true);
                Quavodor.offlineController.connectToSQLite();
                Quavodor.userController.connectToSQLite();

            } else {
                Log.d("alex", "Registering unsuccessful");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Native entry point behind command; command filters its result, so the other methods call
     * command rather than this.
     */
    public native String commandd(String string);


    /**
     * Encrypts the whole key string with Aloha, keyed by OfflineController.getAK(), and stores it
     * through the native command as save followed by the Base64 text. Each call replaces the
     * stored value, so callers pass the full concatenated string.
     */
    public void writeKey(String key) {
        Aloha aloha = new Aloha(new OfflineController(context).getAK());
        String encrypt_key = aloha.encryptToBase64(key);
        command("save " + encrypt_key);
    }

    /**
     * Returns an empty string when nothing is stored, because command maps short results to empty.
     * Results longer than ten characters are decrypted with the same Aloha key that writeKey uses.
     */
    public String getKey() {
        String keyString = command("get");
        if (keyString.length() > 10) {
            Aloha aloha = new Aloha(new OfflineController(context).getAK());
            keyString = aloha.decryptFromBase64(keyString);
        }
        return keyString;
    }

    /**
     * Cuts the package's 16-character slot from the key string, using the package's 1-based
     * position from TextDataController. Example: position 2 gives offset 16 and characters 16 to
     * 31, while position 0 or less returns the whole key unchanged. A key shorter than the slot
     * end makes substring throw StringIndexOutOfBoundsException.
     */
    public String getPackageKey(int packageId) {
        String key = getKey();
        TextDataController textDataController = new TextDataController(context);
        int pos = textDataController.getPos(packageId);
        if (pos > 0) {
            pos = (pos * 16) - 16;
            key = key.substring(pos, pos + 16);
        }
        return key;
    }

    /**
     * Returns the first 16 characters, or the whole key when it is shorter, including the empty
     * string.
     */
    public String getFirstKey() {
        String key = getKey();
        if (key.length() >= 16) {
            key = key.substring(0, 16);
        }
        return key;
    }

    /**
     * Native results shorter than ten characters are treated as no value and become the empty
     * string, which getKey and activate read as no stored key.
     */
    public String command(String string) {
        String text = commandd(string);
        if (text.length() < 10) {
            text = "";
        }
        return text;
    }

    /**
     * Returns true only when the internal database file exists, a key loads, a registered user is
     * found and that user's system id passes isValidSystemId. Any exception, including one from
     * init, yields false.
     */
    public boolean isOfflineProductActivated() {
        boolean isActivated = false;
        String dbPath = userController.getInternalDBPath();
        File file = new File(dbPath);
        boolean exist = file.exists();
        if (exist) {
            try {
                init();
                if (Quavodor.KEY.length() > 0) {
                    User user = userController.getUserDetails();
                    if (user != null) {
                        if (offlineController.isValidSystemId(user.getSystemId())) {
                            isActivated = true;
                        } else {
                            Log.d("alex", "DB Token mismatch");
                        }
                    } else {
                        Log.d("alex", "Not Registered, User not found");
                    }
                } else {
                    Log.d("alex", "Not Registered, Key not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("alex", "DB not found");
        }

        return isActivated;
    }

    /**
     * Asks the server for the user's access info under the tag HAS_SD_CARD_PRODUCT. The listener
     * is called only with a non-null result, and parsing or server errors are dropped, so the
     * listener may never be called.
     */
    public void hasSdCardProduct(final HasSDCardProductListener hasSDCardProductListener) {
        new ProductManager(new ProductPurchaseParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String s) {
                if (appData != null) {
                    if (appData.getData() != null) {
                        // ProductPurchaseParser must put a Boolean in the data for this tag, or
                        // this cast throws.
                        Boolean hasSdCard = (Boolean) appData.getData();
                        hasSDCardProductListener.hasSDCard(hasSdCard);
                    }
                }
            }

            @Override
            public void onAPIParsingException(JSONException e, String s) {

            }

            @Override
            public void onInternalServerError(String s, String s1) {

            }
        }).getUserAccessInfo("HAS_SD_CARD_PRODUCT",
                QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * Maps each row from getFatVideos into VideoData, using the file name for both the name and
     * the full path. An exception stops the loop, and the rows mapped before it are still
     * returned.
     */
    public ArrayList<VideoData> getChapterVideos(int chapterId) {
        ArrayList<VideoData> videoDataList = new ArrayList<VideoData>();
        try {
            OfflineController offlineController = new OfflineController(context);
            JSONArray jsonArray = offlineController.getFatVideos(chapterId);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VideoData videoData = new VideoData();
                videoData.setVideo_id(String.valueOf(jsonObject.getInt("videoId")));
                videoData.setTitle(jsonObject.getString("videoTitle"));
                videoData.setFile_name(jsonObject.getString("fileName"));
                videoData.setFull_video_path(jsonObject.getString("fileName"));
                videoData.setThumbnail(jsonObject.getString("thumbnail"));
                videoData.setVideo_flow(jsonObject.getInt("flow"));
                videoDataList.add(videoData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoDataList;
    }

    /**
     * Returns the first persisted URI permission, or null when none is held; when there are
     * several grants, their list order decides which one is used.
     */
    public Uri getSDCardUri() {
            List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            if (permissions.size() > 0) {
                return permissions.get(0).getUri();
            } else {
                return null;
            }
    }
    public String getVideoUri(int videoId, String subjectId, String textbookId, String chapterId, WebServer webServer) {
        String videoUri;
        JSONArray videos = null;
        String filename = "";
        try {
            OfflineController offlineController = new OfflineController(context);
            videos = offlineController.getVideo(videoId);
            filename = videos.getJSONObject(0).getString("fileName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String contentPath = getChapterPath(Integer.parseInt(subjectId), Integer.parseInt(textbookId), Integer.parseInt(chapterId));
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        // ROOT_PATH keeps this folder after the method returns, and the web server is given the
        // same root.
        Quavodor.ROOT_PATH = contentPath + "/" + userController.text("videos");
        String fileName = userController.text(filename);
        Quavodor.KEY = getFirstKey();
        webServer.setRootPath(Quavodor.ROOT_PATH);
        // The resolved file name gets .mp4 appended; getEBookUri builds the same form with .pdf.
        videoUri = "http://127.0.0.1:7777/" + fileName + ".mp4?code=" + webServer.securityCode();
        return videoUri;
    }

    /**
     * Converts the chapter's Ebook rows into EBookData holding only the id, title and file name;
     * if the lookup throws, an empty list is returned.
     */
    public ArrayList<EBookData> getEbooks(int chapterId) {
        ArrayList<Ebook> ebooks = new ArrayList<>();
        try {
            ebooks = Quavodor.offlineController.getEBooks(chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<EBookData> ebookDataList = new ArrayList<EBookData>();
        for (int ii = 0; ii < ebooks.size(); ii++) {
            Ebook ebook = ebooks.get(ii);
            EBookData ebookData = new EBookData();
            ebookData.setId(String.valueOf(ebook.getId()));
            ebookData.setTitle(ebook.getTitle());
            ebookData.setFileName(ebook.getFileName());
            ebookDataList.add(ebookData);
        }
        return ebookDataList;
    }

    /**
     * Follows the same steps as getVideoUri for one e-book, but takes the subject, textbook and
     * chapter ids from the stored record instead of from parameters.
     */
    public String getEBookUri(int ebookId, WebServer webServer){
        String ebookUri;
        String ebookFileName = "";
        Ebook ebook = null;
        try {
            ebook = new OfflineController(context).getEBook(ebookId);
            ebookFileName = ebook.getFileName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String contentPath = getChapterPath(ebook.getSubjectId(), ebook.getTextbookId(), ebook.getChapterId());
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        Quavodor.ROOT_PATH = contentPath + "/" + userController.text("ebooks");
        String fileName = userController.text(ebookFileName);
        Quavodor.KEY = getFirstKey();
        webServer.setRootPath(Quavodor.ROOT_PATH);
        ebookUri = "http://127.0.0.1:7777/" + fileName + ".pdf?code=" + webServer.securityCode();
        return ebookUri;
    }
    /**
     * Builds the material, course and subject path under the offline data path, passing each
     * segment through userController.text while KEY holds the package slot.
     */
    public String getSubjectPath(int subjectId) {
        String path = "";
        // Quavodor.KEY is global, so every switch to the package slot must be followed by
        // restoring getFirstKey() before other calls read it.
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        path = Quavodor.offlineController.getDataPath() + "/material/" + userController.text("course_" + new CardController(context).getCourseId()) + "/" + userController.text("subject_" + subjectId);
        Quavodor.KEY = getFirstKey();
        return path;
    }

    /**
     * Extends the subject path with the textbook and chapter segments, which are resolved the same
     * way.
     */
    public String getChapterPath(int subjectId, int textbookId, int chapterId) {
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        String path = Quavodor.offlineController.getDataPath() + "/material/" + userController.text("course_" + new CardController(context).getCourseId()) + "/" + userController.text("subject_" + subjectId) + "/" + userController.text("textbook_" + textbookId) + "/" + userController.text("chapter_" + chapterId);
        Quavodor.KEY = getFirstKey();
        return path;
    }

    public String getChapterPath(int chapterId) {
        // The chapter's subject and textbook ids are looked up before the key switch, and the
        // method then builds the same path as the three-id overload.
        Chapter chapter = Quavodor.offlineController.getChapterDetail(chapterId);
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        String path = Quavodor.offlineController.getDataPath() + "/material/" + userController.text("course_" + new CardController(context).getCourseId()) + "/" + userController.text("subject_" + chapter.getSubjectId()) + "/" + userController.text("textbook_" + chapter.getTextbookId()) + "/" + userController.text("chapter_" + chapterId);
        Quavodor.KEY = getFirstKey();
        return path;
    }

    public boolean isSubjectExists(int subjectId) {
        String subjectPath = getSubjectPath(subjectId);
        return new File(subjectPath).exists();

    }

    public boolean isChapterExists(int chapterId) {
        String chapterPath = getChapterPath(chapterId);
        return new File(chapterPath).exists();
    }

    /**
     * Counts every entry in the chapter's videos folder, whether a file or a directory, and
     * returns 0 when the folder is missing.
     */
    public int getVideoCountInFolder(int chapterId) {
        Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
        String videoFolder = userController.text("videos");
        Quavodor.KEY = getFirstKey();
        String    videoPath = getChapterPath(chapterId) + "/" + videoFolder;
        File videoFolderFile = new File(videoPath);
        if(videoFolderFile.exists()){
            return videoFolderFile.listFiles().length;
        }
        return 0;
    }


    /**
     * Needs an Activity context to show the dialog; only the Yes button runs doUnbind.
     */
    public void unbind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Change Device");
        builder.setMessage("SD Card will be unregistered from this device. After this operation you will loose all saved data. Do you want to continue?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, the dialog closes itself
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doUnbind();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Deletes the local database, its journals and the other stored files, turns offline mode off,
     * then sends the unbind request. The local data is gone whatever the server answers, and
     * failed deletes are ignored.
     */
    public void doUnbind() {
        File dbFile = new File(this.getFilesDir() + "/data/addb");
        File dbJournal = new File(this.getFilesDir() + "/data/addb-journal");
        File dbTempJournal = new File(this.getFilesDir() + "/data/addb_temp-journal");
        File session = new File(this.getFilesDir() + "/data/sessionid");
        File dll = new File(this.getFilesDir() + "/data/api-ms-win-core-rlsupport.dll");
        dbFile.delete();
        session.delete();
        dll.delete();
        dbJournal.delete();
        dbTempJournal.delete();
        Quavodor.getInstance().setIsOffline(false);

        new OfflineManager(new OfflineParser() , new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String s) {
                // The context must be a BaseActivity for this toast, which shows only when the
                // server returned a body.
                if (appData != null && appData.getData() != null) {
                    ((BaseActivity) context).showLongToast("Unregister successful");
                }
            }

            @Override
            public void onAPIParsingException(JSONException e, String s) {

            }

            @Override
            public void onInternalServerError(String s, String s1) {

            }
        }).unbind("UNBIND");
    }

    public String replaceImagePath(String message, int chapterId) {
        Pattern MY_PATTERN = Pattern.compile("src=\"(.*?)\"");
        // The matcher scans the original string, so replacements made in message do not shift its
        // positions. String.replace also rewrites every repeat of the same URL in one step.
        Matcher matcher = MY_PATTERN.matcher(message);
        while (matcher.find()) {
            String imageUrl = matcher.group(1);
            if(!imageUrl.contains("data:image")) {
                String[] sizes = imageUrl.split("/");
                String imageName = sizes[sizes.length - 1];
                Quavodor.KEY = getPackageKey(new CardController(context).getPackageId());
                String imagesFolder = userController.text("images");
                Quavodor.KEY = getFirstKey();
                String filePath =  "file:///" + getChapterPath(chapterId) + "/" + imagesFolder + "/" + imageName;

                message = message.replace(imageUrl, filePath);
            }
        }
        return message;
    }

    public String getFilesDir() {
        return this.context.getFilesDir().getAbsolutePath();
    }

    public Context getContext() {
        return context;
    }


    /**
     * Compares the stored DB_VERSION with the newest version found on the card. When the card's
     * version is newer, the update runs on a worker thread behind a progress dialog and the
     * listener then gets true; otherwise the listener gets false at once.
     */
    public void checkDBVersion(final Context context,final DatabaseUpdateListener databaseUpdateListener) {
        final SetupController setupController = new SetupController(context);
        final ConfigModel configModel = new ConfigModel(context);
        final int dbVersion = configModel.getDBVersion();
        final int pendingVersion = setupController.findLatestDBVersionInSDCard();
        if(pendingVersion>dbVersion) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Application Update");
            progressDialog.setMessage("Updating application please wait...");
            progressDialog.show();
            Thread thread = new Thread(() -> {
                // updateDB uses DATA_KEY and KEY as they stand when the thread runs, so both keys
                // should already be loaded.
                setupController.updateDB(Quavodor.DATA_KEY,Quavodor.KEY);

                userController.updateSDCardInSubject(context);
                ((DashboardActivity) context).runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // The new version is stored only after the update and the subject refresh
                    // finish, so an unfinished update is found again on the next check. The
                    // context must be a DashboardActivity for runOnUiThread.
                    configModel.set("DB_VERSION",""+pendingVersion);
                    databaseUpdateListener.onUpdate(true);
                });
            });
            thread.start();
        } else {
            databaseUpdateListener.onUpdate(false);
        }
    }
}
