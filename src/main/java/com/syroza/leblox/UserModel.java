/*
 * Builds a user from a JSON object, reading either every key or a chosen subset, and nests
 * followers, buddies and bloxes by calling the same constructors on each array element. The three
 * lists are always non-null, so the count getters never need a null check, and adding a follower
 * or buddy first removes any entry with the same id. writeToParcel and the Parcel constructor must
 * keep the same field order for the model to cross intents intact.
 */
package com.syroza.leblox;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the API sends it. The followers, buddies and bloxes lists give the counts, so adding
 * or removing an entry changes the count at once.
 */
public class UserModel implements Parcelable {

    /**
     * JSON key names; the id is read from "pid".
     */
    public static final String ID = "pid";
    public static final String NAME = "name";
    public static final String IMG_URL = "imgURL";
    public static final String EMAIL = "email";
    public static final String DESCRIPTION = "description";
    public static final String LOCATION = "location";
    public static final String WEBSITE = "website";
    public static final String DO_I_FOLLOW = "doIFollow";
    public static final String DO_THEY_FOLLOW = "doTheyFollow";
    public static final String FOLLOWERS = "followers";
    public static final String BUDDIES = "buddies";
    public static final String BLOXES = "bloxes";

    /**
     * Each stays null when its key is absent, null in the JSON or left out of the key list.
     */
    private String id, name, imgURL, email, description, location, website;
    private boolean doIFollow, doTheyFollow;
    /**
     * Created here so the JSON and Parcel constructors can append to them and the counts start at
     * 0.
     */
    private List<UserModel> followers = new ArrayList<UserModel>();
    private List<UserModel> buddies = new ArrayList<UserModel>();
    private List<BloxModel> bloxes = new ArrayList<BloxModel>();

    public UserModel() {
    }

    public UserModel(JSONObject object) {
        // A null key list means all twelve keys are read.
        this(object, null);
    }

    /**
     * keys lists the JSON keys to read, and null means all of them. A key that is absent, null or
     * not listed leaves its field at the default.
     */
    public UserModel(JSONObject object, String[] keys) {
        // Example: keys {ID, NAME} reads only "pid" and "name"; the other strings stay null, both
        // flags false and all three lists empty.
        List<String> keyList = Arrays.asList(keys != null ? keys : new String[]{ID, NAME, IMG_URL, EMAIL, DESCRIPTION,
                LOCATION, WEBSITE, DO_I_FOLLOW, DO_THEY_FOLLOW, FOLLOWERS, BUDDIES, BLOXES});
        // A JSONException stops reading where it happens: fields set before it keep their values
        // and later ones keep their defaults.
        try {
            id = read(object, keyList, ID);
            name = read(object, keyList, NAME);
            imgURL = read(object, keyList, IMG_URL);
            email = read(object, keyList, EMAIL);
            description = read(object, keyList, DESCRIPTION);
            location = read(object, keyList, LOCATION);
            website = read(object, keyList, WEBSITE);
            // getString turns a JSON true into "true", so both true and "true" set the flag; any
            // other value, or no value, gives false.
            doIFollow = "true".equals(read(object, keyList, DO_I_FOLLOW));
            doTheyFollow = "true".equals(read(object, keyList, DO_THEY_FOLLOW));
            JSONArray array = keyList.contains(FOLLOWERS) ? object.optJSONArray(FOLLOWERS) : null;
            // Nested users are read with every key, so their own followers, buddies and bloxes are
            // read too; an element that is not an object throws and ends the constructor.
            for (int i = 0; array != null && i < array.length(); i++) followers.add(new UserModel(array.getJSONObject(i)));
            array = keyList.contains(BUDDIES) ? object.optJSONArray(BUDDIES) : null;
            for (int i = 0; array != null && i < array.length(); i++) buddies.add(new UserModel(array.getJSONObject(i)));
            array = keyList.contains(BLOXES) ? object.optJSONArray(BLOXES) : null;
            for (int i = 0; array != null && i < array.length(); i++) bloxes.add(new BloxModel(array.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String read(JSONObject object, List<String> keys, String key) throws JSONException {
        // getString also converts numbers, so a "pid" of 42 becomes "42".
        return keys.contains(key) && object.has(key) && !object.isNull(key) ? object.getString(key) : null;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImgURL() { return imgURL; }
    /** Takes a final URL: no host is added. */
    public void setImgUrl(String imgURL) { this.imgURL = imgURL; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public boolean isDoIFollow() { return doIFollow; }
    public void setDoIFollow(boolean doIFollow) { this.doIFollow = doIFollow; }
    public boolean isDoTheyFollow() { return doTheyFollow; }
    public void setDoTheyFollow(boolean doTheyFollow) { this.doTheyFollow = doTheyFollow; }

    public List<UserModel> getFollowers() { return followers; }
    public List<UserModel> getBuddies() { return buddies; }
    public List<BloxModel> getBloxes() { return bloxes; }
    public int getFollowersCount() { return followers.size(); }
    public int getBuddiesCount() { return buddies.size(); }
    public int getBloxCount() { return bloxes.size(); }

    /**
     * Removing first keeps one entry per id, and a re-added user moves to the end; a user with a
     * null id matches nothing, so such users are never replaced.
     */
    public void addUserInFollowers(UserModel user) { remove(followers, user.getId()); followers.add(user); }
    public void removeUserFromFollowers(String id) { remove(followers, id); }
    public void addUserInBuddies(UserModel user) { remove(buddies, user.getId()); buddies.add(user); }
    public void removeUserFromBuddies(String id) { remove(buddies, id); }

    /**
     * Removes every entry whose id equals id; the iterator's remove avoids a
     * ConcurrentModificationException, and entries with a null id are skipped.
     */
    private static void remove(List<UserModel> list, String id) {
        for (Iterator<UserModel> it = list.iterator(); it.hasNext(); ) {
            String other = it.next().getId();
            if (other != null && other.equals(id)) it.remove();
        }
    }

    // Parcelable: fields are read in the order writeToParcel writes them.
    protected UserModel(Parcel in) {
        // The array holds seven strings in writeToParcel's order, so index 0 is id and index 6 is
        // website.
        String[] fields = in.createStringArray();
        id = fields[0]; name = fields[1]; imgURL = fields[2]; email = fields[3]; description = fields[4]; location = fields[5]; website = fields[6];
        // Booleans travel as ints, 1 for true and 0 for false.
        doIFollow = in.readInt() > 0;
        doTheyFollow = in.readInt() > 0;
        // readTypedList fills the lists made by the field initialisers, in the order they were
        // written.
        in.readTypedList(followers, CREATOR);
        in.readTypedList(buddies, CREATOR);
        in.readTypedList(bloxes, BloxModel.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings are allowed in the array and come back as null.
        out.writeStringArray(new String[]{id, name, imgURL, email, description, location, website});
        out.writeInt(doIFollow ? 1 : 0);
        out.writeInt(doTheyFollow ? 1 : 0);
        // Each nested user writes its own lists in turn, so the whole followers and buddies tree
        // is parcelled.
        out.writeTypedList(followers);
        out.writeTypedList(buddies);
        out.writeTypedList(bloxes);
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) { return new UserModel(in); }

        @Override
        public UserModel[] newArray(int size) { return new UserModel[size]; }
    };
}
