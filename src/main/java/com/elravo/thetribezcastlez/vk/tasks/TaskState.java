/*
 * Holds one task's state as an int. set rejects any value outside the four constants, so
 * NOT_STARTED, RUNNING, SUCCESS and FAILED are the only values ever stored.
 */
package com.elravo.thetribezcastlez.vk.tasks;

public final class TaskState {
    public static final int NOT_STARTED = 0;
    public static final int RUNNING     = 1;
    public static final int SUCCESS     = 2;
    public static final int FAILED      = 3;

    private int state = NOT_STARTED;

    /**
     * The constructor is package-private, and the initial value goes through the same check as
     * set.
     */
    TaskState(int initialState) {
        set(initialState);
    }

    public int get() {
        return state;
    }

    public void set(int newState) {
        if(newState != NOT_STARTED &&
                newState != RUNNING &&
                newState != SUCCESS &&
                newState != FAILED)
        {
            throw new IllegalArgumentException("invalid argument: state == " + newState);
        }
        state = newState;
    }

    public boolean isFinished() {
        switch(state) {
            case SUCCESS:
            case FAILED:
                return true;
            default:
                return false;
        }
    }

    public boolean isReady() {
        // Only NOT_STARTED counts as ready, so a task executes once; the clone made by withChild
        // is a new task whose state starts at NOT_STARTED again.
        return state == NOT_STARTED;
    }
}
