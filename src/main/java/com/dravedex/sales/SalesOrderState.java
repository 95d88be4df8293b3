package com.dravedex.sales;

/**
 * Another name of the AppSettings singleton: every caller reads and writes AppSettings' state.
 */
public final class SalesOrderState {
	private SalesOrderState() {}

	public static AppSettings getInstance() {
		return AppSettings.getInstance();
	}
}
