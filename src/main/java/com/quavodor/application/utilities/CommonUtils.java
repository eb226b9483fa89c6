package com.quavodor.application.utilities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.modules.product.controller.PurchaseBottomSheetWithChat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Text, HTML, keyboard and small UI helpers shared by the question, chat and content screens.
 */
public class CommonUtils {

    private static final String PAID_ALERT_TAG = "paid_alert";
    private static final Pattern MATH_TAG = Pattern.compile("(?is)<math\\b.*?</math>");

    // ------------------------------------------------------------------ HTML and text

    /**
     * Plain text of an HTML fragment, with whitespace collapsed; "" for null.
     */
    public static String removeHTMLTags(String html) {
        if (html == null) {
            return "";
        }
        return Jsoup.parse(html).text().trim();
    }

    /**
     * Drops MathML blocks, tags and content, leaving the rest of the HTML as it was.
     */
    public static String removeMathTag(String html) {
        return html == null ? null : MATH_TAG.matcher(html).replaceAll("");
    }

    /**
     * The src of every img tag, in document order; empty for null or image-less HTML.
     */
    public static ArrayList<String> parseImageTag(String html) {
        ArrayList<String> urls = new ArrayList<>();
        if (html == null) {
            return urls;
        }
        for (Element img : Jsoup.parse(html).select("img[src]")) {
            String src = img.attr("src").trim();
            if (!src.isEmpty()) {
                urls.add(src);
            }
        }
        return urls;
    }

    /**
     * Prepares lesson or revision-note HTML for the WebView: tables lose fixed styles, images fit
     * the width, and editor markers are removed. In study material each image also calls the page's
     * imageClick(src) when tapped.
     *
     * @param contentType one of CommonConstants.CONTENT_TYPE
     */
    public static String manipulateHtml(String html, int contentType) {
        if (html == null) {
            return null;
        }
        Document doc = HtmlparsingUtil.getTableManipulation(html);
        for (Element img : doc.select("img")) {
            img.attr("style", "max-width:100%; height:auto");
            if (contentType == CommonConstants.CONTENT_TYPE.STUDY_MATERIAL && !img.hasAttr("onclick")) {
                img.attr("onclick", "imageClick(this.src)");
            }
        }
        return HtmlparsingUtil.removeUnusedTags(doc.toString());
    }

    /**
     * Only removes the editor markers; the markup itself is left alone.
     */
    public static String manipulateHtmlLite(String html) {
        return html == null ? null : HtmlparsingUtil.removeUnusedTags(html);
    }

    /**
     * Input filter that drops whitespace, for email fields.
     */
    public static InputFilter getFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source.charAt(i));
                }
            }
            // null keeps the typed text as it is
            return kept;
        };
    }

    /**
     * Rounds to the nearest whole number, halves upwards.
     */
    public static long round(double value) {
        return Math.round(value);
    }

    // ------------------------------------------------------------------ dates

    /**
     * How long ago something was posted: "Just now", "5 mins ago", "3 hours ago", "2 days ago",
     * then the date such as "05 Mar 2024". The time may be epoch seconds, epoch milliseconds or
     * "yyyy-MM-dd HH:mm:ss"; unreadable text throws NumberFormatException.
     */
    public static String getAskedQuestionTimeInteval(String time) {
        long millis;
        String value = time == null ? "" : time.trim();
        if (value.matches("\\d+")) {
            millis = Long.parseLong(value);
            if (millis < 100000000000L) {
                millis *= 1000;
            }
        } else {
            millis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(value);
            if (millis == 0) {
                throw new NumberFormatException("Not a time: " + time);
            }
        }
        long diff = Math.max(0, System.currentTimeMillis() - millis);
        long minutes = diff / 60000;
        if (minutes < 1) {
            return "Just now";
        }
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min ago" : " mins ago");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        if (days < 7) {
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return getDate(millis, "dd MMM yyyy");
    }

    /**
     * A duration in words, e.g. 3,725,000 ms gives "1 hr 2 min 5 sec".
     */
    public static String getTimeDiffInString(long diffInMillis) {
        long seconds = diffInMillis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(" hr ");
        }
        if (minutes > 0) {
            text.append(minutes).append(" min ");
        }
        if (secs > 0 || text.length() == 0) {
            text.append(secs).append(" sec");
        }
        return text.toString().trim();
    }

    public static String getDate(long timeInMillis, String format) {
        return DateTimeUtils.getDate(timeInMillis, format);
    }

    /**
     * "2024-03-05" becomes "05 Mar 2024".
     */
    public static String getFormattedDate(String date) {
        return DateTimeUtils.getFormattedDate(date);
    }

    // ------------------------------------------------------------------ UI

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tints the indeterminate spinner in the app's primary colour.
     */
    public static void setProgressBarColor(Context context, ProgressBar progressBar) {
        if (context != null && progressBar != null) {
            progressBar.setIndeterminateTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary)));
        }
    }

    /**
     * Text zoom for HTML content: 100% on phones, 130% on tablets.
     */
    public static void setWebViewContentFontSize(WebSettings settings, Context context) {
        settings.setTextZoom(isTablet(context) ? 130 : 100);
    }

    /**
     * Shows the locked-content sheet, which offers the store and customer care. Nothing happens if
     * the sheet is already showing or the screen is being saved.
     */
    public static void paidAlert(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(PAID_ALERT_TAG) != null) {
            return;
        }
        PurchaseBottomSheetWithChat.newInstance("This content is locked", null,
                SharedPrefUtils.getUserPaidText()).show(fragmentManager, PAID_ALERT_TAG);
    }

    public static void hideMyKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            hideKeyBoard(focus, activity);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideMyKeyboard(activity);
    }

    public static void hideKeyBoard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ device and assets

    public static boolean isTablet(Context context) {
        return AppUtils.isTablet(context);
    }

    public static String getVersion(Context context) {
        return AppUtils.getAppVersionName(context);
    }

    public static String getUniqueDeviceId(Context context) {
        return AppUtils.getUniqueDeviceId(context);
    }

    /**
     * True when the DownloadManager row is in the successful state.
     */
    public static boolean checkStatus(Cursor cursor) {
        int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        return index >= 0 && cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * The bundled board list (asset board_list.json, same shape as the curriculum API reply).
     */
    public static String getBoardList(Context context) {
        return AppUtils.readJSONFileFromAssetFolder(context, "board_list.json");
    }

    /**
     * The bundled grade list (asset grade_list.json, same shape as the grade API reply).
     */
    public static String getModifiedGradeList(Context context) {
        return AppUtils.readJSONFileFromAssetFolder(context, "grade_list.json");
    }
}
