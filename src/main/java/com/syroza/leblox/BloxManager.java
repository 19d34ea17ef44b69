/*
 * Keeps one process-wide instance that loads the partner list from GeneralDatabaseManager once,
 * when it is created, and then serves local blox writes. Each write opens a fresh
 * BloxDatabaseManager, makes one call and closes it, so no connection stays open between calls.
 */
package com.syroza.leblox;

import android.content.Context;

import java.util.ArrayList;

public class BloxManager {
    private static BloxManager _instance = null;

    private Context context;
    private GeneralDatabaseManager generalDB;
    private String userDBPath;
    private ArrayList<PartnerModel> partners;

    private BloxManager(Context context) {

        this.context = context;
        this.generalDB = new GeneralDatabaseManager(this.context);
        // Partners are read only here, so later changes to that table are not seen while this
        // instance lives.
        this.partners = this.generalDB.getPartners();
        this.generalDB.close();

    }

    public static BloxManager getInstance(Context context)
    {
        // Only the first caller's context is stored; contexts passed on later calls are ignored.
        if (_instance == null)
        {
            _instance = new BloxManager(context);
        }
        return _instance;
    }

    public ArrayList<PartnerModel> getPartners() {
        return partners;
    }

    public long addLocalBlox(BloxModel blox) {
        BloxDatabaseManager dbManager = new BloxDatabaseManager(this.context);
        // Row ID of the new blox, or -1 if the insert failed.
        long brateroID = dbManager.insertBlox(blox);
        dbManager.close();

        return brateroID;
    }

    public long updateLocalBlox(BloxModel blox) {
        BloxDatabaseManager dbManager = new BloxDatabaseManager(this.context);
        long brateroID = dbManager.updateBlox(blox);
        dbManager.close();

        return brateroID;
    }

}
