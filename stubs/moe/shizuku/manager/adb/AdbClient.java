// Stand-in for the wireless-debugging library's ADB client (moe.shizuku.manager.adb), which the first
// commit imports but does not hold. It talks to the stand-in daemon (AdbDaemon) over loopback: connect
// signs the daemon's nonce with the key (a key the daemon does not trust makes it close the connection,
// reported as "Read error: ..."; on the plain TCP port the phone first asks the user), then
// shellCommand runs a command in the daemon's shell and hands each piece of output to the listener.
package moe.shizuku.manager.adb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AdbClient {

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final String READ_ERROR = "Read error: ";

    private final String host;
    private final int port;
    private final AdbKey key;
    private volatile Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    /**
     * Returns once the daemon has accepted the key, which is then stored. Blocks while the phone
     * shows its authorization prompt; close() from another thread ends the wait.
     */
    public void connect() throws IOException {
        if (key == null) {
            throw new IOException("no adb key");
        }
        Socket s = new Socket();
        socket = s;
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
        out.writeUTF("CNXN");
        out.flush();
        expect("AUTH");
        byte[] nonce = Base64.getDecoder().decode(read());
        byte[] signature;
        try {
            signature = key.sign(nonce);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot sign with the adb key", e);
        }
        out.writeUTF("SIG");
        out.writeUTF(Base64.getEncoder().encodeToString(signature));
        out.writeUTF(Base64.getEncoder().encodeToString(key.publicKeyBytes()));
        out.flush();
        expect("OK");
        key.store();
    }

    /** Returns when the command has finished. */
    public void shellCommand(String command, Function1<byte[], Unit> listener) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.writeUTF("SHELL");
        out.writeUTF(command);
        out.flush();
        while (true) {
            String tag = read();
            if ("OUT".equals(tag)) {
                byte[] bytes = read().getBytes(StandardCharsets.UTF_8);
                if (listener != null) {
                    listener.invoke(bytes);
                }
            } else if ("EXIT".equals(tag)) {
                read();
                return;
            } else {
                throw new IOException(READ_ERROR + "unexpected " + tag);
            }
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

    private void expect(String tag) throws IOException {
        String got = read();
        if (!tag.equals(got)) {
            throw new IOException(READ_ERROR + "expected " + tag + ", got " + got);
        }
    }

    private String read() throws IOException {
        try {
            return in.readUTF();
        } catch (EOFException e) {
            throw new IOException(READ_ERROR + "connection closed by the daemon", e);
        } catch (IOException e) {
            throw new IOException(READ_ERROR + e.getMessage(), e);
        }
    }
}
