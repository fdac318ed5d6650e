// Stand-in for the servers' half of the Coded key exchange: the private key behind Coded.getServerPK.
package standin.enc;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.KeyAgreement;

public class ServerKey {

    private static final String PRIVATE = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQg0WklUwyFQbhRrTRAoAiNUYtCA60hXjSCzC6HAOvTftahRANCAAQJAZ5k9XwRY/EXeXqoh5LTM2BqJnij9fBR3fAgRVcg8RA9UbPH5hTaCf4/MJM2IWZ5EQcnqrZn53hz2UWl5dbe";

    /** The 24-byte secret Coded.clientSecretGen gave the client whose public output is clientPub. */
    public static byte[] secret(byte[] clientPub) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC");
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE))));
        agreement.doPhase(factory.generatePublic(new X509EncodedKeySpec(clientPub)), true);
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 24);
    }
}
