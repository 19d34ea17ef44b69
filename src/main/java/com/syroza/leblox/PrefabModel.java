/*
 * Holds one prefab row with no logic of its own: each setter stores the value it gets and each
 * getter returns it. The byte arrays are kept as given, so a caller that changes a returned array
 * changes the model too.
 */
package com.syroza.leblox;

/**
 * A prefab of the bundled general database (Prefab table, joined with its background).
 */
public class PrefabModel {
    private long id;
    private String name;
    private String data;
    /**
     * Full-size picture bytes; only a setter is present here.
     */
    private byte[] picture;
    private byte[] thumb;
    /**
     * Thumbnail bytes of the background the prefab is joined with; backgroundID identifies that
     * background.
     */
    private byte[] backgroundThumb;
    private int backgroundID;
    /**
     * Id of the prefab's partner row.
     */
    private int partnerID;
    private boolean printable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getThumb() {
        return thumb;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }

    public byte[] getBackgroundThumb() {
        return backgroundThumb;
    }

    public void setBackgroundThumb(byte[] backgroundThumb) {
        this.backgroundThumb = backgroundThumb;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int backgroundID) {
        this.backgroundID = backgroundID;
    }

    public int getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(int partnerID) {
        this.partnerID = partnerID;
    }

    public boolean isPrintable() {
        return printable;
    }

    /**
     * The setter is named setIsPrintable while the getter is isPrintable, so bean-style tools will
     * not pair them.
     */
    public void setIsPrintable(boolean printable) {
        this.printable = printable;
    }
}
