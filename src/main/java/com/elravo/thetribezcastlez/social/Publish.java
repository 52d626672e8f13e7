/*
 * Saves a screenshot buffer as a JPEG once external storage write permission is granted, then
 * posts the file to each queued social network request. publishPicture only queues requests in
 * pendingPosts. runPublish drains them after the background save finishes, so posts must be queued
 * before the save completes. mSavePictureTask is set when saving starts and cleared after
 * publishing or on a denied permission, which is what isPictureSaved reports. Without a network
 * connection, runPublish returns before draining, leaving the queue and the task reference in
 * place.
 */
package com.elravo.thetribezcastlez.social;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.Permissions;
import com.renrolin.javaengine.Utils;
import com.elravo.thetribezcastlez.fb.FbImpl;
import com.elravo.thetribezcastlez.twitter.TwitterUtils;
import com.elravo.thetribezcastlez.vk.Vkontakte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Publish {
    private static final String TAG = "Publish";
    private static final String PUBLISH_FACEBOOK = "facebook";
    private static final String PUBLISH_TWITTER = "twitter";
    private static final String PUBLISH_VK = "vk";

    private static class SavePictureTask extends AsyncTask<byte[], Void, Void> {

        private String picturePath;
        private int width = 0;
        private int height = 0;

        public SavePictureTask(int width, int height) {
            super();
            this.width = width;
            this.height = height;
            Log.e("Publish", "start save screen: " + picturePath);
        }

        @Override
        protected Void doInBackground(byte[]... params) {
            // A null buffer ends the task with picturePath unset; onPostExecute still runs and
            // passes a null path on.
            if (params[0] == null) return null;
            // The millisecond timestamp gives each screenshot its own name in the pictures
            // directory.
            File file = new File(Utils.getPicturesDirectory(), "pictureScreen" + System.currentTimeMillis() + ".jpg");
            Log.e("Publish", "start background screen: " + file.getPath());
            File dir = new File(Utils.getPicturesDirectory().getPath());
            if (!dir.exists())
                dir.mkdirs();

            if (file.exists()) {
                file.delete();
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(file.getPath());
                Bitmap bmp = Utils.screenshotUIImage(width, height, params[0]);
                if (bmp == null) return null;

                // Dropping the array's reference, together with the GC hint, lets the raw buffer
                // be reclaimed before JPEG encoding needs memory.
                params[0] = null;
                System.gc();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 gives the least lossy JPEG; encoding into memory first lets the file
                // be written in one call.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                if (bmp != null) {
                    bmp.recycle();
                }
                fos.write(bos.toByteArray());
                fos.close();
                // Set only after the write succeeds; any exception leaves it null, and that null
                // is what gets published.
                picturePath = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("Publish", "finish save screen: " + picturePath);
            // onPostExecute runs on the main thread after doInBackground, so publishing follows
            // every save attempt, successful or not.
            runPublish(picturePath);
        }
    }

    private static SavePictureTask mSavePictureTask = null;

    public static void savePicture(final byte[] image, final int width, final int height) {
        Log.e("Publish", "savePicture start");
        mSavePictureTask = new SavePictureTask(width, height);

        Permissions.setDefaultActivity(GameApplication.getInstance().getApp());

        Permissions.RequestAndCall(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Permissions.Callback() {
            @Override
            public void onSuccess() {
                // With a null image the task is never executed, so queued posts stay in
                // pendingPosts.
                if (image != null) {
                    mSavePictureTask.execute(image);
                    Log.e("Publish", "savePicture run");
                }
            }

            @Override
            public void onFailure(String[] permissions, int[] grantResults) {
                Log.i(TAG, "no WRITE_EXTERNAL_STORAGE granted");
                // On denial both the task and every queued post are dropped, so a later save will
                // not publish them.
                mSavePictureTask = null;
                pendingPosts.clear();
            }
        });

        Log.e("Publish", "savePicture end");
    }

    public static boolean isPictureSaved() {
        return !(mSavePictureTask == null);
    }

    private static void runPublish(String picturePath) {
        if (!Utils.isNetworkAvailable()) {
            return;
        }
        Log.e("Publish", "runPublish: " + picturePath);
        // Drains the whole queue. Each task is matched against the three network names by exact
        // string, and a task with any other name is polled and dropped.
        while (!pendingPosts.isEmpty()) {
            PublishTask pt = pendingPosts.poll();
            if (pt.social.equals(PUBLISH_FACEBOOK)) {
                Log.e("Publish", "publish facebook: " + picturePath);
                FbImpl fbImpl = FbImpl.getInstance();
                if (fbImpl != null) {
                    fbImpl.publishPicture(picturePath, pt.groupId);
                } else {
                    Log.e("Publish", "facebook implementation is not available");
                }
            }
            if (pt.social.equals(PUBLISH_TWITTER)) {
                Log.e("Publish", "publish twitter: " + picturePath);
                TwitterUtils.publishPicture(picturePath, pt.message, pt.groupId);
            }
            if (pt.social.equals(PUBLISH_VK)) {
                Log.e("Publish", "publish vk: " + picturePath);
                Vkontakte.getInstance().publishPicture(picturePath, pt.message, pt.groupId);
            }
        }
        // Clearing the task makes isPictureSaved return false once every post has been dispatched.
        mSavePictureTask = null;
    }

    private static class PublishTask {
        public String scriptUrl;
        public String message;
        public String groupId;
        public String social;
    }

    /**
     * A concurrent queue, so posts can be added on one thread while runPublish drains it on the
     * main thread.
     */
    public static ConcurrentLinkedQueue<PublishTask> pendingPosts = new ConcurrentLinkedQueue<Publish.PublishTask>();

    public static void publishPicture(String scriptUrl, String message, String groupId, String social) {
        Log.e("Publish", "add publish: " + social);
        PublishTask pt = new PublishTask();
        // Null or empty fields become empty strings, so publishers never get null for them; social
        // is stored as given.
        pt.scriptUrl = TextUtils.isEmpty(scriptUrl) ? "" : scriptUrl;
        pt.message = TextUtils.isEmpty(message) ? "" : message;
        pt.groupId = TextUtils.isEmpty(groupId) ? "" : groupId;
        pt.social = social;
        pendingPosts.add(pt);
    }

    /**
     * Runs once, when getInstance is first called and the holder class initializes; any posts
     * queued before that first call are discarded.
     */
    private Publish() {
        mSavePictureTask = null;
        pendingPosts.clear();
    }

    private static class PublishHolder {
        private static final Publish instance = new Publish();
    }

    public static Publish getInstance() {
        return PublishHolder.instance;
    }
}
