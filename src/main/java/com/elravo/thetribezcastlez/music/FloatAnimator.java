package com.elravo.thetribezcastlez.music;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Moves a Lever's value to a target in MAX_RUNS_COUNT equal steps on one background thread, then
 * notifies the listener.
 */
public class FloatAnimator {

    private static final int MAX_RUNS_COUNT = 20;

    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Lever lever;

    private volatile ScheduledFuture<?> scheduledFuture;

    private boolean isAnimating;

    private float increaseValueDiff;

    private float lastSetValue;

    private volatile int runsCount;

    private Listener listener;

    public FloatAnimator(Lever lever) {
        if (lever == null) {
            throw new IllegalArgumentException("lever must not be null");
        }

        this.lever = lever;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The lever is called outside this animator's lock: its owner calls startAnimation
            // under its own lock, so taking both here in the other order could deadlock.
            float currentValue = lever.getValue();
            float value;
            synchronized (FloatAnimator.this) {
                // Each step adds to the lever's current value, so outside changes to the lever
                // shift where the animation ends.
                value = lastSetValue = currentValue + increaseValueDiff;
                runsCount++;

                if (runsCount >= MAX_RUNS_COUNT) {
                    scheduledFuture.cancel(false);//cancel the scheduler
                    scheduledFuture = null;

                    isAnimating = false;
                }
            }
            lever.setValue(value);
            // The listener runs on the executor thread after this animator's lock is released.
            if (!isAnimating && listener != null) {
                listener.onAnimationFinished();
            }
        }
    };

    public synchronized void startAnimation(float timeInSeconds, float resultValue) {
        // Cancelling lets an in-flight step finish. The new animation then counts again from the
        // lever's current value.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }

        isAnimating = true;
        runsCount = 0;
        // E.g. 1 to 0 over 2 s gives -0.05 every 100 ms, the first step at once. Times under 0.02
        // s step every 1 ms, as scheduleAtFixedRate rejects a 0 ms period.
        increaseValueDiff = (resultValue - lever.getValue()) / MAX_RUNS_COUNT;
        scheduledFuture = scheduledExecutor.scheduleAtFixedRate(runnable, 0, Math.max(1, (long) (1000 * timeInSeconds / MAX_RUNS_COUNT)), TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isAnimating() {
        return isAnimating;
    }

    public synchronized float getLastSetValue() {
        return lastSetValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAnimationFinished();
    }

    public interface Lever {
        void setValue(float value);
        float getValue();
    }
}
