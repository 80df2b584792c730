package app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import kotlin.Unit;
import app.functions.Task;
import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.ShareService;

/**
 * One task for the main screen's controls and listeners, chosen by action: 0 update button,
 * 1 choose video, 2 add subtitles, 3 share or stop, 4 send code, 5 update state, 6 share state.
 */
public final class MainMenuAction implements Task {
    public final MainActivity activity;
    public final int action;

    public MainMenuAction(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.action = i;
    }

    @Override
    public final Object call() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // From API 26 installing needs this app's own permission; the install goes on at
                // the next resume once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                    activity.awaitingInstallPermission = true;
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
                } else {
                    UpdateManager.install(activity);
                }
                break;
            case 1:
                activity.launchFilePicker(1, false, new String[]{"video/*"});
                break;
            case 2:
                activity.launchFilePicker(2, true, new String[]{"application/x-subrip", "text/vtt", "text/x-ssa"});
                break;
            case 3:
                if (FileSharer.isRunning()) {
                    activity.stopService(new Intent(activity, ShareService.class));
                } else {
                    activity.startShareService();
                }
                break;
            case 4:
                activity.sendCode();
                break;
            case 5:
                activity.refreshUpdateCard();
                break;
            default:
                activity.refreshUi();
                break;
        }
        return Unit.INSTANCE;
    }
}
