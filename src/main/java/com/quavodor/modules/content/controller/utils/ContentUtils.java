/*
 * Parses an HTML string with Jsoup and pulls out resource URLs: image sources, stylesheet link
 * targets and audio source URLs, each returned as a new list in document order. The three static
 * methods share no state; each parses its input again and skips any URL that contains "ckeditor".
 */
package com.quavodor.modules.content.controller.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentUtils {
    /**
     * Selects every element with a src attribute, then keeps only img elements; each of the three
     * branches adds the raw src, so absolute, data-URI and relative sources all land in the list
     * unchanged, e.g. "pic.png" comes back as "pic.png".
     */
    public static ArrayList<String> parseImageTag(String content) {
        ArrayList<String> imgs = new ArrayList<>();
        Document doc = Jsoup.parse(content);
        Elements sourceTag = doc.select("[src]");
        for (Element img : sourceTag) {
            if (img.tagName().equals("img") && !img.attr("src").contains("ckeditor")) {
                if (img.attr("src").contains("http")) {
                    imgs.add(img.attr("src"));

                } else if (img.attr("src").contains("base64")) {
                    imgs.add(img.attr("src"));

                } else {
                    imgs.add(img.attr("src"));
                }
            }
        }
        return imgs;
    }
    //Fetching stylesheets
    public static ArrayList<String> pareStylesheetHtmlTags(String content) {
        ArrayList<String> linkhrefs = new ArrayList<>();
        Document doc = Jsoup.parse(content);
        Elements sourceTag = doc.select("[href]");
        for (Element src : sourceTag) {
            if (src.tagName().equals("link")) {
                Attributes attrs=src.attributes();
                // attrs.html() renders all of the element's attributes as one string, so the
                // "stylesheet" test passes when any attribute contains that word, such as
                // rel="stylesheet".
                if (attrs != null && !TextUtils.isEmpty(attrs.html()) && attrs.html().contains("stylesheet") && !src.attr("href").contains("ckeditor")) {
                    if (src.attr("href").contains("http")) {
                        linkhrefs.add(src.attr("href"));
                    } else {
                        linkhrefs.add(src.attr("href"));
                    }
                }
            }
        }
        return linkhrefs;
    }

    //Fetching audio file
    public static ArrayList<String> parseHtmlAudioControlsTags(String content) {
        ArrayList<String> audio = new ArrayList<>();
        Document doc = Jsoup.parse(content);
        // Only source elements are selected, and their type must contain "audio/", so
        // type="audio/mpeg" is kept while type="video/mp4" or a missing type is skipped.
        Elements audioTag = doc.select("source");
        for (Element img : audioTag) {
            Attributes attrs=img.attributes();

            if (attrs != null && !TextUtils.isEmpty(attrs.get("type")) && attrs.get("type").contains("audio/") && img.tagName().equals("source")  && !img.attr("src").contains("ckeditor")) {
                if (img.attr("src").contains("http")) {
                    audio.add(img.attr("src"));
                } else if (img.attr("src").contains("base64")) {
                    audio.add(img.attr("src"));
                } else {
                    audio.add(img.attr("src"));
                }
            }
        }
        return audio;
    }
}
