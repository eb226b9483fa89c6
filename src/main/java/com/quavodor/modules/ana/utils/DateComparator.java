package com.quavodor.modules.ana.utils;

import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders answers by when they were given (lastAsked), oldest first, so the last element is the
 * latest answer. lastAsked may be epoch seconds, epoch milliseconds or "yyyy-MM-dd HH:mm:ss";
 * an answer without a readable time sorts before all others.
 */
public class DateComparator implements Comparator<AskandAnswerExpertAnswerData> {

	/**
	 * Below this a numeric time is taken as seconds (it would be before March 1973 in ms).
	 */
	private static final long SECONDS_LIMIT = 100000000000L;

	@Override
	public int compare(AskandAnswerExpertAnswerData first, AskandAnswerExpertAnswerData second) {
		long firstTime = toMillis(first == null ? null : first.getLastAsked());
		long secondTime = toMillis(second == null ? null : second.getLastAsked());
		return firstTime < secondTime ? -1 : (firstTime == secondTime ? 0 : 1);
	}

	private static long toMillis(String lastAsked) {
		if (lastAsked == null) {
			return Long.MIN_VALUE;
		}
		String value = lastAsked.trim();
		if (value.matches("\\d+")) {
			try {
				long time = Long.parseLong(value);
				return time < SECONDS_LIMIT ? time * 1000 : time;
			} catch (NumberFormatException e) {
				return Long.MIN_VALUE;
			}
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value).getTime();
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}
}
