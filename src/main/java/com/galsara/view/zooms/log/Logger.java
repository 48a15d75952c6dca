/*
 * Logging contract with info, warning, debug, verbose and error levels. Each level takes a tag and
 * a message, optionally with a throwable, and returns an int.
 */
package com.galsara.view.zooms.log;

/**
 * 
 * @Description 日志记录器
 */
public interface Logger {

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);
}
