/*
 * Process-wide singleton that hands out CommSock connections keyed by host and remembers one
 * socket as current, changed only through setCurrent. connect reuses a mapped socket for the host,
 * keeping its original port and listener, and connects it only when it is not connected; close
 * stops its read thread, closes it and drops the host's entry.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.comm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Communicator {

    private static final Communicator ourInstance = new Communicator();
    private Map<String, CommSock> sockMap = new HashMap<>();

    private CommSock current;


    public static Communicator getInstance() {
        return ourInstance;
    }

    private Communicator() {
    }


    public CommSock connect (String host, int port, DisconnectListener dListener) throws IOException {

        CommSock sock = sockMap.get(host);
        if(sock == null) {
            sock = new CommSock(host, port, dListener);
        }
        if(!sock.isConnected()) {
            sock.connect();
        }
        return sock;
    }


    public CommSock getCurrent() {
        return current;
    }


    public void setCurrent(CommSock sock) {
        current = sock;
    }


    public void close(CommSock sock) {
        sock.stopReadThread();
        sock.close();
        sockMap.remove(sock.getHost());
    }


}
