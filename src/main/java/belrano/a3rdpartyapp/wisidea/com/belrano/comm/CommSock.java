/*
 * Wraps one TCP socket, sending single characters followed by CR or CRLF and reading one character
 * at a time with per-call timeouts. A background read thread reads in a loop with a 30 ms timeout,
 * keeps only allowed characters that differ from the current value, and files each as the current
 * value or the current param under readMutex, waking callers blocked in getCurrentValue. Reads
 * lock on the input reader and writes on the output writer, so a read's socket timeout is not
 * changed by another read midway. connect must run first, since the streams are null until then.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.comm;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import belrano.a3rdpartyapp.wisidea.com.belrano.base.CommUtils;

public class CommSock {
    protected Socket socket;
    protected InputStreamReader is;
    protected OutputStreamWriter os;
    protected String host;
    protected int port;
    /**
     * volatile so the loop sees stopReadThread's write; it is also cleared when a read fails.
     */
    protected volatile boolean readThreadStarted;
    protected Thread readThread;
    /**
     * cValue is the last accepted value character and pValue the last param; the read thread
     * writes both under readMutex.
     */
    protected String cValue = "";
    protected String pValue = "";
    protected Object readMutex = new Object();
    protected DisconnectListener dListener;
    /**
     * Only these single-character strings are passed on by the read thread; every other character
     * is dropped.
     */
    protected Set<String> allowedChars;


    public CommSock(String host, int port, DisconnectListener dListener) {
        this.dListener = dListener;
        this.host = host;
        this.port = port;
        this.allowedChars = new HashSet<>(Arrays.asList("1","2","3","4","5","6","7","8","a","b","c","d","e","f","g","z","h","x","}"));
    }

    public void connect() throws IOException {
        socket = new Socket();
        // Connecting gives up after 2500 ms; later reads default to a 5000 ms timeout.
        socket.connect(new InetSocketAddress(host, port), 2500);
        socket.setSoTimeout(5000);
        is = new InputStreamReader(socket.getInputStream());
        os = new OutputStreamWriter(socket.getOutputStream());
    }

    public void close() {
        // Closing runs on its own thread, so close returns before the streams are shut.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized(socket) {
                    if(socket.isConnected()) {
                        try {
                            is.close();
                            os.close();
                            socket.close();

                        } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null on read timeout, marked with -2; end of stream throws EOFException, so the read
     * thread reports the closed link as a disconnect.
     */
    public String getChar() throws IOException {
        int ret;
        try {
            ret = is.read();
            if (ret < 0)
                throw new EOFException();
            Log.i("CommSock", "Char: " + (char) ret);
        } catch(SocketTimeoutException e) {
            ret = -2;
        }
        return ret >= 0 ? String.valueOf((char) ret) : null;
    }

    public String get() throws IOException {
        synchronized(is) {
            // The read timeout is socket-wide and other reads change it, so each read sets its own
            // before reading.
            socket.setSoTimeout(5000);
            return getChar();
        }
    }

    public String getSkip(int nSkip, int timeout) throws IOException {
        String skipped = null;
        synchronized(is) {
            socket.setSoTimeout(timeout);
            // The loop reads nSkip + 1 characters and returns the last one: with nSkip 2 the test
            // passes at 2, 1 and 0, giving three reads; the log shows the already decremented
            // count.
            while(nSkip-- >= 0) {
                Log.i("CommSock", "getSkip(" + nSkip + ")");
                skipped = getChar();
            }
        }
        return skipped;
    }

    public String get(int timeout) throws IOException {
        synchronized(is) {
            socket.setSoTimeout(timeout);
            return getChar();
        }
    }

    public void put(Character b) throws IOException {
        synchronized(os) {
            os.write(new char[] {b});
            os.flush();
            Log.i("CommSock", "Comando enviado [" + b + "]");
        }
    }

    public void putCR() throws IOException {
        synchronized(os) {
            os.write(new char[] {'\r','\n'});
            os.flush();
            Log.i("CommSock", "Comando enviado [CR]");
        }
    }

    public void send(final Character c) {
        synchronized(os) {
            try {
                // Writes the char and a CR in one flush; an IOException is printed and not passed
                // to the caller.
                os.write(new char[] {c, '\r'});
                os.flush();
                Log.i("CommSock", "Comando enviado [" + c +"CR]");
            } catch (IOException ie) { ie.printStackTrace(); }
        }
    }

    public void sendTh(final Character c) {
        // Each call writes from a new thread, so two sendTh calls in a row may reach the socket in
        // either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(os) {
                    try {
                        os.write(new char[] {c, '\r'});
                        os.flush();
                        Log.i("CommSock", "Comando enviado [" + String.valueOf(c) + "CR]");
                    } catch (IOException ie) { ie.printStackTrace(); }
                }
            }
        }).start();
    }


    public String getCurrentValue() {
        return cValue;
    }


    public String getCurrentParam() {
        return pValue;
    }


    public String getCurrentValue(int timeoutRead) {
        String cValueNow;
        synchronized(readMutex) {
            cValueNow = cValue;
            try {
                // Waits once for the read thread's notifyAll or the timeout, then returns whatever
                // is current; a timeout of 0 waits until a notify arrives.
                readMutex.wait(timeoutRead);
            } catch (InterruptedException ie) {}

            cValueNow = cValue;
        }
        return cValueNow;
    }

    /**
     * Keeps waiting until the value is none of prevValues, or until timeoutRead ms have passed,
     * then returns whatever value is current.
     */
    public String getCurrentValue(int timeoutRead, String[] prevValues) {
        // prevValues needs at least one element; its first entry seeds the check, so the loop runs
        // unless the deadline has already passed, and timeoutRead 0 returns prevValues[0] at once.
        String cValueNow = prevValues[0];
        Set<String> pvList = new HashSet<>(Arrays.asList(prevValues));
        long end = System.currentTimeMillis() + timeoutRead;
        synchronized(readMutex) {
            while(pvList.contains(cValueNow) && System.currentTimeMillis() < end) {
                cValueNow = cValue;
                try {
                    readMutex.wait(timeoutRead);
                } catch (InterruptedException ie) {}

                cValueNow = cValue;
            }
        }
        return cValueNow;
    }


    public void clean() {
        synchronized(is) {
            try {
                Log.i("CommSock", "clean() ---");
                // A 5 ms timeout ends the drain loop as soon as no character arrives in time, and
                // end of stream ends it too; the socket keeps this 5 ms timeout afterwards.
                socket.setSoTimeout(5);
                while(is.read() >= 0);
                Log.i("CommSock", "clean() OK");
            } catch(SocketTimeoutException ste) {
                Log.i("CommSock", "clean() SocketTimeoutException");
            } catch (IOException ioe)
            {
                Log.i("CommSock", "clean() IOException");
            }
        }
    }


    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }


    public String getHost() {
        return host;
    }


    /**
     * Blocks until the new thread has set readThreadStarted, so stopReadThread cannot be lost
     * before the loop starts, or until the thread has already ended on a dropped link.
     */
    public void startReadThread() {
        // Cleared before the thread starts so the wait loop below waits for this thread's own true
        // and not a leftover one; cValue is reset so the first value read counts as a change.
        readThreadStarted = false;
        cValue = "";
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readThreadStarted = true;
                while(readThreadStarted) {
                    try {
                        String r = get(30);
                        if (r != null) {
                            // A character equal to the current value is skipped, so repeats do not
                            // wake waiters.
                            if (!r.equals(cValue) && allowedChars.contains(r)) {
                                synchronized (readMutex) {
                                    // When CommUtils.retrieveValue accepts the character it
                                    // becomes the current value; otherwise it is handled as a
                                    // param.
                                    if (CommUtils.retrieveValue(r)) {
                                        Log.i("ReadThread", "Read Value["+r+"]");
                                        cValue = r;
                                    }
                                    else if ((pValue.equals("4")||pValue.equals("5")||pValue.equals("6")||pValue.equals("7"))){
                                        // After params 4-7, a "0" or "1" is not taken as a new param
                                        if(r.equals("1") || r.equals("0")) {
                                            Log.i("ReadThread", "Read Param[IGNORADO]");
                                        } else {
                                            Log.i("ReadThread", "Read Param[" + r + "]");
                                            pValue = r;
                                        }
                                    }
                                    else {
                                        Log.i("ReadThread", "Read Param["+r+"]");
                                        pValue = r;
                                    }

                                    // Wakes every getCurrentValue caller after any allowed new
                                    // character, even one ignored as a param.
                                    readMutex.notifyAll();
                                }
                            }
                        }
                    } catch (SocketTimeoutException ste) {
                        ste.printStackTrace();
                    } catch (IOException ioe)
                    {
                        // Any other IOException, including the EOFException from a closed stream,
                        // reports a disconnect and ends the loop.
                        dListener.onDisconnect();
                        readThreadStarted = false;
                        ioe.printStackTrace();
                    }
                }
            }
        });
        readThread.start();
        while (!readThreadStarted && readThread.isAlive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) { }
        }
    }


    public void stopReadThread() {
        readThreadStarted = false;
    }


}
