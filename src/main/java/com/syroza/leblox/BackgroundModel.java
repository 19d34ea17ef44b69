/*
 * Plain holder for one background row: an id and the full picture and thumbnail bytes. The arrays
 * are stored and returned by reference, and the id can be set but not read back here.
 */
package com.syroza.leblox;

/**
 * A background of the bundled general database (Background table).
 */
public class BackgroundModel {
    private long id;
    private byte[] picture;
    private byte[] thumb;

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}
