/*
 * Carries raw picture bytes with a pid, a long date and an integer typeCode for path
 * "/photos/upload". The byte array is stored and returned as the same reference, so changes made
 * to it after setBitmap show through getBitmap.
 */
package com.telvetra.personalphotos.service.api.model;

public class UploadLocalPictureRequest extends Request {
    private byte[] bitmap;

    @Override
    public String getRequestPath() {
        return "/photos/upload";
    }

    private String pid;

    long date;
    private int typeCode;

    public byte[] getBitmap() {
        return bitmap;
    }

    public long getDate() {
        return date;
    }

    public String getPid() {
        return pid;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

}
