/*
 * A RelativeLayout for one on-screen key. It inflates float_key_view, keeps the background
 * ImageView and the name TextView from that layout, and stores the key's configuration in fields
 * that callers set and read. The setText and setBindMouseKeyText methods draw the key: each writes
 * a formatted label, then picks a background drawable from the property code or bind state, the
 * mouse-button names and a 0/1 index. The static changeNameURDL and splitName shorten key names
 * for the label. getViewWidth and getViewHeight report the size of the blank key bitmap, not the
 * measured size of this view.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.MyLog;

/*
  按键view,显示键名(键值)
 */
public class ShootingPlusAdvancedKeyView extends RelativeLayout {
    /**
     * Property codes compared with the property argument of setText. Codes with no branch there,
     * such as 10, 13, 14 and 15, only change the label's text, size and colour and keep the
     * current background.
     */
    public static final byte BIND_MOUSE_KEY = 10;
    public static final byte DIR_KEY = 12;
    public static final int DIR_KEY_CODE = 242;
    public static final String DIR_KEY_NAME = "center";
    public static final byte DOUBLE_USED_KEY = 3;
    /**
     * FIRST_KEY and SECOND_KEY hold 0 and 1, the two index values that setText tests for
     * double-use and UD keys. Any other index changes no background.
     */
    public static final int FIRST_KEY = 0;
    public static final byte FLASH_KEY = 6;
    public static final byte MACRO_BREAK_EXE_KEY = 14;
    public static final byte MACRO_CONTINUE_EXE_KEY = 15;
    public static final byte MACRO_KEY = 13;
    public static final byte MOBA_DIR_KEY = 11;
    public static final byte NORMAL_KEY = 1;
    public static final byte ON_AND_OFF_CAR_KEY = 7;
    public static final int SECOND_KEY = 1;
    public static final byte SKELL_DEL_KEY = 16;
    public static final byte TRACK_ABL_KEY = 5;
    public static final byte TRACK_RLT_KEY = 4;
    public static final byte TURBO_KEY = 8;
    public static final byte UD_KEY = 2;
    public static final byte VIEW_KEY = 9;
    public static final int VIEW_KEY_0 = 0;
    public static final int VIEW_KEY_1 = 1;
    public static final int VIEW_KEY_CODE = 254;
    public static final String VIEW_KEY_NAME = "mouse";

    /**
     * Both views are looked up in the constructor after inflate. Every drawing method dereferences
     * them, so they must come from float_key_view with ids tv_name and iv_bg.
     */
    private TextView textView;
    private ImageView imageView;
    /**
     * Used only to reach resources when decoding the bitmap in getViewWidth and getViewHeight.
     */
    private Context mContext;
    //key是一键多用还是一键两用
    private boolean isExclusive;

    public int getMoveKeyCode() {
        return moveKeyCode;
    }

    public void setMoveKeyCode(int moveKeyCode) {
        this.moveKeyCode = moveKeyCode;
    }

    /**
     * Only stored and returned here; nothing in this class reads it to draw.
     */
    private int moveKeyCode;

    public boolean isExclusive() {
        return isExclusive;
    }

    public void setExclusive(boolean exclusive) {
        isExclusive = exclusive;
    }

    public int getBondType() {
        return bondType;
    }

    public void setBondType(int bondType) {
        this.bondType = bondType;
    }

    /**
     * Only stored. setBindMouseKeyText takes its bind type as a parameter and does not read this
     * field.
     */
    private int bondType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stored name is separate from the text shown. setText and setBindMouseKeyText take their
     * own name argument and neither writes this field.
     */
    private String name;
    private int keyCode;

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public byte getProperty() {
        return property;
    }

    public void setProperty(byte property) {
        this.property = property;
    }


    //按键属性
    private byte property;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    //当前按键属于哪个列表的按键
    private int type;
    //该按键在列表的索引
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    //以下属性是视角与移动的按键属性x1,y1,半径,速度,频率,延迟时间
    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Plain holders for the view and move settings. Neither drawing method reads them, so changing
     * them does not alter what the key shows.
     */
    private int x1;
    private int y1;
    private int radius;
    private int speed;
    private int frequency;
    private int delayTime;

    public int getUp_key_code() {
        return up_key_code;
    }

