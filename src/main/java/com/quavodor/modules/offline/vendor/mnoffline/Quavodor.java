/*
 * Keeps one lazily created instance of offline state, plus static handles used across the module:
 * an SQLite wrapper, shared OfflineController and UserController objects, and keys. getInstance
 * creates the instance on its first call, and that constructor points the static sqlite at the
 * app's internal database file. isOffline works out offline mode once from the SD-card status
 * reported through OfflineService and caches it; setIsOffline can replace that cached answer at
 * any time. The card-product, status and activation fields are plain holders that callers set and
 * read.
 */
package com.quavodor.modules.offline.vendor.mnoffline;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.controller.OfflineController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.UserController;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;

public class Quavodor {
    /**
     * Assigned by the private constructor, so it holds the internal database wrapper only after
     * getInstance has run once.
     */
    public static SQLite sqlite;
    public static String ROOT_PATH;
    private static final long serialVersionUID = 1L;
    private static Quavodor quavodor;
    /**
     * Cached data-folder path; an empty string means it has not been resolved yet.
     */
    private String addataPath = "";
    /**
     * These static fields are built on first use of the class, so
     * QuavodorApplication.getInstance() must already return the application by then.
     */
    public static OfflineController offlineController = new OfflineController(QuavodorApplication.getInstance().getApplicationContext());

    public static UserController userController = new UserController(QuavodorApplication.getInstance().getApplicationContext());
    public static boolean isOffline = false;
    public static String KEY = "";
    public static String DATA_KEY = "";
    public static boolean bindSdCard = false;
    private boolean isOfflineUser = false;
    private boolean isOfflineInitialized = false;

    private boolean hasSDCardProduct = false;
    /**
     * Stays 0 until setSdCardStatus is called; isOffline does not read this field.
     */
    private int sdCardStatus;
    private boolean isOfflineProductActivated = false;
    public void reset() {
    }

    public static Quavodor getInstance() {
        if (quavodor == null) quavodor = new Quavodor();
        return quavodor;
    }

    /**
     * filesDir + "/data/addb" is the same file BaseController uses as its internal database path;
     * the wrapper is built here without connecting.
     */
    private Quavodor() {
        sqlite = new SQLite(QuavodorApplication.getInstance().getFilesDir().getAbsolutePath() + "/data/addb");
    }

    /**
     * Asks offlineController only while the cache is empty, so when no card is found the detection
     * runs again on every call.
     */
    public String getADDATAPath() {
        if (addataPath.length() == 0) addataPath = offlineController.getDataPath();
        return addataPath;
    }

    /**
     * Writes the instance flag isOfflineUser, not the static isOffline field that this parameter
     * shadows, and marks the answer as decided so isOffline stops querying the card.
     */
    public void setIsOffline(boolean isOffline) {
        isOfflineInitialized = true;
        isOfflineUser = isOffline;
    }

    public boolean isOffline() {

        // On the first call an OfflineService is constructed before its static userController is
        // read; status 2 means offline and any other value means online, and the answer is cached
        // for later calls.
        if (!isOfflineInitialized) {
            new OfflineService(QuavodorApplication.getInstance());
            if (OfflineService.userController.getSDCardStatus() == 2) {
                setIsOffline(true);
            } else {
                setIsOffline(false);
            }

        }
        return isOfflineUser;
    }

    public boolean hasSDCardProduct() {
        return hasSDCardProduct;
    }

    public void setHasSDCardProduct(boolean hasSDCardProduct) {
        this.hasSDCardProduct = hasSDCardProduct;
    }

    public int getSdCardStatus() {
        return sdCardStatus;
    }

    public void setSdCardStatus(int sdCardStatus) {
        this.sdCardStatus = sdCardStatus;
    }

    public boolean isOfflineProductActivated() {
        return isOfflineProductActivated;
    }

    public void setOfflineProductActivated(boolean offlineProductActivated) {
        isOfflineProductActivated = offlineProductActivated;
    }
}
