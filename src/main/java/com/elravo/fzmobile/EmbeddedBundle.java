package com.elravo.fzmobile;

import android.util.Base64;

import com.elravo.fzmobile.utils.CacheStreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The built-in offline bundle, served whenever /gic4/ is not cached yet: the page index.html (the offline client:
 * it defines FZ.Events.Dispatcher and FZ.Constants, reports ready and loaded through FzClient and shows and hides
 * itself as the native events ask) and the favicon favicon.png (served for every /favicon.ico), both shipped beside
 * this class.
 */
public final class EmbeddedBundle {
    private static final String INDEX_PATH = "/gic4/";

    /**
     * Base64 of a ZIP whose one entry is a bundle (format 1) holding the index page at /gic4/.
     */
    public static String getBundleData() {
        try {
            byte[] index = read("index.html");
            ByteArrayOutputStream bundle = new ByteArrayOutputStream();
            bundle.write("bundle v".getBytes(StandardCharsets.UTF_8));
            writeString(bundle, "1");
            writeString(bundle, INDEX_PATH);
            writeString(bundle, "text/html");
            for (int shift = 24; shift >= 0; shift -= 8) {
                bundle.write(index.length >>> shift);
            }
            bundle.write(index);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("bundle"));
                out.write(bundle.toByteArray());
                out.closeEntry();
            }
            return Base64.encodeToString(zip.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException("Built-in bundle is missing", e);
        }
    }

    /**
     * Base64 of the PNG favicon.
     */
    public static String getFaviconData() {
        try {
            return Base64.encodeToString(read("favicon.png"), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException("Built-in favicon is missing", e);
        }
    }

    /**
     * The bundle's strings end with a zero byte.
     */
    private static void writeString(ByteArrayOutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.write(0);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = EmbeddedBundle.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CacheStreamUtils.copyStream(in, out);
            return out.toByteArray();
        }
    }

    private EmbeddedBundle() {
    }
}
