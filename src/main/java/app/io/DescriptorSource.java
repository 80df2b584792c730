package app.io;

import java.io.Serializable;

/** Whether the file may be opened through its descriptor, as a seekable channel. */
public final class DescriptorSource implements Serializable {
    public final boolean enabled;

    public DescriptorSource(boolean enabled) {
        this.enabled = enabled;
    }
}
