package com.qx.qgbox.entitys;

/**
 * One server line of the network page: shown name, base URL (handed to HttpUrlConfig.initServerIp
 * when chosen) and whether it is the current one.
 */
public class NetworkLine {
    private String name;
    private String ipAddress;
    private boolean select;

    public NetworkLine(String name, String url, boolean select) {
        this.name = name;
        this.ipAddress = url;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
