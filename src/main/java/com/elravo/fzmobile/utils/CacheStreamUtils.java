package com.elravo.fzmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.fzmobile.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The portal's storage: settings as strings in the default preferences (the page's settings, the current bundle,
 * the push sender and confirmations), a secondary set of settings in preferences of their own, objects serialized
 * to files, and stream helpers.
 */
public final class CacheStreamUtils {
    private static final String SECONDARY_PREFERENCES_NAME = Constants.SHARED_PREFERENCES_DEFAULT_NAME + "_secondary";
    private static final int BUFFER_SIZE = 8192;

    /**
     * Counts the bytes written and reports the percentage of the expected total each time it changes, 100 last.
     */
    public abstract static class ProgressOutputStream extends FilterOutputStream {
        private final int total;
        private long written = 0;
        private int lastPercent = -1;

        public ProgressOutputStream(OutputStream out, int total) {
            super(out);
            this.total = total;
        }

        public abstract void onProgress(int percent);

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            count(length);
        }

        private void count(int length) {
            written += length;
            int percent = (int) Math.min(100, written * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                onProgress(percent);
            }
        }
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getSecondaryValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SECONDARY_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setSecondaryValue(Context context, String key, String value) {
        context.getSharedPreferences(SECONDARY_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Serializes the object to the file named key in the files folder. A failure is dropped: the stored copy is a
     * cache of what the caller holds.
     */
    public static void save(Context context, String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(value);
        } catch (IOException ignored) {
        }
    }

    public static Object load(Context context, String key) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key)))) {
            return in.readObject();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; null for a null stream.
     */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCES_DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    private CacheStreamUtils() {
    }
}
