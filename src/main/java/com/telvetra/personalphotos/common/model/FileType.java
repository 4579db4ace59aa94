/*
 * Categories a media file can be sorted into, each paired with a plural label for display.
 */
package com.telvetra.personalphotos.common.model;

public enum  FileType {
    UNKNOWN, IMAGE, DOCUMENT, SCREENSHOT, PANORAMA, VIDEO, GIF;

    /**
     * Maps each category to its plural label, e.g. PANORAMA gives "Panoramas"; UNKNOWN falls to
     * the default and gives "Other". A null type throws NullPointerException at the switch.
     */
    public static String getName(FileType type) {
        String str;
        switch (type) {
            case IMAGE:
                str = "Photos";
                break;
            case DOCUMENT:
                str = "Documents";
                break;
            case SCREENSHOT:
                str = "Screenshots";
                break;
            case PANORAMA:
                str = "Panoramas";
                break;
            case VIDEO:
                str = "Videos";
                break;
            case GIF:
                str = "Gifs";
                break;
            default:
                str = "Other";
                break;
        }
        return str;
    }

}
