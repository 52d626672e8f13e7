/*
 * Process-wide error reporting: error logs the message, any throwable's trace and the caller's
 * stack, then either ends the process or passes the error to every registered handler, while warn
 * only logs. All state is static, so the crash setting and the handlers apply to every caller in
 * the process.
 */
package com.renrolin.billing;

import com.renrolin.billing.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

public class BillingEnv {
    private static boolean shouldCrashOnError = false;
    /**
     * Handlers can only be added, and a handler added twice is kept once, judged by its equals.
     */
    private static final Set<ErrorsHandler> errorsHandlers = new HashSet<>();

    private BillingEnv() {
    }

    public static void addErrorHandler(ErrorsHandler errorsHandler) {
        if (null != errorsHandler) {
            errorsHandlers.add(errorsHandler);
        }
    }

    public static void setShouldCrashOnError(boolean shouldCrashOnError) {
        BillingEnv.shouldCrashOnError = shouldCrashOnError;
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    /**
     * The crash check runs before the handler loop, so when the flag is set, System.exit(-1) ends
     * the process and no handler is called. Handlers run in HashSet order, which is unspecified.
     */
    public static void error(String tag, String message, Throwable tr) {
        Logger.e(tag, "BillingEnv: BillingEnv.error(..) is invoked! Given message: " + message);
        if (tr != null) {
            Logger.e(tag, "BillingEnv: Given Throwable: " + tr.getMessage() + "\n" + getStackTraceOf(tr));
        }

        // A fresh Throwable records where error was called from, because the throwable passed in
        // may come from elsewhere or be null.
        Logger.e(tag, "BillingEnv: stack trace: \n" + getStackTraceOf(new Throwable()));

        if (shouldCrashOnError) {
            Logger.e(tag, "BillingEnv: shouldCrashOnError is set to true, the app will shut down NOW!!!");
            System.exit(-1);
        }

        for (ErrorsHandler errorsHandler : errorsHandlers) {
            errorsHandler.onError(tag, message, tr);
        }
    }

    private static String getStackTraceOf(Throwable th) {
        StringWriter errors = new StringWriter();
        th.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    /**
     * Every line goes through Logger.e; when a throwable is given, the message appears in its line
     * and again in the line after it.
     */
    public static void warn(String tag, String message, Throwable tr) {
        Logger.e(tag, "Env: Env.warn(..) is invoked!");
        if (tr != null) {
            Logger.e(tag, "Given throwable: " + tr.getMessage() + "\n" + getStackTraceOf(tr) + "\n Given message: " + message);
        }
        Logger.e(tag, "Given message: " + message);
        Logger.e(tag, "Env: Env.warn(..) stack trace: \n" + getStackTraceOf(new Throwable()));
    }

    public interface ErrorsHandler {

        public void onError(String tag, String message, Throwable tr);
    }
}
