package com.qx.qgbox.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.qgbox.activity.UpdateFirmwareActivity766;
import com.qx.qgbox.inative.IProgress;
import com.qx.qgbox.service.bluetoothdevmanager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.entry.ImageType;

/**
 * 766（CH573）双分区升级：手柄在正常运行时通过 app 自己的蓝牙连接（bluetoothdevmanager 的 OTA 特征
 * UUID_766_OTA_BLOCK）接收新固件，写入未运行的那个分区，结束命令后切换到新分区运行。
 * <p>
 * Commands are those of the CH573 OTA block: [code, length of the rest, address / 16 (2, low
 * first), payload]. The device answers each one with a notification on the same characteristic:
 * <pre>
 * 84 00                          image info   84, type (1 A, 2 B), offset (4), block size (2)
 * 81 06 addr blocks end          erase        81, status (0 ok)
 * 80 nn addr data                program      80, status
 * 82 nn addr data                verify       82, status (0 = flash holds data)
 * 83 00                          end          83, status; then the new image runs
 * </pre>
 * While the device runs its image, addresses are offsets into the other (backup) bank.
 * bluetoothdevmanager hands every notification of the block to {@link #onOtaData(byte[])}: during
 * {@link #startOTA} the answers drive the transfer; otherwise the image-info answer goes to
 * UpdateFirmwareActivity766 as MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS and a good erase answer as
 * MSG_ON_SEND_CMD_DATA_SUCCESS.
 */
public class CH573OTAUtils {

    public static final int CMD_PROGRAM = 0x80;
    public static final int CMD_ERASE = 0x81;
    public static final int CMD_VERIFY = 0x82;
    public static final int CMD_END = 0x83;
    public static final int CMD_IMAGE_INFO = 0x84;

    /** Each bank of the 766 line's flash holds one image of at most this many bytes. */
    public static final int IMAGE_BANK_SIZE = 0x20000;
    /** An answer not heard within this time makes the command go again, at most MAX_TRIES times. */
    private static final long ANSWER_TIMEOUT = 3000;
    private static final int MAX_TRIES = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Transfer transfer;

    public static byte[] getImageInfoCommand() {
        return new byte[]{(byte) CMD_IMAGE_INFO, 0x00};
    }

    /** The running image as the device's image-info answer states it, or null for another answer. */
    public static CurrentImageInfo parseImageFromResponse(byte[] response) {
        if (response == null || response.length < 8 || (response[0] & 0xFF) != CMD_IMAGE_INFO) {
            return null;
        }
        ImageType type = response[1] == 1 ? ImageType.A : ImageType.B;
        int offset = (response[2] & 0xFF) | ((response[3] & 0xFF) << 8) | ((response[4] & 0xFF) << 16) | ((response[5] & 0xFF) << 24);
        int blockSize = (response[6] & 0xFF) | ((response[7] & 0xFF) << 8);
        return new CurrentImageInfo(type, offset, blockSize);
    }

