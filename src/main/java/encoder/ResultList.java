package encoder;

import decoder.Mode;
import decoder.Version;
import java.util.ArrayList;

/** The segments MinimalEncoder encodes the content as, for one version. */
public final class ResultList {
    public final ArrayList<ResultNode> list = new ArrayList<>();
    public final Version version;
    public final MinimalEncoder encoder;

    ResultList(Version version, MinimalEncoder encoder) {
        this.version = version;
        this.encoder = encoder;
    }

    /** Bits of all segments: mode indicator, character count (if any) and data or ECI designator. */
    public int getSize(Version version) {
        int size = 0;
        for (ResultNode node : list) {
            size += 4;
            if (node.characterLength > 0) {
                size += node.mode.getCharacterCountBits(version);
            }
            size += node.mode == Mode.ECI ? 8 : encoder.dataBits;
        }
        return size;
    }
}
