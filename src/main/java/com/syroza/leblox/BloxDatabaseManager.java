/*
 * Stores and reads saved blox rows in one SQLite table, in a database file that SQLiteAssetHelper
 * copies from the app's assets. Each read method runs a query, copies one row's columns onto a new
 * BloxModel marked local and not new, and closes the cursor. Insert and update copy model fields
 * into ContentValues. The Type column holds the ordinal of BloxModel.BloxType, so reading it back
 * indexes values() and depends on the enum order staying the same. The insert and update methods
 * catch exceptions and return -1 or the model's unchanged id instead of throwing.
 */
package com.syroza.leblox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class BloxDatabaseManager extends SQLiteAssetHelper {
    /**
     * Table and column names used by every query below; they must match the schema of the packaged
     * database asset.
     */
    static final String BLOX_TABLE = "Blox";
    static final String BLOX_ID = "ID";
    static final String BLOX_NAME = "Name";
    static final String BLOX_DATA = "Data";
    static final String BLOX_PICTURE = "Picture";
    static final String BLOX_THUMB = "Thumb";
    static final String BLOX_PRINTABLE = "Printable";
    static final String BLOX_TYPE = "Type";
    static final String BLOX_PARTNER_ID = "PartnerId";
    static final String BLOX_BG_ID = "BackgroundId";
    /**
     * AdditionalData is only ever written here, as an empty string by insertBlox, and none of the
     * read methods map it onto the model.
     */
    static final String BLOX_ADD_DATA = "AdditionalData";

    /**
     * Asset file name that SQLiteAssetHelper copies to the device and opens.
     */
    private static final String DATABASE_NAME = "db.sql";

    /**
     * Version handed to the helper; together with setForcedUpgrade, raising it makes the helper
     * replace the device copy with the asset, dropping rows saved on the device.
     */
    private static final int DATABASE_VERSION = 1;

    private Context mContext;
    public BloxDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Forced upgrade means a version mismatch is resolved by overwriting the database with the
        // asset rather than by running upgrade scripts.
        this.setForcedUpgrade();
    }

    /**
     * Returns every row, highest ID first. An empty table or a null cursor gives an empty list,
     * never null.
     */
    public List<BloxModel> getLocalBloxes() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<BloxModel> data = new ArrayList<BloxModel>();

        // Descending ID puts the most recently inserted rows first, assuming IDs grow with each
        // insert.
        final String SQL_SELECT = "SELECT * FROM " + BLOX_TABLE + " ORDER BY " + BLOX_ID + " DESC";

        Cursor bloxes = db.rawQuery(SQL_SELECT, null);
        if (bloxes != null) {
            // Move to first row
            if (bloxes.moveToFirst()) {
                do {
                    BloxModel blox = new BloxModel();
                    blox.setIsLocal(true);
                    blox.setIsNew(false);
                    blox.setBloxId(bloxes.getLong(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_ID)));
                    blox.setName(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_NAME)));
                    // The stored integer is used as an index into BloxType.values(); a value
                    // outside 0..3 throws ArrayIndexOutOfBoundsException.
                    blox.setType(BloxModel.BloxType.values()[bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_TYPE))]);
                    blox.setData(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_DATA)));
                    blox.setPictureData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PICTURE)));
                    blox.setThumbData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_THUMB)));
                    // Printable is stored as an integer, and any value above zero reads back as
                    // true.
                    blox.setPrintable(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PRINTABLE)) > 0);
                    blox.setPartnerID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PARTNER_ID)));
                    blox.setBackgroundID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_BG_ID)));
                    data.add(blox);
                } while (bloxes.moveToNext());
            }
            bloxes.close();
        }

        return data;
    }

    /**
     * Takes the last row of an unordered query over the whole table, so "last" is whatever order
     * SQLite returns. An empty table yields a BloxModel from the no-argument constructor, with
     * bloxId 0 and isLocal false.
     */
    public BloxModel getLastBlox() {
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        BloxModel blox = new BloxModel();

        String sqlSelect[] = {"*"};
        qb.setTables(BloxDatabaseManager.BLOX_TABLE);

        Cursor bloxes = qb.query(db, sqlSelect, null, null, null, null, null);
        if (bloxes != null) {
            // Move to last row
            if (bloxes.moveToLast()) {
                blox.setIsLocal(true);
                blox.setIsNew(false);
                blox.setBloxId(bloxes.getLong(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_ID)));
                blox.setName(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_NAME)));
                blox.setType(BloxModel.BloxType.values()[bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_TYPE))]);
                blox.setData(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_DATA)));
                blox.setPictureData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PICTURE)));
                blox.setThumbData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_THUMB)));
                blox.setPrintable(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PRINTABLE)) > 0);
                blox.setPartnerID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PARTNER_ID)));
                blox.setBackgroundID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_BG_ID)));

            }
            bloxes.close();
        }

        return blox;
    }

    /**
     * Looks up one row by local ID. When nothing matches, the caller gets a default model with
     * bloxId 0 and isLocal false, so either field can serve as a not-found test.
     */
    public BloxModel getBloxByID(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        BloxModel blox = new BloxModel();

        Cursor bloxes = db.rawQuery("select * from " + BloxDatabaseManager.BLOX_TABLE + " where ID='" + id + "'", null);

        if (bloxes != null) {
            // Move to last row
            if (bloxes.moveToLast()) {
                blox.setIsLocal(true);
                blox.setIsNew(false);
                blox.setBloxId(bloxes.getLong(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_ID)));
                blox.setName(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_NAME)));
                blox.setType(BloxModel.BloxType.values()[bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_TYPE))]);
                blox.setData(bloxes.getString(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_DATA)));
                blox.setPictureData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PICTURE)));
                blox.setThumbData(bloxes.getBlob(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_THUMB)));
                blox.setPrintable(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PRINTABLE)) > 0);
                blox.setPartnerID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_PARTNER_ID)));
                blox.setBackgroundID(bloxes.getInt(bloxes.getColumnIndex(BloxDatabaseManager.BLOX_BG_ID)));
            }
            bloxes.close();
        }

        return blox;
    }

    /**
     * Writes a new row and returns its ID, also storing it in the model so the caller's object
     * matches the row. Both a failed insert and a caught exception give -1.
     */
    public long insertBlox(BloxModel blox) {
        long insert;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put(BLOX_NAME, blox.getName());
            // Stored as the enum ordinal so that getLocalBloxes and the other readers can turn it
            // back with values()[...].
            values.put(BLOX_TYPE, blox.getType().ordinal());
            values.put(BLOX_ADD_DATA, "");
            values.put(BLOX_DATA, blox.getData());
            values.put(BLOX_PICTURE, blox.getPictureData());
            values.put(BLOX_THUMB, blox.getThumbData());
            // ContentValues stores a boolean as 1 or 0, which the readers turn back with "> 0".
            values.put(BLOX_PRINTABLE, blox.isPrintable());
            values.put(BLOX_PARTNER_ID, blox.getPartnerID());
            values.put(BLOX_BG_ID, blox.getBackgroundID());

            // Inserting Row
            insert = db.insert(BLOX_TABLE, null, values);
            // This runs even when insert returned -1, so a failed insert leaves the model's bloxId
            // at -1.
            blox.setBloxId(insert);

            db.close(); // Closing database connection
        }
        catch (Exception e) {
            e.printStackTrace();
            // Same sentinel that SQLiteDatabase.insert returns on failure, so callers test for one
            // value.
            insert = -1;
        }

        return insert;
    }

    /**
     * Rewrites only name, data, picture and thumbnail of the row whose ID equals the model's
     * bloxId; type, printable, partner and background keep their inserted values. Returns the
     * model's bloxId whether or not a row matched or an exception occurred.
     */
    public long updateBlox(BloxModel blox) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put(BLOX_NAME, blox.getName());
            values.put(BLOX_DATA, blox.getData());
            values.put(BLOX_PICTURE, blox.getPictureData());
            values.put(BLOX_THUMB, blox.getThumbData());

            // Updating row
            db.update(BLOX_TABLE, values, BLOX_ID + " = ?", new String[] { String.valueOf(blox.getBloxId()) });

            db.close(); // Closing database connection
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return blox.getBloxId();
    }

    /**
     * Returns true when at least one row was removed. It leaves the connection open for the caller
     * to close.
     */
    public boolean deleteBloxById(long ID) {
        SQLiteDatabase db = this.getReadableDatabase();

        int ret = db.delete(BLOX_TABLE, "ID=" + ID, null);
        return ret > 0;
    }
}
