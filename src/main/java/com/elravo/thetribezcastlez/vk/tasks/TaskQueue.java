/*
 * Keeps VK tasks in a deque and starts them one call at a time. add appends a task, takes
 * ownership of it and calls run, which executes the first task still NOT_STARTED. A finished task
 * calls back onTaskFinished, which removes it and, unless it failed, puts its child at the head
 * and runs again.
 */
package com.elravo.thetribezcastlez.vk.tasks;

import android.util.Log;

import java.util.ArrayDeque;

public class TaskQueue {
    public static final String TAG = "VK:TaskQueue";
    private final ArrayDeque<TaskBase> queue = new ArrayDeque<TaskBase>();

    public void add(TaskBase task) {
        queue.addLast(task);
        task.setOwner(this);
        run();
    }

    public void clearQueue() {
        // NOTE: clear all task's ownership, for case when
        // one of them will be finished (and all its childs)
        for(TaskBase task : queue) {
            task.setOwner(null);
            queue.removeFirstOccurrence(task);
        }
    }

    public void onTaskFinished(TaskBase task) {
        if(!queue.removeFirstOccurrence(task))
            Log.d(TAG, "task not found in queue: " + dump());

        // When a task fails, its child is dropped, which ends the chain.
        if(task.getState().get() == TaskState.FAILED) {
            return;
        }

        TaskBase child = task.getChild();
        if(child != null) {
            queue.addFirst(child);
            run();
        }
    }

    public void run() {
        for(TaskBase task : queue) {
            // RUNNING tasks stay in the deque but are skipped, so a new add can start a task while
            // an earlier one is still running.
            if(task.getState().isReady()) {
                task.execute();
                break;
            }
        }
    }

    public String dump() {
        StringBuilder sb = new StringBuilder("TaskQueue dump :begin:\n");
        for(TaskBase task : queue) {
            sb.append(task.dump());
            sb.append("\n");
        }
        sb.append(":end:\n");
        return sb.toString();
    }
}
