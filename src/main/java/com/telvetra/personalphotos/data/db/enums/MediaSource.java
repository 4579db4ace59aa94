/*
 * Lists where a media item came from, and getName gives each source a display label.
 * DisplayableMedia writes and reads these constants by ordinal. Inserting or reordering constants
 * therefore changes how already parceled data decodes.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum MediaSource {
    UNKNOWN, CAMERA, GOOGLE_DRIVE, FACEBOOK, WHATSAPP, SNAPCHAT, INSTAGRAM, SCREENSHOTS, CYMERA, DOWNLOADS, DROPBOX;

    /**
     * UNKNOWN has no case of its own and gets "Other" from the default branch. A null source
     * throws NullPointerException at the switch.
     */
    public static String getName(MediaSource source) {
        String name = "";
        switch (source) {
            case CAMERA:
                name = "Camera Roll";
                break;
            case GOOGLE_DRIVE:
                name = "Google Drive";
                break;
            case FACEBOOK:
                name = "Facebook";
                break;
            case WHATSAPP:
                name = "WhatsApp";
                break;
            case SNAPCHAT:
                name = "Snapchat";
                break;
            case INSTAGRAM:
                name = "Instagram";
                break;
            case SCREENSHOTS:
                name = "Screenshots";
                break;
            case CYMERA:
                name = "Cymera";
                break;
            case DOWNLOADS:
                name = "Downloads";
                break;
            case DROPBOX:
                name = "Dropbox";
                break;
            default:
                name = "Other";

        }
        return name;
    }
}
