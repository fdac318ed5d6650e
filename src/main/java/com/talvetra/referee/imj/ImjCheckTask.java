/*
 * Checks whether a TCP connection to testHost on the configured port can be opened within a time
 * limit, then reports the result to checkListener. startCheck hands the work to ThreadUtils.
 * buildSocket then starts the connect on a second runnable and waits on a shared lock object for
 * its outcome. The two runnables share a socket slot, an exception slot and two flags, which
 * decide whether the waiting thread, the connecting thread, or both close the socket.
 */
package com.talvetra.referee.imj;

import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.mmutil.task.ThreadUtils;
import com.talvetra.referee.IPBanner;
import com.talvetra.referee.RefereeService;
import com.talvetra.referee.base.BaseIPCheckTask;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;

public class ImjCheckTask extends BaseIPCheckTask {
    private int timeoutInMilliSec = 10000;   // 10s

    public ImjCheckTask(String serverHost, String testIp, int imjPort) {
        super(serverHost, testIp);
        port = imjPort;

        // A configured value of 0 or below falls back to 10000 ms. That gives a 10000 ms wait in
        // buildSocket and a 12000 ms connect limit.
        timeoutInMilliSec = RefereeService.getInstance().getRefereeCheckImjTimeOutMilliSec();
        if (timeoutInMilliSec <= 0)
            timeoutInMilliSec = 10000;   // 10s
    }

    @Override
    public void startCheck() {
        Log4Android.getInstance().e("tobin startCheck ", null);
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
            @Override
            public void run() {
                try {

                    // Blocks until the connect succeeds, fails or times out. Every failure,
                    // including a banned host, arrives as an exception and goes to onIpCheckFailed
                    // with its message.
                    Socket sock = buildSocket(testHost, port);

                    // The socket only proves reachability, so it is closed before success is
                    // reported.
                    closeSocket(sock);

                    if (checkListener != null) {
                        checkListener.onIpCheckSuccess(ImjCheckTask.this);
                    }
                } catch (Exception e) {
                    Log4Android.getInstance().e(e);

                    if (checkListener != null)
                        checkListener.onIpCheckFailed(ImjCheckTask.this, e.getMessage());
                }
            }
        });
    }

    private Socket buildSocket(String host, int port) throws Exception {
        // A banned host or port fails at once, without opening any connection.
        if (IPBanner.isBanned(host) || IPBanner.isBanned(port)) {
            throw new Exception("Test made failed");
        }

        final Socket[] socket = new Socket[1];
        final Exception[] wrapperException = new Exception[1];
        final Object waitObject = new Object();
        final AtomicBoolean isTimeout = new AtomicBoolean(false);  // Set once the wait has timed out, so a late connection gets closed.
        final AtomicBoolean isSocketConnSuccess = new AtomicBoolean(false);

        Runnable runnable;
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    socket[0] = new Socket();
                    // The connect limit is 2000 ms longer than the wait below, so the waiting
                    // thread normally gives up first. A connect that finishes after that sees
                    // isTimeout and closes its own socket.
                    socket[0].connect(new InetSocketAddress(host, port), timeoutInMilliSec + 2000);    // 2s for wait to finish it's job.
                    if (isTimeout.get()) {
                        socket[0].close();
                        socket[0] = null;
                    } else {
                        // connect success
                        isSocketConnSuccess.set(true);
                    }
                } catch (Exception e) {
                    wrapperException[0] = e;
                } finally {
                    // Notifies on success and on failure alike, so the waiting thread wakes as
                    // soon as the outcome is known.
                    synchronized (waitObject) {
                        waitObject.notify();
                    }
                }
            }
        });

        synchronized (waitObject) {
            try {
                // Skipped when the connect has already ended (its notify came first); else ends on
                // notify or on timeout. An interrupt is ignored and ends the wait the same way.
                if (!isSocketConnSuccess.get() && wrapperException[0] == null) {
                    waitObject.wait(timeoutInMilliSec);
                }
            } catch (InterruptedException ie) {
            }
        }

        if (wrapperException[0] != null) {
            closeSocket(socket[0]);
            throw wrapperException[0];
        }

        // Neither success nor an error after the wait means the time ran out. isTimeout is set so
        // that a connect still in progress closes its socket when it finishes.
        if (!isSocketConnSuccess.get()) {
            isTimeout.set(true);
            closeSocket(socket[0]);
            throw new ConnectTimeoutException("[" + host + ":" + port + "] connect timeout, total time=" + timeoutInMilliSec);
        }

        return socket[0];
    }

    /**
     * Swallows every exception from close, including the one raised when the slot still holds
     * null, so it can be called on any slot value.
     */
    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception e1) {
        }
    }
}
