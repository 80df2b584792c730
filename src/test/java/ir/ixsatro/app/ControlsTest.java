package ir.ixsatro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import app.update.FileSharer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    ServiceController<ShareService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the button and answers the picker it opens with the given files. */
    static Intent pick(MainActivity activity, int label, Uri... picked) {
        button(activity.getWindow().getDecorView(), activity.getString(label)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", picked[0]);
        for (int i = 1; i < picked.length; i++) {
            clip.addItem(new ClipData.Item(picked[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request.intent;
    }

    @Test
    public void picksAVideoAndSubtitles() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(!activity.shareButton.isEnabled());
        Intent asked = pick(activity, R.string.choose_video, Sharing.file("film.mp4", "video"));
        assertArrayEquals(new String[]{"video/*"}, asked.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertEquals("film.mp4", activity.pickedText.getText().toString());
        assertTrue(activity.shareButton.isEnabled());

        Uri english = Sharing.file("film.en.srt", "1");
        asked = pick(activity, R.string.add_subtitle, english);
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        activity.shareButton.performClick();
        service = Sharing.serve();
        // Adding subtitles while sharing skips the one already there and restarts the share with them.
        pick(activity, R.string.add_subtitle, english, Sharing.file("film.fa.srt", "2"));
        assertEquals("film.en.srt\nfilm.fa.srt", activity.subsText.getText().toString());
        Intent restart = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(2, restart.getParcelableArrayListExtra("subs").size());

        activity.addressText.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.addressText.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void keepsTheChoiceWhenRecreatedAndSendsFromTheKeyboard() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), R.string.choose_video, Sharing.file("film.mp4", "video"));
        pick(controller.get(), R.string.add_subtitle, Sharing.file("film.srt", "1"));
        MainActivity activity = controller.recreate().get();
        assertEquals("film.mp4", activity.pickedText.getText().toString());
        assertEquals("film.srt", activity.subsText.getText().toString());

        Sharing.lan("192.168.1.5");
        activity.shareButton.performClick();
        service = Sharing.serve();
        activity.codeInput.setText("12345");
        activity.codeInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(activity.getString(R.string.bad_code), activity.sendStatus.getText().toString());
    }
}
