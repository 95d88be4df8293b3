package com.dravedex.sales;

/**
 * Another name of the AppSettings singleton: every caller reads and writes AppSettings' state.
 */
public final class SessionData {
	private SessionData() {}

	public static AppSettings getInstance() {
		return AppSettings.getInstance();
	}
}
