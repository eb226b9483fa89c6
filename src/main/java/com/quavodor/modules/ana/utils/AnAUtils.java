package com.quavodor.modules.ana.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the AnA screens: the current user, answer text for display, sharing and routing of
 * question links. The picture helpers are shared with the school talk and medtalk uploads.
 */
public class AnAUtils {

	/**
	 * Last path segment ending in a number, alone or after "-" or "_", with an optional .htm(l):
	 * "12345", "what-is-inertia-12345", "q_12345.html".
	 */
	private static final Pattern TRAILING_ID = Pattern.compile("(?:^|[-_])(\\d+)(?:\\.html?)?$");

	/**
	 * The logged-in user's id as text, as stored in the liked/unliked lists and flag attempts.
	 */
	public static String getUserId() {
		return Utils.getUserId();
	}

	/**
	 * The answer as HTML. For a web view (isForWebView true) the text as sent is used, math markup
	 * included; for a TextView the copy with math tags removed. A linked question's answer, when
	 * the server sent one, follows on a new line. Never null.
	 */
	public static String getAnswerData(AskandAnswerExpertAnswerData answerData, boolean isForWebView) {
		if (answerData == null) {
			return "";
		}
		String answer = isForWebView && !isEmptyValue(answerData.getHtmlOrg())
				? answerData.getHtmlOrg() : answerData.getHtml();
		StringBuilder builder = new StringBuilder(isEmptyValue(answer) ? "" : answer);
		String linkedAnswer = answerData.getLinkedQustionAnswer();
		if (!isEmptyValue(linkedAnswer)) {
			if (builder.length() > 0) {
				builder.append("<br/>");
			}
			builder.append(linkedAnswer);
		}
		return builder.toString();
	}

	/**
	 * Opens the system share sheet with the question's link as plain text. Nothing happens for an
	 * empty link.
	 */
	public static void shareQuestionUrl(Activity activity, String url) {
		if (activity == null || isEmptyValue(url)) {
			return;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		activity.startActivity(Intent.createChooser(shareIntent, "Share question via"));
	}

	/**
	 * The question id in an AnA question link, or null when the link is not one. A link names a
	 * question either with a numeric "questionId" query parameter, or with a path that has a
	 * segment containing "question" and ends in the id: "/question/12345",
	 * "/questions/what-is-inertia-12345" and "/ask?questionId=12345" all give "12345".
	 */
	public static String parseHtmlString(String url) {
		if (isEmptyValue(url)) {
			return null;
		}
		Uri uri = Uri.parse(url.trim());
		if (!uri.isHierarchical()) {
			return null;
		}
		String questionId = uri.getQueryParameter("questionId");
		if (questionId != null && questionId.matches("\\d+")) {
			return questionId;
		}
		List<String> segments = uri.getPathSegments();
		if (segments == null || segments.size() < 2) {
			return null;
		}
		boolean isQuestionPath = false;
		for (int i = 0; i < segments.size() - 1; i++) {
			if (segments.get(i).toLowerCase(Locale.ENGLISH).contains("question")) {
				isQuestionPath = true;
				break;
			}
		}
		if (!isQuestionPath) {
			return null;
		}
		Matcher matcher = TRAILING_ID.matcher(segments.get(segments.size() - 1));
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * The text without trailing blank lines and spaces. A Spanned comes back as a Spanned (the cut
	 * keeps its spans).
	 */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return end == text.length() ? text : text.subSequence(0, end);
	}

	/**
	 * See {@link Utils#calculateBitmapSampleSize(Context, Uri)}.
	 */
	public static int calculateBitmapSampleSize(Context context, Uri uri) throws IOException {
		return Utils.calculateBitmapSampleSize(context, uri);
	}

	/**
	 * See {@link Utils#getRotatedBitmap(Bitmap, Uri)}.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, Uri uri) {
		return Utils.getRotatedBitmap(bitmap, uri);
	}

	private static boolean isEmptyValue(String value) {
		return TextUtils.isEmpty(value) || value.trim().isEmpty() || value.equalsIgnoreCase("null");
	}
}
