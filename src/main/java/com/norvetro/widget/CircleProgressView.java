/*
 * Draws a circular progress ring: a translucent full circle, with an arc over it that starts at 12
 * o'clock and sweeps clockwise by angle360 degrees. The progress setters turn progress/max into
 * that angle and request a redraw. setProgress also records in iscanClick whether the maximum is
 * reached. Colour setters take effect on the next draw.
 */
package com.norvetro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressBar";
    private final Context mContext;//上下文
    private int mMaxProgress = 100;//最大进度
    private int mProgress = 0;//当前进度
    /**
     * Stroke width in pixels. The arc rectangle is inset by half of it so the stroke stays inside
     * the view.
     */
    private final int mCircleLineStrokeWidth = 24;//画笔宽度
    private final RectF mRectF;
    private final Paint mPaint;
    /**
     * Sweep angle in degrees, for example 90 for progress 25 of 100.
     */
    private float angle360;//进度
    private final int mTxtStrokeWidth = 2;
    private Bitmap progressingCenterBitmap;//图片
    private Bitmap progressOverBitmap;
    private String mTxtHint1;
    private String mTxtHint2;
    private boolean iscanClick = true;
    private boolean istwo = false;
    /**
     * Alpha 51 of 255 makes both ring colours about 20% opaque. bg01 is used while the sweep is
     * zero, and bg02 once there is progress.
     */
    int color_bg01 = Color.argb(51,255,205,71);
    int color_bg02 = Color.argb(51,237,82,94);
    int color_progress = Color.rgb(237, 82,94);
    public void setTwoProgress(boolean istwo){
        this.istwo = istwo;
    }
    public void setColorDetail(int color){
        this.color_bg02 = color;
    }
    public void setProgressColor(int color){
        this.color_progress=color;
    }



    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
    }

    // 绘图逻辑
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side so the ring stays a circle. It is anchored at the top-left, so in
        // a wide view it sits at the left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // 设置画笔相关属性
        mPaint.setAntiAlias(true);
        if(angle360 == 0) {
            mPaint.setColor(color_bg01);
        }else{
            mPaint.setColor(color_bg02);
        }
        canvas.drawColor(Color.TRANSPARENT);

        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // 位置
        mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
        mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y
        // -90 degrees is the top, and a positive sweep runs clockwise.
        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        // 重新定义画笔
        mPaint.setColor(color_progress);
        canvas.drawArc(mRectF, -90, angle360, false, mPaint);//根据进度画圆弧
    }



    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * @return 获取进度最大值
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * @param maxProgress 设置进度最大值
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }
    /**
     * Fills the ring without changing mProgress or iscanClick.
     */
    public void setProgress360(){
        angle360 = 360;
        invalidate();
    }

    /**
     * @param progress 设置当前进度
     */
    public void setProgress(int progress) {
        mProgress = progress;
        // Example: with max 100, progress 99 clears iscanClick, and 100 or more sets it.
        if(progress < mMaxProgress){
            iscanClick = false;
        }else{
            iscanClick = true;
        }
        // Float division keeps the fraction. A max of 0 would give Infinity or NaN.
        angle360 = 360 *((float)mProgress/(float)mMaxProgress);
        invalidate();
    }

    /**
     * 是否可以点击
     */
    public boolean getIscanClick(){
        return iscanClick;
    }

    /**
     * 在子线程中更新视图
     */
    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        // Same conversion as setProgress, but it leaves iscanClick unchanged. postInvalidate may
        // be called off the UI thread.
        angle360 = 360 *((float)mProgress/(float)mMaxProgress);
        this.postInvalidate();
    }

    public String getmTxtHint1() {
        return mTxtHint1;
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.mTxtHint1 = mTxtHint1;
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.mTxtHint2 = mTxtHint2;
    }

    public int getCurrentprogress(){
        return mProgress;
    }

}
