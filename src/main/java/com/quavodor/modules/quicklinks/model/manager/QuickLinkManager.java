/*
 * Stores, reads and trims "recent" quick-link rows through the ORMLite quick-link DAO, always
 * scoped to the current user, board and grade from the profile plus the application's course id,
 * and opens the screen a stored link points to. addRecentQuickLinkData upserts one row per
 * subject, textbook, chapter and content type. getRecentStudied reads rows newest first, and
 * deleteLeastRecentStudied keeps only the newest rows in that scope. In offline mode, read results
 * pass through fillOfflineImages so image URLs point at local chapter images. redirect turns a
 * link's content type into a Bundle and opens either the chapter detail or the textbook-solution
 * activity.
 */
package com.quavodor.modules.quicklinks.model.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.NcrtSolutionActivity;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Chapter;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class QuickLinkManager extends Manager {

    public QuickLinkManager(ApiParser parser,
                            OnAPIResponseListener onApiResponseListener) {
        super(parser, onApiResponseListener);
    }

    public QuickLinkManager() {

    }

    public QuickLinkManager(Dao dao) {
        super(dao);
    }

    /**
     * Upserts a recent link. A RECENT row with the same scope, subject, textbook, chapter and
     * content type is overwritten with data's fields; otherwise a new row is created. It returns
     * silently when there is no profile, and SQL errors are only printed.
     */
    public void addRecentQuickLinkData(QuickLinkData data) {

        try {
            // The course id comes from the application, while user, board and grade come from the
            // profile.
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData profileData = QuavodorApplication.getInstance()
                    .getNewProfileData();
            if (profileData == null) {
                return;
            }
            QueryBuilder<QuickLinkData, Integer> builder = getHelper()
                    .getQuickLinkDao().queryBuilder();
            Where<QuickLinkData, Integer> where = builder.where();
            where.eq("userId", profileData.getUserId()).and()
                    .eq("courseId", courseId).and()
                    .eq("boardId", profileData.getBoardId()).and()
                    .eq("gradeId", profileData.getGradeId()).and()
                    .eq("linkType", QuickLinkData.LINK_TYPE.RECENT).and()
                    .eq("subjectId", data.getSubjectId()).and()
                    .eq("textbookId", data.getTextbookId()).and()
                    .eq("chapterId", data.getChapterId()).and()
                    .eq("contentType", data.getContentType());
            List<QuickLinkData> quicklink = builder.query();
            // Only the first match's id is reused, so any further matching rows are left as they
            // were.
            if (quicklink != null && quicklink.size() > 0) {
                // Copying the stored id into data makes update rewrite that existing row by
                // primary key rather than insert a second one.
                data.setId(quicklink.get(0).getId());
                getHelper().getQuickLinkDao().update(data);
            } else {
                getHelper().getQuickLinkDao().create(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mutates and returns the same list. For each item, the first offline chapter with the same id
     * and an image that is neither empty nor the text "null" sets imageUrl to the ADDATA path plus
     * "/resources/images/" plus the image name. For example, "/sd/ad" and "c1.png" give
     * "/sd/ad/resources/images/c1.png". Items with no usable match keep their old imageUrl.
     */
    public List<QuickLinkData> fillOfflineImages(List<QuickLinkData> data) {
        int[] chapterIDs = new int[data.size()];
        for (int i = 0; i < data.size(); i++) {
            chapterIDs[i] = data.get(i).getChapterId();
        }
        // All chapter ids are fetched in one batched lookup instead of one call per item.
        List<Chapter> chapDetails = Quavodor.offlineController.
                getChaptersDetail(chapterIDs);
        for (int i = 0; i < data.size(); i++) {
            for (Chapter chap : chapDetails) {
                if (data.get(i).getChapterId() == chap.getId()
                        && !chap.getImage().equalsIgnoreCase("null")
                        && !TextUtils.isEmpty(chap.getImage())) {
                    data.get(i).setImageUrl(Quavodor.getInstance().getADDATAPath()
                            + "/resources/images/" + chap.getImage());
                    break;
                }
            }
        }
        return data;
    }

    //LOAD RECENT STUDIED
    public List<QuickLinkData> getRecentStudied(long limit) {
        List<QuickLinkData> quicklinkList = null;
        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData profileData = QuavodorApplication.getInstance()
                    .getNewProfileData();
            if (profileData == null) {
                return null;
            }
            QueryBuilder<QuickLinkData, Integer> builder = getHelper()
                    .getQuickLinkDao().queryBuilder();
            // Passing false sorts descending, so the limit keeps the newest rows: with 8 rows and
            // a limit of 5, the 5 latest time stamps come back.
            builder.orderBy("timeStamp", false);
            builder.limit(limit);
            Where<QuickLinkData, Integer> where = builder.where();
            where.eq("userId", profileData.getUserId()).and()
                    .eq("courseId", courseId).and()
                    .eq("boardId", profileData.getBoardId()).and()
                    .eq("gradeId", profileData.getGradeId()).and()
                    .eq("linkType", QuickLinkData.LINK_TYPE.RECENT);
            quicklinkList = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline mode changes only the image URLs; online results are returned as queried.
        return (Quavodor.getInstance().isOffline())
                ? fillOfflineImages(quicklinkList) : quicklinkList;
    }

    //LOAD RECENT STUDIED [SUBJECT WISE]
    public List<QuickLinkData> getRecentStudied(int subjectId, long limit) {
        List<QuickLinkData> quicklinkList = null;
        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData profileData = QuavodorApplication.getInstance()
                    .getNewProfileData();
            if (profileData == null) {
                return null;
            }
            QueryBuilder<QuickLinkData, Integer> builder = getHelper()
                    .getQuickLinkDao().queryBuilder();
            builder.orderBy("timeStamp", false);
            builder.limit(limit);
            Where<QuickLinkData, Integer> where = builder.where();
            where.eq("userId", profileData.getUserId()).and()
                    .eq("courseId", courseId).and()
                    .eq("boardId", profileData.getBoardId()).and()
                    .eq("gradeId", profileData.getGradeId()).and()
                    .eq("linkType", QuickLinkData.LINK_TYPE.RECENT).and()
                    .eq("subjectId", subjectId);

            quicklinkList = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (Quavodor.getInstance().isOffline())
                ? fillOfflineImages(quicklinkList) : quicklinkList;
    }

    //DELETE FROM QUICK LINK TABLE
    public void deleteLeastRecentStudied(long limit) {

        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData profileData = QuavodorApplication.getInstance().
                    getNewProfileData();

            QueryBuilder<QuickLinkData, Integer>
                    builder = getHelper().getQuickLinkDao().queryBuilder();
            builder.orderBy("timeStamp", false);
            builder.limit(limit);
            // Only the id column is selected because the subquery used by in() must return a
            // single column.
            builder.selectColumns("id");
            Where<QuickLinkData, Integer> where = builder.where();
            where.eq("linkType", QuickLinkData.LINK_TYPE.RECENT).and()
                    .eq("userId", profileData.getUserId()).and()
                    .eq("courseId", courseId).and()
                    .eq("boardId", profileData.getBoardId()).and()
                    .eq("gradeId", profileData.getGradeId());
            // keep only the most recent "limit" rows, delete every other one
            DeleteBuilder<QuickLinkData, Integer>
                    deleteBuilder = getHelper().getQuickLinkDao().
                    deleteBuilder();
            // The ordered, limited query is used as a subquery; any row in the same scope whose
            // id is not among those newest ids is deleted.
            deleteBuilder.where().eq("linkType", QuickLinkData.LINK_TYPE.RECENT).and()
                    .eq("userId", profileData.getUserId()).and()
                    .eq("courseId", courseId).and()
                    .eq("boardId", profileData.getBoardId()).and()
                    .eq("gradeId", profileData.getGradeId()).and()
                    .not().in("id", builder);
            // Runs the delete; any error is printed and the table is left as it was.
            deleteBuilder.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content types without a case do nothing. Textbook solutions open NcrtSolutionActivity; every
     * other listed type opens the chapter detail screen.
     */
    public void redirect(Context context, QuickLinkData data) {

        int contentType = data.getContentType();
        switch (contentType) {

            case QuickLinkData.CONTENT_TYPE.CHAPTER_TEST:
                handleChapterTest(context, data);
                break;
            case QuickLinkData.CONTENT_TYPE.REVISION_NOTES_CHAPTER:
                handleRevisionNotes(context, data);
                break;
            case QuickLinkData.CONTENT_TYPE.TEXTBOOK_SOLUTION_CHAPTER:
                handleTextbookSolution(context, data);
                break;
            case QuickLinkData.CONTENT_TYPE.CHAPTER_VIDEOS:
                handleChapterVideos(context, data);
                break;
            case QuickLinkData.CONTENT_TYPE.E_BOOK:
                //EBOOKS
                handleEBooks(context, data);
                break;
        }
    }

    /**
     * Each of these four handlers forwards unchanged to openChapterFeatureActivity.
     */
    private void handleChapterTest(Context context, QuickLinkData data) {
        openChapterFeatureActivity(context, data);
    }

    private void handleRevisionNotes(Context context, QuickLinkData data) {
        openChapterFeatureActivity(context, data);
    }

    private void handleChapterVideos(Context context, QuickLinkData data) {
        openChapterFeatureActivity(context, data);
    }

    private void handleEBooks(Context context, QuickLinkData data) {
        openChapterFeatureActivity(context, data);
    }

    /**
     * Builds the chapter's feature labels from its flags in a fixed order (tests, notes, live
     * class, videos, board paper questions, e-books) and adds the chapter context. It then opens
     * ChapterDetailActivity, so context must be a BaseActivity or the cast throws.
     */
    private void openChapterFeatureActivity(Context context,
                                            QuickLinkData data) {
        Bundle bundle = new Bundle();
        ArrayList<String> chapterFeatureList = new ArrayList<>();

        if (data.getHasChapterTest() == 1) {
            chapterFeatureList.add("TESTS");
        }
        // Any nonzero notes flag adds NOTES, while the other flags must equal exactly 1: a value
        // of 2 adds NOTES but would not add TESTS.
        if (data.getHasRevisionNotes() != 0) {
            chapterFeatureList.add("NOTES");
        }
        if (data.getHasOnlineTuition() == 1) {
            chapterFeatureList.add("LIVE CLASS");
        }
        if (data.getHasChapterVideos() == 1) {
            chapterFeatureList.add("VIDEOS");
        }
        if (data.getHasBoardPaperQuestion() == 1) {
            chapterFeatureList.add("Board Paper Questions");
        }
        if (data.getHasEbook() == 1) {
            chapterFeatureList.add("E-BOOKS");
        }
        bundle.putStringArrayList("ChapterFeaturekey",
                chapterFeatureList);
        bundle.putInt("subjectId",
                data.getSubjectId());
        bundle.putLong("textbookID",
                data.getTextbookId());
        // The key spelling "chapter1d" is also used by handleTextbookSolution, so both receiving
        // screens read the same key.
        bundle.putInt("chapter1d",
                data.getChapterId());
        bundle.putInt("boardId",
                data.getBoardId());
        bundle.putInt("gradeId",
                data.getGradeId());
        bundle.putInt("hasAccess",
                data.getHasAccess());
        bundle.putString("passedCurrentFeature", "SM");
        bundle.putString("CHAPTER_NAME",
                data.getChapterName());
        bundle.putString("imageUrl",
                data.getImageUrl());
        bundle.putInt("courseId", data.getCourseId());
        bundle.putInt("openFromQuickLink", 1);
        bundle.putInt("contentType", data.getContentType());
        bundle.putInt("hasBilingual",data.getHasBiLang());
        ((BaseActivity) context)
                .openActivity(ChapterDetailActivity.class, bundle);
    }

    /**
     * Builds the textbook-solution Bundle, putting the title, chapter id and textbook id under
     * more than one key each, so a receiver reading any of those spellings finds them.
     * curriculumId is filled from the board id.
     */
    private void handleTextbookSolution(Context context, QuickLinkData data) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName",
                data.getTitle());
        bundle.putInt("subjectId",
                data.getSubjectId());
        bundle.putInt("chapter1d",
                data.getChapterId());
        bundle.putInt("gradeId",
                data.getGradeId());
        bundle.putInt("boardId",
                data.getBoardId());
        bundle.putInt("curriculumId",
                data.getBoardId());
        bundle.putInt("textbookID",
                data.getTextbookId());
        bundle.putString("title",
                data.getTitle());
        bundle.putString("imageUrl",
                data.getImageUrl());
        bundle.putString("subTitle",
                "Textbook Solutions");
        bundle.putString("chapterName",
                data.getTitle());
        bundle.putInt("textbookId",
                data.getTextbookId());
        bundle.putInt("chapterId",
                data.getChapterId());
        ((BaseActivity) context).openActivity(NcrtSolutionActivity.class,
                bundle);
    }
}
