package ir.ixsatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateManager;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(intent, "intent");
String getStringCheck = "getString(...)" ;
        String statusKey = "android.content.pm.extra.STATUS";
        // A missing status defaults to 1 and is reported as an error.
        int status = intent.getIntExtra(statusKey, 1);
        if (status == -1) {
            // The installer asks the user to confirm the installation.
            Intent confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirmIntent == null) {
                return;
            }
Context context = ctx;
// The flag value is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a receiver context.
context.startActivity(confirmIntent.addFlags(268435456));
            return;
        }
// Status 3 is user abort and always gets the cancelled text; other failures use the installer
// message when present.
if (status != 0) {
            if (status != 3) {
String error;
                error = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (error == null) {
                    String cancelled = ctx.getString(R.string.update_cancelled);
                    Intrinsics.checkNotNullExpressionValue(cancelled, getStringCheck);
error = cancelled;
                }
                UpdateManager.reportError(error);
                return;
            }
String error = ctx.getString(R.string.update_cancelled);
            Intrinsics.checkNotNullExpressionValue(error, getStringCheck);
            UpdateManager.reportError(error);
            return;
        }
// Success removes the downloaded package from the cache.
new File(ctx.getCacheDir(), "update.apk").delete();
    }

}
