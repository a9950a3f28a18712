// Stand-in for the app's privileged helper, the program the app starts over ADB (its file,
// libqgboxhelper.so, is not in the first commit). Started by the stand-in adb daemon's shell, it
// listens on a loopback port that NativeBridge finds through port() (a real helper runs in its own
// process under a fixed local address; here both share the process). One message per connection:
// int length + bytes in, int length + UTF-8 reply out. It answers from its state:
// - "0:<name>" (the home screen's poll for the gamepad <name>): "running" while freshly started and
//   mapping has not been set yet; "no devices" while mapping is on (the helper holds the gamepad's
//   input, so no free device of that name is left); "" while mapping was turned off, or for no name;
// - "1:1" / "1:0": mapping on / off, answered with the new mode "1" / "0";
// - "2": the mapping mode, "1" or "0".
// When it is not running NativeBridge gets no answer and returns "recv error".
package com.qx.qgbox.inative;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class HelperServer {

    /** The helper's file name in the app's native library folder. */
    public static final String FILE_NAME = "libqgboxhelper.so";
    private static final int MAX_MESSAGE = 4096;
    private static final int FRESH = 0;
    private static final int MAPPING = 1;
    private static final int IDLE = 2;

    private static HelperServer running;

    private final ServerSocket server;
    private int mode = FRESH;

    private HelperServer(ServerSocket server) {
        this.server = server;
    }

    /** What the shell runs for the helper's file: starts it unless it runs already. */
    public static synchronized int launch(StringBuilder output) {
        if (running != null) {
            output.append("qgbox helper already running\n");
            return 0;
        }
        ServerSocket server = null;
        try {
            server = new ServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (IOException e) {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ignored) {
                }
            }
            output.append("qgbox helper: ").append(e.getMessage()).append('\n');
            return 1;
        }
        HelperServer helper = new HelperServer(server);
        Thread thread = new Thread(helper::serve, "qgbox helper");
        thread.setDaemon(true);
        thread.start();
        running = helper;
        output.append("qgbox helper started\n");
        return 0;
    }

    /** Loopback port of the running helper, 0 when it is not running. */
    public static synchronized int port() {
        return running == null ? 0 : running.server.getLocalPort();
    }

    /** Ends the helper, as a reboot does. */
    public static synchronized void stop() {
        if (running != null) {
            try {
                running.server.close();
            } catch (IOException ignored) {
            }
            running = null;
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(2000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int length = in.readInt();
                if (length < 0 || length > MAX_MESSAGE) {
                    continue;
                }
                byte[] message = new byte[length];
                in.readFully(message);
                // the app sends String.getBytes() in its default charset
                byte[] reply = answer(new String(message, Charset.defaultCharset())).getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            } catch (IOException e) {
                // closed by stop(), or a client that gave up; the next accept decides
            }
        }
    }

    synchronized String answer(String message) {
        if (message.startsWith("0:")) {
            if (message.length() == 2) {
                return "";
            }
            if (mode == FRESH) {
                return "running";
            }
            return mode == MAPPING ? "no devices" : "";
        }
        switch (message) {
            case "1:1":
                mode = MAPPING;
                return "1";
            case "1:0":
                mode = IDLE;
                return "0";
            case "2":
                return mode == MAPPING ? "1" : "0";
            default:
                return "unknown command";
        }
    }
}
