/*
 * Reads prefabs, backgrounds and partners from a prebuilt SQLite database shipped with the app and
 * turns each row into a model object. SQLiteAssetHelper supplies the database from the app's
 * assets. Each query method opens a readable handle, walks a cursor and closes it before
 * returning. Prefab queries join each prefab to its background to fetch the background thumbnail
 * in the same pass. The partner list gets one built-in entry from app resources in addition to the
 * database rows.
 */
package com.syroza.leblox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class GeneralDatabaseManager extends SQLiteAssetHelper {

    /**
     * With setForcedUpgrade, raising this number makes the helper replace the local copy with the
     * packaged asset database on the next open, discarding any local changes.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "general.sql";

    // PREFABS
    static final String PREFAB_TABLE = "Prefab";
    /**
     * Column names for Prefab; BackgroundPicture and BackgroundThumb are not stored columns but
     * aliases given to joined background columns in the prefab queries.
     */
    static final String PREFAB_ID = "ID";
    static final String PREFAB_NAME = "Name";
    static final String PREFAB_DATA = "Data";
    static final String PREFAB_PICTURE = "Picture";
    static final String PREFAB_THUMB = "Thumb";
    static final String PREFAB_BACKGROUND_ID = "BackgroundId";
    static final String PREFAB_PARTNER_ID = "PartnerId";
    static final String PREFAB_PRINTABLE = "Printable";
    static final String PREFAB_BACK_PICTURE = "BackgroundPicture";
    static final String PREFAB_BACK_THUMB = "BackgroundThumb";

    // BACKGROUND
    static final String BACKGROUNDS_TABLE = "Background";
    static final String BACKGROUNDS_ID = "ID";
    static final String BACKGROUNDS_PICTURE = "Picture";
    static final String BACKGROUNDS_THUMB = "Thumb";

    // PARTNER
    static final String PARTNER_TABLE = "Partner";
    static final String PARTNER_ID = "ID";
    static final String PARTNER_NAME = "Name";
    static final String PARTNER_LOGO = "Logo";
    static final String PARTNER_HASHTAG = "Hashtag";

    /**
     * Kept for loading the built-in partner logo from app resources in getPartners.
     */
    private Context mContext;
    public GeneralDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // Called in the constructor so the forced-upgrade behaviour applies before the first
        // database open.
        setForcedUpgrade();
    }

    // PARTNERS
    public ArrayList<PartnerModel> getPartners() {
        // getReadableDatabase opens the database on first call, copying it from assets if needed.
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        ArrayList<PartnerModel> data = new ArrayList<>();
        String[] sqlSelect = { "*" };

        qb.setTables(PARTNER_TABLE);
        // Null selection and ordering return every partner row in whatever order SQLite yields.
        Cursor partners = qb.query(db, sqlSelect, null, null, null, null, null);
        if(partners != null) {
            if(partners.moveToFirst()) {
                do {
                    PartnerModel partner = new PartnerModel();
                    partner.setId(partners.getInt(partners.getColumnIndex(PARTNER_ID)));
                    partner.setName(partners.getString(partners.getColumnIndex(PARTNER_NAME)));
                    partner.setHashtag(partners.getString(partners.getColumnIndex(PARTNER_HASHTAG)));
                    // Logos are stored as encoded image bytes and decoded into a Bitmap here, once
                    // per row, on the calling thread.
                    byte[] logo = partners.getBlob(partners.getColumnIndex(PARTNER_LOGO));
                    partner.setLogo(BitmapFactory.decodeByteArray(logo, 0, logo.length));
                    data.add(partner);
                } while(partners.moveToNext());
                // The built-in partner with id 0 is appended after the database rows, but only
                // when at least one row exists; an empty table yields an empty list.
                PartnerModel partner = new PartnerModel();
                partner.setId(0);
                partner.setName("Le Blox");
                partner.setLogo(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_partner_leblox));
                data.add(partner);
            }
            partners.close();
        }
        return data;
    }
    public PartnerModel getPartnerById(int id) {
        SQLiteDatabase db = getReadableDatabase();
        PartnerModel partner = new PartnerModel();

        // The id is embedded as a quoted literal, e.g. id 4 gives WHERE ID='4'.
        Cursor results = db.rawQuery("SELECT * FROM " + PARTNER_TABLE + " WHERE " + PARTNER_ID + "='" + id + "'", null);

        if(results != null) {
            // moveToLast takes the last matching row; with no match the freshly constructed
            // PartnerModel is returned untouched rather than null.
            if(results.moveToLast()) {
                partner.setId(results.getInt(results.getColumnIndex(PARTNER_ID)));
                partner.setName(results.getString(results.getColumnIndex(PARTNER_NAME)));
                byte[] picture = results.getBlob(results.getColumnIndex(PARTNER_LOGO));
                partner.setLogo(BitmapFactory.decodeByteArray(picture, 0, picture.length));
                partner.setHashtag(results.getString(results.getColumnIndex(PARTNER_HASHTAG)));
            }
            results.close();
        }

        return partner;
    }

    // PREFABS
    public ArrayList<PrefabModel> getPrefabs(Integer partnerId) {

        SQLiteDatabase db = getReadableDatabase();

        ArrayList<PrefabModel> data = new ArrayList<>();
        // Only pref.* and two aliased background columns are selected, so names like ID, Picture
        // and Thumb read below resolve to the prefab's own columns, not the background's. The
        // inner JOIN drops any prefab whose BackgroundId has no matching Background row.
        String sqlQuery = "SELECT pref.*, back." + BACKGROUNDS_PICTURE + " as \"" + PREFAB_BACK_PICTURE + "\", back." + BACKGROUNDS_THUMB + " as \"" + PREFAB_BACK_THUMB + "\"\n" +
                "FROM " + PREFAB_TABLE + " as pref\n" +
                "JOIN " + BACKGROUNDS_TABLE + " as back\n" +
                "ON pref." + PREFAB_BACKGROUND_ID + " = back." + BACKGROUNDS_ID;

        // A null partnerId returns prefabs of every partner; otherwise, e.g. partnerId 3, the
        // query ends with WHERE pref.PartnerId = 3.
        if(partnerId != null ) {
            sqlQuery = sqlQuery + "\nWHERE pref." + PREFAB_PARTNER_ID + " = " + partnerId;
        }

        Cursor prefabs = db.rawQuery(sqlQuery, null);
        if(prefabs != null) {
            if(prefabs.moveToFirst()) {
                do {
                    PrefabModel prefab = new PrefabModel();
                    prefab.setId(prefabs.getLong(prefabs.getColumnIndex(PREFAB_ID)));
                    prefab.setName(prefabs.getString(prefabs.getColumnIndex(PREFAB_NAME)));
                    prefab.setData(prefabs.getString(prefabs.getColumnIndex(PREFAB_DATA)));

                    byte[] picture = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_PICTURE));
                    prefab.setPicture(picture);

                    byte[] thumb = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_THUMB));
                    prefab.setThumb(thumb);

                    byte[] backgroundThumb = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_BACK_THUMB));
                    prefab.setBackgroundThumb(backgroundThumb);

                    prefab.setBackgroundID(prefabs.getInt(prefabs.getColumnIndex(PREFAB_BACKGROUND_ID)));
                    prefab.setPartnerID(prefabs.getInt(prefabs.getColumnIndex(PREFAB_PARTNER_ID)));
                    // The Printable column is read as an integer; any positive value counts as
                    // printable, zero or negative as not.
                    prefab.setIsPrintable(prefabs.getInt(prefabs.getColumnIndex(PREFAB_PRINTABLE)) > 0);

                    data.add(prefab);
                } while(prefabs.moveToNext());
            }
            prefabs.close();
        }
        return data;
    }
    public PrefabModel getPrefabById(long id) {
        SQLiteDatabase db = getReadableDatabase();
        PrefabModel prefab = new PrefabModel();

        // Same join as getPrefabs, narrowed to one prefab id; a prefab without a matching
        // background yields no row.
        Cursor prefabs = db.rawQuery("SELECT pref.*, back." + BACKGROUNDS_PICTURE + " as \"" + PREFAB_BACK_PICTURE + "\", back." + BACKGROUNDS_THUMB + " as \"" + PREFAB_BACK_THUMB + "\"\n" +
                "FROM " + PREFAB_TABLE + " as pref\n" +
                "JOIN " + BACKGROUNDS_TABLE + " as back\n" +
                "ON pref." + PREFAB_BACKGROUND_ID + " = back." + BACKGROUNDS_ID + "\n" +
                "WHERE pref." + PREFAB_ID + "='" + id + "'", null);
        if(prefabs != null) {
            // Takes the last matching row; with none, an unpopulated PrefabModel is returned
            // instead of null, so callers cannot detect a miss by a null check.
            if(prefabs.moveToLast()) {
                prefab.setId(prefabs.getLong(prefabs.getColumnIndex(PREFAB_ID)));
                prefab.setName(prefabs.getString(prefabs.getColumnIndex(PREFAB_NAME)));
                prefab.setData(prefabs.getString(prefabs.getColumnIndex(PREFAB_DATA)));

                byte[] picture = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_PICTURE));
                prefab.setPicture(picture);

                byte[] thumb = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_THUMB));
                prefab.setThumb(thumb);

                byte[] backgroundThumb = prefabs.getBlob(prefabs.getColumnIndex(PREFAB_BACK_THUMB));
                prefab.setBackgroundThumb(backgroundThumb);

                prefab.setBackgroundID(prefabs.getInt(prefabs.getColumnIndex(PREFAB_BACKGROUND_ID)));
                prefab.setPartnerID(prefabs.getInt(prefabs.getColumnIndex(PREFAB_PARTNER_ID)));
                prefab.setIsPrintable(prefabs.getInt(prefabs.getColumnIndex(PREFAB_PRINTABLE)) > 0);
            }
            prefabs.close();
        }
        return prefab;
    }

    // BACKGROUNDS
    public ArrayList<BackgroundModel> getBackgrounds() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        ArrayList<BackgroundModel> data = new ArrayList<>();
        String[] sqlSelect = { "*" };

        qb.setTables(BACKGROUNDS_TABLE);
        // Every background row is loaded, full picture bytes included, with no filtering or
        // ordering.
        Cursor backgrounds = qb.query(db, sqlSelect, null, null, null, null, null);
        if(backgrounds != null) {
            if(backgrounds.moveToFirst()) {
                do {
                    BackgroundModel background = new BackgroundModel();
                    background.setId(backgrounds.getLong(backgrounds.getColumnIndex(BACKGROUNDS_ID)));
                    background.setPicture(backgrounds.getBlob(backgrounds.getColumnIndex(BACKGROUNDS_PICTURE)));
                    background.setThumb(backgrounds.getBlob(backgrounds.getColumnIndex(BACKGROUNDS_THUMB)));
                    data.add(background);
                } while(backgrounds.moveToNext());
            }
            backgrounds.close();
        }
        return data;
    }

}
