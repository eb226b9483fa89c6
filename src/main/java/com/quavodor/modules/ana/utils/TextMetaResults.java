package com.quavodor.modules.ana.utils;

/**
 * What CharsPerLineUtil measured on a TextView: how many characters fit on one line, and how many
 * of the shown lines are cut short by a line break (and so hold fewer characters).
 */
public class TextMetaResults {

	public int maxCharsPerLine;
	public int noOfLineToIgnore;

	public TextMetaResults(int maxCharsPerLine, int noOfLineToIgnore) {
		this.maxCharsPerLine = maxCharsPerLine;
		this.noOfLineToIgnore = noOfLineToIgnore;
	}
}
