/*
 * Caches WebView resources on disk and serves them as WebResourceResponse objects. getResponse and
 * cacheResource look up or download single resources through getCacheFile and storeResource, while
 * applyBundleAsync and applyEmbeddedBundle unpack a multi-file bundle into the same folder via
 * unpackBundle. Each file this class writes starts with a 16-byte MD5 of its body, a cipher flag
 * byte and a zero-terminated MIME type, and openCachedResponse checks that digest while the
 * WebView reads. A shared semaphore lets any number of single-resource readers run together, but
 * bundle application and storage fallback take every permit and so run alone. trimCache and
 * deleteOldVersions keep the folder from growing without bound.
 */
package com.elravo.fzmobile.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64InputStream;
import android.webkit.WebResourceResponse;

import com.elravo.fzmobile.EmbeddedBundle;
import com.elravo.fzmobile.common.ObservableValue;
import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.fzmobile.task.HttpManager;
import com.elravo.fzmobile.task.HttpResponseException;
import com.elravo.fzmobile.task.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Web bundle based cache for WebView
 */
public class WebBundleCache {
    /**
     * Callback interface for cacheResource method. Will be invoked when cache progress changed
     */
    public interface ProgressListener {
        /**
         * Will be calling when cache progress changed
         */
        void onProgress(int percent);
    }

    /**
     * Reports the outcome of applyBundleAsync. Rejections found up front (cache disabled, null
     * URI, another apply running) call onError on the caller's thread, and later outcomes arrive
     * from the worker thread.
     */
    public interface ApplyCallback {
        void onSuccess();

        void onError(IOException e);
    }

    /**
     * Notified on a background thread after fallbackStorage has deleted the cache folder and
     * released the lock.
     */
    public interface FallbackCallback {
        void onFallback();
    }

    private static final String CACHE_DIR_NAME = "fzcache";
    /**
     * Separates the path hash from the version hash in file names. Its presence marks a versioned
     * file, which trimCache skips and deleteOldVersions prunes by prefix.
     */
    private static final String SEPARATOR = "_";
    /**
     * Suffix for bundle entries written beside an existing file until the whole bundle has been
     * verified.
     */
    private static final String TEMP_SUFFIX = "~tmp";
    /**
     * 5 × 1024 × 1024 = 5242880 bytes, counted only over unversioned files by trimCache.
     */
    private static final long MAX_CACHE_SIZE = 1024 * 1024 * 5;
    /**
     * Twice this value minus 5 is exactly Integer.MAX_VALUE (2 × 1073741826 − 5 = 2147483647), so
     * applyBundleAsync's two acquisitions together take every permit. After the first share only
     * 1073741821 permits remain, so a second apply's tryAcquire of this amount fails.
     */
    private static final int MAX_PERMITS = 1073741826;

    private static boolean cacheEnabled = true;
    /**
     * Matches versioned bundle URLs under /gic4/ ending in .<hash>.<ext>. getCacheFile uses the
     * groups to split the name from the version.
     */
    private static final Pattern BUNDLE_URL_PATTERN = Pattern
            .compile("(.+/gic4/.+)\\.(\\w+)(\\.\\w+)$");

    private static final Logger LOG = Logger.getLogger("JSWebCacher");
    /**
     * Files with these MIME types are stored AES-encrypted, as is application/octet-stream in
     * storeResource. Other types are stored plain after the header.
     */
    private static final List<String> CACHEABLE_MIME_TYPES = Arrays.asList("text/html",
            "application/x-javascript", "text/css");
    /**
     * Compared exactly against uri.getPath(). getCacheFile returns null for these paths, so they
     * are never cached.
     */
    private static final List<String> EXCLUDED_PATHS = Arrays.asList("/rpc2");
    /**
     * Starts with Integer.MAX_VALUE permits. Each single-resource reader holds one, while bundle
     * application, embedded unpacking and storage fallback need all of them. Those operations
     * therefore wait for every open reader to finish, and new readers' tryAcquire fails until the
     * permits are released.
     */
    private static final Semaphore bundleLock = new Semaphore(Integer.MAX_VALUE);

