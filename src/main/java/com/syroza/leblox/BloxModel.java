/*
 * Holds one blox, built from a server JSON object, from a local database row, or fresh with
 * defaults for editing, and passes it between components as a Parcelable. JSON parsing goes
 * through initialize, which copies only the keys named in a filter that are also present with
 * non-null values. writeToParcel and the Parcel constructor must handle the fields in the same
 * order with the same types. getBloxData fetches the blox from the server through RestClient and
 * refreshes its data, name and picture URL before calling back.
 */
package com.syroza.leblox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BloxModel implements Parcelable {

    /**
     * Both the database and the Parcel store these constants as ordinals, so reordering or
     * inserting constants changes the meaning of values already saved.
     */
    public enum BloxType {
        BLOX_TYPE_NORMAL,
        BLOX_TYPE_AVATAR,
        BLOX_TYPE_PREFAB,
        BLOX_TYPE_NEW
    }

    /**
     * Called by getBloxData once the model has been refreshed from the server.
     */
    interface BloxModelInterface {
        void onGetBloxData();
    }

    /**
     * JSON keys read by initialize; the same strings are the names accepted in its filter array.
     */
    public static final String ID = "pid";
    public static final String NAME = "name";
    public static final String DATA = "data";
    public static final String IMG_URL = "imgURL";
    public static final String HASHTAGS = "hashtags";
    public static final String PRINTABLE = "printable";
    public static final String LIKE_COUNT = "like_count";
    public static final String TRIBUTE_COUNT = "tribute_count";
    public static final String DO_I_LIKE = "doILike";
    public static final String USER = "user";

    /**
     * Server id as a string; it stays null for a blox that exists only in the local database,
     * whose row ID is kept in bloxId.
     */
    private String id;
    private String name;
    private String data;
    private String imgURL;
    private String hashtags;
    private boolean printable;
    private int likeCount;
    private int tributeCount;
    private boolean doILike;
    private UserModel user;
    private boolean isNew;
    private boolean isLocal;

    // Extra data
    private long bloxId;
    /**
     * Type, picture bytes, thumbnail bytes, partner and background are what the local table stores
     * beyond name and data.
     */
    private BloxType type;
    private byte[] pictureData;
    private byte[] thumbData;
    private int partnerID;
    private int backgroundID;

    // Getters & Setters
    public BloxType getType() {
        return type;
    }

    public void setType(BloxType type) {
        this.type = type;
    }

    public long getBloxId() {
        return bloxId;
    }

    public void setBloxId(long bloxId) {
        this.bloxId = bloxId;
    }

    public int getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(int partnerID) {
        this.partnerID = partnerID;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int backgroundID) {
        this.backgroundID = backgroundID;
    }

    /**
     * A null filter makes initialize read every known key.
     */
    public BloxModel(JSONObject object) {
        initialize(object, null);
    }

    /**
     * The data array lists which JSON keys to copy; keys left out keep the field's current value.
     */
    public BloxModel(JSONObject object, String[] data) {
        initialize(object, data);
    }

    /**
     * Defaults for a blox being created: printable, empty byte arrays rather than null so that
     * writeToParcel can read their length, bloxId 0, and isLocal and isNew both false.
     */
    public BloxModel() {

        // Init the default value for printable
        this.printable = true;

        // Init the default data for creation
        this.data = "[[0,0,0,FFFFFFFF,0]]";
        // Partner 0 and background 1 are the starting values stored by insertBlox if the editor
        // leaves them unchanged.
        this.partnerID = 0;
        this.backgroundID = 1;
        this.pictureData = new byte[0];
        this.thumbData = new byte[0];
        this.type = BloxType.BLOX_TYPE_NORMAL;
        this.doILike = false;
    }

    /**
     * For each key, copies the value only if it is present, non-null and listed in data. A
     * JSONException, for example from a value of the wrong type, stops processing at that key:
     * earlier fields stay set and later ones stay untouched.
     */
    private void initialize(JSONObject object, String[] data) {
        // Default filter covering all ten keys.
        if (data == null)
            data = new String[]{BloxModel.ID, BloxModel.NAME, BloxModel.DATA, BloxModel.IMG_URL, BloxModel.HASHTAGS, BloxModel.PRINTABLE, BloxModel.LIKE_COUNT, BloxModel.DO_I_LIKE, BloxModel.TRIBUTE_COUNT, BloxModel.USER};
        try {
            if (!object.isNull(BloxModel.ID) && object.has(BloxModel.ID) && Arrays.asList(data).contains(BloxModel.ID))
                this.id = object.getString(BloxModel.ID);

            if (!object.isNull(BloxModel.NAME) && object.has(BloxModel.NAME) && Arrays.asList(data).contains(BloxModel.NAME))
                this.name = object.getString(BloxModel.NAME);

            // These resets run on every call whatever the filter, so the refresh in getBloxData
            // also clears picture and thumbnail bytes, sets type to normal and marks the model as
            // not local.
            this.isLocal = false;
            this.isNew = false;
            this.type = BloxType.BLOX_TYPE_NORMAL;
            this.pictureData = new byte[0];
            this.thumbData = new byte[0];

            // The base is taken from the system property leblox.img.url, or else the built-in
            // default, and the JSON value is appended with no separator added.
            if (!object.isNull(BloxModel.IMG_URL) && object.has(BloxModel.IMG_URL) && Arrays.asList(data).contains(BloxModel.IMG_URL))
                this.imgURL = System.getProperty("leblox.img.url", "https://api.bricks.example") + object.getString(BloxModel.IMG_URL);

            if (!object.isNull(BloxModel.DATA) && object.has(BloxModel.DATA) && Arrays.asList(data).contains(BloxModel.DATA))
                this.data = object.getString(BloxModel.DATA);

            if (!object.isNull(BloxModel.HASHTAGS) && object.has(BloxModel.HASHTAGS) && Arrays.asList(data).contains(BloxModel.HASHTAGS))
                this.hashtags = object.getString(BloxModel.HASHTAGS);

            if (!object.isNull(BloxModel.PRINTABLE) && object.has(BloxModel.PRINTABLE) && Arrays.asList(data).contains(BloxModel.PRINTABLE))
                this.printable = object.getBoolean(BloxModel.PRINTABLE);

            if (!object.isNull(BloxModel.LIKE_COUNT) && object.has(BloxModel.LIKE_COUNT) && Arrays.asList(data).contains(BloxModel.LIKE_COUNT))
                this.likeCount = object.getInt(BloxModel.LIKE_COUNT);

            if (!object.isNull(BloxModel.DO_I_LIKE) && object.has(BloxModel.DO_I_LIKE) && Arrays.asList(data).contains(BloxModel.DO_I_LIKE))
                this.doILike = object.getBoolean(BloxModel.DO_I_LIKE);

            if (!object.isNull(BloxModel.TRIBUTE_COUNT) && object.has(BloxModel.TRIBUTE_COUNT) && Arrays.asList(data).contains(BloxModel.TRIBUTE_COUNT))
                this.tributeCount = object.getInt(BloxModel.TRIBUTE_COUNT);

            if (!object.isNull(BloxModel.USER) && object.has(BloxModel.USER) && Arrays.asList(data).contains(BloxModel.USER))
                this.user = new UserModel(object.getJSONObject(BloxModel.USER), new String[]{"pid", "name", "imgURL"});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgURL) {
        // Uses the same base as initialize, so URLs set here and URLs parsed from JSON share one
        // prefix.
        this.imgURL = System.getProperty("leblox.img.url", "https://api.bricks.example") + imgURL;
    }

    public String getImgURL() {
        return this.imgURL;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public String getHashtags() {
        return this.hashtags;
    }

    public boolean isPrintable() {
        return this.printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public String getLikeCountString(Context context) {
        // Picks the text by count: 5 formats R.string.likes with 5, 1 uses R.string.one_like, and
        // 0 or a negative count uses R.string.no_like.
        return this.likeCount > 1 ?
            String.format(context.getResources().getString(R.string.likes), this.likeCount)
            : this.likeCount == 1 ?
            context.getResources().getString(R.string.one_like)
            : context.getResources().getString(R.string.no_like)
        ;
    }

    public int getTributeCount() {
        return this.tributeCount;
    }

    public boolean isDoILike() {
        return this.doILike;
    }

    public UserModel getUser() {
        return this.user;
    }

    /*****************************************************
     *                                                   *
     *	Stuff used to make the class "parcelable"         *
     *                                                   *
     *****************************************************/

    public BloxModel(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; any change on one side must
        // be mirrored on the other.
        this.id = in.readString();
        this.bloxId = in.readLong();
        this.name = in.readString();
        this.imgURL = in.readString();
        this.hashtags = in.readString();
        this.printable = in.readInt() > 0;
        this.likeCount = in.readInt();
        this.tributeCount = in.readInt();
        this.doILike = in.readInt() > 0;
        // The user is read with this class's loader so that the nested UserModel can be recreated.
        this.user = in.readParcelable(getClass().getClassLoader());
        this.isNew = in.readInt() > 0;
        this.isLocal = in.readInt() > 0;
        this.data = in.readString();
        // Type comes back from its ordinal, matching writeToParcel.
        this.type = BloxType.values()[in.readInt()];
        // Each array arrives as its length followed by its bytes; the array is sized first because
        // readByteArray needs a target of exactly the written length.
        this.pictureData = new byte[in.readInt()];
        in.readByteArray(this.pictureData);
        this.thumbData = new byte[in.readInt()];
        in.readByteArray(this.thumbData);
        this.partnerID = in.readInt();
        this.backgroundID = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeLong(this.bloxId);
        out.writeString(this.name);
        out.writeString(this.imgURL);
        out.writeString(this.hashtags);
        out.writeInt(this.printable ? 1 : 0);
        out.writeInt(this.likeCount);
        out.writeInt(this.tributeCount);
        out.writeInt(this.doILike ? 1 : 0);
        out.writeParcelable(this.user, flags);
        out.writeInt(this.isNew ? 1 : 0);
        out.writeInt(this.isLocal ? 1 : 0);
        out.writeString(this.data);
        out.writeInt(this.type.ordinal());
        out.writeInt(this.pictureData.length);
        out.writeByteArray(this.pictureData);
        out.writeInt(this.thumbData.length);
        out.writeByteArray(this.thumbData);
        out.writeInt(this.partnerID);
        out.writeInt(this.backgroundID);
    }

    /**
     * Android uses this to rebuild a BloxModel from a Parcel, for example when one is passed in an
     * Intent extra.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BloxModel createFromParcel(Parcel in) {
            return new BloxModel(in);
        }

        @Override
        public BloxModel[] newArray(int size) {
            return new BloxModel[size];
        }
    };

    public boolean isNew() {
        return this.isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public void setIsLocal(boolean local) {
        this.isLocal = local;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getPictureData() {
        return this.pictureData;
    }

    public void setPictureData(byte[] pictureData) {
        this.pictureData = pictureData;
    }

    public byte[] getThumbData() {
        return this.thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public int getBrateroID() {
        // Prefers the server id parsed as an int, otherwise uses the local row ID cast to int. A
        // non-numeric server id throws NumberFormatException.
        return this.id != null ? Integer.parseInt(this.id) : (int) this.bloxId;
    }

    public void getBloxData(final Context context, final ProgressBar progressBar, final BloxModelInterface callback) {
        // Requests "/blox/" followed by the server id and shows the progress bar while the request
        // runs. On failure it only hides the bar and the callback is not called. Exceptions in the
        // success path, such as a missing data key or one thrown by the callback, are printed and
        // swallowed.
        RestClient.getInstance(context).get("/blox/" + id, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // data is replaced before the callback runs so that the callback sees the new
                    // value, and so are the name and picture that the page shows.
                    setData(response.getString(DATA));
                    // The filter limits the copy to name and imgURL, but initialize still resets
                    // type, local flag and byte arrays, as noted there.
                    initialize(response, new String[]{NAME, IMG_URL});
                    callback.onGetBloxData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

}
