/*
 * An image view on which the user drags out one red rectangle. Touch events set the frame from the
 * press point to the current finger point, and each change redraws the rectangle over the image.
 * Callers read the frame through getFrameRect, replace it with setFrameRect, or select the whole
 * view with setFullFrame.
 */
package com.zendevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 在图片上拖出移动侦测区域的矩形框（视图坐标）
 */
public class CropImageView extends ImageView {

    /**
     * Held in view pixels, not image pixels. An empty rect draws nothing visible.
     */
    private final RectF frameRect = new RectF();
    private final Paint framePaint = new Paint();
    private float downX;
    private float downY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public RectF getFrameRect() {
        // Returns a copy, so a caller can change the drawn frame only through setFrameRect.
        return new RectF(frameRect);
    }

    public void setFrameRect(RectF rect) {
        frameRect.set(rect);
        invalidate();
    }

    /**
     * 全选：框为整个视图
     */
    public void setFullFrame() {
        // This uses the laid-out size, so calling it before layout gives an empty 0×0 frame.
        setFrameRect(new RectF(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指位置限制在视图内
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        // Clamping keeps a drag that leaves the view on its edge, e.g. y = -15 becomes 0.
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 从按下的点到当前点
                setFrameRect(new RectF(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y)));
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the MOVE and UP events of
        // the same gesture reach this view.
        return true;
    }
}
