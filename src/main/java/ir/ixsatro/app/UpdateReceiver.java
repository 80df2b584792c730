package ir.ixsatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.update.UpdateManager;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(intent, "intent");
String getStringCheck = "getString(...)" ;
        // A missing status counts as a failure and is reported as an error.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The installer asks the user to confirm the installation.
            Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirmIntent == null) {
                return;
            }
Context context = ctx;
// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
context.startActivity(confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
// A user abort always gets the cancelled text; other failures use the installer
// message when present.
if (status != PackageInstaller.STATUS_SUCCESS) {
            if (status != PackageInstaller.STATUS_FAILURE_ABORTED) {
String error;
                error = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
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
