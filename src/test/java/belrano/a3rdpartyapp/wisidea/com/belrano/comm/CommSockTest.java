package belrano.a3rdpartyapp.wisidea.com.belrano.comm;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;

public class CommSockTest extends AppTest {

    @Test
    public void theReadThreadKeepsTheLatestValueAndParameter() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CommSock sock = new CommSock("127.0.0.1", server.getLocalPort(), () -> { });
            sock.connect();
            Socket device = server.accept();
            OutputStream out = device.getOutputStream();
            sock.startReadThread();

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
            out.write("}".getBytes());
            waitFor(() -> "}".equals(sock.getCurrentParam()));
            sock.stopReadThread();
            device.close();
        }
    }
}
