package com.telvetra.personalphotos.ui;

import com.telvetra.personalphotos.common.Constants;

/**
 * Constants shared by the screens.
 */
public class UIConstants {

    /**
     * Result extra telling that the viewed image was deleted; the same key as
     * Constants.IMAGE_DELETED.
     */
    public static final String IMAGE_DELETED = Constants.IMAGE_DELETED;
}
