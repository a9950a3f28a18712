package com.qx.qgbox.ota765;

import android.content.Context;

import com.qx.qgbox.service.bluetoothdevmanager;

import org.greenrobot.eventbus.EventBus;

/**
 * The BLE transport of the 765 firmware update. It uses the app's own link to the gamepad
 * (bluetoothdevmanager) and its OTA channel: frames go to bluetoothdevmanager.UUID_765_OTA_WRITE,
 * the gamepad answers by notifications of UUID_765_OTA_NOTIFY. The update screen builds and reads
 * the frames; this class carries them and reports on EventBus (EventBusReportItem):
 * 401 the channel is open, 405 the MTU for the frames, 403 a frame from the gamepad, 404 the link
 * is gone (or the gamepad has no OTA channel).
 * <p>
 * Frames, both ways: [0] type, [1] sequence number, [2..3] payload length (LE), payload. Multi-byte
 * fields are little endian.
 * <pre>
 * 01 version info          -                            02: 7 bytes, [10] 1 = the image goes to the
 *                                                           upper bank, 2 = the lower one
 * 03 OTA request           the image's 32-byte header   04: 11 bytes, [4] 1 = refused; [5..8] first
 *                                                           file offset wanted, [9..12] its length,
 *                                                           [13..14] largest block
 * 05 image block           [4..7] file offset, data     (no answer; 06 asks for a block again:
 *                                                           [1] sequence, [4..7] offset to go on from)
 * 07 end of transfer       -                            08: 1 byte, [4] 0 = image good, 1 = failed
 * 0A block size taken      [1] sequence of the 09       (09 from the gamepad: [4..5] new block size)
 * 0B restart               -                            (the gamepad runs the new image)
 * </pre>
 * A reply carries the sequence number of its request.
 */
public class OTABLEFunction {

    public static final int EVENT_CHANNEL_OPEN = 401;
    public static final int EVENT_DATA = 403;
    public static final int EVENT_LINK_LOST = 404;
    public static final int EVENT_MTU = 405;

    /** The MTU asked for by setMTU_Value, until the channel is open. */
    private int requestedMtu;
    private bluetoothdevmanager mService;

    /**
     * @param context the update screen (nothing is kept; the link is the app's own)
     */
    public OTABLEFunction(Context context) {
    }

    /**
     * Opens the OTA channel on the link and, once it is open, reports 401 and then 405 with the MTU
     * the frames may fill: the smaller of mtu and the MTU the link agreed on.
     */
    public void setMTU_Value(bluetoothdevmanager service, int mtu) {
        mService = service;
        requestedMtu = mtu;
        if (service == null) {
            EventBus.getDefault().post(new EventBusReportItem(EVENT_LINK_LOST));
            return;
        }
        bluetoothdevmanager.setOta765Listener(mListener);
        if (!service.setCharacteristicNotification(bluetoothdevmanager.UUID_765_OTA_SERVICE, bluetoothdevmanager.UUID_765_OTA_NOTIFY, true)) {
            bluetoothdevmanager.setOta765Listener(null);
            EventBus.getDefault().post(new EventBusReportItem(EVENT_LINK_LOST));
        }
    }

    /**
     * Hands one frame to the link. May be called from any thread.
     *
     * @return false when it was not taken (no link, or the link is still busy): send it again
     */
    public boolean sendData(bluetoothdevmanager service, byte[] data) {
        return service != null && data != null && service.write765OTAData(data);
    }

    /** Closes the channel; no more reports. */
    public void release() {
        bluetoothdevmanager.setOta765Listener(null);
        if (mService != null && bluetoothdevmanager.getService() == mService) {
            mService.setCharacteristicNotification(bluetoothdevmanager.UUID_765_OTA_SERVICE, bluetoothdevmanager.UUID_765_OTA_NOTIFY, false);
        }
        mService = null;
    }

    private final bluetoothdevmanager.Ota765Listener mListener = new bluetoothdevmanager.Ota765Listener() {
        @Override
        public void onNotifyEnabled() {
            if (mService == null) {
                return;
            }
            int mtu = mService.getMtuSize();
            if (requestedMtu > 0 && requestedMtu < mtu) {
                mtu = requestedMtu;
            }
            EventBus.getDefault().post(new EventBusReportItem(EVENT_CHANNEL_OPEN));
            EventBus.getDefault().post(new EventBusReportItem(EVENT_MTU, mtu));
        }

        @Override
        public void onOtaData(byte[] data) {
            EventBus.getDefault().post(new EventBusReportItem(EVENT_DATA, data));
        }

        @Override
        public void onLinkLost() {
            bluetoothdevmanager.setOta765Listener(null);
            mService = null;
            EventBus.getDefault().post(new EventBusReportItem(EVENT_LINK_LOST));
        }
    };
}
