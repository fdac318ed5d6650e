/*
 * Performs the login handshake on a connection. authenticate resets the key store, builds a Sauth
 * request from the configuration and the local public key, registers this object as the handler
 * for the request's id and sends it. The sending thread then waits on a condition until
 * matchReceive, called with the reply, records the outcome and signals. A Sauth reply stores the
 * server's public key and notifies listeners of success. A RetMsg or any other reply becomes an
 * AuthorException, which the waiting sender rethrows.
 */
package com.talvetra.molive.impb.author;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.ConnectionConfiguration;
import com.talvetra.im.client.IConnectionEventListener;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.im.client.auth.AuthorException;
import com.talvetra.im.client.auth.IAuthentication;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.exception.ConnTimeoutException;
import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.impb.bean.KusoUpProtos;
import com.talvetra.molive.impb.keystore.PbKeyStoreFactory;
import com.talvetra.molive.impb.packet.KusoAuthorPacket;
import com.talvetra.molive.impb.packet.PbPacket;
import com.talvetra.molive.impb.util.PbIDUtils;
import com.talvetra.molive.impb.utils.KusoPbConvertUtil;
import com.talvetra.momo.util.encaes.CryptorException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ImSessionId;

public class KusoPbAuthAction implements IMessageHandler<PbPacket>, IAuthentication {
    private AbsConnection connection = null;
    private Lock lock = null;
    private Condition waiter = null;
    /**
     * exception and retured carry the reply's outcome from matchReceive to the thread waiting in
     * send, guarded by lock.
     */
    private Exception exception;
    private boolean retured = false;
    private boolean interrupt = false;
    private Loger loger = AbsConnection.getLogerFactory().newLoger("PBPacketReader-");


    public KusoPbAuthAction(AbsConnection connection) {
        this.connection = connection;
        this.lock = new ReentrantLock();
        this.waiter = lock.newCondition();
    }

    @Override
    public void authenticate() throws CryptorException {
        //auth
        PbKeyStoreFactory.createFactory().createKeyStore().reset();

        ConnectionConfiguration configuration = connection.getConfiguration();
        // The message id comes from a shared sequence, the user field is the UID followed by
        // "@android", and the session token is converted through ImSessionId.
        KusoUpProtos.Sauth sauth = KusoUpProtos.Sauth.newBuilder()
                .setMsgid("" + PbIDUtils.nextSeqId())
                .setU(configuration.getUID() + "@android")
                .setV("" + configuration.getClientVersion())
                .setPk(PbKeyStoreFactory.createFactory().getBaseKeyHolder().getLpublicKey())
                .setSid(ImSessionId.fromToken(configuration.getSessionId()))
                .setCflag(configuration.getcFlag())
                .setGuest(configuration.isGuest())
                .setHismsg(true)
                .setRole(configuration.getRoleType())
                .setDeviceid(configuration.getDeviceInfo())
                .build();
        loger.i("DeviceInfo:" + configuration.getDeviceInfo());
        loger.i("pkL:" + PbKeyStoreFactory.createFactory().getBaseKeyHolder().getLpublicKey());
        loger.i("pkH:" + PbKeyStoreFactory.createFactory().getBaseKeyHolder().getHPublicKey());

        byte[] pkH = PbKeyStoreFactory.createFactory().createKeyStore().getAuthorPk();
        KusoAuthorPacket authorPacket = new KusoAuthorPacket(pkH,sauth);
        // Registering before sending means a reply that arrives quickly already finds this handler
        // by its id.
        connection.registerIdHandler(authorPacket.getId(), this);
        send(authorPacket);
    }

    /**
     * Sends the packet and blocks for up to 100 seconds until matchReceive sets retured.
     * awaitNanos returns the time left, so a wake-up after 30 s resumes waiting for about 70 s.
     * Checks run in this order: interrupt, then timeout as ConnTimeoutException, then any
     * exception recorded by matchReceive. All of these leave unchecked through sneakyThrow.
     */
    private void send(PbPacket packet) {
        try {
            try {
                lock.lock();
                // The lock stays held until awaitNanos releases it, so a reply handled during
                // sendPacket blocks in matchReceive until the wait begins, and its signal is not
                // missed.
                retured = false;

                connection.sendPacket(packet);

                long nanos = TimeUnit.SECONDS.toNanos(100);
                while (!interrupt && !retured && nanos > 0) {
                    nanos = waiter.awaitNanos(nanos);
                }

                if (interrupt) {
                    throw new InterruptedException(packet.toJson());
                }

                if (!retured) {
                    throw new ConnTimeoutException(packet.toJson());
                }

                if (null != exception) {
                    throw exception;
                }

            } catch (Exception e) {
                throw e;
            } finally {
                lock.unlock();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean matchReceive(PbPacket packet) {
        try {
            try {
                GeneratedMessageV3 generatedMessage = KusoPbConvertUtil.getGenerateMsgByPacket(packet);
                if (generatedMessage instanceof KusoDownProtos.Sauth) {
                    KusoDownProtos.Sauth msg = (KusoDownProtos.Sauth) generatedMessage;
                    PbKeyStoreFactory.createFactory().createKeyStore().setDownAesKey("");
                    // Stores the server's upPk as the remote public key for this UID before
                    // listeners are told the connection succeeded.
                    PbKeyStoreFactory.createFactory().getBaseKeyHolder().setRpublicKey(msg.getUpPk(), connection.getConfiguration().getUID());

                    for (IConnectionEventListener listener : connection.getConnectionEventListeners().toArray(new IConnectionEventListener[0])) {
                        listener.onConnectSuccess();
                    }
                } else if (generatedMessage instanceof KusoDownProtos.RetMsg) {
                    KusoDownProtos.RetMsg msg = (KusoDownProtos.RetMsg) generatedMessage;
                    // The server's error code and message become the exception that send rethrows.
                    exception = new AuthorException(msg.getEc(), msg.getEm());
                } else {
                    //unexpected packet type
                    exception = new AuthorException(-1, "login fail message packet type error");
                }

            } catch (Exception e) {
                exception = e;
                if (null != exception)
                    throw new AuthorException(403, "Author fail" + e.getLocalizedMessage());
            } finally {
                // wake up the waiting sender
                lock.lock();
                try {
                    retured = true;
                    waiter.signal();
                } catch (Exception e) {
                    exception = e;
                } finally {
                    lock.unlock();
                }
            }
            return true;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void registerHandler(Object msg, IMessageHandler handler) {

    }

    @Override
    public void interrupt() {

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
