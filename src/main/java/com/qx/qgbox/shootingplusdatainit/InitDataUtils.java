/*
 * Scales raw coordinate values stored in key records into on-screen positions, and maps screen
 * positions back to device axes and 16-bit values. Each converter reads ChangeDataUtil.isV31()
 * when it is called to pick which byte pair feeds which screen axis, and whether the value is
 * mirrored as WIDTH minus the value. The methods are static and keep no state of their own. Their
 * results follow whatever the V31 and portrait flags report at the moment of the call.
 */
package com.qx.qgbox.shootingplusdatainit;

import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.GPNormalKey;
import com.qx.qgbox.utils.ChangeDataUtil;

/**
 * Converts between stored 16-bit device coordinates and screen coordinates. V31 keeps the axes as
 * they are; otherwise the axes are swapped and Y is mirrored against WIDTH. Each portrait branch
 * repeats the same formula, so orientation never changes the result. Float results are truncated
 * toward zero.
 */
public class InitDataUtils {
    /**
     * 转换X轴的位置
     */
    public static int getAppValueX(float valueX, float valueY, int WIDTH, int HEIGHT, byte xl, byte xh) {
        int output;
        // This overload builds the raw value with this class's own getIntegerByBit, so a high byte
        // of 0x80 or more gives a negative raw value and a negative output. Example: valueY 1920,
        // raw 540 and HEIGHT 1080 give 1920*540/1080 = 960.
        if (ChangeDataUtil.isV31()) {
            output = (int) (valueY * getIntegerByBit(xl, xh) / HEIGHT);
        } else {
            // The whole expression is float math, so a HEIGHT of 0 throws nothing. The cast turns
            // Infinity into Integer.MAX_VALUE and NaN, which appears when the numerator is also 0,
            // into 0.
            output = (int) (valueX * getIntegerByBit(xl, xh) / HEIGHT);
        }
        if (MyApplication.isIsPortraitScreen()) {
            if (ChangeDataUtil.isV31()) {
                output = (int) (valueY * getIntegerByBit(xl, xh) / HEIGHT);
            } else {
                output = (int) (valueX * getIntegerByBit(xl, xh) / HEIGHT);
            }
        }
        return output;
    }

    /**
     * 转换Y轴的位置
     */
    public static int getAppValueY(float valueX, float valueY, int WIDTH, int HEIGHT, byte yl, byte yh) {
        int output;
        if (ChangeDataUtil.isV31()) {
            // The V31 Y result scales by valueX and divides by WIDTH, the reverse of the X
            // converter, which uses valueY over HEIGHT.
            output = (int) (valueX * ChangeDataUtil.getIntegerByBit(yl, yh) / WIDTH);
        } else {
            // Off V31 the raw value is mirrored against WIDTH before scaling. Example: WIDTH 1080,
            // raw 200 and valueY 1080 give 1080*880/1080 = 880. A raw value above WIDTH makes the
            // result negative.
            output = (int) (valueY * (WIDTH - ChangeDataUtil.getIntegerByBit(yl, yh)) / WIDTH);
        }
        if (MyApplication.isIsPortraitScreen()) {
            if (ChangeDataUtil.isV31()) {
                output = (int) (valueX * ChangeDataUtil.getIntegerByBit(yl, yh) / WIDTH);
            } else {
                output = (int) (valueY * (WIDTH - ChangeDataUtil.getIntegerByBit(yl, yh)) / WIDTH);
            }
        }
        return output;
    }

