// Stand-in for the wireless-debugging library's pairing client (moe.shizuku.manager.adb), which the
// first commit imports but does not hold. It pairs a key with the stand-in daemon (AdbDaemon) over
// loopback: the daemon sends a nonce, the client answers with an HMAC of nonce and public key keyed by
// the six-digit code, so only the code the daemon's pairing dialog shows is accepted; the code itself
// never crosses the socket.
package moe.shizuku.manager.adb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AdbPairingClient {

    private static final int TIMEOUT_MS = 3000;

    private final String host;
    private final int port;
    private final String pairCode;
    private final AdbKey key;
    private volatile Socket socket;

    public AdbPairingClient(String host, int port, String pairCode, AdbKey key) {
        this.host = host;
        this.port = port;
        this.pairCode = pairCode;
        this.key = key;
    }

    /**
     * Returns true when the daemon accepted the code and the key was stored, false when the key
     * could not be stored. A refused code throws AdbInvalidPairingCodeException; an unreachable
     * port throws ConnectException.
     */
    public boolean start() throws IOException, AdbInvalidPairingCodeException {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (!"PAIR".equals(in.readUTF())) {
                throw new IOException("not a pairing service");
            }
            byte[] nonce = Base64.getDecoder().decode(in.readUTF());
            byte[] publicKey = key.publicKeyBytes();
            out.writeUTF("PAIR");
            out.writeUTF(Base64.getEncoder().encodeToString(proof(pairCode, nonce, publicKey)));
            out.writeUTF(Base64.getEncoder().encodeToString(publicKey));
            out.flush();
            String result = in.readUTF();
            if ("BADCODE".equals(result)) {
                throw new AdbInvalidPairingCodeException();
            }
            if (!"OK".equals(result)) {
                throw new IOException("pairing refused: " + result);
            }
            return key.store();
        } finally {
            close();
        }
    }

    public void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** What both ends compute from the code; the daemon compares it with its own. */
    static byte[] proof(String code, byte[] nonce, byte[] publicKey) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(code.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(nonce);
            mac.update(publicKey);
            return mac.doFinal();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("cannot compute pairing proof", e);
        }
    }
}
