/*
 * Reloads the web view while a recorded picture of its current frame stands in for it, then brings
 * the live view back when onMessage receives "fzclient_ready". runCommand captures the frame into
 * a centred ImageView, hides the web view and registers this command as a view-state observer
 * before reloading. The ready handler posts the swap back and dispatches the optional overlay id
 * from argument 0. dismiss does the same restore early and cancels the reload.
 */
package com.elravo.fzmobile.actions;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.fzview.StringCallback;

public final class SnapshotOverlayAction extends JsCommand implements FzView.ViewStateListener, StringCallback {

    /**
     * Set by captureSnapshot and cleared by removeSnapshot; dismiss treats null as nothing to undo
     * and returns false.
     */
    private ImageView snapshot = null;

    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    public boolean dismiss() {
        if (snapshot != null) {
            // The pending reload is cancelled and the observer removed before the web view is
            // restored, then the host view's observable is notified of the change.
            getController().cancelReload();
            getController().getViewStateObservers().removeObserver(this);
            removeSnapshot();
            getWebView().setVisibility(View.VISIBLE);
            getWebView().requestLayout();
            getView().getObservable().notifyChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void runCommand() {
        // A picture is taken only while the web view is visible; if it is already hidden, the
        // reload still runs but no snapshot is added.
        if(getWebView().getVisibility() == View.VISIBLE) {
            captureSnapshot();
            getWebView().setVisibility(View.INVISIBLE);
            getWebView().requestLayout();
        }

        getWebView().stopLoading();
        // The observer is registered after prepareReload and before reload, so onMessage is in
        // place before the new page loads.
        getController().prepareReload();
        getController().getViewStateObservers().addObserver(this);
        getWebView().reload();
    }

    private void captureSnapshot() {
        Picture picture = new Picture();
        // The web view draws into a recording canvas sized to its current width and height, so the
        // picture matches what was on screen.
        getWebView().draw(picture.beginRecording(getWebView().getWidth(), getWebView().getHeight()));
        picture.endRecording();
        snapshot = new ImageView(getContext());
        snapshot.setImageDrawable(new PictureDrawable(picture));
        snapshot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        FrameLayout.LayoutParams snapshotParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        snapshotParams.gravity = Gravity.CENTER;
        getView().addView(snapshot, snapshotParams);
        registerViewState();
    }

    /**
     * Returns true only when the snapshot was still attached and has now been removed; a detached
     * snapshot is just dropped and reports false, so the caller leaves the web view as it is.
     */
    private boolean removeSnapshot() {
        unregisterViewState();
        if(snapshot != null) {
            if(snapshot.getParent() != null) {
                getView().removeView(snapshot);
                snapshot = null;
                return true;
            } else {
                snapshot = null;
            }
        }
        return false;
    }

    @Override
    public void onMessage(String message) {
        if(message.equals("fzclient_ready")) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The web view is shown and focused only if a snapshot was actually removed
                    // here; the overlay id from argument 0 is dispatched either way when it is
                    // non-empty.
                    if(removeSnapshot()) {
                        getWebView().setVisibility(View.VISIBLE);
                        getWebView().requestLayout();
                        getWebView().requestFocus(View.FOCUS_DOWN);
                    }
                    String overlayId = getStringArgument(0);
                    if(!TextUtils.isEmpty(overlayId)) {
                        getController().dispatch(overlayId);
                    }
                }
            });
            getController().getViewStateObservers().removeObserver(this);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
