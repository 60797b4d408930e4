/*
 * Declares getter and setter pairs for a resource's long id, int type, name, host, int port and
 * boolean export flag. The activities shown set type 100 when saving a curtain and 191 when saving
 * a group.
 */
package io.realm;

public interface CurtainResourceRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$host();
    public void realmSet$host(String value);
    public int realmGet$port();
    public void realmSet$port(int value);
    public boolean realmGet$export();
    public void realmSet$export(boolean value);
}
