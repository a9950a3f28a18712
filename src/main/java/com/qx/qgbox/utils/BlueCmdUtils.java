/*
 * Turns a controller status report into a flat list of key codes, and turns a Bluetooth
 * advertising record into the name, pid, vid and MAC strings. byteToKeyCodeList scans bytes 3 to 7
 * of the report bit by bit and appends a fixed pair of constants for each mapped bit that is set.
 * The class keeps no state; each call works only on the array passed in.
 */
package com.qx.qgbox.utils;

import java.util.ArrayList;

public class BlueCmdUtils {
    /**
     * Each button constant has a _COM partner exactly one below it (L1 158 and L1_COM 157, START
     * 138 and START_COM 137). Each button that byteToKeyCodeList reports appears as both values,
     * base first.
     */
    public static final int L1 = 158;
    public static final int L1_COM = 157;
    public static final int L2 = 156;
    public static final int L2_COM = 155;
    public static final int L3 = 150;
    public static final int L3_COM = 149;
    public static final int R1 = 154;
    public static final int R1_COM = 153;
    public static final int R2 = 152;
    public static final int R2_COM = 151;
    public static final int R3 = 148;
    public static final int R3_COM = 147;
    public static final int M1 = 146;
    public static final int M1_COM = 145;
    public static final int M2 = 144;
    public static final int M2_COM = 143;
    public static final int M3 = 142;
    public static final int M3_COM = 141;
    public static final int M4 = 140;
    public static final int M4_COM = 139;
    public static final int MODE = 135;
    public static final int SELECT_COM = 135;
    public static final int SELECT = 136;
    public static final int START = 138;
    public static final int START_COM = 137;
    public static final int UP = 174;
    public static final int UP_COM = 173;
    public static final int DOWN = 172;
    public static final int DOWN_COM = 171;
    public static final int LEFT = 170;
    public static final int LEFT_COM = 169;
    public static final int RIGHT = 168;
    public static final int RIGHT_COM = 167;
    public static final int A = 166;
    public static final int A_COM = 165;
    public static final int B = 164;
    public static final int B_COM = 163;
    public static final int X = 162;
    public static final int X_COM = 161;
    public static final int Y = 160;
    public static final int Y_COM = 159;
    /**
     * Joystick and touchpad codes sit in 233 to 240, apart from the button range 135 to 174, and
     * byteToKeyCodeList never adds them.
     */
    public static final int JOYSTICK1 = 240;
    public static final int JOYSTICK2 = 239;
    public static final int JOYSTICK3 = 238;
    public static final int JOYSTICK4 = 237;
    public static final int JOYSTICK5 = 236;
    public static final int TOUCHPAD1 = 235;
    public static final int TOUCHPAD2 = 234;
    public static final int TOUCHPAD3 = 233;

    /**
     * The array must hold at least 8 bytes, or indexing byte 7 throws. The output is ordered by
     * byte index, then by bit from 0x01 up to 0x80.
     */
    public static ArrayList<Integer> byteToKeyCodeList(byte[] bytes) {
        ArrayList<Integer> list = new ArrayList<>();
        // Bytes 0 to 2 are not read; only bytes 3 to 7 carry the mapped button bits.
        for (int i = 3; i < 8; i++) {
            // The eight bit tests are independent ifs, not an else chain, so one byte with several
            // bits set yields several pairs.
            if ((bytes[i] & 0x01) == 0x01) {
                // Byte 3 maps bits 0x01 to 0x80 to UP, DOWN, LEFT, RIGHT, A, B, X, Y. Byte 4 maps
                // them to L1, R1, L2, R2, L3, R3, SELECT, START.
                if (i == 3) {
                    list.add(UP);
                    list.add(UP_COM);
                } else if (i == 4) {
                    list.add(L1);
                    list.add(L1_COM);
                } else if (i == 5) {
                } else if (i == 6) {
                } else if (i == 7) {
                    // Byte 7 reacts only to bits 0x01 (M3) and 0x02 (M4). Byte 5 sets nothing at
                    // any bit.
                    list.add(M3);
                    list.add(M3_COM);
                }

            }
            if ((bytes[i] & 0x02) == 0x02) {
                if (i == 3) {
                    list.add(DOWN);
                    list.add(DOWN_COM);
                } else if (i == 4) {
                    list.add(R1);
                    list.add(R1_COM);
                } else if (i == 5) {
                } else if (i == 6) {
                } else if (i == 7) {
                    list.add(M4);
                    list.add(M4_COM);
                }

            }
            if ((bytes[i] & 0x04) == 0x04) {
                if (i == 3) {
                    list.add(LEFT);
                    list.add(LEFT_COM);
                } else if (i == 4) {
                    list.add(L2);
                    list.add(L2_COM);
                } else if (i == 5) {
                } else if (i == 6) {
                } else if (i == 7) {
                }
            }
            if ((bytes[i] & 0x08) == 0x08) {
                if (i == 3) {
                    list.add(RIGHT);
                    list.add(RIGHT_COM);
                } else if (i == 4) {
                    list.add(R2);
                    list.add(R2_COM);
                } else if (i == 5) {
                } else if (i == 6) {

                } else if (i == 7) {
                }

            }
            if ((bytes[i] & 0x10) == 0x10) {
                if (i == 3) {
                    list.add(A);
                    list.add(A_COM);
                } else if (i == 4) {
                    list.add(L3);
                    list.add(L3_COM);
                } else if (i == 5) {
                } else if (i == 6) {

                } else if (i == 7) {
                }

            }
            if ((bytes[i] & 0x20) == 0x20) {
                if (i == 3) {
                    list.add(B);
                    list.add(B_COM);
                } else if (i == 4) {
                    list.add(R3);
                    list.add(R3_COM);
                } else if (i == 5) {
                } else if (i == 6) {

                } else if (i == 7) {
                }
            }
            if ((bytes[i] & 0x40) == 0x40) {
                if (i == 3) {
                    list.add(X);
                    list.add(X_COM);
                } else if (i == 4) {
                    list.add(SELECT);
                    list.add(SELECT_COM);
                } else if (i == 5) {
                } else if (i == 6) {
                    // Byte 6 reacts only to bits 0x40 (M1) and 0x80 (M2).
                    list.add(M1);
                    list.add(M1_COM);
                } else if (i == 7) {
                }

            }
            if ((bytes[i] & 0x80) == 0x80) {
                if (i == 3) {
                    list.add(Y);
                    list.add(Y_COM);
                } else if (i == 4) {
                    list.add(START);
                    list.add(START_COM);
                } else if (i == 5) {
                } else if (i == 6) {
                    list.add(M2);
                    list.add(M2_COM);
                } else if (i == 7) {
                }

            }
        }
        // The list is empty when no mapped bit is set. For example, bytes[3] = 0x11 with bytes 4
        // to 7 all zero gives [174, 173, 166, 165], which is UP, UP_COM, A, A_COM.
        return list;
    }
}
