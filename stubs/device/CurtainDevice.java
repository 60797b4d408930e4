/*
 * Stand-in for a curtain's motor controller (a device, not rebuilt here): one process is one
 * curtain, listening on this machine only. It takes one character per command, answers with
 * single characters, keeps its state across connections and prints one line for each command with
 * the state that results. The motor is simulated: a held movement goes 2 % per 50 ms.
 *
 * Start: java stubs/device/CurtainDevice.java PORT
 *
 * Normal mode: c opens, o closes, 3 / 2 / 1 go to 25 / 50 / 75 %, u / d move up / down until a CR.
 * 0x10 enters configuration mode (reports the parameter 1) or leaves it (reports x). There f / r
 * step the parameter 1..8 (reporting its digit) and i reports the current parameter's value:
 * 1, 2: level z, a..g (0..7), raised by u and lowered by d; 3: direction a or h, flipped by u;
 * 4: hold d, then u, to set the lower and upper limits; 5..7: hold u or d to set that preset;
 * 8: u resets the settings.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class CurtainDevice {

    private static final String LEVELS = "zabcdefg";

    private final ServerSocket server;
    /** Every character received, in order. */
    public final StringBuffer received = new StringBuffer();
    /** 0 is closed (down), 100 open (up). */
    public int position;
    public boolean configMode;
    public int param = 1;
    public final int[] levels = new int[3];
    public char direction;
    public int lower;
    public int upper;
    /** Preset positions by parameter (5..7), -1 while unset. */
    public final int[] presets = new int[8];
    private char moving;
    private long movingSince;

    public CurtainDevice(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        reset();
    }

    public static void main(String[] args) throws IOException {
        CurtainDevice device = new CurtainDevice(Integer.parseInt(args[0]));
        System.out.println("Curtain listening on 127.0.0.1:" + device.getPort());
        device.serve();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Accepts connections until close(), each on its own thread. */
    public void serve() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        talk(s);
                    }
                }).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    private void talk(Socket s) {
        try (Socket socket = s) {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            synchronized (this) {
                if (!configMode)
                    out.write('x');
            }
            int c;
            while ((c = in.read()) >= 0) {
                int reply = handle((char) c);
                if (reply >= 0)
                    out.write(reply);
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    /** Acts on one command; returns the character to send back, or -1 for none. */
    public synchronized int handle(char c) {
        if (c == '\n')
            return -1;
        received.append(c);
        int reply = -1;
        boolean wasMoving = moving != 0;
        if (c == 0x10) {
            stop();
            configMode = !configMode;
            param = 1;
            reply = configMode ? '1' : 'x';
        } else if (c == '\r') {
            char was = moving;
            stop();
            if (configMode && was != 0 && param == 4) {
                if (was == 'd')
                    lower = position;
                else
                    upper = position;
            } else if (configMode && was != 0 && param >= 5 && param <= 7) {
                presets[param] = position;
            }
        } else if (!configMode) {
            int pct = c == 'c' ? 100 : c == 'o' ? 0 : c == '3' ? 25 : c == '2' ? 50 : c == '1' ? 75 : -1;
            if (pct >= 0) {
                stop();
                position = lower + (upper - lower) * pct / 100;
            } else if (c == 'u' || c == 'd') {
                move(c);
            }
        } else if (c == 'f' || c == 'r') {
            param = Math.max(1, Math.min(8, param + (c == 'f' ? 1 : -1)));
            reply = Character.forDigit(param, 10);
        } else if (c == 'i') {
            reply = param <= 2 ? LEVELS.charAt(levels[param]) : param == 3 ? direction : -1;
        } else if (c == 'u' || c == 'd') {
            if (param <= 2)
                levels[param] = Math.max(0, Math.min(7, levels[param] + (c == 'u' ? 1 : -1)));
            else if (param == 3 && c == 'u')
                direction = direction == 'a' ? 'h' : 'a';
            else if (param == 8 && c == 'u')
                reset();
            else if (param >= 4 && param <= 7)
                move(c);
        }
        if (c != '\r' || wasMoving)
            System.out.println("[" + (c < ' ' ? String.format("0x%02x", (int) c) : String.valueOf(c)) + "] " + this);
        return reply;
    }

    private void move(char c) {
        stop();
        moving = c;
        movingSince = System.currentTimeMillis();
    }

    /** Ends a held movement, where the elapsed time says the motor got to. */
    private void stop() {
        if (moving != 0) {
            int step = (int) ((System.currentTimeMillis() - movingSince) / 25);
            int min = configMode ? 0 : lower;
            int max = configMode ? 100 : upper;
            position = Math.max(min, Math.min(max, position + (moving == 'u' ? step : -step)));
            moving = 0;
        }
    }

    private void reset() {
        levels[1] = 3;
        levels[2] = 3;
        direction = 'a';
        lower = 0;
        upper = 100;
        Arrays.fill(presets, -1);
    }

    @Override
    public synchronized String toString() {
        return "position " + position + "%" + (moving != 0 ? " moving " + (moving == 'u' ? "up" : "down") : "")
                + ", " + (configMode ? "configuration mode, parameter " + param : "normal mode")
                + ", levels " + levels[1] + "/" + levels[2] + ", direction " + direction
                + ", limits " + lower + "-" + upper + ", presets " + presets[5] + "/" + presets[6] + "/" + presets[7];
    }
}
