// Stand-in for the IM server: loopback TCP in the app's framing, Sauth handshake, per-packet AES by Coded, pushes.
package standin.im;

import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.impb.bean.KusoUpProtos;
import com.talvetra.momo.util.jni.Coded;
import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.concurrent.atomic.AtomicInteger;

import standin.enc.ServerKey;

/**
 * Accepts a login whose u is "uid@android" and whose sid is the token added for that uid, and
 * answers with the same seqId; any other login gets a RetMsg. Pings are answered with an empty
 * pong. The user's connection can be sent a feed notice (type 5) or a kick (type 8), or dropped.
 */
public class ImStandIn {

    private static final byte[] AUTH_KEY = "AUTH_KEY_PLACEHOLDER".getBytes();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    private final AtomicInteger handshakes = new AtomicInteger();
    private ServerSocket server;
    private volatile BiPredicate<String, String> tokenCheck;

    public void addUser(String uid, String token) {
        tokens.put(uid, token);
    }

    /** Also accepts whom this check accepts (uid, token): the API stand-in's tokens. */
    public void setTokenCheck(BiPredicate<String, String> check) {
        tokenCheck = check;
    }

    /** Listens on 127.0.0.1 at a free port and returns it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "im-standin-conn").start();
                }
            } catch (IOException closed) {
            }
        }, "im-standin");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Session s : online.values()) s.socket.close();
    }

    /** Number of login packets received so far. */
    public int handshakes() {
        return handshakes.get();
    }

    public void pushFeedNotice(String uid, String msgId, long serverTime) throws IOException {
        KusoDownProtos.Unit unit = KusoDownProtos.Unit.newBuilder()
                .setType(KusoDownProtos.Unit.Type.FeedNotice)
                .setExtension(KusoDownProtos.FeedNotice.data, KusoDownProtos.FeedNotice.getDefaultInstance())
                .build();
        KusoDownProtos.Groups groups = KusoDownProtos.Groups.newBuilder().setServerTime(serverTime)
                .addGroups(KusoDownProtos.Group.newBuilder().setMsgid(msgId).addUnits(unit)).build();
        online.get(uid).send(5, 0, groups);
    }

    public void kick(String uid) throws IOException {
        online.get(uid).send(8, 0, KusoDownProtos.Kick.getDefaultInstance());
    }

    /** Closes the user's connection as a network drop would. */
    public void drop(String uid) throws IOException {
        online.remove(uid).socket.close();
    }

    private void serve(Socket socket) {
        Session session = new Session(socket);
        String uid = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                ByteBuffer buffer = ByteBuffer.wrap(frame);
                buffer.get();
                byte type = buffer.get();
                buffer.getShort();
                short pkLength = buffer.getShort();
                int seqId = buffer.getInt();
                buffer.getShort();
                byte[] body = Arrays.copyOfRange(frame, 12, frame.length);
                if (type == 1) {
                    session.send(1, seqId, null);
                } else if (type == 2) {
                    handshakes.incrementAndGet();
                    byte[] pub = aes(false, Arrays.copyOf(body, pkLength), AUTH_KEY);
                    session.key = aesKey(Base64.getEncoder().encodeToString(ServerKey.secret(pub))).getBytes();
                    KusoUpProtos.Sauth sauth = KusoUpProtos.Sauth.parseFrom(
                            aes(false, Arrays.copyOfRange(body, pkLength, body.length), session.key));
                    String user = sauth.getU().replace("@android", "");
                    if (tokens.containsKey(user) && tokens.get(user).equals(sauth.getSid())
                            || tokenCheck != null && tokenCheck.test(user, sauth.getSid())) {
                        uid = user;
                        online.put(uid, session);
                        session.send(2, seqId, KusoDownProtos.Sauth.newBuilder().setUpPk("").build());
                    } else {
                        session.send(4, seqId, KusoDownProtos.RetMsg.newBuilder().setEc(403).setEm("token refused").build());
                    }
                }
            }
        } catch (Exception closed) {
            if (uid != null) online.remove(uid, session);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The client's session key: hash(w[ + S[0..4] + t}) ends and starts wrap the shared secret S. */
    private static String aesKey(String secret) throws Exception {
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("w[" + secret.substring(0, 4) + "t}").getBytes("UTF-8"))) {
            hash.append(String.format("%02x", b & 0xff));
        }
        return hash.substring(hash.length() - 2) + secret + hash.substring(0, 2);
    }

    private static byte[] aes(boolean encode, byte[] data, byte[] key) {
        byte[] out = new byte[Coded.getInstance().computeOutputLength(data.length, encode ? 1 : 2)];
        int length = encode ? Coded.getInstance().aesEncode(data, data.length, key, key.length, out)
                : Coded.getInstance().aesDecode(data, data.length, key, key.length, out);
        return Arrays.copyOf(out, length);
    }

    private static final class Session {
        final Socket socket;
        byte[] key;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int type, int seqId, MessageLite message) throws IOException {
            byte[] body = message == null ? new byte[0] : aes(true, message.toByteArray(), key);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(12 + body.length);
            out.writeByte(2);
            out.writeByte(type);
            out.writeShort(6);
            out.writeShort(0);
            out.writeInt(seqId);
            out.writeByte(1);
            out.writeByte(3);
            out.write(body);
            out.flush();
        }
    }
}
