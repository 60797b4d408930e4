/*
 * Runs CommSock against a loopback ServerSocket that plays the device: the test accepts the
 * connection, writes characters down it, and polls with waitFor until the read thread has updated
 * the current parameter and value. connect comes before accept so accept has a pending connection
 * to return, and startReadThread runs once the device side exists. The second test closes the
 * device side and expects the callback given to the constructor to run.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.comm;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;

public class CommSockTest extends AppTest {

    @Test
    public void theReadThreadKeepsTheLatestValueAndParameter() throws Exception {
        // Port 0 lets the system pick a free port; the socket listens on loopback only, with a
        // backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CommSock sock = new CommSock("127.0.0.1", server.getLocalPort(), () -> { });
            sock.connect();
            Socket device = server.accept();
            OutputStream out = device.getOutputStream();
            sock.startReadThread();

            // Parameter and value characters each replace their own slot, so "x3c" leaves
            // parameter "3" (the later parameter character wins over "x") and value "c".
            out.write("x3c".getBytes());
            waitFor(() -> "3".equals(sock.getCurrentParam()) && "c".equals(sock.getCurrentValue()));
            // Characters outside the protocol change nothing.
            out.write("q0!".getBytes());
            out.write("5e".getBytes());
            waitFor(() -> "e".equals(sock.getCurrentValue()));
            assertEquals("5", sock.getCurrentParam());
            // On parameters 4 to 7 a "1" is not a new parameter; other parameter characters are.
            out.write("1d".getBytes());
            waitFor(() -> "d".equals(sock.getCurrentValue()));
            assertEquals("5", sock.getCurrentParam());
            // Waiting for a value other than the current one ends after the timeout.
            FutureTask<String> newValue = new FutureTask<>(() -> sock.getCurrentValue(100, new String[] { "d" }));
            new Thread(newValue).start();
            // The 3-second bound makes a hanging wait fail the test instead of blocking it.
            assertEquals("d", newValue.get(3, TimeUnit.SECONDS));
            // "}" is a parameter character, so it replaces parameter 5.
            out.write("}".getBytes());
            waitFor(() -> "}".equals(sock.getCurrentParam()));
            sock.stopReadThread();
            device.close();
        }
    }

    @Test
    public void aLinkTheDeviceClosesIsReportedAsADisconnect() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicBoolean dropped = new AtomicBoolean();
            CommSock sock = new CommSock("127.0.0.1", server.getLocalPort(), () -> dropped.set(true));
            sock.connect();
            // The device side closes at once, so the read thread meets end of stream as soon as it
            // starts.
            server.accept().close();
            sock.startReadThread();
            // Passes only once the disconnect callback has set the flag.
            waitFor(dropped::get);
        }
    }
}
