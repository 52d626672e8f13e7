/*
 * Gives the library Android-style level methods (verbose, debug, info, warning, error) that take a
 * tag and message; since each body is empty, callers still build their message strings but nothing
 * is written.
 */
package com.renrolin.freegold;

public class Logger {
		
	private static final String TAG = "FreeGoldLibrary";
	private static final boolean DEBUG = false;
	private static final String LOG_FORMAT = "[%s]: %s";
	
	// logging is disabled: all methods are no-ops
	
	public final static void v(String tag, String msg) { }
	
	public final static void d(String tag, String msg) { }
	
	public final static void i(String tag, String msg) { }
	
	public final static void w(String tag, String msg) { }
	
	public final static void e(String tag, String msg) { }
	
	public static void e(String tag, String msg, Exception e) { }

}