    public void setUp_key_code(int up_key_code) {
        this.up_key_code = up_key_code;
    }

    public int getDown_key_code() {
        return down_key_code;
    }

    public void setDown_key_code(int down_key_code) {
        this.down_key_code = down_key_code;
    }

    public int getLeft_key_code() {
        return left_key_code;
    }

    public void setLeft_key_code(int left_key_code) {
        this.left_key_code = left_key_code;
    }

    public int getRight_key_code() {
        return right_key_code;
    }

    public void setRight_key_code(int right_key_code) {
        this.right_key_code = right_key_code;
    }

    /**
     * Four direction key codes, only stored and returned here.
     */
    private int up_key_code, down_key_code, left_key_code, right_key_code;


    /**
     * inflate attaches the layout to this view, so findViewById works right after it. The first
     * background is the _sp blank key, but the fallback branches of the drawing methods use
     * float_key_null_key instead.
     */
    public ShootingPlusAdvancedKeyView(Context context) {
        super(context);
        inflate(context, R.layout.float_key_view, this);
        imageView = (ImageView) findViewById(R.id.iv_bg);
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_null_key_sp));

        textView = (TextView) findViewById(R.id.tv_name);

        mContext = context;

    }

    /**
     * Scales the drawing about the view's pivot only. The layout size stays the same, so sibling
     * views do not move.
     */
    public void scaleType(float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
    }

    /**
     * Each call decodes float_key_null_key into a new Bitmap and returns its pixel width.
     * BitmapFactory scales the bitmap to the screen density by default, so the result differs from
     * device to device.
     */
    public int getViewWidth() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key);
        int w = bitmap.getWidth();
        return w;
    }

    /**
     * Decodes the same resource again to get the height, so both getters measure one bitmap.
     */
    public int getViewHeight() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key);
        int h = bitmap.getHeight();
        return h;
    }


    /**
     * 把上下左右转换为箭头
     */
    public static String changeNameURDL(String name) {
        // Compares the whole name, ignoring case, against the four arrow names and returns a
        // glyph. For example, "UpArrow" gives "▲". Every other name goes to splitName. A null name
        // throws here.
        if (name.equalsIgnoreCase("uparrow")) {
            name = "▲";
        } else if (name.equalsIgnoreCase("downarrow")) {
            name = "▼";
        } else if (name.equalsIgnoreCase("rightarrow")) {
            name = "▶";
        } else if (name.equalsIgnoreCase("leftarrow")) {
            name = "◀";
        } else {
            name = splitName(name);
        }
        return name;
    }

    /**
     * 把以left或right开头的键名分割为left\n或right\n加其余部分
     */

    public static String splitName(String name) {

        // Case-sensitive, unlike changeNameURDL. A "left" name needs more than 6 characters and a
        // "right" name more than 7, so at least three characters are left for the second line. For
        // example, "leftctrl" becomes "left\nctrl", "leftab" stays as it is, and "LeftShift" stays
        // as it is.
        if (name.startsWith("left") && name.length() > 6) {
            name = "left\n" + name.substring(4, name.length());
        } else if (name.startsWith("right") && name.length() > 7) {
            name = "right\n" + name.substring(5, name.length());
        }
        return name;
    }


    /**
     * @param bindType  绑定的数据的类型
     * @param bindState 显示状态
     */
    public void setBindMouseKeyText(String name, int bindType, int bindState) {
        // The size only ever goes down to 11 here. A shorter name set later on the same view keeps
        // the smaller size.
        if (name.length() >= 4) {
            textView.setTextSize(11);
        }
        textView.setText(changeNameURDL(name));
        textView.setTextColor(getResources().getColor(R.color.white));
        // The label is set first and then cleared for the two mouse-button names, so those show
        // only their icon.
        if (name.equals("mouseright")) {
            textView.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.mouseright);
            imageView.setImageDrawable(drawable);
        } else if (name.equals("mouseleft")) {
            textView.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.mouseleft);
            imageView.setImageDrawable(drawable);
        } else if (bindType == 2 && bindState == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.float_key_eye_key);
            imageView.setImageDrawable(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.float_key_null_key);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * @param property 按键属性，=3双用
     * @param index    双用时，点亮第一或第二键,
     */
    public void setText(String name, byte property, int index) {
        // Same one-way size rule as in setBindMouseKeyText, applied before the property decides
        // the background.
        if (name.length() >= 4) {
            textView.setTextSize(11);
        }
        textView.setText(changeNameURDL(name));
        textView.setTextColor(getResources().getColor(R.color.white));
        // Logs every call, so frequent redraws also write a log line each time.
        MyLog.i("my_tag", "property = " + property + "  name = " + name);
        // These literals equal NORMAL_KEY, FLASH_KEY, ON_AND_OFF_CAR_KEY, TURBO_KEY and
        // SKELL_DEL_KEY, so all five share the plain background or the mouse-button icon. The
        // index is ignored.
        if (property == 1 || property == 6 || property == 7 || property == 8 || property == 16) {
            textView.setTextColor(getResources().getColor(R.color.white));
            if (name.equals("mouseright")) {
                textView.setText("");
                Drawable drawable = getResources().getDrawable(R.drawable.mouseright);
                imageView.setImageDrawable(drawable);
            } else if (name.equals("mouseleft")) {
                textView.setText("");
                Drawable drawable = getResources().getDrawable(R.drawable.mouseleft);
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_null_key));
            }
        } else if (property == DOUBLE_USED_KEY) {
            // For a double-use key the index picks the first (0) or second (1) variant. For
            // example, mouseleft with index 1 shows mouselefty2. With any other index a mouse name
            // still loses its text but keeps the old background.
            textView.setTextColor(getResources().getColor(R.color.white));
            if (name.equals("mouseright")) {
                textView.setText("");
                if (index == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouserighty1);
                    imageView.setImageDrawable(drawable);
                } else if (index == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouserighty2);
                    imageView.setImageDrawable(drawable);
                }
            } else if (name.equals("mouseleft")) {
                textView.setText("");
                if (index == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouselefty1);
                    imageView.setImageDrawable(drawable);
                } else if (index == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouselefty2);
                    imageView.setImageDrawable(drawable);
                }
            } else {
                if (index == 0) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_1_key));
                } else if (index == 1) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_2_key));
                }
            }
        } else if (property == UD_KEY) {
            // Works like the double-use branch but uses the red key and the numbered mouse icons.
            // For example, a plain key with index 0 gets float_key_red_1_key.
            textView.setTextColor(getResources().getColor(R.color.white));
            if (name.equals("mouseright")) {
                textView.setText("");
                if (index == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouseright1);
                    imageView.setImageDrawable(drawable);
                } else if (index == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouseright2);
                    imageView.setImageDrawable(drawable);
                }
            } else if (name.equals("mouseleft")) {
                textView.setText("");
                if (index == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouseleft1);
                    imageView.setImageDrawable(drawable);
                } else if (index == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.mouseleft2);
                    imageView.setImageDrawable(drawable);
                }
            } else {
                if (index == 0) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_1_key));
                } else if (index == 1) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_2_key));
                }
            }
            //进入自瞄模式的键
        } else if (property == TRACK_RLT_KEY) {
            // Mouse-button names keep their plain icon. Every other name gets the eye background
            // and keeps its label.
            textView.setTextColor(getResources().getColor(R.color.white));
            if (name.equals("mouseright")) {
                textView.setText("");
                Drawable drawable = getResources().getDrawable(R.drawable.mouseright);
                imageView.setImageDrawable(drawable);
            } else if (name.equals("mouseleft")) {
                textView.setText("");
                Drawable drawable = getResources().getDrawable(R.drawable.mouseleft);
                imageView.setImageDrawable(drawable);
            } else
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_eye_key));

            //自瞄开关键，不改变背景
        } else if (property == TRACK_ABL_KEY) {

            //视角属性
        } else if (property == VIEW_KEY) {
            // Always clears the label and shows the mouse drawable, whatever the name or index.
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.mouse);
            imageView.setImageDrawable(drawable);
            //移动属性
        } else if (property == MOBA_DIR_KEY) {
            // Same drawing as VIEW_KEY, so a move key and a view key look alike on screen.
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setText("");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.mouse));
            //方向键
        } else if (property == DIR_KEY) {
            // Clears the label and shows the center drawable for the direction pad.
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setText("");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.center));
        }
    }
}
