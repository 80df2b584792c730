package ir.ixsatro.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsOnTheMainScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        for (int id : new int[]{R.string.app_name, R.string.intro, R.string.video, R.string.no_video,
                R.string.choose_video, R.string.add_subtitle, R.string.share}) {
            assertTrue(shown.contains(activity.getString(id)));
        }
        // The update card and the share panel stay hidden until there is something to show.
        assertFalse(shown.contains(activity.getString(R.string.open_on_tv)));
    }
}
