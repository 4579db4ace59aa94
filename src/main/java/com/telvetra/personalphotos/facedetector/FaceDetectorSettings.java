/*
 * Immutable face-detection settings, padding, face size and a bilinear flag, created only through
 * Builder. build() replaces missing or out-of-range values with defaults, and DefaultBuilder
 * presets every value to its default.
 */
package com.telvetra.personalphotos.facedetector;

public class FaceDetectorSettings {

    public static final int FACE_SIZE_DEFAULT = 256;
    /**
     * Padding is a fraction; build() accepts 0 to 1 inclusive.
     */
    public static final float PADDING_DEFAULT = 0.01f;
    private float padding;
    private int faceSize;
    private boolean isBilinear;

    private FaceDetectorSettings() {
    }

    public int getFaceSize() {
        return faceSize;
    }

    public float getPadding() {
        return padding;
    }

    public boolean isBilinear() {
        return isBilinear;
    }

    public static class Builder {
        private Float padding;
        private Integer faceSize;
        private Boolean isBilinear;

        /**
         * Fills unset or out-of-range values with defaults. Example: setPadding(1.5) becomes 0.01
         * and setFaceSize(-1) becomes 256, while a face size of 0 is kept. The builder's own
         * fields are changed, so a reused builder keeps the substituted values.
         */
        private void validate() {

            if (padding == null || padding < 0 || padding > 1) {
                padding = PADDING_DEFAULT;
            }
            if (faceSize == null || faceSize < 0) {
                faceSize = FACE_SIZE_DEFAULT;
            }
            if (isBilinear == null) {
                isBilinear = true;
            }
        }

        public Builder setBilinear(boolean isBilinear) {
            this.isBilinear = isBilinear;
            return this;
        }

        public Builder setFaceSize(int faceSize) {
            this.faceSize = faceSize;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Copies the validated builder values into a new instance, so later builder calls do not
         * affect settings already built.
         */
        public FaceDetectorSettings build() {
            validate();
            FaceDetectorSettings faceDetectorSettings = new FaceDetectorSettings();
            faceDetectorSettings.padding = this.padding;
            faceDetectorSettings.faceSize = this.faceSize;
            faceDetectorSettings.isBilinear = this.isBilinear;
            return faceDetectorSettings;
        }
    }

    public static class DefaultBuilder extends Builder {
        public DefaultBuilder() {
            setPadding(PADDING_DEFAULT);
            setFaceSize(FACE_SIZE_DEFAULT);
            setBilinear(true);
        }
    }

}
