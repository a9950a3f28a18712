package com.qx.qgbox.ota765;

/**
 * An event of the 765 firmware update, posted on EventBus to the update screen.
 * <p>
 * Posted by OTABLEFunction: 401 the OTA channel on the link is open, 405 the MTU the frames may
 * use (getMtuSize), 403 a frame from the gamepad (getByteArray), 404 the link is gone.
 * Posted by the screen to itself: 101 version info received (send the OTA request), 102 OTA
 * accepted (send the image), 103 the gamepad asked for another block size (acknowledge it),
 * 104 send the end of transfer. The screens treat 202 / 203 like 404 / 403; nothing here posts them.
 */
public class EventBusReportItem {

    private final int eventIndex;
    private byte[] byteArray;
    private int mtuSize;

    public EventBusReportItem(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    public EventBusReportItem(int eventIndex, byte[] byteArray) {
        this.eventIndex = eventIndex;
        this.byteArray = byteArray;
    }

    public EventBusReportItem(int eventIndex, int mtuSize) {
        this.eventIndex = eventIndex;
        this.mtuSize = mtuSize;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public int getMtuSize() {
        return mtuSize;
    }
}
