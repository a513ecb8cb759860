/*
 * Draws a camera overlay: a light-gray fill whose rounded-corner area is then erased to
 * transparent and outlined in green. getCardRect and onDraw compute the same rectangle, and with
 * the sizes used here it spans the whole view.
 */
package com.zallaza.oasis.activityCardInfoScan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraMaskView extends View {

    public Paint backgroundPaint;
    public Paint holePaint;

    public CameraMaskView(Context context) {
        this(context, null);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F5F6F8"));

        holePaint = new Paint();
        // CLEAR zeroes every pixel it covers, so it only cuts a hole if drawn after the background
        // fill.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        holePaint.setAntiAlias(true);
    }

    /**
     * The hole is the view's own size, so left and top are always 0; a 1080x600 view gives Rect(0,
     * 0, 1080, 600). Before layout the size is 0 and the rect is empty.
     */
    public Rect getCardRect() {
        int holeWidth = getWidth();
        int holeHeight = getHeight();
        int left = (getWidth() - holeWidth) / 2;
        int top = (getHeight() - holeHeight) / 2;
        int right = left + holeWidth;
        int bottom = top + holeHeight;
        return new Rect(left,top,right,bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        // 투명한 직사각형 중앙 구멍
        int holeWidth = getWidth();
        int holeHeight = getHeight();
        int left = (getWidth() - holeWidth) / 2;
        int top = (getHeight() - holeHeight) / 2;
        int right = left + holeWidth;
        int bottom = top + holeHeight;

        RectF holeRect = new RectF(left, top, right, bottom);
        // The border below reuses this rect and the same 30f radii, so the outline follows the
        // hole's corners exactly.
        canvas.drawRoundRect(holeRect, 30f, 30f, holePaint);

        // ---- 테두리 그리기 ----
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(10f);              // 테두리 두께
        borderPaint.setColor(Color.parseColor("#78E33F")); // 테두리 색상
        borderPaint.setAntiAlias(true);

        // A stroke is centered on the path, so with the hole at the view bounds about half of the
        // 10px width falls outside the view.
        canvas.drawRoundRect(holeRect, 30f, 30f, borderPaint);

    }
}
