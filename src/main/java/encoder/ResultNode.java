package encoder;

import decoder.Mode;

/** One segment of a ResultList: characterLength characters from fromPosition, in mode. */
public final class ResultNode {
    public final Mode mode;
    public final int fromPosition;
    public final int charsetEncoderIndex;
    public final int characterLength;
    public final ResultList resultList;

    ResultNode(Mode mode, int fromPosition, int charsetEncoderIndex, int characterLength, ResultList resultList) {
        this.mode = mode;
        this.fromPosition = fromPosition;
        this.charsetEncoderIndex = charsetEncoderIndex;
        this.characterLength = characterLength;
        this.resultList = resultList;
    }

    /** The count written after the mode indicator: bytes in byte mode, characters otherwise. */
    public int getCharacterCountIndicator() {
        if (mode != Mode.BYTE) {
            return characterLength;
        }
        String text = resultList.encoder.stringToEncode.substring(fromPosition, fromPosition + characterLength);
        return text.getBytes(resultList.encoder.encoders.encoders[charsetEncoderIndex].charset()).length;
    }
}
