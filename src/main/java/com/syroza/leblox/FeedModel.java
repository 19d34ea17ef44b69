/*
 * Holds one feed entry built from a server JSON object, with nested user and Blox objects, and
 * carries it between Android components as a Parcelable. The JSON constructor fills the text
 * fields and passes each nested object to UserModel or BloxModel along with a list of key names.
 * The Parcel constructor and writeToParcel mirror each other field for field. getKindString maps
 * the kind value to a French display phrase.
 */
package com.syroza.leblox;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel implements Parcelable {

    /**
     * JSON keys read by the constructor; they must match the server's field names exactly.
     */
    private static final String KIND = "kind";
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String BODY = "body";
    private static final String USER = "user";
    private static final String TARGET_USER = "targetUser";
    private static final String BLOX = "blox";
    private static final String TARGET_BLOX = "targetBlox";
    private static final String TARGET_TRIBUTE = "targetTribute";
    private static final String HASHTAGS = "hashtags";

    /**
     * Values compared against kind in getKindString; FEED_ACTION_BLOX has the same text as the
     * BLOX key but is used only as a kind value.
     */
    public static final String FEED_ACTION_FOLLOW = "follow";
    public static final String FEED_ACTION_LIKE = "like";
    public static final String FEED_ACTION_BLOX = "blox";

    private String id, type, body, kind, hashtags;
    private UserModel user, targetUser;
    private BloxModel blox, targetBlox;

    /**
     * Only id is required: getString throws when it is absent, and the catch then leaves every
     * field null. A later failure, such as a user value that is not an object, stops parsing
     * there, so fields read before it keep their values and the rest stay null. The exception is
     * printed, never rethrown.
     */
    public FeedModel(JSONObject object) {
        try {
            this.id = object.getString(ID);
            // isNull is true both for an absent key and for JSON null, so either case leaves the
            // field null instead of storing the text "null".
            if(!object.isNull(TYPE) && object.has(TYPE)) {
                this.type = object.getString(TYPE);
            }
            if(!object.isNull(BODY) && object.has(BODY)) {
                this.body = object.getString(BODY);
            }
            if(!object.isNull(KIND) && object.has(KIND)) {
                this.kind = object.getString(KIND);
            }
            if(!object.isNull(HASHTAGS) && object.has(HASHTAGS)) {
                this.hashtags = object.getString(HASHTAGS);
            }
            if(!object.isNull(USER) && object.has(USER)) {
                user = new UserModel(object.getJSONObject(USER), new String[]{"pid", "name", "imgURL"});
            }
            if(!object.isNull(TARGET_USER) && object.has(TARGET_USER)) {
                targetUser = new UserModel(object.getJSONObject(TARGET_USER), new String[]{"pid", "name", "imgURL"});
            }
            if(!object.isNull(BLOX) && object.has(BLOX)) {
                blox = new BloxModel(object.getJSONObject(BLOX), new String[]{"pid", "name", "imgURL", "user"});
            }
            if(!object.isNull(TARGET_BLOX) && object.has(TARGET_BLOX)) {
                targetBlox = new BloxModel(object.getJSONObject(TARGET_BLOX), new String[]{"pid", "name", "imgURL", "user"});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }
    public String getType() {
        return type;
    }
    public String getBody() {
        return body;
    }
    public String getKind() {
        return kind;
    }
    public String getHashtags() {
        return hashtags;
    }
    public UserModel getUser() {
        return user;
    }
    public UserModel getTargetUser() {
        return targetUser;
    }
    public BloxModel getBlox() {
        return blox;
    }
    public BloxModel getTargetBlox() {
        return targetBlox;
    }
    /**
     * Matching is case-insensitive, and any kind that matches none of the three actions, a missing
     * one included, yields an empty string.
     */
    public String getKindString() {
        // The constants are the receivers, so a null kind compares as unequal instead of throwing.
        return (FEED_ACTION_FOLLOW.equalsIgnoreCase(kind)) ? "s'est abonné à vos Blox"
            : (FEED_ACTION_LIKE.equalsIgnoreCase(kind)) ? "a aimé un Blox"
            : (FEED_ACTION_BLOX.equalsIgnoreCase(kind)) ? "a publié un Blox"
            : "";
    }

    /**
     * Reads must follow the exact order used by writeToParcel; reordering either side shifts every
     * later field.
     */
    public FeedModel(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.body = in.readString();
        this.kind = in.readString();
        this.hashtags = in.readString();
        // readParcelable returns null for a field written as null, so absent nested objects
        // survive the round trip.
        this.user = in.readParcelable(this.getClass().getClassLoader());
        this.targetUser = in.readParcelable(this.getClass().getClassLoader());
        this.blox = in.readParcelable(this.getClass().getClassLoader());
        this.targetBlox = in.readParcelable(this.getClass().getClassLoader());
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.body);
        dest.writeString(this.kind);
        dest.writeString(this.hashtags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.targetUser, flags);
        dest.writeParcelable(this.blox, flags);
        dest.writeParcelable(this.targetBlox, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FeedModel createFromParcel(Parcel source) {
            return new FeedModel(source);
        }

        @Override
        public FeedModel[] newArray(int size) {
            return new FeedModel[size];
        }
    };
}
