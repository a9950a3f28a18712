/*
 * A floating key view that shows a key's label over a background image and also holds that key's
 * settings (key code, position, timings, macro bytes, gyro, slow-mode and motor fields) in plain
 * getters and setters. The inflated layout provides two stacked backgrounds, a normal one and a
 * blue "selected" one, plus a name TextView. setSelect decides which background is visible.
 * setText, setFirstComKeyText, setMacroKeyText and setImageDrawable choose which images those
 * backgrounds show, based on the key's kind. Labels go through changeNameRL before display, so
 * R1/R2/L1/L2 appear as RB/RT/LB/LT.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.MyLog;

public class CommonAdvancedKeyView  extends RelativeLayout {
    /**
     * String keys naming each stored property; they match the labels toString prints, such as
     * "viewJoystick" for the field view_joystick and "macroKeyType" for macroKeyType.
     */
    public static final String MY_NAME = "name";
    public static final String MY_KEYCODE = "keyCode";
    public static final String MY_PROPERTY = "property";
    public static final String MY_TYPE = "type";
    public static final String MY_INDEX = "index";
    public static final String MY_X1 = "x1";
    public static final String MY_Y1 = "y1";
    public static final String MY_ISEXCLUSIVE = "isExclusive";
    public static final String MY_ISREVERSE = "isReverse";
    public static final String MY_RADIUS = "radius";
    public static final String MY_SPEED = "speed";
    public static final String MY_DELAYTIME = "delayTime";
    public static final String MY_FREQUENCY = "frequency";
    public static final String MY_CYCLE = "cycle";
    public static final String MY_STRENGTH = "strength";
    public static final String MY_VIEW_JOYSTICK = "viewJoystick";
    public static final String MY_USAGENUM = "usageNum";
    public static final String MY_MULTIUSAGEMACRO1 = "multiUsageMacro1";
    public static final String MY_MULTIUSAGEMACRO2 = "multiUsageMacro2";
    public static final String MY_MULTIUSAGEMACRO3 = "multiUsageMacro3";
    public static final String MY_MULTIUSAGEMACRO4 = "multiUsageMacro4";
    public static final String MY_MULTIUSAGEMACRO5 = "multiUsageMacro5";
    public static final String MY_MULTIUSAGEMACRO6 = "multiUsageMacro6";
    public static final String MY_MULTIUSAGEMACROSPAREBYTE = "multiUsageMacroSpareByte";
    public static final String MY_MACROTIME = "macroTime";
    public static final String MY_MACROPAUSETIME ="macroPauseTime";
    public static final String MY_MACROKEYTYPE = "macroKeyType";

    /**
     * Only setSelect writes this flag, and it writes it together with the two background
     * visibilities, so the flag always matches which background is showing.
     */
    private boolean isSelect;
    public final static int FIRST_KEY = 0;
    public final static int SECOND_KEY = 1;

    /**
     * Usage indexes accepted by setImageDrawable; any other value leaves both backgrounds
     * unchanged.
     */
    public final static int Usage_Macro_Key_INDEX_1 = 0;
    public final static int Usage_Macro_Key_INDEX_2 = 1;
    public final static int Usage_Macro_Key_INDEX_3 = 2;
    /**
     * Kept so getViewWidth and getViewHeight can reach resources to decode the empty-key bitmap.
     */
    private Context mContext;

    /**
     * The normal background; setSelect hides it while the view is selected.
     */
    private ImageView imageView;
    /**
     * The blue selected background; setSelect shows it only while the view is selected, so exactly
     * one of the two backgrounds is visible after each setSelect call.
     */
    private ImageView iv_bg_blue;
    private TextView textView;

    public TextView getTextView() {
        return textView;
    }

    public CommonAdvancedKeyView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's children here, which is what
        // lets the findViewById calls below find iv_bg, iv_bg_blue and tv_name; moving those
        // lookups above this line would leave the fields null.
        inflate(context, R.layout.float_key_view, this);
        imageView = findViewById(R.id.iv_bg);
        iv_bg_blue = findViewById(R.id.iv_bg_blue);
        // A new view starts with the empty-key images on both backgrounds; the setText family
        // later replaces the normal one according to the key kind.
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_null_key));
        iv_bg_blue.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_null_key_blus));
        textView = findViewById(R.id.tv_name);
        // Hiding the blue background makes the starting display agree with isSelect, which
        // defaults to false.
        iv_bg_blue.setVisibility(GONE);
        mContext = context;
    }

    private int gyroType; // 陀螺仪按键的子类型
    private int slowKeycode; // 一般键的慢速键码
    private boolean isOpenSensorMode = false; // 是否开启传感器模式
    private int slowModeType; // 慢速模式的类型
    private int slowModeKeyCode; // 慢速模式的keyCode
    private int slowModeSpeed; // 慢速模式的速度

    public int getGyroType() {
        return gyroType;
    }

    public void setGyroType(int gyroType) {
        this.gyroType = gyroType;
    }

    public int getSlowKeycode() {
        return slowKeycode;
    }

    public void setSlowKeycode(int slowKeycode) {
        this.slowKeycode = slowKeycode;
    }

    public boolean isOpenSensorMode() {
        return isOpenSensorMode;
    }

    public void setOpenSensorMode(boolean openSensorMode) {
        isOpenSensorMode = openSensorMode;
    }

    public int getSlowModeType() {
        return slowModeType;
    }

    public void setSlowModeType(int slowModeType) {
        this.slowModeType = slowModeType;
    }

    public int getSlowModeKeyCode() {
        return slowModeKeyCode;
    }

    public void setSlowModeKeyCode(int slowModeKeyCode) {
        this.slowModeKeyCode = slowModeKeyCode;
    }

    public int getSlowModeSpeed() {
        return slowModeSpeed;
    }

    public void setSlowModeSpeed(int slowModeSpeed) {
        this.slowModeSpeed = slowModeSpeed;
    }

    private byte motorType; // 震动按键的震动类型

    public byte getMotorType() {
        return motorType;
    }

    public void setMotorType(byte motorType) {
        this.motorType = motorType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        // With select true the normal background is GONE and the blue one VISIBLE; with false it
        // is the reverse, so calling it twice with the same value changes nothing.
        imageView.setVisibility(select?GONE:VISIBLE);
        iv_bg_blue.setVisibility(select?VISIBLE:GONE);
        this.isSelect = select;
    }

    private boolean isUsageMacroKey; // 是否是多用宏按键
    public boolean isUsageMacroKey() {
        return isUsageMacroKey;
    }

    public void setUsageMacroKey(boolean usageMacroKey) {
        isUsageMacroKey = usageMacroKey;
    }

    private int usageIndex; // 多用宏按键的index
    public int getUsageIndex() {
        return usageIndex;
    }

    public void setUsageIndex(int usageIndex) {
        this.usageIndex = usageIndex;
    }

    private byte macroKeyType; // 宏按键的子类型
    public byte getMacroKeyType() {
        return macroKeyType;
    }

    public void setMacroKeyType(byte macroKeyType) {
        this.macroKeyType = macroKeyType;
    }

    private String name;
    private int keyCode;
    private int property;
    private int type;
    private int index;
    private int x1;
    private int y1;
    private boolean isExclusive;
    private boolean isReverse;
    private int radius;
    private int speed;
    private int delayTime;
    private int frequency;
    private int cycle;
    private int strength;
    private String view_joystick = "-1"; // 绑定摇杆，默认-1
    private int usageNum; // 多用宏按键的用语
    private int multiUsageMacro1; // multiUsageMacro1 ~ 6是多用宏按键的按键字节,
    private int multiUsageMacro2;
    private int multiUsageMacro3;
    private int multiUsageMacro4;
    private int multiUsageMacro5;
    private int multiUsageMacro6;
    private int multiUsageMacroSpareByte; // multiUsageMacroSpareByte是预留字节
    private int macroTime; // 宏动作的执行时间
    private int macroPauseTime; // 宏循环结束后的暂停时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getProperty() {
        return property;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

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

    public boolean isExclusive() {
        return isExclusive;
    }

    public void setExclusive(boolean exclusive) {
        isExclusive = exclusive;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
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

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public String getView_joystick() {
        return view_joystick;
    }

    public void setView_joystick(String view_joystick) {
        this.view_joystick = view_joystick;
    }

    public int getUsageNum() {
        return usageNum;
    }

    public void setUsageNum(int usageNum) {
        this.usageNum = usageNum;
    }

    public int getMultiUsageMacro1() {
        return multiUsageMacro1;
    }

    public void setMultiUsageMacro1(int multiUsageMacro1) {
        this.multiUsageMacro1 = multiUsageMacro1;
    }

    public int getMultiUsageMacro2() {
        return multiUsageMacro2;
    }

    public void setMultiUsageMacro2(int multiUsageMacro2) {
        this.multiUsageMacro2 = multiUsageMacro2;
    }

    public int getMultiUsageMacro3() {
        return multiUsageMacro3;
    }

    public void setMultiUsageMacro3(int multiUsageMacro3) {
        this.multiUsageMacro3 = multiUsageMacro3;
    }

    public int getMultiUsageMacro4() {
        return multiUsageMacro4;
    }

    public void setMultiUsageMacro4(int multiUsageMacro4) {
        this.multiUsageMacro4 = multiUsageMacro4;
    }

    public int getMultiUsageMacro5() {
        return multiUsageMacro5;
    }

    public void setMultiUsageMacro5(int multiUsageMacro5) {
        this.multiUsageMacro5 = multiUsageMacro5;
    }

    public int getMultiUsageMacro6() {
        return multiUsageMacro6;
    }

    public void setMultiUsageMacro6(int multiUsageMacro6) {
        this.multiUsageMacro6 = multiUsageMacro6;
    }

    public int getMultiUsageMacroSpareByte() {
        return multiUsageMacroSpareByte;
    }

    public void setMultiUsageMacroSpareByte(int multiUsageMacroSpareByte) {
        this.multiUsageMacroSpareByte = multiUsageMacroSpareByte;
    }

    public int getMacroTime() {
        return macroTime;
    }

    public void setMacroTime(int macroTime) {
        this.macroTime = macroTime;
    }

    public int getMacroPauseTime() {
        return macroPauseTime;
    }

    public void setMacroPauseTime(int macroPauseTime) {
        this.macroPauseTime = macroPauseTime;
    }

    /**
     * Scales both axes by the same factor around the view's pivot, which defaults to its centre,
     * so the key grows or shrinks in place; layout size is unaffected.
     */
    public void scaleType(final float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public int getViewWidth () {
        // Returns the pixel width of the empty-key bitmap as decodeResource scales it for the
        // screen density, not the view's measured width; a fresh bitmap is decoded on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key);
        return bitmap.getWidth();
    }
    public int getViewHeight () {
        // Same as getViewWidth but returns the decoded bitmap's height.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key);
        return bitmap.getHeight();
    }

    public void setImageDrawable (int usageIndex) {
        // Every call is logged, including indexes that match no case below.
        MyLog.i("my_tag","setImageDrawable usageIndex = " + usageIndex);
        // Maps usage index 0, 1 or 2 to the numbered macro images on both backgrounds; for example
        // usageIndex 1 picks float_key_macro_key_2 and float_key_macro_key_blue_2.
        switch (usageIndex) {
            case Usage_Macro_Key_INDEX_1:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_macro_key_1));
                iv_bg_blue.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_macro_key_blue_1));
                break;
            case Usage_Macro_Key_INDEX_2:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_macro_key_2));
                iv_bg_blue.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_macro_key_blue_2));
                break;
            case Usage_Macro_Key_INDEX_3:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_macro_key_3));
                iv_bg_blue.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_macro_key_blue_3));
                break;
        }
    }

    /**
     * 设置宏按键text和图片（多用宏按键）
     * @param usageMacroKeyIndex 多用宏按键的index
     * @param isDefaultImg 是否使用多用宏按键的图片
     * @param text 显示的文字
     */
    public void setMacroKeyText (int usageMacroKeyIndex, boolean isDefaultImg, String text) {
        // Macro keys always use size 11, whatever the text length, unlike setText, which shrinks
        // only for text of four or more characters.
        textView.setTextSize(11);
        // text must not be null, because changeNameRL calls equalsIgnoreCase on it.
        textView.setText(changeNameRL(text));
        textView.setTextColor(getResources().getColor(R.color.white));
        // With isDefaultImg true the numbered images for usageMacroKeyIndex are used. Otherwise a
        // generic macro background is shown, and the selected background goes back to the plain
        // blue image the constructor set.
        if (isDefaultImg) {
            setImageDrawable(usageMacroKeyIndex);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_macro_key));
            iv_bg_blue.setImageDrawable(getResources().getDrawable(R.mipmap.float_key_null_key_blus));
        }
    }

    /**
     * Case-insensitive rename of shoulder-button labels: R1 to RB, R2 to RT, L1 to LB, L2 to LT.
     * Any other text, including an empty string, is returned unchanged, so "r2" becomes "RT" while
     * "R3" stays "R3"; a null argument throws NullPointerException.
     */
    private String changeNameRL(String text) {
        if (text.equalsIgnoreCase("R1")) {
            text = "RB";
        } else if (text.equalsIgnoreCase("R2")) {
            text = "RT";
        } else if(text.equalsIgnoreCase("L1")){
            text = "LB";
        }else if(text.equalsIgnoreCase("L2")){
            text = "LT";
        }
        return text;
    }

    public void setFirstComKeyText(String text) {
        // The length is checked on the raw text before renaming, and the size only ever shrinks. A
        // view that once showed long text keeps size 11 when later given short text, because
        // nothing here restores a larger size.
        if (text.length() >= 4)
            textView.setTextSize(11);
        textView.setText(changeNameRL(text));
        textView.setTextColor(getResources().getColor(R.color.white));
        // Only the normal background is replaced; the blue selected background keeps whatever
        // image it had before.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_first_key));
    }

    /**
     * Sets the label, then picks the colour and normal background from type. Types 0 and 10 only
     * set white text. Types 4, 5 and 9 use gyroStrafeRight 0 or 1 to choose variant 1 or 2 of a
     * red, blue or green background, and any other value keeps the current image. comKeyStr is
     * read only for type 8. Types with no branch, such as 13 or 15, change only the label text and
     * leave colour and image as they were.
     */
    public void setText(String text, int type, String comKeyStr, int gyroStrafeRight) {
        // Same shrink-only sizing as setFirstComKeyText: "JOYSTICK1" (9 characters) gets size 11,
        // "A" keeps the current size.
        if (text.length() >= 4)
            textView.setTextSize(11);
        textView.setText(changeNameRL(text));
        if (type == 0) {
            textView.setTextColor(getResources().getColor(R.color.white));
        } else if (type == 1) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_l));
        } else if (type == 2) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_r));
        } else if (type == 3) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_lr));
        } else if (type == 4) {
            textView.setTextColor(getResources().getColor(R.color.white));
            // 0 selects the red variant 1 and 1 selects the red variant 2; no other value changes
            // the image.
            if (gyroStrafeRight == 0)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_1_key));
            else if (gyroStrafeRight == 1)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_2_key));
        }
        // 震动按键的显示(蓝色)
        else if (type == 5) {
            textView.setTextColor(getResources().getColor(R.color.white));
            // Same 0/1 choice as type 4, using the blue backgrounds.
            if (gyroStrafeRight == 0)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_1_key));
            else if (gyroStrafeRight == 1)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_2_key));
        }
        else if (type == 6) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_eye_key));
        }
        // 准星
        else if (type == 7) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_first_key));
        }
        // 组合键
        else if (type == 8) {
            textView.setTextColor(getResources().getColor(R.color.white));
            // Type 8 uses size 10, smaller than the 11 the length rule may have set just above.
            textView.setTextSize(10);
            // 修饰键及 "+" 号为红色，组合键为白色
            String strModifier = "<font color='#FF0000'>" + changeNameRL(comKeyStr) + "+</font>";
            String strCom = "<font color='#FFFFFF'>" +changeNameRL(text)+"</font>";
            textView.setText(Html.fromHtml(strModifier + strCom));
        } else if (type == 9){
            textView.setTextColor(getResources().getColor(R.color.white));
            // Same 0/1 choice as type 4, using the green backgrounds.
            if (gyroStrafeRight == 0)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_green_1_key));
            else if (gyroStrafeRight == 1)
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_green_2_key));
        }
        // 光轴宏按键
        else if (type == 10) {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        // 陀螺仪 左右偏航
        else if (type == 11 || type == 12) {
            textView.setTextColor(getResources().getColor(R.color.white));
            // Yaw keys show no label; the text is read only to pick the side.
            textView.setText("");
            // JOYSTICK1, JOYSTICK3, JOYSTICK5 or jl, ignoring case, selects the left-stick image;
            // anything else, for example "JOYSTICK2", selects the right-stick image.
            if (text.equalsIgnoreCase("JOYSTICK1") || text.equalsIgnoreCase("JOYSTICK3") || text.equalsIgnoreCase("JOYSTICK5") || text.equalsIgnoreCase("jl"))
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_joystick_l));
            else
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_joystick_r));
        }
        // 轴向瞄准
        else if (type == 14) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_aim_key));
        }
        // 陀螺仪
        else if (type == 19) {
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_gyro_key));
        }
    }

    @Override
    public String toString() {
        // The dump covers the stored key fields plus macroKeyType and slowKeycode. gyroType, the
        // sensor and slow-mode fields, motorType, isUsageMacroKey, usageIndex and the selection
        // flag are not printed.
        return "CommonAdvancedKeyView{" +
                "name='" + name + '\'' +
                ",keyCode=" + keyCode +
                ",property=" + property +
                ",type=" + type +
                ",index=" + index +
                ",x1=" + x1 +
                ",y1=" + y1 +
                ",isExclusive=" + isExclusive +
                ",isReverse=" + isReverse +
                ",radius=" + radius +
                ",speed=" + speed +
                ",delayTime=" + delayTime +
                ",frequency=" + frequency +
                ",cycle=" + cycle +
                ",strength=" + strength +
                ",viewJoystick='" + view_joystick + '\'' +
                ",usageNum=" + usageNum +
                ",multiUsageMacro1=" + multiUsageMacro1 +
                ",multiUsageMacro2=" + multiUsageMacro2 +
                ",multiUsageMacro3=" + multiUsageMacro3 +
                ",multiUsageMacro4=" + multiUsageMacro4 +
                ",multiUsageMacro5=" + multiUsageMacro5 +
                ",multiUsageMacro6=" + multiUsageMacro6 +
                ",multiUsageMacroSpareByte=" + multiUsageMacroSpareByte +
                ",macroTime=" + macroTime +
                ",macroPauseTime=" + macroPauseTime+
                ",macroKeyType=" + macroKeyType+
                ",slowKeycode=" + slowKeycode+
                '}';
    }
}
