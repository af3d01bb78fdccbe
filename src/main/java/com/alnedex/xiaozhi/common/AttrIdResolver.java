package com.alnedex.xiaozhi.common;

public class AttrIdResolver {
    /**
     * Same as the four-argument form with isHeader false.
     */
    public static void resolveAttrs(String attrId, boolean night, int[] attrsId) {
        resolveAttrs(attrId,night,false,attrsId);
    }
    /**
     * Writes exactly three values into attrsId[0..2], so the array needs length of at least 3. Ids
     * match case-insensitively. Branch order matters: night applies only when attrId is none of
     * the first three ids. isHeader changes only the "0x010100" result. Ids that match nothing
     * keep the defaults.
     */
    public static void resolveAttrs(String attrId, boolean night,boolean isHeader, int[] attrsId) {
        int colorIconRoundBkgd = 17;
        int colorBadgeText = 15;
        int colorTextLink = 12607;
        if ("0x010100".equalsIgnoreCase(attrId)) {
            if (isHeader) {
                colorIconRoundBkgd = 1;
                colorTextLink = 2;
            } else {
                colorIconRoundBkgd = 19;
                colorBadgeText = 4111;
                colorTextLink = 12671;
            }
        } else if ("0x010125".equalsIgnoreCase(attrId)) {
            colorIconRoundBkgd = 145;
            colorBadgeText = 1024;
        } else if ("0x010126".equalsIgnoreCase(attrId)) {
            colorIconRoundBkgd = 33;
            colorBadgeText = 2048;
        } else if (night || "0x01010b".equalsIgnoreCase(attrId)) {
            colorIconRoundBkgd = 2;
            colorBadgeText = 4096;
            colorTextLink = 64;
        } else if ("0x0713ff".equalsIgnoreCase(attrId)) {
            colorIconRoundBkgd = 1;
            colorBadgeText = 14;
        } else if ("0x01012f".equalsIgnoreCase(attrId)) {
            colorIconRoundBkgd = 16384;
            colorBadgeText = 65536;
            colorTextLink = 2;
        }
        attrsId[0] = colorIconRoundBkgd;
        attrsId[1] = colorBadgeText;
        attrsId[2] = colorTextLink;
    }
}