    /**
     * The bytes an image file puts in flash: a binary file as it is; an Intel HEX file (first
     * character ':') from its lowest address on, gaps as 0xFF. Null when the file cannot be read or
     * holds nothing.
     */
    public static ByteBuffer loadFile(File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return null;
        }
        byte[] image;
        try {
            image = isHex(file) ? hexImage(file) : readAll(file);
        } catch (IOException | RuntimeException e) {
            MyLog.i("my_tag", "CH573OTAUtils loadFile: " + e.getMessage());
            return null;
        }
        return image == null || image.length == 0 ? null : ByteBuffer.wrap(image);
    }

    /**
     * Whether the image may be written: the device named a bank (A or B) and a block size, and the
     * image, from its 0x1000 start in the backup bank, fits in that bank.
     */
    public static boolean checkImageIllegal(CurrentImageInfo info, ByteBuffer image) {
        if (info == null || image == null || image.capacity() == 0) {
            return false;
        }
        if ((info.getType() != ImageType.A && info.getType() != ImageType.B) || info.getBlockSize() <= 0) {
            return false;
        }
        return image.capacity() + 0x1000 <= IMAGE_BANK_SIZE;
    }

    /** Erase nBlocks blocks from address; end16 is the end of the new image / 16. */
    public static byte[] getEraseCommand(int address, int nBlocks, int end16) {
        return new byte[]{(byte) CMD_ERASE, 0x06,
                (byte) (address / 16), (byte) ((address / 16) >> 8),
                (byte) nBlocks, (byte) (nBlocks >> 8),
                (byte) end16, (byte) (end16 >> 8)};
    }

    /**
     * Programs the image from address on (the device erased it already), verifies it, and ends
     * with the command that starts the new image. Each command waits for its answer. Progress goes
     * to progress on the main thread: onProgramProgress(bytes done, of total) over programming and
     * verifying, then onEnd, or onError with the reason.
     */
    public static void startOTA(bluetoothdevmanager link, ByteBuffer image, int address, IProgress progress, int mtu) {
        if (transfer != null) {
            transfer.stop();
        }
        byte[] data = new byte[image == null ? 0 : image.capacity()];
        if (image != null) {
            ByteBuffer copy = image.duplicate();
            copy.clear();
            copy.get(data);
        }
        transfer = new Transfer(link, data, address, progress, mtu);
        transfer.begin();
    }

    /** A notification of the OTA block (bluetoothdevmanager, main thread). */
    public static void onOtaData(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        Transfer t = transfer;
        if (t != null) {
            t.onAnswer(data);
            return;
        }
        UpdateFirmwareActivity766 screen = UpdateFirmwareActivity766.getInstance();
        if (screen == null || screen.isFinishing()) {
            return;
        }
        int code = data[0] & 0xFF;
        if (code == CMD_IMAGE_INFO && parseImageFromResponse(data) != null) {
            Message msg = Message.obtain(screen.getMyHandler(), UpdateFirmwareActivity766.MSG_ON_GET_CURRENT_IMAGE_INFO_SUCCESS, data);
            msg.sendToTarget();
        } else if (code == CMD_ERASE && data[1] == 0) {
            screen.getMyHandler().sendEmptyMessage(UpdateFirmwareActivity766.MSG_ON_SEND_CMD_DATA_SUCCESS);
        }
    }

    /** Bytes of data per program / verify command: what the MTU leaves, in whole 16-byte units. */
    static int chunkSize(int mtu) {
        int room = Math.min(mtu, 247) - 3 - 4;
        return Math.max(16, room / 16 * 16);
    }

    /** One image going out: the commands in order, each sent again when its answer is missing. */
    private static class Transfer implements Runnable {
        private final bluetoothdevmanager link;
        private final byte[] image;
        private final int address;
        private final IProgress progress;
        private final int chunk;
        /** Bytes programmed, then bytes verified (image.length more), then the end command. */
        private int done = 0;
        private byte[] pending;
        private int tries;

        Transfer(bluetoothdevmanager link, byte[] image, int address, IProgress progress, int mtu) {
            this.link = link;
            this.image = image;
            this.address = address;
            this.progress = progress;
            this.chunk = chunkSize(mtu);
        }

        void begin() {
            progress.onProgramStart();
            if (link == null || image.length == 0) {
                fail(link == null ? "no link" : "empty image");
                return;
            }
            next();
        }

        /** The command for the current position. */
        private void next() {
            int total = image.length * 2;
            if (done < total) {
                boolean verifying = done >= image.length;
                int pos = verifying ? done - image.length : done;
                byte[] data = Arrays.copyOfRange(image, pos, Math.min(image.length, pos + chunk));
                int at = address + pos;
                byte[] cmd = new byte[4 + data.length];
                cmd[0] = (byte) (verifying ? CMD_VERIFY : CMD_PROGRAM);
                cmd[1] = (byte) (2 + data.length);
                cmd[2] = (byte) (at / 16);
                cmd[3] = (byte) ((at / 16) >> 8);
                System.arraycopy(data, 0, cmd, 4, data.length);
                send(cmd);
            } else {
                send(new byte[]{(byte) CMD_END, 0x00});
            }
        }

        private void send(byte[] cmd) {
            pending = cmd;
            tries = 1;
            write();
        }

        private void write() {
            handler.removeCallbacks(this);
            if (!link.write766OTABleData(pending)) {
                fail("link lost");
                return;
            }
            handler.postDelayed(this, ANSWER_TIMEOUT);
        }

        /** The answer did not come. */
        @Override
        public void run() {
            if (transfer != this) {
                return;
            }
            if (++tries > MAX_TRIES) {
                fail("no answer to command 0x" + Integer.toHexString(pending[0] & 0xFF));
                return;
            }
            write();
        }

        void onAnswer(byte[] answer) {
            if (pending == null || (answer[0] & 0xFF) != (pending[0] & 0xFF)) {
                return;
            }
            handler.removeCallbacks(this);
            int code = pending[0] & 0xFF;
            if (answer[1] != 0) {
                if (code == CMD_VERIFY) {
                    fail("verify failed at 0x" + Integer.toHexString(((pending[2] & 0xFF) | ((pending[3] & 0xFF) << 8)) * 16));
                    return;
                }
                if (code == CMD_PROGRAM) {
                    lostData((pending[2] & 0xFF) | ((pending[3] & 0xFF) << 8));
                }
                if (++tries > MAX_TRIES) {
                    fail("command 0x" + Integer.toHexString(code) + " refused");
                } else {
                    write();
                }
                return;
            }
            if (code == CMD_END) {
                pending = null;
                transfer = null;
                progress.onEnd();
                return;
            }
            done += pending.length - 4;
            progress.onProgramProgress(done, image.length * 2);
            next();
        }

        /** Tells the screen which block the device did not take (MSG_ON_LOST_DATA, arg1 = address / 16). */
        private void lostData(int address16) {
            UpdateFirmwareActivity766 screen = UpdateFirmwareActivity766.getInstance();
            if (screen != null) {
                Message.obtain(screen.getMyHandler(), UpdateFirmwareActivity766.MSG_ON_LOST_DATA, address16, 0).sendToTarget();
            }
        }

        private void fail(String reason) {
            stop();
            progress.onError(reason);
        }

        void stop() {
            handler.removeCallbacks(this);
            pending = null;
            if (transfer == this) {
                transfer = null;
            }
        }
    }

    private static boolean isHex(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == ':';
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Data records (type 00) placed by their extended segment (02) / linear (04) bases; 01 ends. */
    private static byte[] hexImage(File file) throws IOException {
        int lowest = Integer.MAX_VALUE, end = 0;
        for (int pass = 0; pass < 2; pass++) {
            byte[] image = pass == 0 ? null : new byte[end - lowest];
            if (image != null) {
                Arrays.fill(image, (byte) 0xFF);
            }
            int base = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    if (line.charAt(0) != ':' || line.length() < 11) {
                        throw new IOException("not a HEX record: " + line);
                    }
                    int length = Integer.parseInt(line.substring(1, 3), 16);
                    int offset = Integer.parseInt(line.substring(3, 7), 16);
                    int type = Integer.parseInt(line.substring(7, 9), 16);
                    if (type == 0x00) {
                        int at = base + offset;
                        if (image == null) {
                            lowest = Math.min(lowest, at);
                            end = Math.max(end, at + length);
                        } else {
                            for (int i = 0; i < length; i++) {
                                image[at - lowest + i] = (byte) Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16);
                            }
                        }
                    } else if (type == 0x02) {
                        base = Integer.parseInt(line.substring(9, 13), 16) << 4;
                    } else if (type == 0x04) {
                        base = Integer.parseInt(line.substring(9, 13), 16) << 16;
                    } else if (type == 0x01) {
                        break;
                    }
                }
            }
            if (image == null && lowest == Integer.MAX_VALUE) {
                return null;
            }
            if (image != null) {
                return image;
            }
        }
        return null;
    }
}
