package com.quavodor.modules.ana.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A TextView that cuts its text at maxLines and ends it with an ellipsis, keeping the spans
 * (links, images) of the part shown. With maxLines unset or Integer.MAX_VALUE the full text shows.
 * When the view's tag is an Integer (an adapter position) and a map was given to setHashMap, the
 * cut text is stored there under that position, so a list can reuse it instead of cutting again.
 */
public class EllipsizingTextView extends AppCompatTextView {

	private static final String ELLIPSIS = "\u2026";
	private static HashMap<Integer, Spanned> ellipsizedTextMap;

	// No field initialisers: the super constructor already calls onTextChanged, and an
	// initialiser would then wipe what it stored.
	private CharSequence fullText;
	private boolean isStale;
	private boolean isProgrammaticChange;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Map, shared by every instance, that receives cut texts by adapter position. Null stops
	 * storing.
	 */
	public static void setHashMap(HashMap<Integer, Spanned> hashMap) {
		ellipsizedTextMap = hashMap;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		isStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!isProgrammaticChange) {
			fullText = text;
			isStale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			isStale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			applyEllipsis();
		}
		super.onDraw(canvas);
	}

	private void applyEllipsis() {
		isStale = false;
		int maxLines = getMaxLines();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (fullText == null || width <= 0) {
			return;
		}
		CharSequence shown = fullText;
		boolean isCut = false;
		if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
			Layout layout = createWorkingLayout(fullText, width);
			if (layout.getLineCount() > maxLines) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						fullText.subSequence(0, layout.getLineEnd(maxLines - 1)));
				trimTrailingWhitespace(builder);
				builder.append(ELLIPSIS);
				while (builder.length() > ELLIPSIS.length()
						&& createWorkingLayout(builder, width).getLineCount() > maxLines) {
					builder.delete(builder.length() - ELLIPSIS.length() - 1, builder.length() - ELLIPSIS.length());
				}
				shown = builder;
				isCut = true;
			}
		}
		if (!shown.equals(getText())) {
			isProgrammaticChange = true;
			try {
				setText(shown);
			} finally {
				isProgrammaticChange = false;
			}
		}
		Object tag = getTag();
		if (isCut && ellipsizedTextMap != null && tag instanceof Integer) {
			ellipsizedTextMap.put((Integer) tag, (Spanned) shown);
		}
	}

	private static void trimTrailingWhitespace(SpannableStringBuilder builder) {
		int end = builder.length();
		while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
			end--;
		}
		builder.delete(end, builder.length());
	}

	@SuppressWarnings("deprecation")
	private Layout createWorkingLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
