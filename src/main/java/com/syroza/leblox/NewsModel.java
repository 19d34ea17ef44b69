/*
 * Holds one news item, built either from a server JSON object or from a Parcel, so it can travel
 * between Android components. The JSON path needs "id", "type", "title" and "body", and takes
 * "imgURL", "newsUrl" and "meta" only when present and non-null. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.syroza.leblox;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements Parcelable {

    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String IMG_URL = "imgURL";
    private static final String BODY = "body";
    private static final String NEWS_URL = "newsUrl";
    private static final String PUBLISHED = "published";
    private static final String META = "meta";

    private String id;
    private String type;
    private String title;
    private String imageURL;
    private String body;
    private String newsURL;
    private Date published;
    private JSONObject meta;

    public NewsModel(JSONObject object) {
        // A missing required key throws JSONException, which is printed; every field after it
        // keeps its default. For example, a missing "body" leaves body, newsURL and meta all null.
        try {
            id = object.getString(ID);
            type = object.getString(TYPE);
            title = object.getString(TITLE);
            // A missing or JSON-null image URL stays null. A missing news URL becomes "" instead,
            // so getNewsURL() returns non-null after a full parse.
            if (object.has(IMG_URL) && !object.isNull(IMG_URL))
                imageURL = object.getString(IMG_URL);
            body = object.getString(BODY);
            if (object.has(NEWS_URL) && !object.isNull(NEWS_URL))
                newsURL = object.getString(NEWS_URL);
            else
                newsURL = "";
            if (object.has(META) && !object.isNull(META)) {
                // Read as text and re-parsed, so "meta" works as a nested object or as a JSON
                // string.
                meta = new JSONObject(object.getString(META));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getBody() {
        return body;
    }

    public String getNewsURL() {
        return newsURL;
    }

    public Date getPublished() {
        return published;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NewsModel createFromParcel(Parcel in) {
            return new NewsModel(in);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };

    public NewsModel(Parcel in) {
        // The read order mirrors writeToParcel exactly: six strings, then the meta text.
        id = in.readString();
        type = in.readString();
        title = in.readString();
        imageURL = in.readString();
        body = in.readString();
        newsURL = in.readString();

        try {
            // When meta was null on write, the string read back is null and parsing it fails. The
            // broad catch prints this and leaves meta null.
            meta = new JSONObject(in.readString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(imageURL);
        dest.writeString(body);
        dest.writeString(newsURL);
        // JSONObject is not Parcelable, so meta crosses the Parcel as its JSON text.
        dest.writeString(meta != null ? meta.toString() : null);
    }

    public JSONObject getMeta() {
        return meta;
    }
}
