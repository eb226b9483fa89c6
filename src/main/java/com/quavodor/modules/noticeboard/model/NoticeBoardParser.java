/*
 * Turns notice board API replies into AppData, choosing the parse method by the request tag the
 * caller sent; a tag with no case returns null. Each parse method reads the same envelope:
 * "status" equal to 1 means success with the payload under "data", and anything else copies "code"
 * and "message" from the "error" object into the AppData. Fields read with org.json get* calls
 * must be present or JSONException leaves the method for the caller, while opt* reads fall back to
 * empty strings or null. Depending on the tag, the result is a NoticeBoardUploadItems, a
 * NoticeBoardDetailData or a list of NoticeBoardData.
 */
package com.quavodor.modules.noticeboard.model;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardDetailData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardUploadItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBoardParser implements ApiParser {
    private String categoryId;

    public NoticeBoardParser(String categoryId) {
        this.categoryId = categoryId;
    }

    public NoticeBoardParser() {
    }

    @Override
    public AppData parseApiResponse(String apiPath, String response, String requestTag) throws JSONException {
        AppData appData = null;

        // Tags must match those passed to NoticeBoardManager: three cases are upper-case names and
        // the rest start with req_tag_, and a tag matching none leaves appData null.
        switch (requestTag) {
            case "GET_NOTICE_BOARD_CATEGORY":

                appData = parseNoticeBoardCategoryApiResponse(response);

                break;

            case "GET_NOTICE_BOARD_SUB_CATEGORY":

                appData = parseNoticeBoardSubCategoryApiResponse(response);

                break;

            case "GET_RECENT_NOTICE_BOARD_LIST":

                appData = parseRecentNoticeBoardApiResponse(response);
                break;

            case "req_tag_get_cat_subcat_notice_list":
                appData = parseCatSubCatNoticeListResponse(response);
                break;

            case "req_tag_get_notice_detail":

                appData = parseNoticeDetail(response);
                break;
            case "req_tag_get_upload_detail":
                appData = parseUploadDetail(response);
                break;
        }


        return appData;
    }

    /**
     * Builds one NoticeBoardDetailData for a single notice, using opt* reads so that missing
     * fields give empty strings or the supplied defaults rather than an exception.
     */
    private AppData parseNoticeDetail(String response) throws JSONException {
        JSONArray jsonUploadItemsArray;
        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        // A reply without "status", or with any status other than 1, takes the error branch, which
        // itself needs an "error" object holding "code" and "message" or it throws.
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject responseObj = jsonObject.optJSONObject("data");
            NoticeBoardDetailData detailData;
            if (responseObj != null) {
                detailData = new NoticeBoardDetailData();
                // The id and, below, the content type pass through AppUtils.parseInt with 0 as the
                // fallback argument.
                detailData.setId(AppUtils.parseInt(responseObj.optString("id"), 0));
                detailData.setCatId(responseObj.optString("categoryId"));
                detailData.setSubCatId(responseObj.optString("subCategoryId"));
                detailData.setCategoryName(responseObj.optString("categoryName"));
                detailData.setSubCategoryName(responseObj.optString("subCategoryName"));
                detailData.setTitle(responseObj.optString("title"));
                detailData.setShortDescription(responseObj.optString("shortDescription"));
                detailData.setContentType(AppUtils.parseInt(responseObj.optString("contentType"), 0));
                // isDownloadable defaults to "0" when absent; PDFTypeNoticeBoardFrag shows its
                // download button only for "1".
                detailData.setIsDownloadable(AppUtils.parseString(responseObj.optString("isDownloadable", "0"), "0"));
                jsonUploadItemsArray = responseObj.optJSONArray("uploadItems");
                // The upload list setter is called only when the array has at least one entry; for
                // a missing or empty array it is never called.
                if (jsonUploadItemsArray != null && jsonUploadItemsArray.length() != 0) {
                    ArrayList<NoticeBoardUploadItems> noticeBoardUploadItemsDataArrayList = new ArrayList<>();
                    for (int j = 0; j < jsonUploadItemsArray.length(); j++) {
                        JSONObject noticeBoardUploadItemJsonObj = jsonUploadItemsArray.getJSONObject(j);
                        NoticeBoardUploadItems noticeBoardUploadItemsData = new NoticeBoardUploadItems();
                        noticeBoardUploadItemsData.setFlow(AppUtils.parseInt(noticeBoardUploadItemJsonObj.optString("flow"), 0));
                        noticeBoardUploadItemsData.setTitle(noticeBoardUploadItemJsonObj.optString("title"));
                        noticeBoardUploadItemsData.setUrl(noticeBoardUploadItemJsonObj.optString("url"));
                        // The upload id kept here is what a later upload-detail request is sent
                        // with.
                        noticeBoardUploadItemsData.setUploadId(noticeBoardUploadItemJsonObj.optString("uploadId"));
                        noticeBoardUploadItemsData.setUploadfileName(noticeBoardUploadItemJsonObj.optString("uploadFileName"));
                        noticeBoardUploadItemsDataArrayList.add(noticeBoardUploadItemsData);
                    }
                    detailData.setNoticeBoardUploadItemsDataArrayList(noticeBoardUploadItemsDataArrayList);
                }
                appData.setData(detailData);
            } else {
                // A success status without a "data" object is reported as error code 4 with the
                // message "No Data Found".
                appData.setErrorCode(4);
                appData.setErrorMessage("No Data Found");
            }
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }
        return appData;
    }

    /**
     * Reads the download details of one upload item; the extension is kept apart from the file
     * name, and PDFTypeNoticeBoardFrag joins the two with a dot.
     */
    private AppData parseUploadDetail(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject responseObj = jsonObject.optJSONObject("data");
            NoticeBoardUploadItems noticeBoardUploadItemsData;
            if (responseObj != null) {
                noticeBoardUploadItemsData = new NoticeBoardUploadItems();
                // The server's filePath is stored as the url, which the fragment passes on as the
                // download path.
                noticeBoardUploadItemsData.setUrl(responseObj.optString("filePath"));
                noticeBoardUploadItemsData.setUploadfileName(responseObj.optString("fileName"));
                noticeBoardUploadItemsData.setExt(responseObj.optString("ext"));
                appData.setData(noticeBoardUploadItemsData);
            } else {
                appData.setErrorCode(4);
                appData.setErrorMessage("No Data Found");
            }
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }
        return appData;
    }

    /**
     * Lists top-level categories; each category must carry categoryId, subCategoryId and
     * categoryName, or getString throws and the whole parse fails.
     */
    private AppData parseNoticeBoardCategoryApiResponse(String response) throws JSONException {
        JSONArray jsonNoticeListArray;
        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        ArrayList<NoticeBoardData> arrayList = new ArrayList<>();
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            // Unlike parseNoticeDetail, "data" is read with getJSONObject here, so a success reply
            // without it throws rather than returning error code 4.
            JSONObject response_obj = jsonObject.getJSONObject("data");

            // A success reply without "categories" still succeeds, with an empty list as its data.
            if (response_obj.has("categories")) {
                jsonNoticeListArray = response_obj.getJSONArray("categories");

                for (int i = 0; i < jsonNoticeListArray.length(); i++) {
                    JSONObject jsonNoticeObj = jsonNoticeListArray.getJSONObject(i);
                    NoticeBoardData noticeBoardData = new NoticeBoardData();
                    noticeBoardData.setCategoryId(jsonNoticeObj.getString("categoryId"));
                    noticeBoardData.setSubcategoryId(jsonNoticeObj.getString("subCategoryId"));
                    noticeBoardData.setCategoryName(jsonNoticeObj.getString("categoryName"));
                    arrayList.add(noticeBoardData);
                }
            }
            appData.setData(arrayList);
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }

        return appData;
    }

    /**
     * Lists the subcategories of the first category in the reply; each becomes a NoticeBoardData
     * with its own notices attached through setNoticeList.
     */
    private AppData parseNoticeBoardSubCategoryApiResponse(String response) throws JSONException {
        JSONArray jsonListArray;
        JSONArray jsonNoticeListArray;
        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        ArrayList<NoticeBoardData> arrayList = new ArrayList<>();
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject response_obj = jsonObject.getJSONObject("data");

            boolean flag=false;
            if (response_obj.has("categories")) {
                jsonListArray = response_obj.getJSONArray("categories");
                // only the first category is read, so it has to exist
                if(jsonListArray!=null && jsonListArray.length()>0) {
                    flag=true;
                }

                // When "categories" is an empty array, flag stays false and the result is an empty
                // list rather than an error.
                if(flag) {
                    JSONObject jsonNoticeObj = jsonListArray.getJSONObject(0);
                    jsonNoticeListArray = jsonNoticeObj.getJSONArray("subCategories");

                    for (int i = 0; i < jsonNoticeListArray.length(); i++) {
                        HashMap<String, String> subCateMap = new HashMap<>();
                        JSONObject jsonObj = jsonNoticeListArray.getJSONObject(i);
                        NoticeBoardData noticeBoardData = new NoticeBoardData();
                        // Subcategory entries use the keys "id" and "name", not the key names of
                        // the category list.
                        noticeBoardData.setSubcategoryId(jsonObj.getString("id"));
                        noticeBoardData.setSubCategoryName(jsonObj.getString("name"));

                        JSONArray jsonArray = jsonObj.getJSONArray("noticeboardList");
                        ArrayList<NoticeBoardData> noticeBoardDataList = new ArrayList<>();
                        // Each notice needs id, title, isDownloadable, contentType, created and
                        // subjectId; contentType and created go through AppUtils with 0 as the
                        // fallback argument, created being kept as a long.
                        for (int j=0; j< jsonArray.length(); j++) {
                            JSONObject noticeBoardJsonObj = jsonArray.getJSONObject(j);
                            NoticeBoardData noticeListData = new NoticeBoardData();
                            noticeListData.setId(noticeBoardJsonObj.getString("id"));
                            noticeListData.setNoticeTitle(noticeBoardJsonObj.getString("title"));
                            noticeListData.setIsDownloadable(noticeBoardJsonObj.getString("isDownloadable"));
                            noticeListData.setContentType(AppUtils.parseInt(noticeBoardJsonObj.getString("contentType"), 0));
                            noticeListData.setCreated(AppUtils.parseLong(noticeBoardJsonObj.getString("created"),0));
                            noticeListData.setSubjectId(noticeBoardJsonObj.getString("subjectId"));
                            noticeBoardDataList.add(noticeListData);
                        }
                        noticeBoardData.setNoticeList(noticeBoardDataList);
                        arrayList.add(noticeBoardData);
                    }
                }

            }
            appData.setData(arrayList);
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }
        return appData;
    }

    /**
     * Lists recent notices from "notices"; each entry is flat and carries its own category and
     * subcategory fields, so no nesting is walked.
     */
    private AppData parseRecentNoticeBoardApiResponse(String response) throws JSONException {
        JSONArray jsonListArray;
        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        ArrayList<NoticeBoardData> arrayList = new ArrayList<>();
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject response_obj = jsonObject.getJSONObject("data");

            if (response_obj.has("notices")) {
                jsonListArray = response_obj.getJSONArray("notices");

                // Every notice needs all twelve keys read below; a single missing key fails the
                // whole list.
                for (int i = 0; i < jsonListArray.length(); i++) {
                    JSONObject jsonObj = jsonListArray.getJSONObject(i);
                    NoticeBoardData noticeBoardData = new NoticeBoardData();
                    noticeBoardData.setId(jsonObj.getString("id"));
                    noticeBoardData.setNoticeTitle(jsonObj.getString("title"));
                    noticeBoardData.setFlow(jsonObj.getString("flow"));
                    noticeBoardData.setContentId(jsonObj.getString("contentId"));
                    noticeBoardData.setCategoryId(jsonObj.getString("categoryId"));
                    noticeBoardData.setSubcategoryId(jsonObj.getString("subCategoryId"));
                    noticeBoardData.setCategoryName(jsonObj.getString("categoryName"));
                    noticeBoardData.setSubCategoryName(jsonObj.getString("subCetegoryName"));
                    // Here contentType uses the one-argument AppUtils.parseInt, while the detail
                    // and subcategory parsers pass 0 as the fallback.
                    noticeBoardData.setContentType(AppUtils.parseInt(jsonObj.getString("contentType")));
                    noticeBoardData.setIsDownloadable(jsonObj.getString("isDownloadable"));
                    noticeBoardData.setSubjectId(jsonObj.getString("subjectId"));
                    noticeBoardData.setCreated(AppUtils.parseLong(jsonObj.getString("created"),0));
                    arrayList.add(noticeBoardData);
                }
            }
            appData.setData(arrayList);
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }


        return appData;
    }

    /**
     * Returns only the notices of the first subcategory of the first category, matching the
     * narrowed request that NoticeBoardManager.getCatSubcatNoticeList sends.
     */
    private AppData parseCatSubCatNoticeListResponse(String response) throws JSONException {
        JSONArray jsonCatArray;
        JSONArray jsonSubCatArray;
        JSONArray jsonNoticeArray;

        JSONObject jsonObject = new JSONObject(response);
        AppData appData = new AppData();
        if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
            JSONObject response_obj = jsonObject.getJSONObject("data");

            if (response_obj.has("categories")) {
                jsonCatArray = response_obj.getJSONArray("categories");
                // An empty categories or subCategories array makes getJSONObject(0) throw
                // JSONException, so the parse fails instead of returning an empty list.
                jsonSubCatArray = jsonCatArray.getJSONObject(0).getJSONArray("subCategories");
                jsonNoticeArray = jsonSubCatArray.getJSONObject(0).getJSONArray("noticeboardList");

                ArrayList<NoticeBoardData> arraylist = new ArrayList<>();
                for (int j = 0; j < jsonNoticeArray.length(); j++) {

                    JSONObject noticeBoardJsonObj = jsonNoticeArray.getJSONObject(j);
                    NoticeBoardData noticeListData = new NoticeBoardData();
                    noticeListData.setId(noticeBoardJsonObj.getString("id"));
                    noticeListData.setNoticeTitle(noticeBoardJsonObj.getString("title"));
                    noticeListData.setIsDownloadable(noticeBoardJsonObj.getString("isDownloadable"));
                    noticeListData.setContentType(AppUtils.parseInt(noticeBoardJsonObj.getString("contentType")));
                    noticeListData.setCreated(AppUtils.parseLong(noticeBoardJsonObj.getString("created"),0));
                    noticeListData.setSubjectId(noticeBoardJsonObj.getString("subjectId"));
                    arraylist.add(noticeListData);
                }
                // When "categories" is absent, the returned AppData has neither data nor an error
                // code set.
                appData.setData(arraylist);
            }
        } else {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorObject.getInt("code"));
            appData.setErrorMessage(errorObject.getString("message"));
        }

        return appData;
    }
}
