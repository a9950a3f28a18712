// Stand-in for the phone's adb daemon (adbd), which this machine lacks. It is no class of the
// wireless-debugging library; it shares that package so the stand-in clients can reach it. Loopback
// only. What it does:
// - wireless debugging: a connect port (reported by AdbMdns as "_adb-tls-connect._tcp") that admits
//   only keys it trusts, and, while the pairing dialog is open (showPairingDialog, which returns the
//   six-digit code the phone would show), a pairing port that trusts the key of whoever proves that
//   code (see AdbPairingClient); the code is random, or -Dstandin.adb.pairingCode when given (a run
//   of the start command that the README can write down);
// - adb over TCP: after "setprop service.adb.tcp.port N" and "setprop ctl.restart adbd" it listens on
//   port N; a key it does not trust there raises the "Allow USB debugging?" prompt, which waits until
//   answerAuthPrompt answers it (as the user would) or the client goes away (asking: one is shown);
// - a small shell: setprop, getprop, echo, and the app's helper file libqgboxhelper.so, which starts
//   the stand-in helper (com.qx.qgbox.inative.HelperServer); a trailing '&' is accepted;
// - usbShell runs a command as a trusted USB host (a PC or the gamepad's activation circuit) would.
// One daemon per process (get); shutdown is a reboot: it closes every port and session, forgets the
// trusted keys and stops the helper.
package moe.shizuku.manager.adb;

