package com.quavodor.modules.ana.utils;

import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Measures a laid-out TextView so callers can tell whether its text runs past its line limit:
 * the text is longer than maxCharsPerLine * (maxLines - noOfLineToIgnore) characters.
 */
public class CharsPerLineUtil {

	/**
	 * Text used to estimate a line's capacity before the view has a layout.
	 */
	private static final String SAMPLE = "the quick brown fox jumps over the lazy dog 0123456789 ";

	/**
	 * maxCharsPerLine is the longest line of the current layout (or, before layout, how many
	 * characters of ordinary text fit the view's width). noOfLineToIgnore counts the lines within
	 * the view's maxLines that end in a line break before the line is full.
	 */
	public static TextMetaResults getMaxCharsPerLine(TextView textView) {
		Layout layout = textView.getLayout();
		int maxLines = textView.getMaxLines();
		if (layout == null || layout.getLineCount() == 0) {
			return new TextMetaResults(estimateCharsPerLine(textView), 0);
		}
		CharSequence text = layout.getText();
		int maxChars = 0;
		for (int line = 0; line < layout.getLineCount(); line++) {
			maxChars = Math.max(maxChars, layout.getLineEnd(line) - layout.getLineStart(line));
		}
		int linesToCheck = Math.min(layout.getLineCount(), maxLines < 0 ? layout.getLineCount() : maxLines);
		int shortLines = 0;
		for (int line = 0; line < linesToCheck; line++) {
			int end = layout.getLineEnd(line);
			boolean endsWithBreak = end > 0 && end <= text.length() && text.charAt(end - 1) == '\n';
			if (endsWithBreak && end - layout.getLineStart(line) < maxChars) {
				shortLines++;
			}
		}
		return new TextMetaResults(Math.max(maxChars, 1), shortLines);
	}

	private static int estimateCharsPerLine(TextView textView) {
		int width = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
		TextPaint paint = textView.getPaint();
		float sampleWidth = paint.measureText(SAMPLE);
		if (width <= 0 || sampleWidth <= 0) {
			return 1;
		}
		return Math.max(1, (int) (width / (sampleWidth / SAMPLE.length())));
	}
}
