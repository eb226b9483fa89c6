package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.services.SDCard;
import com.quavodor.modules.offline.vendor.mnoffline.Constants;
import com.quavodor.modules.offline.vendor.mnoffline.Logger;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.model.AccessModel;
import com.quavodor.modules.offline.vendor.mnoffline.model.ConfigModel;
import com.quavodor.modules.offline.vendor.mnoffline.model.PackageModel;
import com.quavodor.modules.offline.vendor.mnoffline.model.SDCardStatus;
import com.quavodor.modules.offline.vendor.mnoffline.model.UserModel;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.ActivateResponse;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.User;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offline user: server activation of a card's package, the local registration (user row,
 * session, card count), binding of the inserted card to this device and the card status codes of
 * SDCardStatus.
 * <p>
 * Activation is decided by the server only: a package counts as activated on this device once the
 * server has issued its 16-character key, which OfflineService keeps in the native key store.
 */
public class UserController extends BaseController {

    /**
     * File on the card, next to course.md, that records the device the card is bound to.
     */
    private static final String BINDING_FILE = "aloha.md";
    private static final String SESSION_FILE = "sessionid";
    private static final int KEY_LENGTH = 16;

    public UserController(Context context) {
        super(context);
    }

    public UserController(Context context, boolean connectToDb) {
        super(context, connectToDb);
    }

