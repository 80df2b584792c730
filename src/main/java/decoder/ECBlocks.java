package decoder;

/** The Reed-Solomon blocks of one version at one error correction level. */
public final class ECBlocks {
    public final int ecCodewordsPerBlock;
    public final ECB[] ecBlocks;

    ECBlocks(com.google.zxing.qrcode.decoder.Version.ECBlocks blocks) {
        this.ecCodewordsPerBlock = blocks.getECCodewordsPerBlock();
        com.google.zxing.qrcode.decoder.Version.ECB[] groups = blocks.getECBlocks();
        this.ecBlocks = new ECB[groups.length];
        for (int i = 0; i < groups.length; i++) {
            ecBlocks[i] = new ECB(groups[i].getCount());
        }
    }
}
