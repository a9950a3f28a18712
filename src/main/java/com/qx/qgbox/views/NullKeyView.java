/*
 * Provides one key marker for a floating overlay: the view inflates a key layout into itself, with
 * a background image and a name label. Callers attach key metadata through plain setters (code,
 * index, property, name), which the view itself never reads. setText picks the label and
 * background image from an integer type code. changeName turns L1, L2, R1 and R2 into LB, LT, RB
 * and RT. getViewWidth and getViewHeight report the size of the empty-key bitmap for laying out
 * markers.
 */
package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;

@SuppressLint("AppCompatCustomView")
public class NullKeyView extends RelativeLayout {
	private ImageView imageView;
	private TextView textView;
	private Context mContext;

	private int keyCode;
	private int index;
	/**
	 * Stays -1 until setProperty is called.
	 */
	private int property = -1;
	private String name = "";
	public static final int FIRST_KEY = 0;//第一页按键
	public static final int SECOND_KEY = 1;//第二页按键

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NullKeyView(Context context) {
		super(context);
		View.inflate(context, R.layout.float_key_view, this);
		imageView = findViewById(R.id.iv_bg);
		textView = findViewById(R.id.tv_name);
		mContext = context;

	}

	/**
	 * Scales the view's drawing around its pivot, which is the centre by default. The layout size
	 * does not change, so neighbours are not pushed aside.
	 */
	public void scaleType(float scale) {
		this.setScaleX(scale);
		this.setScaleY(scale);
	}

	public int getViewWidth(){
		// Decodes the whole bitmap on every call and reads its pixel size after density scaling.
		// The height getter below does the same.
		return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key).getWidth();
	}
	public int getViewHeight(){
		return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.float_key_null_key).getHeight();
	}

	/**
	 * A macro key always uses 11 sp text and the macro background, whatever the name's length.
	 */
	public void setMacroKeyText(String name) {
		textView.setTextSize(11);
		textView.setText(changeName(name));
		textView.setTextColor(getResources().getColor(R.color.white));
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_macro_key));
	}

	public void setText(String name, int type,String name1,int index) {
		// Names of four characters or more, such as "JOYSTICK1", shrink to 11 sp. A shorter name
		// in a later call does not restore the earlier size.
		if(name.length() >= 4)textView.setTextSize(11);
		textView.setText(changeName(name));
		// Types 0 and 10 only set the text colour and keep the current image. A type with no
		// branch here, such as 13, changes only the label.
		if (type == 0) {//普通按键
			textView.setTextColor(getResources().getColor(R.color.white));
		} else if (type == 1) {//左摇杆方向键
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_l));
		} else if (type == 2) {//右摇杆方向键
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_r));
		} else if (type == 3) {//摇杆按键
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_joystick_lr));
		} else if (type == 4) {//开火
			textView.setTextColor(getResources().getColor(R.color.white));
			// The index picks between two images only for types 4, 5 and 9. Any index other than 0
			// or 1 keeps the previous image.
			if (index == 0) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_1_key));
			} else if (index == 1) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_red_2_key));
			}
		} else if (type == 5) {//技能
			textView.setTextColor(getResources().getColor(R.color.white));
			if (index == 0) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_1_key));
			} else if (index == 1) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_blue_2_key));
			}
		} else if (type == 6) {//扫描
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_eye_key));
		} else if (type == 7) {//万能键
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_first_key));
		} else if (type == 8) {//双键
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(10);

			// Replaces the label set above: name1 in red with a trailing "+", then name in white.
			// For name1 "L1" and name "A" the label reads "LB+A".
			String html = "<font color='#FF0000'>" + changeName(name1) + "+</font>" + "<font color='#FFFFFF'>" + changeName(name) + "</font>";
			textView.setText(Html.fromHtml(html));
		} else if (type == 9) {//复活
			textView.setTextColor(getResources().getColor(R.color.white));
			if (index == 0) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_green_1_key));
			} else if (index == 1) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_green_2_key));
			}
		} else if (type == 10) {//发射器
			textView.setTextColor(getResources().getColor(R.color.white));
		}else if(type == 12 || type == 11){//摇杆
			textView.setTextColor(getResources().getColor(R.color.white));
			// Joystick markers show no text. JOYSTICK1, 3 and 5, in any case, get the left-stick
			// image; every other name, such as "joystick2", gets the right one.
			textView.setText("");
			if(name.equalsIgnoreCase("JOYSTICK1") || name.equalsIgnoreCase("JOYSTICK3") || name.equalsIgnoreCase("JOYSTICK5")){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_joystick_l));
			}else{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_joystick_r));
			}
		}else if(type == 14){//自瞄
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_aim_key));
		}else if(type == 19){//陀螺仪
			textView.setTextColor(getResources().getColor(R.color.white));
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_key_bind_gyro_key));
		}
	}

	/**
	 * Compares without regard to case, so "r1" becomes "RB". Any other name comes back unchanged.
	 * name must not be null, since equalsIgnoreCase is called on it.
	 */
	private String changeName(String name){
		if(name.equalsIgnoreCase("R1")){
			name = "RB";
		}else if(name.equalsIgnoreCase("R2")){
			name = "RT";
		}else if(name.equalsIgnoreCase("L1")){
			name = "LB";
		}else if(name.equalsIgnoreCase("L2")){
			name = "LT";
		}
		return name;
	}
}
