package ir.ixsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.update.FileSharer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    ServiceController<ShareService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Reads the QR code shown in the panel with ZXing's own reader. */
    static String scan(MainActivity activity) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) activity.qrView.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    @Test
    public void showsTheShareAddressAsAQrCodeOnlyWhenThereIsOne() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Sharing.file("clip.mp4", "0123456789"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        service = Sharing.serve();
        assertEquals(View.GONE, activity.qrView.getVisibility());

        Sharing.lan("192.168.1.5");
        activity.refreshUi();
        assertEquals(View.VISIBLE, activity.qrView.getVisibility());
        assertEquals(FileSharer.getServerUrl(), scan(activity));

        // A new address is encoded again.
        Sharing.lan("192.168.123.234");
        activity.refreshUi();
        assertTrue(FileSharer.getServerUrl().contains("192.168.123.234"));
        assertEquals(FileSharer.getServerUrl(), scan(activity));
    }
}
