/*
 * Declares getter and setter pairs for an int id and two String fields, data and url.
 */
package io.realm;

public interface AlertEntryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
}
