/*
 * Adapts a Task to a view click listener: each click runs the stored task's call() and drops its
 * result.
 */
package app.update;

import android.view.View;

import app.functions.Task;

public final class ClickForwarder implements View.OnClickListener {
    public final Task callback;

    public ClickForwarder(Task task) {
        this.callback = task;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Task task = this.callback;
        task.call();
    }
}
