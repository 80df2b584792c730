package app.update;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.io.DescriptorSource;
import app.io.NamedSource;
import app.functions.Task;

import java.io.Serializable;

/**
 * Opens the uri for reading in one of two ways, chosen by which constructor was used.
 */
public final class StreamOpener implements Task {
    public final int type;
    public final Serializable source;
    public final ContentResolver resolver;
    public final Uri uri;

    public StreamOpener(ContentResolver resolver, Uri uri, NamedSource namedSource) {
        super();
        this.type = 1;
        this.source = namedSource;
        this.resolver = resolver;
        this.uri = uri;
    }

    public StreamOpener(DescriptorSource descriptorSource, ContentResolver resolver, Uri uri) {
        super();
        this.type = 0;
        this.source = descriptorSource;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public final Object call() {
        try {
        switch (this.type) {
            case 0: {
// Disabled sources yield null instead of opening anything.
if (((DescriptorSource) this.source).enabled) {
                    ParcelFileDescriptor parcelFileDescriptor = this.resolver.openFileDescriptor(this.uri, "r");
                    if (parcelFileDescriptor != null) {
                        // The channel shares the descriptor, which closes when the stream closes.
                        ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                        return autoCloseInputStream.getChannel();
                    }
                    return null;
                }
                return null;
            }
            // A null stream from the resolver becomes an IOException naming the source.
            default: {
NamedSource namedSource = (NamedSource) this.source;
                java.io.InputStream openInputStream = this.resolver.openInputStream(this.uri);
if (openInputStream == null) {
                    throw new java.io.IOException("cannot read " + namedSource.name);
                }
                return openInputStream;
            }
        }
        } catch (Throwable thrown) {
            // Checked exceptions escape unchanged, since Task.call declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
