/*
 * Static helpers that keep data/url pairs as AlertEntry rows in the default Realm. writeToDb adds
 * one row per call. getFromDb copies every row into {data, url} arrays and then deletes all rows,
 * so a later call returns only pairs written after it. Each method opens its own Realm instance
 * and closes it.
 */
package com.galtania.drivealertnow.db;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DbHelper {

    public static void writeToDb(String data, String url) {
        // Null or empty inputs are ignored silently, and no Realm instance is opened.
        if (data == null || url == null || "".equals(data) || "".equals(url)) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            AlertEntry alert = r.createObject(AlertEntry.class);
            alert.setData(data);
            alert.setUrl(url);
        });

        closeDB(realm);
    }

    public static List<String[]> getFromDb() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AlertEntry> results = realm.where(AlertEntry.class).findAll();

        List<String[]> alertsList = new ArrayList<>();
        // Values are copied into plain arrays because results are no longer readable once the
        // Realm is closed on the next step.
        for (AlertEntry entry : results) {
            alertsList.add(new String[] {entry.getData(), entry.getUrl()});
        }

        closeDB(realm);
        clearDb();

        return alertsList;
    }

    private static void clearDb() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.delete(AlertEntry.class));

        closeDB(realm);
    }

    private static void closeDB(Realm db) {
        if (db != null && !db.isClosed()) {
            db.close();
        }
    }
}
