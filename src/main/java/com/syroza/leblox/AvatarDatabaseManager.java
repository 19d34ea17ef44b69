/*
 * Reads avatar feature data from a SQLite database that SQLiteAssetHelper installs from the app's
 * assets. Both queries get their table name from AvatarFeaturesManager.getTableForFeature. They
 * keep only rows whose filter columns share a set bit with the chosen sex and weight values, and
 * with the chin value for features. getSectionsForFeature lists the sections holding at least one
 * matching item, and passing one of those sections to getFeatures lists the matching items inside
 * it, each copied from a cursor row into a plain object.
 */
package com.syroza.leblox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarChin;
import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarSex;
import com.syroza.leblox.AvatarFeaturesManager.LBXAvatarWeight;
import com.syroza.leblox.AvatarFeaturesManager.LBXFeatureType;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class AvatarDatabaseManager extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "avatarFeaturesDatabase.sql";
    /**
     * Raising this number, together with the forced upgrade below, makes the installed copy be
     * replaced from the assets.
     */
    private static final int DATABASE_VERSION = 2;
    private Context mContext;

    static final String SECTION_REF = "REF";
    static final String SECTION_PICTURE = "PICTURE";

    /**
     * Column names of the per-feature tables read by getFeatures; the chin column is used only in
     * the WHERE clause.
     */
    static final String FEATURE_REF = "REF";
    static final String FEATURE_FILENAME = "FILENAME";
    static final String FEATURE_SEX_FILTER = "SEX_FILTER";
    static final String FEATURE_PARTNER_ID = "PARTNER_ID";
    static final String FEATURE_WEIGHT = "WEIGHT";
    static final String FEATURE_SECTION_FILTER = "SECTION_FILTER";
    static final String FEATURE_IS_PRINTABLE = "IS_PRINTABLE";
    static final String FEATURE_CHIN_FILTER = "CHIN_FILTER";

    public AvatarDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

        // With a forced upgrade, a higher DATABASE_VERSION overwrites the existing database with
        // the asset copy instead of running upgrade scripts, so any local writes to it are lost.
        setForcedUpgrade();
    }

    public ArrayList<LBXAvatarFeatureSection> getSectionsForFeature(LBXFeatureType featureType, LBXAvatarSex sex, LBXAvatarWeight weight){

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<LBXAvatarFeatureSection> data = new ArrayList<>();
        LBXAvatarFeatureSection section = null;


        String tableName = AvatarFeaturesManager.getTableForFeature(featureType);

        // DISTINCT collapses the join to one row per section even when many of its items match. In
        // SQLite & is bitwise AND and a nonzero result counts as true, so with sex 100 a
        // SEX_FILTER of 100 gives 100 and matches, while 0 gives 0 and is dropped. No chin filter
        // applies here.
        String query = "SELECT DISTINCT s.* FROM Section As s, " + tableName + " AS t " +
                "WHERE s.REF = t.SECTION_FILTER AND t.SEX_FILTER & " + sex.getValue() + " AND t.WEIGHT & "+ weight.getValue()  + " ORDER BY s.ID ASC";
        Log.d("Avatar db manager - Get section query", query);

        Cursor c = db.rawQuery(query, null);

        // No matching rows leave the list empty rather than null; the cursor is closed after every
        // row is copied.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    section = new LBXAvatarFeatureSection();
                    section.setRef(c.getString(c.getColumnIndex(SECTION_REF)));
                    section.setFilename(c.getString(c.getColumnIndex(SECTION_PICTURE)));

                    data.add(section);

                } while (c.moveToNext());
            }
            c.close();
        }

        return data;
    }


    public ArrayList<LBXAvatarFeature> getFeatures(LBXFeatureType featureType, LBXAvatarFeatureSection section, LBXAvatarSex sex, LBXAvatarWeight weight, LBXAvatarChin chin){

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<LBXAvatarFeature> data = new ArrayList<>();
        LBXAvatarFeature feature = null;


        String tableName = AvatarFeaturesManager.getTableForFeature(featureType);

        // section must be non-null because its ref is bound below; the enum flags are plain ints
        // concatenated into the SQL.
        String query = "SELECT * FROM " + tableName + " WHERE SEX_FILTER & " + sex.getValue() + " AND WEIGHT & "+ weight.getValue() + " AND CHIN_FILTER & "+ chin.getValue()  + " AND SECTION_FILTER=?";

        Log.d("Avatar db manager - Get features query", query);

        // The section reference is bound as an argument instead of being concatenated into the SQL
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(section.getRef())});

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The chin value only filters rows and is not copied onto the feature.
                    feature = new LBXAvatarFeature();
                    feature.setFeatureType(featureType);
                    feature.setRef(c.getString(c.getColumnIndex(FEATURE_REF)));
                    feature.setFilename(c.getString(c.getColumnIndex(FEATURE_FILENAME)));
                    feature.setWeight(c.getInt(c.getColumnIndex(FEATURE_WEIGHT)));
                    feature.setSexFilter(c.getInt(c.getColumnIndex(FEATURE_SEX_FILTER)));
                    feature.setSectionFilter(c.getString(c.getColumnIndex(FEATURE_SECTION_FILTER)));
                    feature.setPartnerId(c.getInt(c.getColumnIndex(FEATURE_PARTNER_ID)));
                    // Any positive IS_PRINTABLE value becomes true; 0 becomes false.
                    feature.setIsPrintable((c.getInt(c.getColumnIndex(FEATURE_IS_PRINTABLE)) > 0));

                    data.add(feature);

                } while (c.moveToNext());
            }
            c.close();
        }

        return data;
    }
}
