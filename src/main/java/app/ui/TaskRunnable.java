/*
 * Runnable that, when run, passes the handler and DelayedIntentFinisher it holds to one of two
 * static DelayedIntentFinisher methods chosen by kind.
 */
package app.ui;

public final class TaskRunnable implements Runnable {

    /**
     * 0 calls notifyIntentFinishedCopy; any other value calls notifyIntentFinished.
     */
    public final int kind;
    public final ActivityResultHandler owner;
    public final DelayedIntentFinisher task;

    public TaskRunnable(ActivityResultHandler owner, DelayedIntentFinisher task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DelayedIntentFinisher.notifyIntentFinishedCopy(owner, task);
                return;

            default:
                DelayedIntentFinisher.notifyIntentFinished(owner, task);
        }
    }
}