    /**
     * Off V31 the X result reads the P1 y bytes because the axes are swapped.
     */
    public static int getAppValueX(float valueX, float valueY, int WIDTH, int HEIGHT, GPNormalKey normalKey) {
        int output;
        if (ChangeDataUtil.isV31()) {
            // On V31 the P1 x bytes go with valueY, so each screen axis comes from the byte pair
            // stored for it.
            output = (int) (valueY * ChangeDataUtil.getIntegerByBit(normalKey.getP1xl(), normalKey.getP1xh()) / HEIGHT);
        } else {
            output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP1yl(), normalKey.getP1yh()) / HEIGHT);
        }
        if (MyApplication.isIsPortraitScreen()) {
            if (ChangeDataUtil.isV31()) {
                output = (int) (valueY * ChangeDataUtil.getIntegerByBit(normalKey.getP1xl(), normalKey.getP1xh()) / HEIGHT);
            } else {
                output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP1yl(), normalKey.getP1yh()) / HEIGHT);
            }
        }
        return output;
    }

        /**
         * 转换Y轴的位置
         */
        public static int getAppValueY(float valueX, float valueY,int WIDTH, int HEIGHT, GPNormalKey normalKey) {
            int output;
            if (ChangeDataUtil.isV31()) {
                output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP1yl(), normalKey.getP1yh()) / WIDTH);
            } else {
                // Off V31 the Y result reads the P1 x bytes, the mirror of the X overload above,
                // which reads the y bytes. The two must change together or a point lands on
                // swapped axes.
                output = (int) (valueY * (WIDTH- ChangeDataUtil.getIntegerByBit(normalKey.getP1xl(), normalKey.getP1xh())) / WIDTH);
            }
            if (MyApplication.isIsPortraitScreen()) {
                if (ChangeDataUtil.isV31()) {
                    output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP1yl(), normalKey.getP1yh()) / WIDTH);
                } else {
                    output = (int) (valueY * (WIDTH - ChangeDataUtil.getIntegerByBit(normalKey.getP1xl(), normalKey.getP1xh())) / WIDTH);
                }
            }
            return output;
        }

            /**
             * 获取P2点的应用X坐标
             */
            public static int getAppValueX_P2(float valueX, float valueY, int WIDTH, int HEIGHT, GPNormalKey normalKey) {
                int output;
                if (ChangeDataUtil.isV31()) {
                    // This matches the P1 X overload but reads the P2 byte pairs, so a two-point
                    // key gets its second point through the same axis swap.
                    output = (int) (valueY * ChangeDataUtil.getIntegerByBit(normalKey.getP2xl(), normalKey.getP2xh()) / HEIGHT);
                } else {
                    output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP2yl(), normalKey.getP2yh()) / HEIGHT);
                }
                if (MyApplication.isIsPortraitScreen()) {
                    if (ChangeDataUtil.isV31()) {
                        output = (int) (valueY * ChangeDataUtil.getIntegerByBit(normalKey.getP2xl(), normalKey.getP2xh()) / HEIGHT);
                    } else {
                        output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP2yl(), normalKey.getP2yh()) / HEIGHT);
                    }
                }
                return output;
            }

                /**
                 * 获取P2点的应用Y坐标
                 */
                public static int getAppValueY_P2(float valueX, float valueY, int WIDTH, int HEIGHT, GPNormalKey normalKey) {
                    int output;
                    if (ChangeDataUtil.isV31()) {
                        // On V31 the P2 y bytes go with valueX over WIDTH, as for P1.
                        output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP2yl(), normalKey.getP2yh()) / WIDTH);
                    } else {
                        // Off V31 the P2 x bytes are mirrored against WIDTH, so a raw value equal
                        // to WIDTH puts the point at 0.
                        output = (int) (valueY * (WIDTH - ChangeDataUtil.getIntegerByBit(normalKey.getP2xl(), normalKey.getP2xh())) / WIDTH);
                    }
                    if (MyApplication.isIsPortraitScreen()) {
                        if (ChangeDataUtil.isV31()) {
                            output = (int) (valueX * ChangeDataUtil.getIntegerByBit(normalKey.getP2yl(), normalKey.getP2yh()) / WIDTH);
                        } else {
                            output = (int) (valueY * (WIDTH - ChangeDataUtil.getIntegerByBit(normalKey.getP2xl(), normalKey.getP2xh())) / WIDTH);
                        }
                    }
                    return output;
                }

                /**
                 * 转换16Bit的坐标为应用坐标X
                 */
                public static int getValueBy16BitX(float valueX, float valueY,int WIDTH, int HEIGHT, GPNormalKey normalKey) {
                    int output;
                    if (ChangeDataUtil.isV31()) {
                        // Only one byte is passed, masked to the range 0 to 255, together with a
                        // scale of WIDTH on V31, to ChangeDataUtil.getValueBy16Bit. The other byte
                        // of the P1 x pair is not read here.
                        output = (int) (valueY * ChangeDataUtil.getValueBy16Bit(WIDTH, (normalKey.getP1xl() & 0xff)) / HEIGHT);
                    } else {
                        // Off V31 the high byte is used with HEIGHT as the scale, and the result
                        // is still divided by HEIGHT.
                        output = (int) (valueX * ChangeDataUtil.getValueBy16Bit(HEIGHT, (normalKey.getP1xh() & 0xff)) / HEIGHT);
                    }
                    if (MyApplication.isIsPortraitScreen()) {
                        if (ChangeDataUtil.isV31()) {
                            output = (int) (valueY * ChangeDataUtil.getValueBy16Bit(WIDTH, (normalKey.getP1xl() & 0xff)) / HEIGHT);
                        } else {
                            output = (int) (valueX * ChangeDataUtil.getValueBy16Bit(HEIGHT, (normalKey.getP1xh() & 0xff)) / HEIGHT);
                        }
                    }
                    return output;
                }

                /**
                 * 转换16Bit的坐标为应用坐标Y
                 */
                public static int getValueBy16BitY(float valueX, float valueY, int WIDTH, int HEIGHT, GPNormalKey normalKey) {
                    int output;
                    if (ChangeDataUtil.isV31()) {
                        // On V31 the Y result takes the high byte with the HEIGHT scale, the
                        // counterpart of the X method's low byte with the WIDTH scale.
                        output = (int) (valueX * ChangeDataUtil.getValueBy16Bit(HEIGHT, (normalKey.getP1xh() & 0xff)) / WIDTH);
                    } else {
                        // Off V31 the low byte is scaled against WIDTH and then mirrored as WIDTH
                        // minus that value before valueY is applied.
                        output = (int) (valueY * (WIDTH - ChangeDataUtil.getValueBy16Bit(WIDTH, (normalKey.getP1xl() & 0xff))) / WIDTH);
                    }
                    if (MyApplication.isIsPortraitScreen()) {
                        if (ChangeDataUtil.isV31()) {
                            output = (int) (valueX * ChangeDataUtil.getValueBy16Bit(HEIGHT, (normalKey.getP1xh() & 0xff)) / WIDTH);
                        } else {
                            output = (int) (valueY * (WIDTH - ChangeDataUtil.getValueBy16Bit(WIDTH, (normalKey.getP1xl() & 0xff))) / WIDTH);
                        }
                    }
                    return output;
                }

                /**
                 * 获取设备坐标X
                 */
                public static int getDeviceX(int WIDTH, int HEIGHT, int X, int Y) {
                    int output = 0;
                    if (ChangeDataUtil.isV31()) {
                        // On V31 device and screen axes line up, so X passes through unchanged.
                        output = X;
                    } else {
                        // Off V31 the device X is the screen Y mirrored against WIDTH. Example:
                        // WIDTH 1080 and Y 200 give 880.
                        output = WIDTH - Y;
                    }
                    return output;
                }

                /**
                 * 获取设备坐标Y
                 */
                public static int getDeviceY(int WIDTH, int HEIGHT, int X, int Y) {
                    int output = 0;
                    if (ChangeDataUtil.isV31()) {
                        output = Y;
                    } else {
                        // Off V31 the device Y is the screen X unchanged. Together with getDeviceX
                        // this gives the axis swap, so X 300 and Y 200 with WIDTH 1080 become
                        // device (880, 300).
                        output = X;
                    }
                    return output;
                }

                /**
                 * 将坐标X转换为16Bit值
                 */
                public static int get16BitByValueX(int WIDTH, int HEIGHT, int X, int Y) {
                    int output = 0;
                    if (ChangeDataUtil.isV31()) {
                        // On V31 X is converted against HEIGHT, while the Y method uses WIDTH, so
                        // the two scales are crossed between the methods.
                        output = ChangeDataUtil.get16BitByValue(HEIGHT, X);
                    } else {
                        // The mirrored WIDTH - Y is the same value getDeviceX returns off V31, so
                        // the 16-bit X here encodes the device X against WIDTH.
                        output = ChangeDataUtil.get16BitByValue(WIDTH, (WIDTH - Y));
                    }
                    return output;
                }

                /**
                 * 将坐标Y转换为16Bit值
                 */
                public static int get16BitByValueY(int WIDTH, int HEIGHT, int X, int Y) {
                    int output = 0;
                    if (ChangeDataUtil.isV31()) {
                        // On V31 Y goes through unchanged apart from the conversion against WIDTH.
                        output = ChangeDataUtil.get16BitByValue(WIDTH, Y);
                    } else {
                        // Off V31 the screen X becomes the device Y, as in getDeviceY, converted
                        // against HEIGHT.
                        output = ChangeDataUtil.get16BitByValue(HEIGHT, X);
                    }
                    return output;
                }

                /**
                 * Only low is masked, so a high byte of 0x80 or more sign-extends: 0x12, 0x34
                 * gives 4660, but high 0x80 with low 0 gives -32768.
                 */
                public static int getIntegerByBit(byte low, byte high) {//低字节和高字节合成整型
                    // The low byte is masked to 0 to 255 so its sign bits cannot wipe out the high
                    // byte. Without the mask, low 0xFF would act as -1 and the OR would give -1.
                    // Example: low 0x34 with high 0x12 gives 0x1234 = 4660, and low 0xFF with high
                    // 0 gives 255.
                    int value = (low & 0xff) | (high << 8);
                    return value;
                }

            }
