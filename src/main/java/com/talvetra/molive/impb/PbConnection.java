/*
 * Manages one socket connection to the configured host and port. connect opens the socket with a
 * bounded wait, then starts a reader and a writer on its streams, and both use the parser
 * installed by the constructor. Callers must connect before sendPacket or login, because both use
 * the writer created there. login runs the authentication from the factory and only then starts
 * keep-alive. disconnect and onError shut down the reader, writer and socket and reset the
 * connected and authenticated flags that the status methods report.
 */
package com.talvetra.molive.impb;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.ConnectionConfiguration;
import com.talvetra.im.client.IConnectionEventListener;
import com.talvetra.im.client.IPacketParser;
import com.talvetra.im.client.auth.AuthenticationFactory;
import com.talvetra.im.client.auth.IAuthentication;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.exception.ConnectTimeoutException;
import com.talvetra.im.client.io.PBPacketReader;
import com.talvetra.im.client.io.PBPacketWriter;
import com.talvetra.im.client.packet.Packet;
import com.talvetra.im.client.util.UniqueIDentity;
import com.talvetra.momo.util.encaes.CryptorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class PbConnection extends AbsConnection {
    /**
     * Upper bound in milliseconds that buildSocket waits for the socket to connect, so 10000 means
     * ten seconds.
     */
    public static final int TIMEOUT_CONNECT = 10000;
    protected Socket socket = null;
    private Loger loger = getLogerFactory().newLoger(this.getClass().getSimpleName());

    private PBPacketReader packetReader = null;
    private PBPacketWriter packetWriter = null;

    /**
     * Set by connect and login and cleared in disconnect; isConnected and isAuthenticated only
     * report these flags.
     */
    private boolean authenticated = false;
    private boolean connected = false;

    public PbConnection(ConnectionConfiguration configuration, AuthenticationFactory authenticationFactory) {
        super(configuration);
        setAuthenticationFactory(authenticationFactory);

        // Installing the parser here means getPacketParser already returns it when connect builds
        // the reader and writer.
        IPacketParser packetParser = new PbPacketParser();
        setPacketParser(packetParser);
    }

    @Override
    public void connect() throws IOException {
        // Close any previous connection before reconnecting.
        if (isConnected()) {
            disconnect();
        }

        String host = getConfiguration().getHost();
        int port = getConfiguration().getPort();

        loger.i("try connect to server , " + host + ":" + port);

        long startTime = System.currentTimeMillis();
        // Blocks for up to TIMEOUT_CONNECT. A failure or timeout leaves buildSocket as an
        // undeclared exception, so connected stays false and no streams are started.
        socket = buildSocket(host, port);

        // A read timeout of zero makes reads block indefinitely, so the reader wakes only on data,
        // closure or error.
        socket.setSoTimeout(0);

        loger.i("connect success , " + host + ":" + port + " userTime：" + (System.currentTimeMillis() - startTime));
        setHost(host);
        setPort(port);

        // sendPacket checks this flag, so sending becomes possible only after the socket is open.
        connected = true;

        // The reader and writer are created once and reused across reconnects: disconnect shuts
        // them down but keeps the objects, and startup attaches them to the new socket's streams.
        if (packetWriter == null)
            packetWriter = new PBPacketWriter(this, getPacketParser());

        if (packetReader == null)
            packetReader = new PBPacketReader(this, getPacketParser());

        packetReader.startup(socket.getInputStream());
        packetWriter.startup(socket.getOutputStream());

        getConfiguration().clearCommpression();
    }

    /**
     * Opens the socket on a helper thread so the caller can stop waiting after TIMEOUT_CONNECT.
     * The one-element arrays carry the socket or exception out of that thread, and localLock lets
     * the thread wake the waiting caller. For example, a connect that fails after 2 s sets
     * throwables[0] and notifies, so the caller rethrows it at once. A connect still pending at 10
     * s makes the caller set timeout and throw ConnectTimeoutException.
     */
    private Socket buildSocket(String host, int port) {
        try {
            final Socket[] localSockets = new Socket[1];
            final Exception[] throwables = new Exception[1];
            final Object localLock = new Object();
            final AtomicBoolean timeout = new AtomicBoolean(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        localSockets[0] = new Socket(host, port);
                        // timeout is set only after the caller has given up, so a socket that
                        // finishes late is closed here rather than left open.
                        if (timeout.get()) {
                            localSockets[0].close();
                            localSockets[0] = null;
                        }
                    } catch (Exception e) {
                        throwables[0] = e;
                    } finally {
                        // The caller holds this lock from its check through to wait, so the notify
                        // cannot fall between them and be lost.
                        synchronized (localLock) {
                            localLock.notify();
                        }
                    }
                }
            }).start();
            synchronized (localLock) {
                try {
                    // Skipped when the connect has already ended (its notify came first); else
                    // returns on notify or after 10000 ms, whichever comes first. An interrupt
                    // also ends the wait and falls through to the checks below.
                    if (localSockets[0] == null && throwables[0] == null) localLock.wait(TIMEOUT_CONNECT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // An exception from the thread is checked before the timeout and is rethrown as it is.
            if (throwables[0] != null) {
                throw throwables[0];
            }

            if (localSockets[0] == null) {
                timeout.set(true);
                throw new ConnectTimeoutException("[" + host + ":" + port + "] connect timeout, total time=" + TIMEOUT_CONNECT);
            }

            return localSockets[0];
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions such as IOException leave this method without a
            // throws clause.
            throw sneakyThrow(throwable);
        }
    }


    @Override
    public void onCompressChanged() throws IOException {
        // Requires a connected socket, because disconnect sets socket to null.
        InputStream com_is = socket.getInputStream();
        OutputStream com_out = socket.getOutputStream();

        if (getConfiguration().isUsingCompression()) {

        } else {

        }
        // 替换原始的流
        packetReader.changeReader(com_is);
        packetWriter.changeWriter(com_out);
    }

    @Override
    public void sendPacket(Packet packet) {
        // Rejects sends before connect and after disconnect; a null packet is reported only after
        // this check.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null || packetWriter == null) {
            throw new NullPointerException("Packet or Writer is null.");
        }
        packetWriter.writePacket(packet);
    }

    @Override
    public void login(String username, String password, String resource) throws CryptorException {
        // username, password and resource are not read here. With the KusoPbAuthAction from
        // PbAuthFactory, authenticate blocks until the reply or a timeout, and any failure leaves
        // authenticated false and keep-alive unstarted.
        IAuthentication auth = getAuthenticationFactory().getAuthentication(this);
        addInterruptable(UniqueIDentity.randomString(5), auth);
        auth.authenticate();

        packetWriter.startKeepAlive();
        authenticated = true;
    }

    @Override
    public void disconnect() {

        // Cleared before the connected check, so even a call on an already closed connection
        // resets it.
        authenticated = false;

        loger.i("connect disconnect");
        if (!isConnected())
            return;

        // Cleared before the shutdowns, so sendPacket rejects new packets while the writer stops.
        connected = false;

        if (packetWriter != null)
            packetWriter.shutdown();

        if (packetReader != null)
            packetReader.shutdown();

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                loger.e(e);
            }
            // The close error is only logged so the teardown can finish. Setting socket to null
            // lets a later connect build a fresh one.
            socket = null;
        }
        super.disconnect();
        loger.i("Connection disconnected! ");
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isUsingCompression() {
        return getConfiguration().isUsingCompression();
    }

    @Override
    public boolean isSecureConnection() {
        return getPacketSecurity() != null && getPacketSecurity().isUsingEncrypt();
    }

    @Override
    public void onError(String action, Throwable throwable) {
        loger.d("connection error" + action);
        // Listeners are notified after disconnect, so each sees the connection already closed.
        // Looping over an array copy lets a listener unregister during its callback. An exception
        // from any listener skips the remaining listeners and is only printed.
        disconnect();
        try {
            for (IConnectionEventListener listener : getConnectionEventListeners().toArray(new IConnectionEventListener[0])) {
                listener.onError(action, throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
