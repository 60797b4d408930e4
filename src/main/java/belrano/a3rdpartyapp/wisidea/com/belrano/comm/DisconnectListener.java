/*
 * Callback that CommSock's read thread runs when a read fails with an IOException.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.comm;

public interface DisconnectListener {
    void onDisconnect();
}
