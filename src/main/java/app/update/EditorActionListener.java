/*
 * Calls MainActivity.sendCode when a text field reports the IME Send action or a hardware Enter
 * key-down.
 */
package app.update;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ir.ixsatro.app.MainActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public EditorActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int actionCode, KeyEvent event) {
        // Checking for key-down keeps one Enter press, which also delivers a key-up, from sending
        // twice; any other action returns false and gets default handling.
        boolean enterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionCode != EditorInfo.IME_ACTION_SEND && !enterPressed) {
            return false;
        }
        this.activity.sendCode();
        return true;
    }
}
