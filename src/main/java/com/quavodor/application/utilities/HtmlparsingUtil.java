package com.quavodor.application.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quavodor.application.QuavodorApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * class to prepare the proper html for webview
 */
public class HtmlparsingUtil {

    private static final String TAG = "HtmlparsingUtil";

    /**
     * method to manipulate the html perfectly for webview supports
     *
     * @param data html string
     * @return returns the manipulated string
     */
    public static String manipulateHtml(String data) {
        // The width is computed before image resizing needs it. Marker removal runs last, on the
        // serialized document.
        int reSizedWidth = getScreenWidthInDp();
        Document doc = getTableManipulation(data);
        manipulateImageSize(doc, reSizedWidth);
        // Jsoup.parse wraps fragments in html/head/body, so the result is always a full document.
        return removeUnusedTags(doc.toString());
    }

    /**
     * method to get the screen ratio to calculate the image width to resize in webview
     *
     * @return the resized screen width
     */
    public static int getScreenWidthInDp() {
        int reSizedWidth;
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        // This is in physical pixels. The ratio below is 160/densityDpi, which turns it into
        // density-independent pixels. Example: 1080 px at xxhdpi (480) gives round(1080 ×
        // 0.33333334) = 360.
        long width = resources.getDisplayMetrics().widthPixels;
        float ratio = 0f;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                ratio = 1.3333334f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                ratio = 1f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                ratio = 0.6666667f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                ratio = 0.5f;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                ratio = 0.33333334f;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                ratio = 0.25f;
                break;
            default:
                // Densities not listed, such as 400 or 560 dpi, use 160 divided by the density.
                ratio = 160f / metrics.densityDpi;
        }
        reSizedWidth = Math.round(width * ratio);
        return reSizedWidth;
    }

    /**
     * method to remove specified set on unused tags from the html string
     *
     * @param htmlStr the html String
     * @return the formatted html string
     */
    public static String removeUnusedTags(String htmlStr) {
        // Plain, case-sensitive replacements. Markers not in this list stay in the output.
        htmlStr = htmlStr.replace("[[mn:glossary]]", "");
        htmlStr = htmlStr.replace("[[/mn:solvedExampleHigh]]", "");
        htmlStr = htmlStr.replace("[[/mn:solvedExampleLow]]", "");
        htmlStr = htmlStr.replace("[[/mn:solvedExample]]", "");
        htmlStr = htmlStr.replace("[[mn:pagebreak]]", "");
        htmlStr = htmlStr.replace("[[mn:hint]]", "");
        htmlStr = htmlStr.replace("[[/mn:hint]]", "");
        htmlStr = htmlStr.replace("[[/mn:glossary]]", "");
        return htmlStr;
    }

    /**
     * method to manipulate the existing table with new html
     *
     * @param htmlString
     * @return returns formatted html
     */
    public static Document getTableManipulation(String htmlString) {
        Document doc = Jsoup.parse(htmlString);

        // Inline styles on tables, rows and cells are set to empty, not removed. Images inside
        // cells get height="auto".
        for (Element el : doc.select("table")) {
            el.attr("style", "");
            Elements elements = el.select("tr");
            for (Element e : elements) {
                e.attr("style", "");
            }
            elements = el.select("td");
            Elements imgEl;
            for (Element e : elements) {
                imgEl = e.select("img");
                for (Element img : imgEl) {
                    img.attr("height", "auto");
                }
                e.attr("style", "");
            }
        }
        return doc;
    }

    /**
     * method to manipulate the image ratio
     *
     * @param doc
     * @param reSizedWidth
     */
    private static void manipulateImageSize(Document doc, int reSizedWidth) {
            // A div style width in px above reSizedWidth becomes "100% ". Example: reSizedWidth
            // 360 turns "width: 500px" into "width: 100% ". Every "500px" in that style is
            // replaced. An exception skips only the div that raised it.
            for (Element element : doc.select("div")) {
            try {
                String s = element.attr("style");
                String arr[] = s.split(";");
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].contains("width")) {
                        String widthParts[] = arr[i].split(":");
                        if (widthParts[1].trim().contains("px")) {
                            // Drops the last two characters, so "500px" becomes "500".
                            String newWidth = widthParts[1].trim().substring(0, widthParts[1].trim().length() - 2);
                            if (Integer.parseInt(newWidth) > reSizedWidth) {
                                newWidth = newWidth + "px";
                                element.attr("style", element.attr("style").replace(newWidth, "100% "));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }

        Elements fontElements = doc.select("font");
        MLog.e(TAG, "font size" + fontElements.size());
        // Images are only touched when the document has no font elements.
        if (fontElements.size() == 0) {
            for (Element div : doc.select("img")) {
                try {
                    // Only images with no class and no existing onclick are made clickable.
                    if (div.className().length() == 0) {
                        if (!div.hasAttr("onclick")) {
                            // escape the src so it stays inside the JS string literal
                            String src = div.attr("src").replace("\\", "\\\\").replace("'", "\\'");
                            // The WebView must expose a JavaScript object named Android with an
                            // imageClick method.
                            div.attr("onclick", "Android.imageClick" + "(" + "'" + src + "'" + ")");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean containMathMl = div.hasAttr("mathml");
                int width = 0;
                boolean isWidth = false;
                try {
                    // A missing or non-numeric width leaves width at 0 and isWidth false.
                    width = Integer.parseInt(div.attr("width").trim());
                    isWidth = true;
                } catch (NumberFormatException nfe) {
                    isWidth = false;
                }
                try {
                    Integer.parseInt(div.attr("height").trim());
                } catch (NumberFormatException nfe) {
                }
                // Non-MathML images that are wider than reSizedWidth or have no numeric width are
                // stretched to 100%.
                if (((width > reSizedWidth || !isWidth) && !containMathMl) || ((width > reSizedWidth || !isWidth) && !containMathMl)) {
                    if (div.hasAttr("font")) {
                        MLog.e(TAG, "font image");
                    }
                    div.attr("style", "width:" + "100" + "% ; height:auto" + "");
                }
                // This runs after the 100% rule and overrides it whenever width is 0, even for
                // MathML images.
                if (width == 0) {
                    div.attr("style", "width:auto" + " ; height:auto" + "");
                }
            }
        }
        for (Element div : doc.select(".video-image")) {
            // Video images get half the resized width, for example 360 becomes 180.
            div.attr("style", "width:" + (reSizedWidth / 2) + "px; height: auto");
        }
    }


}
