package com.telvetra.personalphotos.service.api.model;

/**
 * An onboarding photo kept on the device: the server's photo id, its headline and the local file
 * path it was resolved to.
 */
public class BoardingImage {

    /**
     * All three fields stay null until their setters are called. The getters add no defaults.
     */
    String pid;
    String headline;
    String path;

    public String getHeadline() {
        return headline;
    }

    public String getPath() {
        return path;
    }

    public String getPid() {
        return pid;
    }

    public void setHeadline(final String headline) {
        this.headline = headline;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setPid(final String pid) {
        this.pid = pid;
    }
}
