/*
 * Six distinct int codes, 0 through 5, naming kinds of chat entries.
 */
package com.quavodor.modules.doc.model;

public interface CHAT_VIEW_TYPE {
	public int INCOMING = 0;
	public int OUTGOING = 1;
	public int DATE = 2;
	public int CUSTOM_MESSAGE = 3;
	public int CHANNEL_CUSTOM_MESSAGE = 4;
	public int CALL = 5;
}
