package app.io;

import java.io.Serializable;

/** The name a stream is opened under, for the error when it can't be read. */
public final class NamedSource implements Serializable {
    public final String name;

    public NamedSource(String name) {
        this.name = name;
    }
}
