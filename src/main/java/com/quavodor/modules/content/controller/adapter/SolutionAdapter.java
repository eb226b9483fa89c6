/*
 * Shows textbook questions with their solutions, one per RecyclerView row, each rendered as HTML
 * in a CustomWebView beside a question-number label. Binding builds one page from the question, a
 * Solution heading, the solution and a footer holding an Ask our Expert button. That button calls
 * back into WebAppInterfaceAskExpert through the JavaScript name AskExpert, which opens the
 * ask-expert screen. addAll and clear change the list passed to the constructor itself, and both
 * rebind every row.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.widgets.CustomWebView;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.content.model.data.ChapterDetailsTextbookSolution;

import java.util.ArrayList;
import java.util.List;

public class SolutionAdapter extends RecyclerView.Adapter<SolutionAdapter.ViewHolder> {

    private final CustomWebView.ViewPagerStatus viewPagerStatus;
    List<ChapterDetailsTextbookSolution> questionList;

    private String mathJx = " ";

    public SolutionAdapter(List<ChapterDetailsTextbookSolution> list, CustomWebView.ViewPagerStatus mViewPagerStatus) {
        questionList = list;
        viewPagerStatus = mViewPagerStatus;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are kept out of the recycled pool, so each bound row keeps its own WebView and
        // page.
        holder.setIsRecyclable(false);
        ChapterDetailsTextbookSolution mSolution = questionList.get(position);

        holder.mQuestionNo.setTag("text" + position);
        // Solutions containing MathML get the MathJax file from FileUtils placed before the
        // question, and both parts are closed with the same closing tags; otherwise the raw HTML
        // is joined directly. In both cases the footer is appended and the page is loaded with no
        // base URL.
        if(mSolution.getSolutionHtml().contains("<math")){
            String solutionHTML = mathJx + mSolution.getSolutionHtml()+
                    "</div></body></html>";

            String questionHTML = FileUtils.getMathJaxFile(holder.itemView.getContext()) + mSolution.getQuestionHtml()+ "</div></body></html>";
            String html = questionHTML + "<BR/><h3>Solution:</h3><BR/>" + solutionHTML;
            html = addFooterToHTML(html,position);
            holder.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        else {
            String html = mSolution.getQuestionHtml() + "<BR/><h3>Solution:</h3><BR/>" + mSolution.getSolutionHtml();
            html = addFooterToHTML(html,position);
            holder.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        // JavaScript has to be enabled for the footer's onClick to reach the AskExpert interface
        // registered below.
        holder.webView.setViewPagerStatus(viewPagerStatus);
        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.getSettings().setDefaultTextEncodingName("utf-8");
        holder.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        holder.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        holder.webView.addJavascriptInterface(new WebAppInterfaceAskExpert(holder.itemView.getContext()), "AskExpert");

        // Each new page load scrolls the view back to its top.
        holder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.pageUp(true);
            }
        });

        holder.mQuestionNo.setText("Q." + mSolution.getQuestionNo());
    }

    /**
     * Writes the row position into the button's onClick call. The swipe-up hint is added only when
     * more questions follow, so with 5 questions positions 0 to 3 get it and position 4 does not.
     * The wrapper div is closed after the optional hint, and a setVisibility helper script is
     * appended.
     */
    private String addFooterToHTML(String initialContent, int position){
        String content = initialContent + "<div id='topicTestWrapper' style='text-align:center; font-family:arial; " +
                "margin-top:10px; margin-top:20px'>" +
                "<div id='topicTestButton' style='margin-bottom:30px; display:block; padding-top:20px; padding-bottom:20px; " +
                "box-shadow:0px 0px 5px #cdcdcd'><div style='font-size:18px; font-weight:600; font-family:arial; margin:10px'>" +
                "<b>Have a Doubt?</b></div><div style='padding:10px 20px; color:#1BB7FF; background:#ffffff;font-size:18px; " +
                "display:inline-block; border: 1px solid #1BB7FF' onClick='AskExpert.startAskExpert(" + position + ")'><b>Ask our Expert</b></div></div>";

        if(position < questionList.size()-1){
            content += "<img class ='onClick' src='file:///android_asset/up_arrow.png' style='margin-bottom:5px; width:10px'/>"+
            "<div style='font-size:13px;margin-bottom:120px'>SWIPE UP FOR NEXT QUESTION</div>";
        }
        content += "</div><script>function setVisibility(id,visibility){document.getElementById(id).style.display=visibility}</script>";

        return content;
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CustomWebView webView;
        TextView mQuestionNo;

        public ViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.e_ncertquestionweb);
            mQuestionNo = itemView.findViewById(R.id.e_ncertquestion_txt);
        }
    }

    public void addAll(ArrayList<ChapterDetailsTextbookSolution> mquestionList) {
        questionList.addAll(mquestionList);
        notifyDataSetChanged();
    }

    public void clear() {
        questionList.clear();
        notifyDataSetChanged();
    }

    public static class WebAppInterfaceAskExpert {

        private Context context;
        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterfaceAskExpert(Context c) {
            context = c;
        }

        /**
         * Called from page JavaScript by the footer button. The activity launch is posted to a
         * Handler rather than run inline, and the context must be a BaseActivity for the cast.
         */
        @JavascriptInterface
        public void startAskExpert(int position) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity)context).openActivity(AnAPostActivity.class,null);

                }
            });

        }

    }
}
