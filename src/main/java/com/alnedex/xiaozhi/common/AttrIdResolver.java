package com.alnedex.xiaozhi.common;

public class AttrIdResolver {
    /**
     * Same as the four-argument form with isOffline false.
     */
    public static void resolveTypes(String scenario, boolean isVideo, int[] types) {
        resolveTypes(scenario,isVideo,false,types);
    }
    /**
     * Writes a scenario's request types, content type, display and link type, into types[0..2], so
     * the array needs length of at least 3. Ids match case-insensitively. Branch order matters:
     * isVideo applies only when scenario is none of the first three ids. isOffline changes only
     * the "0x010100" result. Ids that match nothing keep the defaults.
     */
    public static void resolveTypes(String scenario, boolean isVideo,boolean isOffline, int[] types) {
        int contentType = 17;
        int display = 15;
        int linkType = 12607;
        if ("0x010100".equalsIgnoreCase(scenario)) {
            if (isOffline) {
                contentType = 1;
                linkType = 2;
            } else {
                contentType = 19;
                display = 4111;
                linkType = 12671;
            }
        } else if ("0x010125".equalsIgnoreCase(scenario)) {
            contentType = 145;
            display = 1024;
        } else if ("0x010126".equalsIgnoreCase(scenario)) {
            contentType = 33;
            display = 2048;
        } else if (isVideo || "0x01010b".equalsIgnoreCase(scenario)) {
            contentType = 2;
            display = 4096;
            linkType = 64;
        } else if ("0x0713ff".equalsIgnoreCase(scenario)) {
            contentType = 1;
            display = 14;
        } else if ("0x01012f".equalsIgnoreCase(scenario)) {
            contentType = 16384;
            display = 65536;
            linkType = 2;
        }
        types[0] = contentType;
        types[1] = display;
        types[2] = linkType;
    }
}
