/*
 * Builds the notice board API requests. Each method forms a URL on CommonConstants.MN_DOMAIN_NAME
 * with filters as query parameters and sends it through the inherited getData or postData under
 * the caller's request tag, which NoticeBoardParser switches on to choose how the reply is parsed.
 * The category list calls add the paid course ids that ProductManager returns comma separated.
 */
package com.quavodor.modules.noticeboard.model;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.HashMap;

public class NoticeBoardManager extends Manager {

	/**
	 * PDFTypeNoticeBoardFrag uses this form, passing a NoticeBoardParser and itself as the
	 * listener for the reply.
	 */
	public NoticeBoardManager(ApiParser parser,OnAPIResponseListener apiResponseListener) {
		super(parser,apiResponseListener);
	}
	
	public NoticeBoardManager() {
		super();
	}
	
	public NoticeBoardManager(Dao dao){
		super(dao);
	}

	/**
	 * Top-level categories for one batch, filtered to paid courses; sent as a POST with no body or
	 * headers.
	 */
	public void getNoticeBoardCategory(String requestTag,String batchId) {

		ProductManager productManager = new ProductManager();
		String courseIds = productManager.getPaidCourseIdsCommaSeparated();
		
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/categorylist" +
				 "?filters[batchId]="+batchId+"&filters[courseId]="+courseIds;
		postData(url, null, null, requestTag);
	}

	/**
	 * Reuses the category list endpoint with a categoryId and categoryType 0 to list subcategories
	 * with their notices. Paging goes in headers rather than the query, e.g. offset 20 and limit
	 * 10 are sent as the strings "20" and "10".
	 */
	public void getNoticeBoardSubcat(String requestTag,String catId,String batchId,
			int offset,int limit){

		ProductManager productManager = new ProductManager();
		String courseIds = productManager.getPaidCourseIdsCommaSeparated();
		
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/categorylist" +
				 "?filters[batchId]="+batchId+"&filters[categoryId]="+catId+"&filters[categoryType]=0"+
				 "&filters[courseId]="+courseIds;
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("noticeDetail", "1");
		header.put("offset", String.valueOf(offset));
		header.put("limit", String.valueOf(limit));
		
		postData(url, null, header, requestTag);
	}
	
	/**
	 * Detail of a single notice, fetched with GET; the id is appended as its decimal text.
	 */
	public void getNoticeBoardDetail(String requestTag,int noticeboardId) {
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/detail" +
				"?wtp=1&filters[noticeboardId]="+noticeboardId;
		getData(url, null, requestTag);
	}

	/**
	 * Fetches the file path, name and extension of one upload item; PDFTypeNoticeBoardFrag calls
	 * this before it starts a download.
	 */
	public void getUploadItemDetail(String requestTag, String uploadId) {
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/uploaditemdetail" +
				 "?filters[id]="+uploadId;
		getData(url, null, requestTag);
	}

	/**
	 * Unlike the category list calls, this takes the course ids from the caller rather than from
	 * ProductManager.
	 */
	public void getRecentNoticeBoardData(String requestTag,String batchId,String courseIds) {
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/notice/_list" +
				 "?filters[batchId]="+batchId+"&filters[courseId]="+courseIds;
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("noticeDetail", "1");
		postData(url,null,header,requestTag);
	}
	
	/**
	 * Same category list endpoint, narrowed to one category and subcategory; NoticeBoardParser
	 * reads the notices only from the first entries of the reply.
	 */
	public void getCatSubcatNoticeList(String requestTag,String batchId,
			String catId,String subCatId) {
		
		ProductManager productManager = new ProductManager();
		String courseIds = productManager.getPaidCourseIdsCommaSeparated();
		
		String url = CommonConstants.MN_DOMAIN_NAME + "/noticeboardapi/v1/categorylist" +
				 "?filters[batchId]="+batchId+"&filters[courseId]="+courseIds+
				 "&filters[categoryId]="+catId+"&filters[subCategoryId]="+subCatId+"&filters[categoryType]=0";
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("noticeDetail", "1");
		postData(url, null, header, requestTag);
	}
}
