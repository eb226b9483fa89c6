/*
 * Holds two chat timing integers with setters that can be chained, plus integer constants for the
 * chat states.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

public class AnAConfigData extends AppData {

	private int chatWaitTime;
	private int chatMaxTime;

	public int getChatWaitTime() {
		return chatWaitTime;
	}

	/**
	 * Returns this so calls can be chained, e.g. setChatWaitTime(a).setChatMaxTime(b).
	 */
	public AnAConfigData setChatWaitTime(int chatWaitTime) {
		this.chatWaitTime = chatWaitTime;
		return this;
	}

	public int getChatMaxTime() {
		return chatMaxTime;
	}

	public AnAConfigData setChatMaxTime(int chatMaxTime) {
		this.chatMaxTime = chatMaxTime;
		return this;
	}

	/**
	 * Interface used only as a holder of the int constants 0 to 3.
	 */
	public interface DOUBTS_ON_CHAT_STATE {
		int DISABLED = 0;
		int ENABLED = 1;
		int PARTIALLY_ENABLED_WITH_MESSAGE = 2;
		int ENABLED_AND_BYPASS_PAID_CHECK = 3;
	}
}
