package com.telvetra.personalphotos.bl;

import com.telvetra.personalphotos.bl.uploadface.finish.FinishFaceUploadCallback;
import com.telvetra.personalphotos.bl.uploadface.start.StartFaceUploadCallback;
import com.telvetra.personalphotos.bl.uploadimage.finish.FinishUploadCallback;
import com.telvetra.personalphotos.bl.uploadimage.start.StartUploadCallback;
import com.telvetra.personalphotos.bl.uploadimage.upload.UploadImageCallback;

/**
 * The upload flow's callbacks, one shared instance each; they keep no state, so every job of a
 * kind can use the same one.
 */
public class StaticCallbacksManager {

    /**
     * Every job of a kind refers to the same constant, so any field added to one of these
     * callbacks would be shared by all of those jobs at once.
     */
    public static final StartUploadCallback START_UPLOAD_CALLBACK = new StartUploadCallback();
    public static final FinishUploadCallback FINISH_UPLOAD_CALLBACK = new FinishUploadCallback();
    public static final StartFaceUploadCallback START_FACE_UPLOAD_CALLBACK = new StartFaceUploadCallback();
    public static final FinishFaceUploadCallback FINISH_FACE_UPLOAD_CALLBACK = new FinishFaceUploadCallback();
    /**
     * Both the listener and the image loader of each UploadImageJob.
     */
    public static final UploadImageCallback UPLOAD_IMAGE_CALLBACK = new UploadImageCallback();
}
