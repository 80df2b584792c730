package app.worker;

import app.update.AcceptTask;

/**
 * Thread that runs the given accept task once.
 */
public final class WorkerThread extends Thread {
    public final AcceptTask task;

    public WorkerThread(AcceptTask acceptTask) {
        super();
        this.task = acceptTask;
    }

    @Override
    public final void run() {
        this.task.call();
    }
}
