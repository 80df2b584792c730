/*
 * Loads data for one of two owners, chosen by kind. Kind 0 treats the argument as a Uri and
 * returns its shared-file name for the MainActivity source, memoised in the activity's
 * displayNameCache. Any other kind treats the argument as a path and returns the bytes of the
 * bundled asset under player/, or null if it cannot be read.
 */
package app.update;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.ShareService;

import java.io.InputStream;
import java.util.HashMap;

public final class AssetSource {
    public final Object source;
    public final int kind;

    public AssetSource(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    public Object load(Object obj) {
        byte[] readBytes;
        String str;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.source;
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(uri, "");
                HashMap hashMap = mainActivity.displayNameCache;
                String str2 = (String) hashMap.get(uri);
                // On a cache miss the name comes from FileSharer.createSharedFile and is stored,
                // so later calls for the same Uri skip that call.
                if (str2 == null) {
                    str = FileSharer.createSharedFile(mainActivity, uri).name;
                    hashMap.put(uri, str);
                } else {
                    str = str2;
                }
                return "" + str;
            default:
                ShareService shareService = (ShareService) this.source;
                String path = (String) obj;
                // A null path fails this check before the try, so it throws instead of returning
                // null.
                Intrinsics.checkNotNullParameter(path, "path");
                try {
                    InputStream open = shareService.getAssets().open("player/".concat(path));
                    try {
                        Intrinsics.checkNotNull(open);
                        readBytes = HttpUtils.readBytes(open);
                    } catch (Throwable e) {
                        HttpUtils.closeFinally(open, e);
                        throw e;
                    }
                    open.close();
                    return readBytes;
                } catch (Exception unused) {
                    return null;
                }
        }
    }
}
