package app.update;

import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of two actions picked by type; payload must match that action's expected class or the
 * cast throws.
 */
public final class ActivityRunnable implements Runnable {
    public final int type;
    public final Object payload;

    public ActivityRunnable(int i, Object obj) {
        super();
        this.type = i;
        this.payload = obj;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Type 0 treats payload as the activity and shows the waiting status.
            case 0: {
                MainActivity mainActivity = (MainActivity) this.payload;
                String waiting = mainActivity.getString(R.string.waiting);
                Intrinsics.checkNotNullExpressionValue(waiting, "getString(...)");
                mainActivity.setSendStatus(waiting, false);
                return;
            }
            // Any other type withdraws the announcement held in payload.
            default: {
                CastApi.unannounce((NamedValue) this.payload);
                return;
            }
        }
    }
}
