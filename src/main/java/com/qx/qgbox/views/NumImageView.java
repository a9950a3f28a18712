/*
 * An ImageView that draws a white count near the bottom centre over its normal image. setNum
 * stores the value and invalidates, so onDraw repaints with the new number.
 */
package com.qx.qgbox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NumImageView extends ImageView {

    public NumImageView(Context context) {
        super(context);
    }

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int num = 0;
    private float radius, textSize;
    private int paddingRight,paddingTop;

    public void setNum(int num){
        this.num = num;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative count draws nothing beyond the image.
        if(num>0){
            radius = 30;
            textSize = radius;
            if(num<10){
                // A single digit is drawn at 35 px; anything else is drawn at 30 px.
                textSize += 5;
            }
            paddingRight = this.getPaddingRight();
            paddingTop = this.getPaddingTop();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffff4444);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            // Shows at most two digits: 150 is drawn as "99".
            String number = "" + (num >= 99 ? 99 : num);
            // The offset is a quarter of the text size for one digit (8.75 px at 35) and half of
            // it for more (15 px at 30). This roughly centres the text, which is then moved left
            // by half the right padding.
            float x_offset = (this.num < 10 ? textSize / 4 : textSize / 2);
            float y_text = this.getHeight() - (textSize / 2);
            canvas.drawText(number, this.getWidth() / 2 - x_offset - (paddingRight/2), y_text, paint);
        }
    }
}
