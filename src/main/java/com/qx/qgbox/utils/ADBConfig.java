package com.qx.qgbox.utils;

/**
 * ADB settings shared by wireless pairing (views/FloatPairView) and the helper start
 * (SimpleAdbUtils), and how far the last helper start got.
 */
public class ADBConfig {

    private static volatile ADBConfig adbConfig;

    /**
     * Port that TCPIP moves the phone's adbd to; SimpleAdbUtils connects to it on this phone.
     */
    public static final int TCP_PORT = 5555;

    /**
     * Shell command run over wireless debugging: adbd then also listens on TCP_PORT, which stays
     * open after wireless debugging is turned off. Prints the port it set.
     */
    public static final String TCPIP = "setprop service.adb.tcp.port " + TCP_PORT
            + ";setprop ctl.restart adbd;getprop service.adb.tcp.port";

    /**
     * Step the last SimpleAdbUtils.startSimpleAdb reached: 0 none yet, 1 started, 2 key ready,
     * 3 connecting (the phone may be asking the user to allow the key), 4 connected, 5 helper start
     * command ran, 6 helper answers. A failed start keeps the step it stopped at.
     */
    public volatile int adbProgress = 0;

    public static ADBConfig getInstance() {
        if (adbConfig == null) {
            synchronized (ADBConfig.class) {
                if (adbConfig == null) {
                    adbConfig = new ADBConfig();
                }
            }
        }
        return adbConfig;
    }
}