    /**
     * Fetches the user's details from the server: GET {API_HOST}/offlineapi/v1/users/{userId}?source=
     * answered by data{userId, fName, lName, curriculumId, gradeId, email}. Returns null when the
     * server cannot be reached or answers without data.
     */
    public User getUserDetailsLive(int userId, int source) {
        try {
            // the signed-in user's session, as the app's other calls send it
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", QuavodorApplication.getInstance().getCookieHeader(Constants.API_HOST));
            String json = restClient.get(Constants.API_HOST + "/offlineapi/v1/users/" + userId + "?source=" + source, headers);
            JSONObject response = new JSONObject(json);
            JSONObject data = response.getJSONObject("data");
            if (!data.has("userId") && !data.has("id")) {
                data.put("userId", userId);
            }
            return new User(new JSONArray().put(data));
        } catch (Exception e) {
            Logger.error("User details not available: " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks the server to activate the card's package for the user on this device:
     * POST {API_HOST}/offlineapi/v1/activate {userId, packageId, courseId, systemId, deviceType=1,
     * source}. The answer counts as an activation only with status 1 and a key of 16 characters
     * in data.key; data.sdCardCount is the number of cards of the product. Any other answer gives
     * a response that is not activated and carries the server's message.
     */
    public ActivateResponse activate(User user, int packageId, int courseId) {
        ActivateResponse activateResponse = new ActivateResponse();
        if (user == null) {
            activateResponse.setErrorMessage("User details could not be fetched");
            return activateResponse;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(user.getUserId()));
            params.put("packageId", String.valueOf(packageId));
            params.put("courseId", String.valueOf(courseId));
            params.put("systemId", getSystemId());
            params.put("deviceType", "1");
            params.put("source", String.valueOf(Constants.source));
            String json = restClient.post(Constants.API_HOST + "/offlineapi/v1/activate", params, null).getResponse();
            if (json == null || json.length() == 0) {
                activateResponse.setErrorMessage("Server not reachable");
                return activateResponse;
            }
            JSONObject response = new JSONObject(json);
            JSONObject data = response.optJSONObject("data");
            String key = data != null ? data.optString("key", "") : "";
            if (response.optInt("status") == 1 && key.length() == KEY_LENGTH) {
                activateResponse.setActivated(true);
                activateResponse.setKey(key);
                activateResponse.setSdCardCount(data.optInt("sdCardCount"));
            } else {
                activateResponse.setErrorMessage(errorMessage(response));
            }
        } catch (JSONException e) {
            activateResponse.setErrorMessage("Invalid server response");
        } catch (RuntimeException e) {
            activateResponse.setErrorMessage("Activation request failed: " + e.getMessage());
        }
        return activateResponse;
    }

    private String errorMessage(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        if (error != null && error.has("message")) {
            return error.optString("message");
        }
        return response.optString("message", "Activation refused");
    }

    /**
     * Registers the user locally after the first activation: the single `user` row (path goes to
     * its image column), the card count and email in config, and the login session in
     * files/data/sessionid (encrypted; doUnbind deletes it). Errors are logged; the caller checks
     * the result through getUserDetails.
     */
    public void register(int userId, String fName, String lName, String path, int curriculumId, int gradeId,
                         String systemId, int sdCardCount, String cookie, String email) {
        try {
            execute("DELETE FROM `user`", new Object[]{});
            execute("INSERT INTO `user` (`id`, `fName`, `lName`, `image`, `curriculumId`, `gradeId`, `systemId`) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{userId, cell(fName), cell(lName), cell(path), curriculumId, gradeId, cell(systemId)});
            updateSDCardCount(sdCardCount);
            if (email != null) {
                new ConfigModel(context).set("EMAIL", email);
            }
            if (cookie != null) {
                FileOutputStream out = new FileOutputStream(INTERNAL_DATA_PATH + "/" + SESSION_FILE);
                out.write(new Aloha().encryptToBase64(cookie).getBytes("UTF-8"));
                out.close();
            }
        } catch (Exception e) {
            Logger.error("Register failed: " + e.getMessage());
        }
    }

    /**
     * The registered user, or null when nobody is registered on this device.
     */
    public User getUserDetails() throws SQLException, JSONException {
        return new UserModel(context).getUserDetails();
    }

    public void updateSDCardCount(int sdCardCount) {
        new ConfigModel(context).set("SD_CARD_COUNT", String.valueOf(sdCardCount));
    }

    /**
     * Binds the inserted card to this device by writing this device's id, encrypted with getKK,
     * to addata/aloha.md on the card. The file is written directly when the card folder is
     * writable, otherwise through the storage access grant of SDCard. Success is checked by
     * reading the file back. When the card cannot be written and requestAccess is set,
     * Quavodor.bindSdCard is raised so the dashboard asks the user for access to the card.
     */
    public boolean bindSDCard(boolean requestAccess) {
        boolean bound = false;
        try {
            String dataPath = getDataPath();
            if (dataPath.length() > 0) {
                File bindingFile = new File(dataPath + "/" + BINDING_FILE);
                String record = new Aloha(getKK()).encryptToBase64(getSystemId());
                boolean writable = bindingFile.exists() ? bindingFile.canWrite() : new File(dataPath).canWrite();
                if (writable) {
                    FileOutputStream out = new FileOutputStream(bindingFile);
                    out.write(record.getBytes("UTF-8"));
                    out.close();
                } else {
                    SDCard sdCard = new SDCard(context);
                    if (sdCard.getSdCardUri() != null) {
                        Uri alohaUri = sdCard.getAlohaUri();
                        if (alohaUri != null) {
                            sdCard.writeTextToUri(alohaUri, record);
                        }
                    }
                }
                bound = record.equals(readBindingRecord(bindingFile));
            }
        } catch (Exception e) {
            Logger.error("Binding failed: " + e.getMessage());
        }
        if (bound) {
            Quavodor.bindSdCard = false;
        } else if (requestAccess) {
            Quavodor.bindSdCard = true;
        }
        return bound;
    }

    /**
     * Records, for the course of the inserted card, which subjects and textbooks this card carries:
     * for every textbook of the course whose folder is on the card, the map's sdCard column gets
     * the card number, and the subject gets an access row.
     */
    public void updateSDCardInSubject(Context context) {
        String originalKey = Quavodor.KEY;
        try {
            CardController cardController = new CardController(context, false);
            if (!cardController.isCardExists() || sqlite == null) {
                return;
            }
            int courseId = cardController.getCourseId();
            OfflineService offlineService = new OfflineService(context);
            String packageKey = offlineService.getPackageKey(cardController.getPackageId());
            AccessModel accessModel = new AccessModel(context);

            JSONArray maps = sqlite.fetchObject("`con_course_subject_textbook_map`", new String[]{"courseId", "subjectId", "textbookId"});
            for (int i = 0; i < maps.length(); i++) {
                JSONObject map = maps.getJSONObject(i);
                if (map.optInt("courseId") != courseId) {
                    continue;
                }
                int subjectId = map.optInt("subjectId");
                int textbookId = map.optInt("textbookId");
                String subjectPath = offlineService.getSubjectPath(subjectId);
                Quavodor.KEY = packageKey;
                String textbookFolder = text("textbook_" + textbookId);
                Quavodor.KEY = originalKey;
                if (new File(subjectPath + "/" + textbookFolder).exists()) {
                    execute("UPDATE `con_course_subject_textbook_map` SET `sdCard` = ? WHERE `courseId` = ? AND `subjectId` = ? AND `textbookId` = ?",
                            new Object[]{cardController.getCardNumber(), courseId, subjectId, textbookId});
                    if (!accessModel.hasAccess(courseId, subjectId)) {
                        accessModel.create(String.valueOf(courseId), String.valueOf(subjectId));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Updating card subjects failed: " + e.getMessage());
        } finally {
            Quavodor.KEY = originalKey;
        }
    }

    /**
     * Status of the inserted card, one of the SDCardStatus codes:
     * not activated (0) unless the card's package has a key slot on this device, with 5 when the
     * card belongs to another course than the profile's and 7 when it is not card A1; 8 when the
     * device is registered to another user; 4 when the package has ended; then by the binding in
     * aloha.md: 1 not bound, 3 bound to another device, 2 bound here (6 when the profile's course
     * differs from the card's).
     */
    public int getSDCardStatus() {
        try {
            CardController cardController = new CardController(context, false);
            if (!cardController.isCardExists()) {
                return SDCardStatus.NOT_ACTIVATED;
            }
            QuavodorApplication application = QuavodorApplication.getInstance();
            boolean sameCourse = cardController.getCourseId() == application.getCourseId();

            OfflineService offlineService = new OfflineService(context);
            String keys = offlineService.getKey();
            int pos = new TextDataController(context).getPos(cardController.getPackageId());
            boolean activated = keys.length() >= KEY_LENGTH && pos > 0 && keys.length() >= pos * KEY_LENGTH;
            if (activated && Quavodor.KEY.length() == 0) {
                offlineService.init();
            }
            User user = activated ? getUserDetails() : null;
            if (user == null) {
                if (!sameCourse) {
                    return SDCardStatus.NOT_ACTIVATED_PROFILE_COURSE_SD_COURSE_DIFFERENT;
                }
                if (cardController.getCardNumber() > 1) {
                    return SDCardStatus.NOT_ACTIVATED_INSERT_SDCARD_1;
                }
                return SDCardStatus.NOT_ACTIVATED;
            }
            if (user.getUserId() != application.getLoggedInUserId()) {
                return SDCardStatus.REGISTERED_USER_DIFFERENT_FROM_CURRENT_USER;
            }
            if (new PackageModel(cardController.getPackageId(), context).isEnded(false)) {
                return SDCardStatus.PRODUCT_EXPIRED;
            }
            String boundTo = getBoundSystemId();
            if (boundTo.length() == 0) {
                return SDCardStatus.ACTIVATED_NOT_BINDED;
            }
            if (!isValidSystemId(boundTo)) {
                return SDCardStatus.BINDED_ON_OTHER_DEVICE;
            }
            return sameCourse ? SDCardStatus.BINDED_ON_THIS_DEVICE
                    : SDCardStatus.ACTIVATED_BINDED_PROFILE_COURSE_SD_COURSE_DIFFERENT;
        } catch (Exception e) {
            e.printStackTrace();
            return SDCardStatus.NOT_ACTIVATED;
        }
    }

    /**
     * Device id recorded in the card's aloha.md, "" when the card is not bound (no file, empty, or
     * a record this user's key does not open).
     */
    private String getBoundSystemId() {
        String record = readBindingRecord(new File(getDataPath() + "/" + BINDING_FILE));
        if (record.length() == 0) {
            return "";
        }
        try {
            return new Aloha(getKK()).decryptFromBase64(record).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private String readBindingRecord(File bindingFile) {
        if (!bindingFile.exists()) {
            return "";
        }
        byte[] data = aloha.readFile(bindingFile.getAbsolutePath());
        return data == null ? "" : new String(data).trim();
    }

    /**
     * Key that wraps this device's id for the server (unbind) and for the card binding: the first
     * key the server issued to this user, which the server knows too. Falls back to the key in
     * memory once doUnbind has cleared the stored ones.
     */
    public String getKK() {
        String key = new OfflineService(context).getFirstKey();
        return key.length() > 0 ? key : Quavodor.KEY;
    }

    /**
     * Non-numeric text is stored encrypted with the current KEY, as Database.insert does, so
     * Database.queryObject reads it back in clear.
     */
    private Object cell(String value) {
        if (value == null || sqlite.isNumeric(value)) {
            return value;
        }
        return new Aloha().encryptToBase64(value);
    }

    /**
     * Runs one statement with bound values; table and column names in backticks are encrypted as
     * everywhere else in the database.
     */
    private void execute(String sql, Object[] args) {
        SQLiteDatabase db = sqlite.connectToSqlite();
        try {
            db.execSQL(sqlite.encryptSQL(sql), args);
        } finally {
            sqlite.close();
        }
    }
}
