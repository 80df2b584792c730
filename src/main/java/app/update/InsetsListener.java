/*
 * Pads a view by the combined insets of the system bars, display cutout and on-screen keyboard, so
 * its content stays clear of them.
 */
package app.update;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public InsetsListener() {
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
        Intrinsics.checkNotNullParameter(v, "");
        Intrinsics.checkNotNullParameter(windowInsets, "insets");
        Insets barInsets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(barInsets, "getInsets(...)");
        // setPadding replaces the padding instead of adding to it, so repeated inset changes, such
        // as the keyboard opening and closing, do not accumulate.
        v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
        return windowInsets;
    }
}
