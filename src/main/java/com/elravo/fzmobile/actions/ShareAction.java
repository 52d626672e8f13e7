/*
 * Opens the system share chooser with the text in argument 0 and, when argument 1 holds an image
 * URL, attaches that image as a file. Plain text is shared at once. With an image URL, an
 * AsyncTask copies the image into private app storage in the background, exposes it through
 * FileProvider, and shows the chooser from onPostExecute. Any failure while getting the image
 * leaves a text-only share.
 */
package com.elravo.fzmobile.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.elravo.fzmobile.Localization;
import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.CacheStreamUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

/**
 * Starts chooser for different share client apps.
 * Parameters : shareText, UrlToImageToShareIt (null or '' for simple text share)
 * Optional third parameter is passed to the controller before the chooser starts
 */
public final class ShareAction extends JsCommand {
    /**
     * Base name for the saved image; the extension is added from the URL or the MIME type, so
     * shares with the same extension overwrite one file.
     */
    private static final String DEFAULT_FILE_NAME = "SharedImage";

    @Override
    protected void runCommand() {
        String shareText = getStringArgument(0);
        String urlToImage = getStringArgument(1);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        if (urlToImage != null && urlToImage.length() != 0) {
            final Uri shareUri = Uri.parse(urlToImage);
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // The cast works because execute receives the Intent[] itself as its varargs
                    // array.
                    return buildShareIntent((Intent[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showChooser((Intent) result);
                }

                protected Intent buildShareIntent(Intent... params) {
                    String shareFileName = DEFAULT_FILE_NAME;

                    Intent wResultIntent = params[0];

                    Uri wFileUri = null;

                    // startsWith lets "https" and "ftps" take this branch too. The extension comes
                    // from the URL path, so a URL ending in ".png" saves "SharedImage.png".
                    if (shareUri.getScheme() != null && (shareUri.getScheme().startsWith("http") || shareUri.getScheme().startsWith("ftp"))) {
                        shareFileName = DEFAULT_FILE_NAME + '.' + MimeTypeMap.getFileExtensionFromUrl(shareUri.toString());
                        try {
                            InputStream in = new URL(shareUri.toString()).openStream();
                            try {
                                wFileUri = saveForSharing(in, shareFileName);
                            } finally {
                                // The stream is closed in finally, so a failed copy does not leave
                                // the connection open.
                                in.close();
                            }
                        } catch (FileNotFoundException e) {
                            logError(Level.SEVERE, "File not found " + shareFileName, e);
                        } catch (MalformedURLException e) {
                            logError(Level.SEVERE, "Bad url format " + shareUri, e);
                        } catch (IOException e) {
                            logError(Level.SEVERE, "I/O Error on get data from url " + shareUri, e);
                        } catch (Exception e) {
                            logError(Level.SEVERE, "Some error on get data from url " + shareUri, e);
                        }

                    } else if ("data".equals(shareUri.getScheme())) {
                        try {
                            // The data URI header is swapped for a marker and split on it:
                            // "data:image/png;base64,<payload>" becomes ["image/png",
                            // "<payload>"], giving "SharedImage.png" and the bytes to decode.
                            String[] wParts = shareUri.toString().replaceFirst("data:(\\S+)/(\\S+);base64,", "$1/$2#%#%#%").split("#%#%#%");
                            shareFileName = DEFAULT_FILE_NAME + '.' + MimeTypeMap.getSingleton().getExtensionFromMimeType(wParts[0]);
                            byte[] data = Base64.decode(wParts[1], Base64.DEFAULT);

                            ByteArrayInputStream in = new ByteArrayInputStream(data);

                            wFileUri = saveForSharing(in, shareFileName);
                            in.close();
                        } catch (FileNotFoundException e) {
                            logError(Level.SEVERE, "File not found " + shareFileName, e);
                        } catch (Exception e) {
                            // Any other failure, such as a header that does not match and leaves
                            // no second part, is only logged, and the share falls back to text.
                            logError(Level.SEVERE, "Some error on get data from base64string " + shareUri, e);
                        }
                    }

                    // Without a saved file, the intent falls back to text/plain; with one, the
                    // read-permission flag lets the chosen app open the content URI.
                    if (wFileUri != null) {
                        wResultIntent.putExtra(Intent.EXTRA_STREAM, wFileUri);
                        wResultIntent.setType("image/*");
                        wResultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        wResultIntent.setType("text/plain");
                    }

                    return wResultIntent;
                }

                protected void showChooser(Intent result) {
                    if (getArgumentCount() > 2) {
                        getController().setPendingCallback(getStringArgument(2));
                    }
                    getContext().startActivity(Intent.createChooser(result,
                            Localization.getString(getContext(), Localization.StringId.FUNZAY_SHARE_TITLE)));
                }
            }.execute(new Intent[]{shareIntent});
        } else {
            // Text-only shares skip the background task and open the chooser directly on the
            // calling thread.
            shareIntent.setType("text/plain");
            getContext().startActivity(Intent.createChooser(shareIntent,
                    Localization.getString(getContext(), Localization.StringId.FUNZAY_SHARE_TITLE)));
        }
    }

    /** Writes the picture to the app's files and returns the URI that the share target is allowed to read. */
    private Uri saveForSharing(InputStream in, String fileName) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the same name in the app's files directory.
        FileOutputStream fileOutput = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            CacheStreamUtils.copyStream(in, fileOutput);
            fileOutput.flush();
        } finally {
            fileOutput.close();
        }
        // The authority is the package name plus ".fileprovider"; getUriForFile accepts only files
        // under paths configured for that provider.
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                getContext().getFileStreamPath(fileName));
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
