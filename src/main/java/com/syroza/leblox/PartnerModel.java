package com.syroza.leblox;

import android.graphics.Bitmap;

/**
 * A partner of the bundled general database (Partner table); id 0 is the built-in "Le Blox".
 */
public class PartnerModel {
    private int id;
    private String name;
    private String hashtag;
    private Bitmap logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }
}
