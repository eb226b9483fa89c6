/*
 * Builds the content API request for one chapter of a textbook and passes it to the inherited
 * Manager.getData together with the caller's request tag. The constructors only forward a DAO, or
 * a parser and listener, to Manager.
 */
package com.quavodor.application.webengage;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

public class DeeplinkManager extends Manager {

    public DeeplinkManager() {
    }

    public DeeplinkManager(Dao dao) {
        super(dao);

    }

    public DeeplinkManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);

    }

    // Fetches a single chapter of a textbook from the content api
    public void getChapterData(String requestTag, String textBookId, String chapterId) {
        // Both ids are concatenated as given into the filters[textbookId] and filters[id]
        // parameters, and the projection list limits the chapter fields the response returns.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v1/chapters?" + "filters[textbookId]=" + textBookId + "&filters[id]=" + chapterId + "&mn=1&projection=id,hasAccess,hasLp,noOfMCQTest,noOfWrittenTest,hasRevisionNotes,name,fullImgUrl,textbookDetails.hasOnlineTuition,hasPuzzle";
        getData(url, null, requestTag);
    }
}
