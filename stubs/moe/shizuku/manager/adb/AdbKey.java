// Stand-in for the wireless-debugging library's ADB key (moe.shizuku.manager.adb), which the first
// commit imports but does not hold. An RSA key pair kept in the SharedPreferences given, under the name
// given. A key read back from there is reused; otherwise a new one is made and is written there only
// once the daemon has accepted it (pairing or connect), so a stored key means a key the phone knows.
package moe.shizuku.manager.adb;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class AdbKey {

    private static final int KEY_BITS = 2048;
    static final String SIGNATURE = "SHA256withRSA";

    private final SharedPreferences preferences;
    private final String name;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    /**
     * Throws only when no RSA key can be made at all. An unreadable stored value is replaced by a
     * new key.
     */
    public AdbKey(SharedPreferences preferences, String name) throws GeneralSecurityException {
        this.preferences = preferences;
        this.name = name;
        KeyPair keyPair = read(preferences.getString(name, null));
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_BITS);
            keyPair = generator.generateKeyPair();
        }
        privateKey = keyPair.getPrivate();
        publicKey = keyPair.getPublic();
    }

    /** Stored form: base64 PKCS#8 private key, ':', base64 X.509 public key. */
    private static KeyPair read(String stored) {
        if (stored == null) {
            return null;
        }
        int colon = stored.indexOf(':');
        if (colon < 0) {
            return null;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(stored.substring(0, colon))));
            PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(stored.substring(colon + 1))));
            return new KeyPair(publicKey, privateKey);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    /** Writes the key under its name; false when the preferences refused the write. */
    boolean store() {
        Base64.Encoder encoder = Base64.getEncoder();
        String value = encoder.encodeToString(privateKey.getEncoded()) + ":" + encoder.encodeToString(publicKey.getEncoded());
        return preferences.edit().putString(name, value).commit();
    }

    /** X.509 encoding of the public key, which is what the daemon trusts. */
    byte[] publicKeyBytes() {
        return publicKey.getEncoded();
    }

    byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(SIGNATURE);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }
}