import com.qx.qgbox.inative.HelperServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AdbDaemon {

    private static final String TAG = "[stand-in adbd] ";
    private static final int PAIRING = 0;
    private static final int WIRELESS = 1;
    private static final int TCP = 2;

    private static AdbDaemon instance;

    private final SecureRandom random = new SecureRandom();
    private final Set<String> trustedKeys = new HashSet<>();
    private final Map<String, String> properties = new HashMap<>();
    private final Set<Socket> sessions = new HashSet<>();
    private final Deque<AuthPrompt> prompts = new ArrayDeque<>();
    private ServerSocket wirelessServer;
    private ServerSocket pairingServer;
    private ServerSocket tcpServer;
    private String pairingCode;
    private volatile boolean closed;

    private static final class AuthPrompt {
        final String publicKey;
        volatile Boolean answer;

        AuthPrompt(String publicKey) {
            this.publicKey = publicKey;
        }
    }

    private AdbDaemon() {
    }

    public static synchronized AdbDaemon get() {
        if (instance == null) {
            instance = new AdbDaemon();
        }
        return instance;
    }

    /** Like a reboot of the phone. */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        HelperServer.stop();
    }

    /** Port of wireless debugging, opened on first use; 0 if it cannot listen. */
    public synchronized int wirelessPort() {
        if (closed) {
            return 0;
        }
        if (wirelessServer == null) {
            try {
                wirelessServer = listen(0, WIRELESS);
            } catch (IOException e) {
                return 0;
            }
        }
        return wirelessServer.getLocalPort();
    }

    /** Opens "Pair device with pairing code" and returns the code it shows. */
    public synchronized String showPairingDialog() throws IOException {
        if (pairingServer == null) {
            pairingServer = listen(0, PAIRING);
            pairingCode = System.getProperty("standin.adb.pairingCode", String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        }
        System.out.println(TAG + "pairing code " + pairingCode + " on port " + pairingServer.getLocalPort());
        return pairingCode;
    }

    /** Port of the pairing dialog, 0 while it is closed. */
    public synchronized int pairingPort() {
        return pairingServer == null ? 0 : pairingServer.getLocalPort();
    }

    /**
     * Answers the oldest "Allow USB debugging?" prompt, waiting up to waitMillis for one to appear;
     * allow also trusts the key from then on. False when no prompt appeared.
     */
    public synchronized boolean answerAuthPrompt(boolean allow, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (prompts.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        AuthPrompt prompt = prompts.poll();
        if (allow) {
            trustedKeys.add(prompt.publicKey);
        }
        prompt.answer = allow;
        return true;
    }

    /** Whether an "Allow USB debugging?" prompt is on the phone's screen. */
    public synchronized boolean asking() {
        return !prompts.isEmpty();
    }

    /** Runs a command line as a trusted USB host would; returns its output. */
    public String usbShell(String commandLine) {
        StringBuilder output = new StringBuilder();
        shell(commandLine, output);
        return output.toString();
    }

    private synchronized void close() {
        closed = true;
        closeQuietly(wirelessServer);
        closeQuietly(pairingServer);
        closeQuietly(tcpServer);
        wirelessServer = pairingServer = tcpServer = null;
        pairingCode = null;
        for (Socket session : sessions) {
            closeQuietly(session);
        }
        sessions.clear();
        for (AuthPrompt prompt : prompts) {
            prompt.answer = false;
        }
        prompts.clear();
        trustedKeys.clear();
        notifyAll();
    }

    private ServerSocket listen(int port, int kind) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            closeQuietly(server);
            throw e;
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> serve(socket, kind), "adbd session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adbd " + port);
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private void serve(Socket socket, int kind) {
        synchronized (this) {
            if (closed) {
                closeQuietly(socket);
                return;
            }
            sessions.add(socket);
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            if (kind == PAIRING) {
                pair(in, out);
            } else {
                session(socket, in, out, kind);
            }
        } catch (IOException e) {
            // the client went away or spoke out of turn
        } finally {
            synchronized (this) {
                sessions.remove(socket);
            }
            closeQuietly(socket);
        }
    }

    private void pair(DataInputStream in, DataOutputStream out) throws IOException {
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        out.writeUTF("PAIR");
        out.writeUTF(Base64.getEncoder().encodeToString(nonce));
        out.flush();
        if (!"PAIR".equals(in.readUTF())) {
            return;
        }
        byte[] proof = Base64.getDecoder().decode(in.readUTF());
        String publicKey = in.readUTF();
        String code;
        synchronized (this) {
            code = pairingCode;
        }
        boolean right = code != null
                && MessageDigest.isEqual(proof, AdbPairingClient.proof(code, nonce, Base64.getDecoder().decode(publicKey)));
        if (right) {
            synchronized (this) {
                trustedKeys.add(publicKey);
                // the dialog closes once a device is paired
                closeQuietly(pairingServer);
                pairingServer = null;
                pairingCode = null;
            }
        }
        out.writeUTF(right ? "OK" : "BADCODE");
        out.flush();
    }

    private void session(Socket socket, DataInputStream in, DataOutputStream out, int kind) throws IOException {
        if (!"CNXN".equals(in.readUTF())) {
            return;
        }
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        out.writeUTF("AUTH");
        out.writeUTF(Base64.getEncoder().encodeToString(nonce));
        out.flush();
        if (!"SIG".equals(in.readUTF())) {
            return;
        }
        byte[] signature = Base64.getDecoder().decode(in.readUTF());
        String publicKey = in.readUTF();
        if (!verify(publicKey, nonce, signature)) {
            return;
        }
        boolean trusted;
        synchronized (this) {
            trusted = trustedKeys.contains(publicKey);
        }
        // an unknown key is dropped on wireless debugging, and asked about on the TCP port
        if (!trusted && (kind != TCP || !askUser(socket, in, publicKey))) {
            return;
        }
        out.writeUTF("OK");
        out.flush();
        while (true) {
            String request;
            try {
                request = in.readUTF();
            } catch (EOFException e) {
                return;
            }
            if (!"SHELL".equals(request)) {
                return;
            }
            StringBuilder output = new StringBuilder();
            int exit = shell(in.readUTF(), output);
            if (output.length() > 0) {
                out.writeUTF("OUT");
                out.writeUTF(output.toString());
            }
            out.writeUTF("EXIT");
            out.writeUTF(String.valueOf(exit));
            out.flush();
        }
    }

    private static boolean verify(String publicKey, byte[] nonce, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(AdbKey.SIGNATURE);
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(nonce);
            return verifier.verify(signature);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Shows the prompt and waits for the answer; false if refused or the client left. */
    private boolean askUser(Socket socket, DataInputStream in, String publicKey) throws IOException {
        AuthPrompt prompt = new AuthPrompt(publicKey);
        synchronized (this) {
            prompts.add(prompt);
            notifyAll();
        }
        System.out.println(TAG + "Allow USB debugging? (key " + publicKey.hashCode() + ")");
        socket.setSoTimeout(200);
        try {
            while (prompt.answer == null) {
                try {
                    // the client sends nothing while it waits, so a read only sees it leave
                    if (in.read() == -1) {
                        return false;
                    }
                } catch (SocketTimeoutException e) {
                    // still waiting
                }
            }
            return prompt.answer;
        } finally {
            synchronized (this) {
                prompts.remove(prompt);
            }
            socket.setSoTimeout(0);
        }
    }

    private int shell(String commandLine, StringBuilder output) {
        int exit = 0;
        for (String part : commandLine.split(";")) {
            String command = part.trim();
            if (command.endsWith("&")) {
                command = command.substring(0, command.length() - 1).trim();
            }
            if (!command.isEmpty()) {
                exit = run(command.split("\\s+"), output);
            }
        }
        return exit;
    }

    private int run(String[] args, StringBuilder output) {
        switch (args[0]) {
            case "setprop":
                if (args.length != 3) {
                    output.append("usage: setprop NAME VALUE\n");
                    return 1;
                }
                return setprop(args[1], args[2], output);
            case "getprop":
                if (args.length > 1) {
                    synchronized (this) {
                        output.append(properties.getOrDefault(args[1], "")).append('\n');
                    }
                }
                return 0;
            case "echo":
                output.append(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))).append('\n');
                return 0;
            default:
                break;
        }
        String file = args[0].substring(args[0].lastIndexOf('/') + 1);
        if (HelperServer.FILE_NAME.equals(file)) {
            return HelperServer.launch(output);
        }
        output.append("/system/bin/sh: ").append(args[0]).append(": not found\n");
        return 127;
    }

    /** ctl.restart adbd brings the TCP port in line with service.adb.tcp.port; sessions stay. */
    private synchronized int setprop(String name, String value, StringBuilder output) {
        properties.put(name, value);
        if (!"ctl.restart".equals(name) || !"adbd".equals(value) || closed) {
            return 0;
        }
        int port;
        try {
            port = Integer.parseInt(properties.getOrDefault("service.adb.tcp.port", "0"));
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (tcpServer != null && tcpServer.getLocalPort() == port) {
            return 0;
        }
        closeQuietly(tcpServer);
        tcpServer = null;
        if (port <= 0) {
            return 0;
        }
        try {
            tcpServer = listen(port, TCP);
            return 0;
        } catch (IOException e) {
            output.append("adbd: cannot listen on tcp:").append(port).append(": ").append(e.getMessage()).append('\n');
            return 1;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
