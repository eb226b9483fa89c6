/*
 * Bottom-sheet dialog that renders a question's solution HTML in a WebView and then replaces
 * [[VIDEO:n]] tags with clickable thumbnails once the video metadata arrives. onCreateView reads
 * the MathJax file, expands the sheet after the first layout and configures the WebView. It then
 * calls setData, which renders the solution straight away, and getVideosFromApi, which requests
 * the videos. When onAPIResponse receives the "get_videos_req_tag" reply, it rewrites the
 * solution, stores it back on the TestQuestionData, registers the "Android" JavaScript bridge and
 * reloads the page. The testQuestionData and mathJx fields are shared between the first render and
 * that reload.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ViewSolutionBottomSheet extends BottomSheetDialogFragment implements OnAPIResponseListener {

    private TestQuestionData testQuestionData;
    /**
     * Assigned in onCreateView and loaded a second time from onAPIResponse.
     */
    WebView wvSolution;
    /**
     * Working copy of the solution HTML while onAPIResponse substitutes the video tags.
     */
    private String solution;
    /**
     * Content of the MathJax file, read in onCreateView before either render prepends it.
     */
    private String mathJx;
    /**
     * Holds the comma-joined ids from the last request, for example "12,4".
     */
    private String videoIdsFromContent;

    /**
     * The bundle should hold the question under "TestQuestionData", because setData reads that
     * key.
     */
    public static ViewSolutionBottomSheet newInstance(Bundle bundle) {
        ViewSolutionBottomSheet fragment = new ViewSolutionBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        // onStart runs after the dialog has been created, so its window exists and can be given an
        // 80% dim behind the sheet.
        super.onStart();
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.8f;

            // dimAmount takes effect only while FLAG_DIM_BEHIND is set on the window.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(windowParams);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test_view_solution_bottom_sheet, container, false);

        if(getActivity() != null) {
            mathJx = FileUtils.getMathJaxFile(getActivity());
        }

        // The sheet's height is known only after layout, so the listener waits for it and removes
        // itself on the first call. Expanding the sheet and setting the peek height therefore
        // happen once. The peek height equals the full measured height of the content.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
        wvSolution = view.findViewById(R.id.wvSolution);
        // JavaScript has to be on for MathJax and for the thumbnail onclick handlers that call
        // Android.openVideo. LOAD_NO_CACHE makes every load skip the WebView cache.
        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setData shows the solution straight away with its video tags still as plain text, and
        // the reload in onAPIResponse replaces that render once the videos arrive.
        setData();
        getVideosFromApi();
        return view;
    }

    /**
     * When the solution contains "<math", the MathJax content and closing tags are placed ahead of
     * the solution. Both branches pass the result through HtmlparsingUtil.manipulateHtml and load
     * it with a null base URL.
     */
    public void setData(){
        Bundle bundle = this.getArguments();
        if (bundle != null){
            testQuestionData = (TestQuestionData) bundle.getSerializable("TestQuestionData");

        }

        if (testQuestionData.getSolution().contains("<math")){
            String answer = "";
            answer += mathJx + "</div></body></html>";
            answer = answer + testQuestionData.getSolution();

            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(answer), "text/html", "UTF-8", null);

        }else{
            String answer = "";
            answer = answer + testQuestionData.getSolution();

            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(answer), "text/html", "UTF-8", null);

        }


    }

    private void getVideosFromApi() {
        String videoIds;
        // fetchVideoIdsFromAllSlos returns "" rather than null, so the request goes out even when
        // the solution has no video tags, carrying an empty id list.
        if (testQuestionData != null){
            videoIds = fetchVideoIdsFromAllSlos(testQuestionData);
            this.videoIdsFromContent = videoIds;
            if (videoIds != null){
                TestManager testMgr = new TestManager(new TestParser(), this);

                testMgr.fetchStudyContentVideos(videoIds, "get_videos_req_tag");
            }
        }
    }
    /**
     * Takes every video tag, as getVideoIdsFromContent finds them: "a [[VIDEO:12]] b [[VIDEO:4]]"
     * gives "12,4". With no tag it returns "", not null.
     */
    private String fetchVideoIdsFromAllSlos(TestQuestionData testQuestionData) {
        if (TextUtils.isEmpty(testQuestionData.getSolution())) {
            return "";
        }
        return TextUtils.join(",", getVideoIdsFromContent(testQuestionData.getSolution()));
    }

    /**
     * Only digits are accepted after "VIDEO:", so "[[3DVIDEO:5]]" and "[[VIDEO: 7]]" are not
     * matched. Duplicates are kept, so "[[VIDEO:4]] [[VIDEO:4]]" gives [4, 4]. An id above
     * 2147483647 makes Integer.parseInt throw NumberFormatException. The pattern is compiled again
     * on every call.
     */
    public List<Integer> getVideoIdsFromContent(String htmlText) {
        List<Integer> videoIds = new ArrayList<>();
        String regex = "\\[\\[VIDEO:(\\d+)\\]\\]";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(htmlText);

        while (matcher.find()) {
            int videoId = Integer.parseInt(matcher.group(1));
            videoIds.add(videoId);
        }

        return videoIds;
    }
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag){
                    case "get_videos_req_tag":
                        solution = testQuestionData.getSolution();
                        List<Integer> videoIdsList = getVideoIdsFromContent(solution);
                        // The map is looked up with Integer keys, so an entry is found only if the
                        // map's keys are Integer objects with equal values.
                        HashMap hashMap = (HashMap) appData.getData();
                        for (int i =0 ; i<videoIdsList.size(); i++){

                            VideoDataStudyMaterial videoData = (VideoDataStudyMaterial) hashMap.get(videoIdsList.get(i));
                            // An id with no metadata in the map keeps its tag text in the page.
                            if (videoData != null){
                                String videoUrl = CommonConstants.MN_DOMAIN_NAME + videoData.getFullVideoPath()+videoData.getVideoFileName();
                                String videoThumbUrl = CommonConstants.MN_DOMAIN_NAME + videoData.getFullVideoPath()+videoData.getThumbnailPath();
                                // The URL is the domain followed by the video path and file name.
                                // For example, path "/v/" and file "a.mp4" give domain +
                                // "/v/a.mp4". The 320×240 thumbnail's onclick passes that URL to
                                // the bridge.
                                String videoSrc = " <img width='320' height='240' src='"+videoThumbUrl+"' onclick=\"Android.openVideo('"+videoUrl+"')\"/> ";
                                // replace swaps every copy of this literal tag, so a repeated id
                                // is fully handled on its first pass and its later pass finds
                                // nothing left to change.
                                solution = solution.replace("[[VIDEO:" + videoIdsList.get(i) + "]]", videoSrc);
                            }
                        }
                        String threeDVideoTag = "\\[\\[3DVIDEO:(\\d+)\\]\\]";
                        // Every 3D-video tag becomes plain text, whether or not the response
                        // contained metadata for it.
                        solution = solution.replaceAll(threeDVideoTag,  "3D Videos not supported");
                        // Written back to the question object so the branch below, and any later
                        // reader of that object, sees the rewritten HTML.
                        testQuestionData.setSolution(solution);
                        // The name "Android" must match the one used in the thumbnail onclick; it is
                        // added before the load, since an object added later appears only on the next
                        // page load.
                        wvSolution.addJavascriptInterface(new AndroidJavascriptBridge(getActivity()), "Android");
                        if (testQuestionData.getSolution().contains("<math")){

                            String answer = "";
                            answer += mathJx + "</div></body></html>";
                            answer = answer + testQuestionData.getSolution();

                            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(answer), "text/html", "UTF-8", null);

                        }
                        else {
                            String answer = "";
                            answer = answer + testQuestionData.getSolution();

                            wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(answer), "text/html", "UTF-8", null);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }

    public interface MetaDataInfoBottomSheetCallbackListener {

        void onclickPauseBtn();

        void onclickStopBtn();
    }
}
