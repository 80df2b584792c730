package app.update;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.ixsatro.app.MainActivity;

/** Copies the text of the share address to the clipboard when it is tapped. */
public final class CopyClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView textView;

    public CopyClickListener(MainActivity mainActivity, TextView textView) {
        this.activity = mainActivity;
        this.textView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("address", this.textView.getText()));
    }
}
