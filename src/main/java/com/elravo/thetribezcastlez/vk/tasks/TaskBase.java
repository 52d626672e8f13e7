/*
 * Base class of the VK tasks. Each task holds its own run state, an optional child task and an
 * optional owning queue. Reporting a finished state through updateState is what lets the owner
 * remove the task and start its child.
 */
package com.elravo.thetribezcastlez.vk.tasks;

public abstract class TaskBase {
    private final TaskState state = new TaskState(TaskState.NOT_STARTED);
    @Override
    public abstract TaskBase clone();
    public abstract void execute(); // NOTE: must call updateState at the end of execution

    private TaskBase child = null;
    /**
     * Returns a fresh clone that carries child and leaves the receiver unchanged;
     * a.withChild(b.withChild(c)) builds the chain a, b, c.
     */
    public final TaskBase withChild(TaskBase child) {
        TaskBase copy = clone();
        copy.child = child;
        return copy;
    }

    public TaskQueue owner = null;
    public void setOwner(TaskQueue owner) {
        this.owner = owner;
    }
    public TaskBase getChild() {
        return child;
    }
    public TaskState getState() {
        return state;
    }

    /**
     * Recurses through the child chain; a task with one child dumps as two lines, with the child
     * indented under an arrow.
     */
    public final String dump() {
        if(child == null)
            return this.toString();

        return String.format("%s\n    |---> %s", this.toString(), child.dump());
    }

    @Override
    public String toString() {
        return "TaskBase";
    }

    protected void updateState(int newState) {
        state.set(newState);
        // Only SUCCESS or FAILED reaches the owner; RUNNING only records the state.
        if(state.isFinished() && owner != null) {
            owner.onTaskFinished(this);
        }
    }
}
