/*
 * Declares getter and setter pairs for a long parent id, a long child id and a boolean export
 * flag.
 */
package io.realm;

public interface CurtainGroupMapRealmProxyInterface {
    public long realmGet$parent();
    public void realmSet$parent(long value);
    public long realmGet$child();
    public void realmSet$child(long value);
    public boolean realmGet$export();
    public void realmSet$export(boolean value);
}
