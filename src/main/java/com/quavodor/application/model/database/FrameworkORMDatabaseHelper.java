/*
 * Owns the app's SQLite database through ORMLite: getHelper hands out one shared instance and
 * counts its users, and close releases it only when that count returns to zero. On a new database
 * onCreate makes the entity tables; when the version rises, onUpgrade runs the chained ALTER
 * migrations for the old version and then onCreate again, so tables added since are created too.
 * Each entity DAO is built lazily by its getter and cached in a field, and the clear methods empty
 * whole tables while keeping their schema.
 */
package com.quavodor.application.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.TrackingData;
import com.quavodor.application.downloader.data.DownloadState;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.SloDetailsData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.product.model.data.GradeSlots;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class  FrameworkORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens; changing it points the app at a new,
     * empty database.
     */
    private static final String DATABASE_NAME = "app-database";
    /**
     * Schema version the helper reports; when it exceeds the version stored in an existing
     * database, opening that database calls onUpgrade with the stored value as oldVer. Raising it
     * to 5 would need a case 4 in onUpgrade, or databases already at 4 would run no migration.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Shared instance, created by getHelper and set back to null by the close that brings the
     * count to zero; it is package-private, so other classes in this package can reach it
     * directly.
     */
    static FrameworkORMDatabaseHelper frameworkORMDatabaseHelper;
    /**
     * Number of getHelper calls not yet matched by close. For example, two getHelper calls give 2,
     * the first close leaves 1 and changes nothing, and the second reaches 0 and closes the
     * database.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Every DAO field starts null and is filled by its getter on first use; later calls return the
     * same object for as long as the field stays set.
     */
    private Dao<NewProfileData, Long> profileDataDao = null;
    private Dao<TestQuestionData, Integer> testQuestionDataDao = null;
    private Dao<DownloadState, Integer> downloadStatesDao = null;
    private Dao<BoardData, Integer> boardDao = null;
    private Dao<GradeData, Integer> gradeDao = null;
    private Dao<BoardGradeMappingData, Integer> boardGradeMappingDao = null;
    private Dao<CourseData,Integer> courseDao = null;
    private Dao<Textbook,Long> textbookDao = null;
    private Dao<Subject,Integer> subjectDao = null;
    private Dao<TextbookChapterMapping,Integer> userTxtbookChapterMapping = null;
    private Dao<ChapterData,Long> userChapterDao = null;
    private Dao<ChatMessageInfo,Integer> chatMessageInfoDao = null;
    private Dao<RateExpertTableData,String> rateExpertTableDataDao = null;
    private Dao<RateData,Integer> rateDataIntegerDao = null;
    private Dao<QuestionStatus,Integer> questionStatusDao = null;
    private Dao<TrackingData,Integer> trackingDataDao = null;
    private Dao<ProductAccessData, Integer> productAccessDao = null;
    private Dao<GradeSlots, Integer> gradeSlotsDao = null;
    private Dao<MicroProduct, Integer> microProductsDao = null;
    private Dao<PurchasedProduct, Integer> purchasedProductsDao = null;
    private Dao<LiveClassData, Long> paidLiveClassDao = null;
    private Dao<LiveClassProfessor, Long> liveClassProfessorDao = null;
    private Dao<LiveClassSLOData, Integer>liveClassSLODao = null;
    private Dao<SloDetailsData, Integer>sloDetailDao = null;
    private Dao<UserBatch, Integer>userBatchesDao = null;
    private Dao<LiveClassAttendance, Integer>attendanceDao = null;
    private Dao<QuickLinkData, Integer> quickLinkDao = null;
    private Dao<TestListingData, String> testListingDataDao = null;

    /**
     * Opens the app database at the current schema version.
     */
    private FrameworkORMDatabaseHelper(Context context) {
        // The null cursor factory leaves SQLite on its default cursors; the constructor is
        // private, so instances come only from getHelper.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper instance and counts one more user of it;
     * each caller releases it through close().
     */
    public static synchronized FrameworkORMDatabaseHelper getHelper(Context context) {
        // The first caller's Context builds the instance; later calls reuse it and ignore their
        // own Context until the instance is dropped by close.
        if (frameworkORMDatabaseHelper == null) {
            frameworkORMDatabaseHelper = new FrameworkORMDatabaseHelper(context);
        }
        // Counted on every call, the first included, so each getHelper needs exactly one matching
        // close.
        usageCounter.incrementAndGet();
        return frameworkORMDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Runs when the database is new, and again from onUpgrade after the migrations.
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(FrameworkORMDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked so a failed table creation stops the open or upgrade instead of
            // continuing with tables missing; the code that opened the database receives it.
            throw new RuntimeException(e);
        }
    }

    /**
     * createTableIfNotExists skips any table that already exists and never alters it. That is why
     * onUpgrade can rerun this without errors for existing tables, and why new columns on existing
     * tables need explicit ALTER statements in the version migration methods. A new entity class
     * needs a line here, or this helper never creates its table.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        // Tables are created one by one in this order; the first create that throws stops the
        // rest, and onCreate turns that into a RuntimeException.
        TableUtils.createTableIfNotExists(connectionSource, NewProfileData.class);
        TableUtils.createTableIfNotExists(connectionSource, TrackingData.class);
        TableUtils.createTableIfNotExists(connectionSource, TestQuestionData.class);
        TableUtils.createTableIfNotExists(connectionSource, BoardData.class);
        TableUtils.createTableIfNotExists(connectionSource, GradeData.class);
        TableUtils.createTableIfNotExists(connectionSource, BoardGradeMappingData.class);
        TableUtils.createTableIfNotExists(connectionSource, CourseData.class);
        TableUtils.createTableIfNotExists(connectionSource, Subject.class);
        TableUtils.createTableIfNotExists(connectionSource, Textbook.class);
        TableUtils.createTableIfNotExists(connectionSource, ChapterData.class);
        TableUtils.createTableIfNotExists(connectionSource, TextbookChapterMapping.class);
        TableUtils.createTableIfNotExists(connectionSource, ProductAccessData.class);
        TableUtils.createTableIfNotExists(connectionSource, GradeSlots.class);
        TableUtils.createTableIfNotExists(connectionSource, PurchasedProduct.class);
        TableUtils.createTableIfNotExists(connectionSource, MicroProduct.class);
        TableUtils.createTableIfNotExists(connectionSource, QuickLinkData.class);
        TableUtils.createTableIfNotExists(connectionSource, LiveClassData.class);
        TableUtils.createTableIfNotExists(connectionSource, LiveClassProfessor.class);
        TableUtils.createTableIfNotExists(connectionSource, LiveClassSLOData.class);
        TableUtils.createTableIfNotExists(connectionSource, UserBatch.class);
        TableUtils.createTableIfNotExists(connectionSource, LiveClassAttendance.class);
        TableUtils.createTableIfNotExists(connectionSource, TestListingData.class);
        TableUtils.createTableIfNotExists(connectionSource, DownloadState.class);
        TableUtils.createTableIfNotExists(connectionSource, ChatMessageInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, RateExpertTableData.class);
        TableUtils.createTableIfNotExists(connectionSource, RateData.class);
        TableUtils.createTableIfNotExists(connectionSource, QuestionStatus.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        // Apply every migration from the old version onwards
        switch (oldVer) {
            // The cases have no break, so control falls through: oldVer 1 runs the version 2, 3
            // and 4 changes, oldVer 2 runs the version 3 and 4 changes, oldVer 3 runs only the
            // version 4 changes, and any other oldVer runs none. newVer is not read.
            case 1:
                version2Changes();
            case 2:
                version3Changes();
            case 3:
                version4Changes();
                // The only break; a later schema version would add its case, for example case 4,
                // between this call and the break so that older versions still fall into it.
                break;
        }
        // Runs after the migrations so that tables for entities added since oldVer get created;
        // existing tables, including the ones just altered, are left as they are.
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * Adds the columns for the move to version 4 to the ProductAccess and tracking tables. All
     * statements share one try, so if one ALTER throws, for instance because its column already
     * exists, the ones after it are skipped and the error is only printed.
     */
    private void version4Changes() {
        try {
            // The DAO serves only as a handle for raw SQL; the backticked name in the statement
            // decides which table changes, and it has to be the table's SQL name, since ALTER
            // TABLE on a name that does not exist throws.
            getProductAccessDao().executeRaw( "ALTER TABLE `ProductAccess` ADD COLUMN batchDimension INTEGER;");
            getProductAccessDao().executeRaw( "ALTER TABLE `ProductAccess` ADD COLUMN dimensionIds VARCHAR;");

            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN subType VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN subTypeId INTEGER;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN startSeekTime INTEGER;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN endSeekTime INTEGER;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN videoSpeed VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN videoQuality VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN videoBitRate INTEGER;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN autoQuality INTEGER;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN email VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN videoTitle VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN status VARCHAR;");
            getTrackingDataDao().executeRaw( "ALTER TABLE `tracking` ADD COLUMN videoSessionId VARCHAR;");
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try above, so it runs whether or not the ALTER statements succeeded.
        allowProfileSync();
    }

    /**
     * Marks the application's current profile as not having its details fetched and hands it to
     * AuthManager.updateUserProfile; when there is no profile it does nothing. Any exception is
     * printed and swallowed, so the upgrade goes on.
     */
    private void allowProfileSync() {
        try {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData != null) {
                newProfileData.setProfileDetailFetched(false);
                new AuthManager().updateUserProfile(newProfileData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds three columns to TestData for the move past version 1; as in the other migrations, one
     * failing ALTER skips the statements after it and only prints the error.
     */
    private void version2Changes() {
        try {
            getTestListingDataDao().executeRaw("ALTER TABLE `TestData` ADD COLUMN testStateStatus INTEGER;");
            getTestListingDataDao().executeRaw("ALTER TABLE `TestData` ADD COLUMN percentage REAL;");
            getTestListingDataDao().executeRaw("ALTER TABLE `TestData` ADD COLUMN testUserId INTEGER;");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds whatsAppOptIn to user_profile for the move past version 2; a failure is printed and the
     * upgrade continues.
     */
    private void version3Changes() {
        try {
            getProfileDataDao().executeRaw("ALTER TABLE `user_profile` ADD COLUMN whatsAppOptIn TEXT;");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Built by getDao on the first call and kept in the field; a SQLException from getDao reaches
     * the caller and leaves the field null, so the next call tries again. The other DAO getters
     * below follow the same pattern.
     */
    public Dao<MicroProduct,Integer> getMicroProductsDao() throws SQLException {
        if (microProductsDao == null) {
            microProductsDao = getDao(MicroProduct.class);
        }
        return microProductsDao;
    }

    /**
     * Deletes every MicroProduct row but keeps the table; errors are printed rather than thrown,
     * so the method returns normally either way.
     */
    public void clearMicroProductTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), MicroProduct.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also the handle version3Changes uses to alter user_profile.
     */
    public Dao<NewProfileData, Long> getProfileDataDao() throws SQLException {
        if (profileDataDao == null) {
            profileDataDao = getDao(NewProfileData.class);
        }
        return profileDataDao;
    }

    public Dao<CourseData,Integer> getCourseDao() throws SQLException{
        if (courseDao == null) {
            courseDao = getDao(CourseData.class);
        }
        return courseDao;
    }

    public Dao<Subject,Integer> getSubjectDao() throws SQLException{
        if (subjectDao == null) {
            subjectDao = getDao(Subject.class);
        }
        return subjectDao;
    }

    public Dao<Textbook,Long> getTextbookDao() throws SQLException{
        if (textbookDao == null) {
            textbookDao = getDao(Textbook.class);
        }
        return textbookDao;
    }

    public Dao<TestQuestionData, Integer> getTestQuestionDao() throws SQLException {
        if (testQuestionDataDao == null) {
            testQuestionDataDao = getDao(TestQuestionData.class);
        }
        return testQuestionDataDao;
    }

    public Dao<BoardData, Integer> getBoardDao() throws SQLException {
        if(boardDao == null) {
            boardDao = getDao(BoardData.class);
        }
        return boardDao;
    }

    public Dao<GradeData, Integer> getGradeDao() throws SQLException {
        if(gradeDao == null) {
            gradeDao = getDao(GradeData.class);
        }
        return gradeDao;
    }

    public Dao<BoardGradeMappingData, Integer> getBoardGradeMappingDao() throws SQLException {
        if(boardGradeMappingDao == null) {
            boardGradeMappingDao = getDao(BoardGradeMappingData.class);
        }
        return boardGradeMappingDao;
    }

    public Dao<ChatMessageInfo,Integer> getChatInfoDao() throws SQLException {
        if(chatMessageInfoDao == null){
            chatMessageInfoDao = getDao(ChatMessageInfo.class);
        }
        return chatMessageInfoDao;
    }

    public Dao<RateExpertTableData,String> getRateExpertTableDataDao() throws SQLException {
        if(rateExpertTableDataDao == null){
            rateExpertTableDataDao = getDao(RateExpertTableData.class);
        }
        return rateExpertTableDataDao;
    }

    public Dao<RateData, Integer> getRateDataIntegerDao() throws SQLException {
        if(rateDataIntegerDao == null){
            rateDataIntegerDao = getDao(RateData.class);
        }
        return rateDataIntegerDao;
    }

    public Dao<QuestionStatus, Integer> getQuesStatusDao() throws SQLException {
        if(questionStatusDao == null){
            questionStatusDao = getDao(QuestionStatus.class);
        }
        return questionStatusDao;
    }

    /**
     * Also the handle version4Changes uses to alter ProductAccess.
     */
    public Dao<ProductAccessData, Integer> getProductAccessDao() throws SQLException {
        if (productAccessDao == null) {
            productAccessDao = getDao(ProductAccessData.class);
        }
        return productAccessDao;

    }
    /**
     * Clears ProductAccessData and then GradeSlots in one try; if the first clear throws,
     * GradeSlots keeps its rows.
     */
    public void clearAccessTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), ProductAccessData.class);
            TableUtils.clearTable(getConnectionSource(), GradeSlots.class);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
    public void clearChapterTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), ChapterData.class);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
    public void clearUsersBatchesTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), UserBatch.class);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
    public void clearTestListingTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), TestListingData.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<TextbookChapterMapping,Integer> getChapterTextBookMappingDao() throws SQLException {
        if (userTxtbookChapterMapping==null){
            userTxtbookChapterMapping = getDao(TextbookChapterMapping.class);
        }
        return userTxtbookChapterMapping;
    }

    /**
     * Keyed by Long; clearChapterTable empties this table.
     */
    public Dao<ChapterData,Long> getChapterDao() throws SQLException {
        if (userChapterDao==null){
            userChapterDao = getDao(ChapterData.class);
        }
        return userChapterDao;
    }

    public Dao<LiveClassData,Long> getPaidLiveClassDao() throws SQLException {
        if (paidLiveClassDao==null){
            paidLiveClassDao = getDao(LiveClassData.class);
        }
        return paidLiveClassDao;
    }
    public Dao<LiveClassProfessor,Long> getLiveClassProfessorDao() throws SQLException {
        if (liveClassProfessorDao==null){
            liveClassProfessorDao = getDao(LiveClassProfessor.class);
        }
        return liveClassProfessorDao;
    }
    public Dao<LiveClassSLOData, Integer> getLiveClassSLODao() throws SQLException {
        if (liveClassSLODao==null){
            liveClassSLODao = getDao(LiveClassSLOData.class);
        }
        return liveClassSLODao;
    }

    public Dao<LiveClassAttendance, Integer> getAttendanceDao() throws SQLException {
        if (attendanceDao==null){
            attendanceDao = getDao(LiveClassAttendance.class);
        }
        return attendanceDao;
    }

    public Dao<QuickLinkData, Integer> getQuickLinkDao() throws SQLException {
        if (quickLinkDao==null){
            quickLinkDao = getDao(QuickLinkData.class);
        }
        return quickLinkDao;
    }

    public Dao<PurchasedProduct, Integer> getPurchasedProductsDao() throws SQLException {
        if (purchasedProductsDao==null){
            purchasedProductsDao = getDao(PurchasedProduct.class);
        }
        return purchasedProductsDao;
    }

    /**
     * Also the handle version4Changes uses to alter the tracking table.
     */
    public Dao<TrackingData, Integer> getTrackingDataDao() throws SQLException {
        if (trackingDataDao==null){
            trackingDataDao = getDao(TrackingData.class);
        }
        return trackingDataDao;
    }

    /**
     * Its ID type is String; version2Changes uses it to alter TestData.
     */
    public Dao<TestListingData, String> getTestListingDataDao() throws SQLException {
        if (testListingDataDao == null) {
            testListingDataDao = getDao(TestListingData.class);
        }
        return testListingDataDao;
    }

    /**
     * Decrements the shared count. Only the call that brings it to zero closes the underlying
     * helper through super.close, drops the shared instance and clears the cached DAOs listed
     * below; earlier calls leave everything open for the remaining users.
     */
    @Override
    public void close() {
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            // Cleared after super.close so that a getHelper call that follows builds a new helper
            // instead of returning the closed one.
            frameworkORMDatabaseHelper = null;
            // Dropping these cached DAOs makes their getters call getDao again if this object is
            // still used after the close.
            testQuestionDataDao = null;
            boardDao = null;
            gradeDao = null;
            boardGradeMappingDao = null;
            courseDao = null;
            subjectDao = null;
            textbookDao = null;
            chatMessageInfoDao = null;
            rateExpertTableDataDao = null;
            rateDataIntegerDao = null;
            questionStatusDao = null;
            productAccessDao = null;
            userTxtbookChapterMapping = null;
            userChapterDao = null;
            paidLiveClassDao = null;
            liveClassProfessorDao = null;
            liveClassSLODao = null;
            quickLinkDao = null;
            microProductsDao = null;
            purchasedProductsDao = null;
            testListingDataDao = null;
            userBatchesDao = null;
            gradeSlotsDao = null;
            attendanceDao = null;
        }
    }

    /**
     * UserBatch rows are emptied by clearUsersBatchesTable.
     */
    public Dao<UserBatch, Integer> getUserBatchesDao() throws SQLException {
        if (userBatchesDao==null){
            userBatchesDao = getDao(UserBatch.class);
        }
        return userBatchesDao;
    }

    /**
     * GradeSlots rows are also wiped by clearAccessTable, together with ProductAccessData.
     */
    public Dao<GradeSlots, Integer> getGradeSlotsDao() throws SQLException {
        if (gradeSlotsDao==null){
            gradeSlotsDao = getDao(GradeSlots.class);
        }

        return gradeSlotsDao;
    }

    public Dao<SloDetailsData, Integer> getSloDetailsDao() throws SQLException {
        if(sloDetailDao==null){
            sloDetailDao = getDao(SloDetailsData.class);
        }

        return sloDetailDao;
    }

    /**
     * Built lazily like the other getters; its table is made in createTables, so it exists after
     * onCreate and after any upgrade.
     */
    public Dao<DownloadState, Integer> getDownloadStatesDao() throws SQLException {
        if (downloadStatesDao == null) {
            downloadStatesDao = getDao(DownloadState.class);
        }
        return downloadStatesDao;
    }
}