    /**
     * Apply web bundle, previously stored in cache, unpacking it into the cache folder, if cache is enabled.
     * Replace all cached files by files in bundle
     *
     * @param bundleUri          address of web bundle, which file is already stored in cache
     * @param applyStatusHandler call back for checking status request
     */
    public static void applyBundleAsync(final Context context, final Uri bundleUri,
                                        final ApplyCallback applyStatusHandler) {
        if (!cacheEnabled) {
            if (applyStatusHandler != null) {
                applyStatusHandler.onError(new IOException("Cache is disabled"));
            }
            return;
        }
        if (bundleUri == null) {
            if (applyStatusHandler != null) {
                applyStatusHandler.onError(new IOException("Uri is empty"));
            }
            return;
        }
        // Taking MAX_PERMITS here, on the calling thread, reserves the apply slot. A concurrent
        // call finds too few permits and is rejected, while readers can still take single permits
        // until the worker asks for the rest.
        if (!bundleLock.tryAcquire(MAX_PERMITS)) {
            // block applying multiple bundles
            if (applyStatusHandler != null) {
                applyStatusHandler.onError(new IOException("Other bundle is already applying"));
            }
            return;
        }
        // A fresh single-thread executor per call, so the unpacking runs off the caller's thread.
        ExecutorService applyExecutor = Executors.newSingleThreadExecutor();
        applyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    applyBundle();
                } catch (IOException e) {
                    if (applyStatusHandler != null) {
                        applyStatusHandler.onError(e);
                    }
                }
            }

            public void applyBundle() throws IOException {
                ArrayList<File> newFiles = new ArrayList<File>();
                // Amount the finally block returns. It is all permits by default, or just
                // MAX_PERMITS once the success path has already given back the other MAX_PERMITS −
                // 5.
                int beforeReleaseCount = Integer.MAX_VALUE;
                try {
                    // Waits until every reader holding a single permit has closed. With this
                    // second share the worker holds all 2147483647 permits, so getResponse and
                    // cacheResource fail their tryAcquire until release.
                    bundleLock.acquire(MAX_PERMITS - 5);
                } catch (InterruptedException e) {
                    // Only the first share is held when interrupted, so only MAX_PERMITS goes
                    // back.
                    bundleLock.release(MAX_PERMITS);
                    throw new IOException("Can't lock semaphore for aplying bundle", e);
                }

                LOG.log(Level.FINE, "Apply new bundle");
                File file = getCacheFile(context, bundleUri);
                // These exits happen before the try block, so its finally never runs and they must
                // return both shares, Integer.MAX_VALUE in total, themselves.
                if (file == null) {
                    bundleLock.release(Integer.MAX_VALUE);
                    throw new IOException("Cache file can't be created for this type of uri");
                }
                if (!file.exists()) {
                    bundleLock.release(Integer.MAX_VALUE);
                    throw new IOException("Bundle file doesn't exists for this uri");
                }
                if (!file.canRead()) {
                    bundleLock.release(Integer.MAX_VALUE);
                    throw new IOException("Bundle file can't read");
                }
                file.setLastModified(System.currentTimeMillis());
                byte md5Digest[] = new byte[16];
                final Uri originalUri = bundleUri;
                InputStream cipherIs = null;
                try {
                    cipherIs = new FileInputStream(file);
                    // Header layout written by storeResource: 16 bytes of body MD5, then one flag
                    // byte that is nonzero when the rest of the file is AES-encrypted with the key
                    // deriveKey makes from the same URI.
                    cipherIs.read(md5Digest, 0, 16);
                    boolean useCipher = (cipherIs.read() != 0);
                    if (useCipher) {
                        Cipher cipher = Cipher.getInstance("AES");
                        SecretKeySpec secretKeySpec = new SecretKeySpec(
                                deriveKey(bundleUri), "AES");
                        cipher.init(
                                Cipher.DECRYPT_MODE,
                                secretKeySpec);
                        cipherIs = new CipherInputStream(cipherIs, cipher);
                    }
                    // read mime type
                    while (cipherIs.read() > 0) ;

                    // The digest is attached only after the MIME type has been skipped, so it
                    // hashes the plaintext body bytes, as far as unpackBundle reads them, just as
                    // storeResource hashed them.
                    MessageDigest md5sum = MessageDigest.getInstance("MD5");
                    if (md5sum != null) {
                        cipherIs = new DigestInputStream(cipherIs, md5sum);
                    }
                    newFiles = unpackBundle(context, cipherIs, originalUri);
                    if (cipherIs instanceof DigestInputStream) {
                        byte[] streamMd5 = ((DigestInputStream) cipherIs).getMessageDigest().digest();
                        // On a mismatch every file unpacked from this bundle, including ~tmp
                        // copies, is deleted before failing. Files cached before this apply stay
                        // untouched, because existing targets were only written beside as ~tmp.
                        if (!Arrays.equals(md5Digest, streamMd5)) {
                            for (File newFile : newFiles) {
                                newFile.delete();
                            }
                            newFiles.clear();
                            throw new IOException("MD5 sym is wrong for bundle " + file.getAbsolutePath());
                        }
                    }
                    // rename all *~tmp files
                    ArrayList<File> resultFiles = new ArrayList<File>();
                    // Entries whose target already existed were written as name~tmp. Only now that
                    // the digest matched does each one replace its target, by deleting the old
                    // file and renaming, e.g. <hex>_idx~tmp becomes <hex>_idx.
                    for (File newFile : newFiles) {
                        File renameTo = null;
                        if (newFile.getName().endsWith(TEMP_SUFFIX)) {
                            renameTo = new File(newFile.getParentFile(),
                                    newFile.getName().substring(0, newFile.getName().length() - TEMP_SUFFIX.length()));
                            renameTo.delete();
                            newFile.renameTo(renameTo);
                            newFile = renameTo;
                            resultFiles.add(renameTo);
                        } else {
                            resultFiles.add(newFile);
                        }
                    }
                    newFiles.clear();
                    newFiles = resultFiles;
                    // Returns MAX_PERMITS − 5, so readers may run again, while the remaining
                    // MAX_PERMITS, released by finally, still keep another apply out. onSuccess
                    // therefore runs before that final release.
                    bundleLock.release(MAX_PERMITS - 5);
                    beforeReleaseCount = MAX_PERMITS;
                    if (applyStatusHandler != null) {
                        applyStatusHandler.onSuccess();
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new IOException("AES not available for this device");
                } catch (NoSuchPaddingException e) {
                    throw new IOException("Padding is wrong in file " + file.getAbsolutePath());
                } catch (InvalidKeyException e) {
                    throw new IOException("Key is wrong for path " + bundleUri.getPath());
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Error on parsing bundle: " + e.getMessage(), e);
                    throw e;
                } finally {
                    // The bundle file is deleted after success and failure alike. The held permits
                    // are returned whether or not closing the stream succeeded.
                    if (cipherIs != null) {
                        try {
                            cipherIs.close();
                        } catch (IOException e) {
                            LOG.log(Level.SEVERE, "Failed to close stream on apply bundle", e);
                        } finally {
                            file.delete();
                            bundleLock.release(beforeReleaseCount);
                        }
                    } else {
                        file.delete();
                        bundleLock.release(beforeReleaseCount);
                    }
                }
                // Reached only when applying succeeded, since every failure rethrows. Each renamed
                // file removes siblings sharing its prefix, after the lock is already fully
                // released.
                for (File newFile : newFiles) {
                    deleteOldVersions(newFile);
                }
            }
        });
        // The already queued task still runs, and the executor's thread ends after it. This call
        // returns at once.
        applyExecutor.shutdown();
    }

    /**
     * Loads resource from cache. If exists, open its data and makes network response with it.
     * If not exists load it synchronously and return response with it. If Uri path is excluded from
     * caching just returns null.
     * <p/>
     * All cached resources is stored in shared folder: <code>context.getExternalCacheDir()/CACHE_DIR_NAME</code>,
     * or <code>context.getCacheDir()/CACHE_DIR_NAME</code> if external storage is not mounted
     *
     * @param context  context for loading and getting cache folder
     * @param uri      Uri of file to find or load into cache
     * @param callback called after corrupted cache storage has been cleared
     * @return WebResourceResponse with data for open uri or null if file doesn't exist and
     * can't cache or path of this Uri excluded from caching
     */
    public static WebResourceResponse getResponse(Context context, Uri uri, FallbackCallback callback) {
        if (!cacheEnabled) {
            return null;
        }
        // The favicon is decoded from base64 data embedded in the app and never touches the disk
        // cache or the lock.
        if ("/favicon.ico".equals(uri.getPath())) {
            byte buffer[] = EmbeddedBundle.getFaviconData().getBytes();
            // use embedded favicon.ico
            return new WebResourceResponse("image/png", "UTF-8",
                    new Base64InputStream(new ByteArrayInputStream(buffer), 0));
        }
        // Takes one reader permit. It fails only while an exclusive operation holds all permits,
        // and null is then returned for this request.
        if (!bundleLock.tryAcquire()) {
            // Bundle is applying at this moment
            return null;
        }
        File file = getCacheFile(context, uri);
        if (file == null) {
            bundleLock.release();
            return null;
        }
        if (!file.exists() || !file.canRead()) {
            // A missing /gic4/ index is first rebuilt from the embedded bundle. The reader permit
            // is released before that because applyEmbeddedBundle waits for all permits and would
            // otherwise wait forever on this thread's own permit.
            if ("/gic4/".equals(uri.getPath())) {
                // load embedded bundle
                bundleLock.release();
                try {
                    applyEmbeddedBundle(context, uri);
                    if (!file.exists() || !file.canRead()) {
                        throw new IOException("Built-in bundle does not contain index file");
                    }
                    // The permit is taken again for openCachedResponse. If another exclusive
                    // operation got in first, null is returned.
                    if (bundleLock.tryAcquire()) {
                        return openCachedResponse(file, uri, callback);
                    } else {
                        return null;
                    }
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Failed to unpack built-in bundle. Load from server", e);
                    // When unpacking failed, a permit is retaken and the code falls through to
                    // downloading the index like any other resource.
                    if (!bundleLock.tryAcquire()) {
                        return null;
                    }
                }
            }
            // Downloads synchronously while holding the reader permit, then drops older versions
            // of this resource. On failure the permit is returned along with null.
            try {
                storeResource(file, uri, null);
                deleteOldVersions(file);
            } catch (HttpResponseException e) {
                LOG.log(Level.SEVERE, "Failed to load resource " + uri + " due to error", e);
                bundleLock.release();
                return null;
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Failed to load resource " + uri + " due to error", e);
                bundleLock.release();
                return null;
            }
        }
        // On success the permit now belongs to the returned stream and is released when that
        // stream is closed. On failure openCachedResponse has already released it.
        WebResourceResponse response = openCachedResponse(file, uri, callback);
        // A file that exists but cannot be opened or parsed is treated as corruption. The whole
        // cache folder is cleared in the background and the callback notified.
        if (response == null && file.exists()) {
            fallbackStorage(file.getParentFile(), callback);
        }
        return response;
    }

    /**
     * Download and store resource synchronously in cache. If resource already exists in cache,
     * skip this resource due to resource stored under its name and all outdated version deletes from cache
     *
     * @param context  required to locate external cache folder
     * @param uri      Uri to get resource
     * @param listener progress listener \ can be null
     * @throws java.io.IOException on caching failed
     */
    public static void cacheResource(Context context, Uri uri, ProgressListener listener)
            throws IOException, HttpResponseException {
        // Holds one reader permit for the whole download, so an apply cannot replace files midway.
        // It throws instead of waiting while an exclusive operation runs.
        if (!bundleLock.tryAcquire()) {
            throw new IOException("Bundle is aplying at this moment");
        }
        try {
            File file = getCacheFile(context, uri);
            if (file == null) {
                throw new IOException("Can't create cache file or URI not supported");
            }
            if (!file.exists() || !file.canRead()) {
                storeResource(file, uri, listener);
            }
            // Runs even when the file was already cached, so older versions sharing its prefix are
            // removed either way.
            deleteOldVersions(file);
        } finally {
            bundleLock.release();
        }
    }

    /**
     * Set cache enabled or not
     *
     * @param enabled is cache enabled
     */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /**
     * Enforces MAX_CACHE_SIZE over unversioned files (names without SEPARATOR) only; versioned
     * files are pruned by deleteOldVersions instead. Oldest-modified files go first, and
     * openCachedResponse touches files on every open, which gives least-recently-used order.
     */
    static void trimCache(Context context) {
        File cacheDir = getCacheFile(context, null);
        if (cacheDir == null || !cacheDir.isDirectory()) {
            return;
        }
        // A mutable holder is needed because the anonymous filter cannot assign to a local. The
        // filter selects files and sums their lengths in one listing.
        final ObservableValue<Long> totalSize = new ObservableValue<Long>(0l);
        try {
            File[] trimFiles = cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (!filename.contains(SEPARATOR)) {
                        totalSize.set(totalSize.get() + new File(dir, filename).length());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (trimFiles == null) {
                return;
            }
            // Nothing is deleted while the total stays within 5242880 bytes.
            if (totalSize.get() <= MAX_CACHE_SIZE) {
                return;
            }
            // Sorts ascending by lastModified, so the least recently touched file comes first.
            // Equal times compare as 0.
            Arrays.sort(trimFiles, new Comparator() {
                @Override
                public int compare(Object fileLhs, Object fileRhs) {
                    return compareFiles((File) fileLhs, (File) fileRhs);
                }

                public int compareFiles(File fileLhs, File fileRhs) {
                    long lhsModif = fileLhs.lastModified();
                    long rhsModif = fileRhs.lastModified();
                    if (lhsModif == rhsModif) {
                        return 0;
                    }
                    return (lhsModif > rhsModif) ? 1 : -1;
                }
            });
            // Deletes from the oldest until the total falls to the limit. For example, 6 MiB in
            // total with a 1.5 MiB oldest file stops after one deletion, at 4.5 MiB.
            for (File file : trimFiles) {
                totalSize.set(totalSize.get() - file.length());
                file.delete();
                if (totalSize.get() <= MAX_CACHE_SIZE) {
                    return;
                }
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to delete old cache due to exception " + e.getMessage(), e);
        }
    }

    /**
     * Keeps only the newest version of a versioned resource. For a name like <hex>_abc123 the
     * prefix is <hex>_, and every other file in the folder starting with it is deleted. Names
     * without SEPARATOR are left alone.
     */
    private static void deleteOldVersions(final File newFile) {
        File parent = newFile.getParentFile();
        final String fileName = newFile.getName();
        if (fileName.contains(SEPARATOR)) {
            final String prefix = fileName.substring(0, fileName.lastIndexOf(SEPARATOR) + 1);
            if (parent != null && parent.isDirectory()) {
                try {
                    File[] oldFiles = parent.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.startsWith(prefix) && !filename.equals(newFile.getName());
                        }
                    });
                    if (oldFiles != null) {
                        for (File oldFile : oldFiles) {
                            oldFile.delete();
                        }
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to delete old versions of cache due to exception " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Clears the whole cache folder after corrupted data was found, then calls the callback on the
     * background thread.
     */
    private static void fallbackStorage(final File folder, final FallbackCallback callback) {
        if (!folder.isDirectory()) {
            LOG.log(Level.SEVERE, "Try to fallback storage with folder, that doesn't exists");
            return;
        }
        // A separate thread is needed because callers, such as the read methods of an open cached
        // stream, may still hold a reader permit. Acquiring all permits on their own thread would
        // wait forever.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits until every open cached stream has been closed and keeps new readers
                    // out while deleting.
                    bundleLock.acquire(Integer.MAX_VALUE);
                } catch (InterruptedException e) {
                    LOG.log(Level.SEVERE, "Can't lock semaphore for fallback storage");
                    return;
                }
                LOG.log(Level.INFO, "Fallback IC storage due to currupted files");
                // Rechecked after waiting, since an earlier queued fallback may already have
                // removed the folder.
                if (folder.isDirectory()) {
                    try {
                        File[] filesToClear = folder.listFiles();
                        if (filesToClear != null) {
                            for (File file : filesToClear) {
                                file.delete();
                            }
                        }
                        // Deleting only direct children is enough because getCacheFile names flat
                        // files in this folder. The folder itself is recreated by getCacheFile's
                        // mkdirs on the next lookup.
                        folder.delete();
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, "Failed to fallback storage due to exception " + e.getMessage(), e);
                    }
                }
                bundleLock.release(Integer.MAX_VALUE);
                if (callback != null) {
                    callback.onFallback();
                }
            }
        }).start();
    }

    /**
     * Maps a URI to its cache file, or returns the cache folder itself when uri is null. Returns
     * null for excluded paths, a null context or a folder that cannot be created.
     */
    public static File getCacheFile(Context context, Uri uri) {
        String path = null;
        String hash = null;
        if (uri != null) {
            if (EXCLUDED_PATHS.contains(uri.getPath())) {
                return null;
            }
            // Query and fragment are dropped, so URLs differing only there share one file.
            path = uri.toString().split("[#?]")[0];
            Matcher matcher = BUNDLE_URL_PATTERN.matcher(path);
            if (matcher.matches()) {
                path = matcher.group(1) + matcher.group(3);
                hash = matcher.group(2);
            }
            // The bare /gic4/ index gets the fixed version tag idx, which makes it a versioned
            // file that trimCache skips.
            if ("/gic4/".equals(uri.getPath())) {
                hash = "idx";
            }
        }
        String state = Environment.getExternalStorageState();
        if (context == null) {
            return null;
        }
        File cacheRoot;
        // External cache is used only while external storage is mounted, and internal cache
        // otherwise. The folder can therefore differ between calls if the mount state changes.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cacheRoot = context.getExternalCacheDir();
        } else {
            cacheRoot = context.getCacheDir();
        }
        File cacheDir = new File(cacheRoot, CACHE_DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (!cacheDir.isDirectory()) {
            return null;
        }
        if (uri == null) {
            return cacheDir;
        }
        // Names are the hex String.hashCode of the normalized path, plus _hash when a version was
        // found. Unversioned resources thus contain no SEPARATOR, which is what trimCache and
        // deleteOldVersions test for.
        String fileName = Integer.toHexString(path.hashCode());
        if (!TextUtils.isEmpty(hash)) {
            fileName += SEPARATOR + hash;
        }
        return new File(cacheDir, fileName);
    }

    /**
     * Derives the 16-byte AES key from the last 16 characters of the URI without query or
     * fragment, UTF-8 encoded, zero-padded or cut to 16 bytes. A file can be decrypted only with
     * the exact URI used when writing it, version hash included.
     */
    private static byte[] deriveKey(Uri bundleUri) {
        String path = bundleUri.toString().split("[#?]")[0];
        byte[] seed = new byte[16];
        Arrays.fill(seed, (byte) 0);
        if (path.length() > 16) {
            path = path.substring(path.length() - 16);
        }
        byte[] pathbytes = path.getBytes(Charset.forName("UTF-8"));
        // Non-ASCII characters can make 16 characters longer than 16 bytes; only the first 16
        // bytes are copied.
        System.arraycopy(pathbytes, 0, seed, 0, Math.min(pathbytes.length, 16));
        SecretKeySpec secretKeySpec = new SecretKeySpec(seed, "AES");
        return secretKeySpec.getEncoded();
    }

    /**
     * Downloads uri into file in the cache format: a 16-byte digest slot, the flag byte, then MIME
     * type, zero byte and body. Everything after the flag is encrypted when the content type is
     * cacheable or application/octet-stream. The digest covers only the plaintext body and is
     * filled in after the streams are closed.
     */
    private static void storeResource(File file, final Uri uri, final ProgressListener listener)
            throws IOException, HttpResponseException {
        InputStream remote = null;
        // Always points to the outermost stream wrapped so far. Finally closes the whole chain
        // through it, and the digest is fetched from it afterwards.
        OutputStream fuck = null;
        try {
            HttpResult httpResult = HttpManager.getInstance().load(uri.toString());
            remote = httpResult.stream;
            OutputStream os = new FileOutputStream(file);
            fuck = os;
            final String contentType = httpResult.contentType;
            // Reserves the first 16 bytes, overwritten later with the body MD5.
            os.write(new byte[16]);
            if (CACHEABLE_MIME_TYPES.contains(contentType) ||
                    contentType.equals("application/octet-stream")) {
                // write 1
                os.write(1);
                SecretKeySpec spec = new SecretKeySpec(
                        deriveKey(uri), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, spec);
                os = new CipherOutputStream(os, cipher);
            } else {
                os.write(0);
            }
            fuck = os;
            // The MIME type and its zero terminator pass through the cipher but not through the
            // digest, which is attached below.
            os.write(contentType.getBytes(Charset.forName("UTF-8")));
            os.write(0);
            // Progress is wrapped only when a listener exists and the server sent a positive
            // contentLength, which the progress stream receives.
            if (listener != null && httpResult.contentLength > 0) {
                os = new CacheStreamUtils.ProgressOutputStream(os, httpResult.contentLength) {
                    @Override
                    public void onProgress(int progress) {
                        listener.onProgress(progress);
                    }
                };
                fuck = os;
            }

            // Attached outermost, so the digest hashes plaintext body bytes before progress
            // counting and encryption.
            MessageDigest md5sum = MessageDigest.getInstance("MD5");
            if (md5sum != null) {
                os = new DigestOutputStream(os, md5sum);
                fuck = os;
            }
            CacheStreamUtils.copyStream(remote, os);
            os.flush();
        } catch (NoSuchAlgorithmException e) {
            LOG.log(Level.SEVERE, "AES not available for this device", e);
        } catch (NoSuchPaddingException e) {
            LOG.log(Level.SEVERE, "Padding is wrong in file " + file.getAbsolutePath(), e);
        } catch (InvalidKeyException e) {
            LOG.log(Level.SEVERE, "Key is wrong for uri " + uri, e);
        } catch (IOException e) {
            // A partial file would look cached to later exists checks, so it is removed before
            // rethrowing.
            file.delete();
            throw e;
        } finally {
            if (remote != null) {
                try {
                    remote.close();
                } catch (IOException ignored) {
                }
            }
            // Closing the outermost stream lets CipherOutputStream write its final padded block
            // before the digest goes into the header.
            if (fuck != null) {
                try {
                    fuck.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (fuck != null && fuck instanceof DigestOutputStream) {
            try {
                // Mode rw opens without truncating, so writing at position 0 overwrites only the
                // 16 reserved bytes.
                RandomAccessFile fileMD5 = new RandomAccessFile(file, "rw");
                fileMD5.write(((DigestOutputStream) fuck).getMessageDigest().digest());
                fileMD5.close();
            } catch (FileNotFoundException e) {
                LOG.log(Level.SEVERE, "Cache file not found " + file.getAbsolutePath(), e);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Cache file I/O error " + file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Reads the bundle format: ASCII "bundle v", a zero-terminated version that must parse to 1,
     * then entries of zero-terminated URI path, zero-terminated MIME type, a 4-byte big-endian
     * length and that many bytes. Each entry becomes a cache file in the format storeResource
     * writes. Returns the written files; any IOException deletes every file already listed and
     * rethrows.
     */
    private static ArrayList<File> unpackBundle(Context context, InputStream zis, Uri bundleUri) throws IOException {
        final ArrayList<File> result = new ArrayList<File>();
        byte bundleV[] = "bundle v".getBytes(Charset.forName("UTF-8"));
        for (byte b : bundleV) {
            if (b != zis.read()) {
                throw new IOException("Bundle format not supported");
            }
        }
        String version = readString(zis);
        // Any text parsing to 1.0f is accepted, such as 1 or 1.0. A missing version throws.
        if (version == null || Float.parseFloat(version) != 1) {
            throw new IOException("Bundle version " + version + " not supported");
        }
        File bundleFile = null;
        OutputStream fuck = null;
        try {
            String unpackedUri;
            // The entry list ends at the first empty string or at end of stream, since readString
            // returns null for both.
            while ((unpackedUri = readString(zis)) != null) {
                String mimeType = readString(zis);
                if (TextUtils.isEmpty(mimeType)) {
                    throw new IOException("Bad format: mime type is empty");
                }
                int filesize = 0;
                // For example, bytes 00 00 01 F4 give ((0·256+0)·256+1)·256+244 = 500.
                for (int i = 0; i < 4; i++) {
                    int octet = zis.read();
                    if (octet < 0) {
                        throw new IOException("Bad format: element filesize is wrong");
                    }
                    filesize = (filesize << 8) + octet;
                }
                Uri uri = Uri.parse(bundleUri.toString().split("[#?]")[0].replaceFirst(bundleUri.getPath(), unpackedUri));
                bundleFile = getCacheFile(context, uri);
                if (bundleFile == null) {
                    throw new IOException("Can't create cache file or URI not supported");
                }
                // An existing target is left in place, and the entry is written beside it as
                // name~tmp. Callers rename it over the target only after the whole bundle
                // succeeded, so readers keep the old content until then.
                if (bundleFile.exists()) {
                    bundleFile = new File(bundleFile.getPath() + TEMP_SUFFIX);
                    if (bundleFile.exists()) {
                        bundleFile.delete();
                    }
                }
                bundleFile.createNewFile();
                OutputStream fos = new FileOutputStream(bundleFile);
                fuck = fos;
                try {
                    fos.write(new byte[16]);
                    // Only the three CACHEABLE_MIME_TYPES are encrypted here. storeResource also
                    // encrypts application/octet-stream.
                    boolean store = CACHEABLE_MIME_TYPES.contains(mimeType);
                    if (store) {
                        fos.write(1);
                        SecretKeySpec spec = new SecretKeySpec(
                                deriveKey(uri), "AES");
                        Cipher cipher = Cipher.getInstance("AES");
                        cipher.init(Cipher.ENCRYPT_MODE, spec);
                        fos = new CipherOutputStream(fos, cipher);
                        fuck = fos;
                    } else {
                        fos.write(0);
                    }
                    fos.write(mimeType.getBytes(Charset.forName("UTF-8")));
                    fos.write(0);
                    // As in storeResource, the digest is attached after the MIME header, so it
                    // hashes only the plaintext entry body.
                    MessageDigest md5sum = MessageDigest.getInstance("MD5");
                    if (md5sum != null) {
                        fuck = new DigestOutputStream(fos, md5sum);
                        fos = fuck;
                    }
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    // Reads at most the remaining length per call, so the next entry header is not
                    // consumed. For example, 2500 bytes arrive as reads of 1024, 1024 and 452. End
                    // of stream stops the loop early without an error.
                    while (filesize > 0 && (read = zis.read(buffer, 0, Math.min(filesize, buffer.length))) != -1) {
                        fos.write(buffer, 0, read);
                        filesize -= read;
                    }
                    fos.flush();
                } catch (NoSuchAlgorithmException e) {
                    throw new IOException("AES not available for this device");
                } catch (NoSuchPaddingException e) {
                    throw new IOException("Padding is wrong in file " + (bundleFile == null ? "[null]" : bundleFile.getAbsolutePath()));
                } catch (InvalidKeyException e) {
                    throw new IOException("Key is wrong for path " + unpackedUri);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The entry's digest goes into its reserved slot only after close has flushed the
                // cipher's last block.
                if (fuck != null && fuck instanceof DigestOutputStream) {
                    try {
                        RandomAccessFile fileMD5 = new RandomAccessFile(bundleFile, "rw");
                        fileMD5.write(((DigestOutputStream) fuck).getMessageDigest().digest());
                        fileMD5.close();
                    } catch (FileNotFoundException e) {
                        LOG.log(Level.SEVERE, "Cache file not found " + bundleFile.getAbsolutePath(), e);
                    } catch (IOException e) {
                        LOG.log(Level.SEVERE, "Cache file I/O error " + bundleFile.getAbsolutePath(), e);
                        throw e;
                    }
                }
                // Files are listed only once fully written. Callers rename the listed files, and
                // the catch below deletes them on failure.
                result.add(bundleFile);
            }
            return result;
        } catch (IOException e) {
            // Rolls back on any failure so no half-applied bundle stays in the cache.
            for (File filed : result) {
                filed.delete();
            }
            result.clear();
            throw e;
        }
    }

    /**
     * Opens file as a response whose stream decrypts the body and checks its digest while it is
     * read. The caller must hold one reader permit. On success the stream owns that permit and
     * releases it on its first close; on failure it is released here and null is returned.
     */
    private static WebResourceResponse openCachedResponse(final File file, Uri uri, final FallbackCallback callback) {
        WebResourceResponse result = null;
        final InputStream cis;
        String mimeType = "";
        final ByteArrayOutputStream mimeBuffer = new ByteArrayOutputStream();
        InputStream dis = null;
        try {
            file.setLastModified(System.currentTimeMillis()); // touch file to mark LRU cache
            dis = new FileInputStream(file);
            final byte expectedDigest[] = new byte[16];
            // Header as written by storeResource and unpackBundle: 16 digest bytes, then the
            // cipher flag byte.
            dis.read(expectedDigest, 0, 16);
            boolean useCipher = (dis.read() != 0);
            if (useCipher) {
                Cipher cipher = Cipher.getInstance("AES");
                SecretKeySpec secretKeySpec = new SecretKeySpec(
                        deriveKey(uri), "AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                cis = new CipherInputStream(dis, cipher);
            } else {
                cis = dis;
            }
            int b;
            // Bytes up to the zero terminator form the MIME type; reading also stops at end of
            // stream.
            while ((b = cis.read()) > 0) {
                mimeBuffer.write(b);
            }
            mimeType = mimeBuffer.toString("UTF-8");
            MessageDigest md5sum = MessageDigest.getInstance("MD5");
            if (md5sum == null) {
                cis.close();
                throw new NoSuchAlgorithmException();
            }
            // Attached after the MIME header so the digest covers exactly the body bytes handed to
            // the reader.
            DigestInputStream digestInputStream = new DigestInputStream(cis, md5sum) {
                private FallbackCallback fallback = callback;
                private boolean closed = false;

                @Override
                public void close() throws IOException {
                    // The closed flag ensures the reader permit is returned only once, even if
                    // close is called repeatedly.
                    if (!closed) {
                        bundleLock.release();
                        closed = true;
                    }
                    super.close();
                }

                @Override
                public int read() throws IOException {
                    int result = -1;
                    try {
                        result = super.read();
                    } catch (Exception ex) {
                        LOG.log(Level.SEVERE, "Cipher exception for file " + file.getAbsolutePath(), ex);
                        // A decryption error, such as a padding failure surfaced by
                        // CipherInputStream, is logged and ends the stream like end of data. The
                        // whole cache folder is then cleared in the background.
                        fallbackStorage(file.getParentFile(), fallback);
                    }
                    return checkDigest(result);
                }

                @Override
                public int read(byte[] buffer, int offset, int byteCount) throws IOException {
                    int result = -1;
                    try {
                        result = super.read(buffer, offset, byteCount);
                    } catch (Exception ex) {
                        LOG.log(Level.SEVERE, "Cipher exception for file " + file.getAbsolutePath(), ex);
                        fallbackStorage(file.getParentFile(), fallback);
                    }
                    return checkDigest(result);
                }

                // At the first end of stream the body digest is compared with the header. The
                // digest is then switched off and detached so later reads at end of stream skip
                // the check. A mismatch clears the cache folder in the background.
                private int checkDigest(int read) throws IOException {
                    if (read < 0 && getMessageDigest() != null) {
                        byte digest[] = getMessageDigest().digest();
                        on(false);
                        setMessageDigest(null);
                        if (!Arrays.equals(expectedDigest, digest)) {
                            LOG.log(Level.SEVERE, "MD5 sym is wrong for file " + file.getAbsolutePath());
                            fallbackStorage(file.getParentFile(), this.fallback);
                        }
                    }
                    return read;
                }
            };
            result = new WebResourceResponse(
                    mimeType,
                    "UTF-8",
                    digestInputStream);
            return result;
        } catch (NoSuchAlgorithmException e) {
            LOG.log(Level.SEVERE, "AES not available for this device", e);
        } catch (NoSuchPaddingException e) {
            LOG.log(Level.SEVERE, "Cache file is wrong " + file.getAbsolutePath(), e);
        } catch (InvalidKeyException e) {
            LOG.log(Level.SEVERE, "Key is wrong for uri " + uri, e);
        } catch (FileNotFoundException e) {
            LOG.log(Level.SEVERE, "Cache file not found " + file.getAbsolutePath(), e);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cache file I/O error " + file.getAbsolutePath(), e);
        } finally {
            try {
                mimeBuffer.close();
            } catch (IOException ignored) {
            }
            // The file stream is closed only when no response was built; a returned response keeps
            // it open for its reader.
            if (result == null && dis != null) {
                try {
                    dis.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only on failure. Returns the caller's reader permit, since no stream will take
        // it over.
        bundleLock.release();
        return null;
    }

    /**
     * Reads one zero-terminated UTF-8 string. A zero byte right away and end of stream both yield
     * null, so an empty string cannot be told apart from the end of input.
     */
    private static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        int b;
        do {
            b = input.read();
            if (b > 0) {
                tmp.write(b);
            }
        } while (b > 0);
        return tmp.size() > 0 ? new String(tmp.toByteArray(), "UTF-8") : null;
    }

    /**
     * Unpacks the bundle shipped inside the app into the cache while holding every permit. The
     * embedded data is base64 text of a zip whose first entry is the raw bundle format read by
     * unpackBundle. It has no digest header, flag byte or encryption, so no whole-bundle digest is
     * checked here.
     */
    private static void applyEmbeddedBundle(Context context, Uri uri) throws IOException {
        ZipInputStream bundleStream = null;
        ArrayList<File> newFiles = new ArrayList<File>();
        try {
            // Blocks until all reader permits are returned, so getResponse must release its own
            // permit before calling this.
            bundleLock.acquire(Integer.MAX_VALUE);
        } catch (InterruptedException e) {
            throw new IOException("Can't lock semaphore for aplying bundle", e);
        }
        LOG.log(Level.FINE, "Apply embedded bundle");
        try {
            bundleStream = new ZipInputStream(new Base64InputStream(
                    new ByteArrayInputStream(EmbeddedBundle.getBundleData().getBytes()), 0));
            // Only the first zip entry is read; unpackBundle consumes it through the positioned
            // ZipInputStream.
            if (bundleStream.getNextEntry() == null) {
                throw new IOException("Built-in bundle not found in archive");
            }
            newFiles = unpackBundle(context, bundleStream, uri);
            ArrayList<File> resultFiles = new ArrayList<File>();
            for (File newFile : newFiles) {
                File renameTo = null;
                if (newFile.getName().endsWith(TEMP_SUFFIX)) {
                    renameTo = new File(newFile.getParentFile(),
                            newFile.getName().substring(0, newFile.getName().length() - TEMP_SUFFIX.length()));
                    renameTo.delete();
                    newFile.renameTo(renameTo);
                    newFile = renameTo;
                    resultFiles.add(renameTo);
                } else {
                    resultFiles.add(newFile);
                }
            }
            newFiles.clear();
            newFiles = resultFiles;
            // Records embedded as the current bundle through CacheStreamUtils, only after all
            // entries were unpacked and renamed.
            CacheStreamUtils.setValue(context, "currentBundle", "embedded");
        } catch (IOException e) {
            // Removes the files unpackBundle returned. If unpackBundle itself failed, it has
            // already rolled back and this list is still empty.
            for (File file : newFiles) {
                file.delete();
            }
            throw e;
        } finally {
            try {
                if (bundleStream != null) {
                    bundleStream.close();
                }
            } catch (IOException ignored) {
            } finally {
                // All permits are returned whether unpacking succeeded or not, even if closing the
                // zip stream fails.
                bundleLock.release(Integer.MAX_VALUE);
            }
        }
        // Older versions are pruned only after success, once the lock is released.
        for (File newFile : newFiles) {
            deleteOldVersions(newFile);
        }
    }

    /**
     * Blocks instantiation; every member is static.
     */
    private WebBundleCache() {
        throw new UnsupportedOperationException("Only static class");
    }
}
