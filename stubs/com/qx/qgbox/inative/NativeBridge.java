// Plain stand-in for the app's JNI bridge to its helper. The real body is native code in a library the
// first commit does not hold (NativeManagerUtils loads "qgbox" when a call fails). This one sends the
// message to the stand-in helper (HelperServer) over a loopback socket and returns its reply; when the
// helper cannot be reached or does not answer it returns "recv error", the reply the home screen takes
// for "helper not started".
package com.qx.qgbox.inative;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NativeBridge {

    private static final String RECV_ERROR = "recv error";
    private static final int TIMEOUT_MS = 2000;
    private static final int MAX_REPLY = 4096;

    public static String SendMessageToServer(byte[] msg) {
        int port = HelperServer.port();
        if (port == 0) {
            return RECV_ERROR;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(msg.length);
            out.write(msg);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            if (length < 0 || length > MAX_REPLY) {
                return RECV_ERROR;
            }
            byte[] reply = new byte[length];
            in.readFully(reply);
            return new String(reply, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return RECV_ERROR;
        }
    }
}
