/*
 * Rewraps this view's own text during measuring by inserting line breaks so no line is wider than
 * the space inside the horizontal padding, then lets the normal TextView measuring run on the new
 * text. Breaks fall between any two characters, so words can be split.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
	private boolean mEnabled = true;

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public void setAutoSplitEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
			// These are the sizes from the previous layout, so the first measure sees zero and
			// skips rewrapping.
			int w = getWidth();
			int h = getHeight();
			//宽高有效且允许自适应
			if ((w > 0) && (h > 0) && mEnabled) {
				String newText = autoSplitText(this);
				if (!TextUtils.isEmpty(newText))
					this.setText(newText);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * @param tv 需要自适应换行的控件
	 */
	private String autoSplitText(TextView tv) {
		//获取控件（this即是TextView）的文本内容
		String rawText = tv.getText().toString();
		//将控件的画笔信息保存到Paint类
		Paint tvPaint = tv.getPaint();
		// 控件可用宽度
		//getPaddingLeft getPaddingRight分别获取控件到其容器边缘的左右的距离
		float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		//去除回车符后使用换行符将字符串分割成一组字符串，再按控件的可用宽度重新换行
		String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
		StringBuilder sbNewText = new StringBuilder();
		for (String rawTextLine : rawTextLines) {
			//字符串宽度不大于控件可用宽度 则整行保留
			if (tvPaint.measureText(rawTextLine) <= tvWidth) {
				sbNewText.append(rawTextLine);
			}
			else {
				float lineWidth = 0;
				for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
					char ch = rawTextLine.charAt(cnt);
					float chWidth = tvPaint.measureText(String.valueOf(ch));
					lineWidth += chWidth;
					// A character that starts a line is kept even if it is wider than the line.
					if (lineWidth <= tvWidth || lineWidth == chWidth)
						sbNewText.append(ch);
					else {
						sbNewText.append("\n");
						lineWidth = 0;
						// With a usable width of 100 and 40-wide characters, the third character
						// reaches 120, so a break is added and it is measured again at 40 on the
						// new line.
						--cnt;//当前字符换行处理后，需要回退一个字符（也就是recounting当前的字符）
					}
				}
			}
			sbNewText.append("\n");
		}
		// Every line received a trailing break; one is kept only if the raw text ended with a
		// newline, which split dropped.
		if (!rawText.endsWith("\n")) {
			sbNewText.deleteCharAt(sbNewText.length() - 1);
		}
		return sbNewText.toString();
	}

}
