package app.update;

import android.view.View;

import app.functions.Task;
import ir.ixsatro.app.MainActivity;

public final class ClickForwarder implements View.OnClickListener {
    public final Task callback;

    public ClickForwarder(Task task) {
        this.callback = task;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Task task = this.callback;
        int i = MainActivity.COUNT;
        task.call();
    }
}
