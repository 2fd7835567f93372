/*
 * Realm model for one stored alert, with a required data string, a required url string and an
 * indexed int id. The public getters and setters go through the realmGet$/realmSet$ accessors of
 * AlertEntryRealmProxyInterface. A Realm proxy can override these to reach managed storage, while
 * a plain instance reads and writes its own fields.
 */
package com.galtania.drivealertnow.db;

import io.realm.AlertEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

public class AlertEntry extends RealmObject implements AlertEntryRealmProxyInterface {

    /**
     * Object context is injected only when the instance is a RealmObjectProxy subclass; plain
     * instances skip it.
     */
    public AlertEntry() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setData(String data) {
        realmSet$data(data);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getData() {
        return realmGet$data();
    }

    public String getUrl() {
        return realmGet$url();
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Index
    private int id;

    @Required
    private String data;

    @Required
    private String url;
}
