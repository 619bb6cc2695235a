/*
 * Lays out a horizontal trim bar: a row of thumbnails across the full width, two draggable handles
 * marking a start and an end, and a thin cursor for a current position. The handle centres movel
 * and mover are pixel x positions. A drag shifts one of them, clamps the gap to
 * minWidth..maxWidth, converts x to x/width*lenth and reports the result to the listener. onLayout
 * places every child from these fields. setImageData reads width, so it gives useful gap bounds
 * only after a layout pass.
 */
package com.norvetro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetro.R;

import java.util.ArrayList;
import java.util.List;

public class ClipView extends LinearLayout{
    private List<Bitmap> list;
    private Bitmap lhand;
    private Bitmap rhand;
    private Bitmap hand;
    /**
     * Total length that pixel positions are scaled into; the default is 500.
     */
    private long lenth = 500;
    /**
     * Current position in the same units, mapped to the cursor's x in onLayout.
     */
    private long curposition = 0;
    private boolean isvisible = false;
    private ImageView curent;
    private ImageView lhandler;
    private ImageView rhandler;
    private List<ImageView> bgs;
    int movel;
    int mover = 0;
    /**
     * View width in pixels. It is set in onLayout and is 0 before the first pass.
     */
    int width;
    int dis;
    int itemdis;
    int itemheight;
    float down_x;
    /**
     * Smallest and largest allowed pixel gap between the handle centres, set in setImageData.
     */
    private int minWidth;
    private int maxWidth;
    private OnChangePositionListener listener;
    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        lhand = BitmapFactory.decodeResource(getResources(),R.drawable.hover_left_btn_new);
        rhand = BitmapFactory.decodeResource(getResources(), R.drawable.hover_right_btn_new);
        hand = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        lhandler = new ImageView(context);
        // Ids 1 and 2 let the shared touch listener tell the handles apart.
        lhandler.setId(1);
        rhandler = new ImageView(context);
        rhandler.setId(2);
        curent = new ImageView(context);
        curent.setScaleType(ImageView.ScaleType.FIT_XY);
        lhandler.setScaleType(ImageView.ScaleType.FIT_XY);
        rhandler.setScaleType(ImageView.ScaleType.FIT_XY);
        lhandler.setImageResource(R.drawable.hover_left_btn_new);
        rhandler.setImageResource(R.drawable.hover_right_btn_new);
        curent.setImageResource(R.drawable.cursor);
        bgs =new ArrayList<>();
        addView(curent);
        addView(lhandler);
        addView(rhandler);
        curent.setVisibility(INVISIBLE);
        lhandler.setOnTouchListener(handleTouchListener);
        rhandler.setOnTouchListener(handleTouchListener);
    }
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener handleTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // getX is relative to the touched handle, so later moves are measured from the
                // grab point on it.
                down_x = event.getX();
                if(v.getId() == 1){
                    lhandler.setImageResource(R.drawable.left_new);
                    // Stores the centre x of the handle in this view's coordinates. The handles
                    // are laid out around movel and mover.
                    movel = (lhandler.getRight() + lhandler.getLeft()) / 2;
                }
                else if(v.getId() == 2){
                    rhandler.setImageResource(R.drawable.right_new);
                    mover = (rhandler.getRight() + rhandler.getLeft()) / 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(v.getId() == 1){
                    lhandler.setImageResource(R.drawable.hover_left_btn_new);
                    if(listener != null)
                        listener.startChange(getStart());
                }
                else if(v.getId() == 2){
                    rhandler.setImageResource(R.drawable.hover_right_btn_new);
                    if(listener != null)
                        listener.endChange(getEnd());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = event.getX() - down_x;
                if(v.getId() == 1){
                    int move = (int)moved + movel;

                    // Example: with minWidth 50, maxWidth 500 and mover 600, the left handle may
                    // sit from 100 to 550. A move to 570 becomes 550, and one to 40 becomes 100.
                    if((move <= mover - minWidth && move >= mover - maxWidth)){
                        movel = move;
                    }else{
                        if(move > mover - minWidth)
                          movel = mover - minWidth;
                        else
                            movel = mover - maxWidth;
                    }
                    if(listener != null)
                        listener.startChange((long) Math.max(1, movel*1.0f / width * lenth));
                }
                else if(v.getId() == 2){
                    int move = (int)moved + mover;
                    // The right handle is held between movel + minWidth and movel + maxWidth,
                    // mirroring the left.
                    if((move >= movel + minWidth && move <= movel + maxWidth)){
                        mover = move;
                    }else{
                        if(move < movel + minWidth)
                          mover = movel + minWidth;
                        else
                          mover = movel + maxWidth;
                    }
                    if(listener != null)
                        listener.endChange((long)Math.min(lenth, mover*1.0f / width * lenth));
                }
                requestLayout();
                break;
            }
            // Returning true consumes the down event, which keeps move and up events coming to
            // this listener.
            return true;
        }
    };
    public void setImageData(List<Bitmap> list, long longt){
        // Uses integer math on the current width. Example: width 1000 and longt 20000 give
        // minWidth 50 and maxWidth 500, so the gap spans 1000 to 10000 units of longt. A longt of
        // 0 throws ArithmeticException.
        this.minWidth = (int) (width * 1000 / longt);
        this.maxWidth = (int) (width * 10 * 1000 / longt);
        this.list = list;
        // Each call replaces the thumbnail views of the call before.
        for(ImageView item : bgs){
            removeView(item);
        }
        bgs.clear();
        // Thumbnails are added after the handles and cursor, so onLayout brings those back to the
        // front.
        for(int i = 0;i<list.size();i++){
            ImageView item = new ImageView(getContext());
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bgs.add(item);
            addView(item);
        }
        for(int i= 0;i<list.size();i++){
            bgs.get(i).setImageBitmap(list.get(i));
        }
        requestLayout();
    }
    public void setLength(long len){
        this.lenth = len;
    }
    public void setCurrentPosition(long cur){
        curposition = cur;
        requestLayout();
    }
    public void setCurrentBarVisible(boolean isvisible){
        this.isvisible = isvisible;
        curent.setVisibility(this.isvisible ?VISIBLE:INVISIBLE);
        requestLayout();
    }
    /**
     * Same clamped conversion that startChange receives during and at the end of a drag.
     */
    public long getStart(){
        return (long)Math.max(1, movel*1.0f / width * lenth);
    }
    public long getEnd(){
        return (long)Math.min(lenth, mover*1.0f / width * lenth);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the specs, falling back to 0 when a spec is unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
        int h = getMeasuredHeight();
        int hw = hand.getWidth();
        int hh = hand.getHeight();
        int lhw = lhand.getWidth();
        int lhh = lhand.getHeight();
        measureChild(curent, h*hw/hh, h);
        measureChild(lhandler, h*lhw/lhh, h);
        measureChild(rhandler, h*lhw/lhh, h);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        itemheight = bottom - top;
        width = right - left;
        dis = itemheight;
        // Cursor x. Example: width 1000, lenth 500 and curposition 125 give 250.
        int pos = (int) (width * 1.0f / lenth * curposition);
        // Children are laid out in this view's own coordinates, 0 to width. A value of 0 means the
        // right handle has not been placed yet. It starts minWidth right of the left edge.
        if(mover == 0){
            mover = minWidth;
        }
        // Keeps the left handle centre from going left of the view's edge.
        if(movel<0){
            movel = 0;
        }
        int size = list == null ? 0 : list.size();
        // Thumbnails share the width equally by integer division. For example, 1000 px over 3
        // images gives 333 px each and leaves the last pixel uncovered. With no images, itemdis
        // falls back to the height.
        if(size == 0)
            itemdis = dis;
        else
            itemdis = width / size;
        for(int i = 0; i<size;i++){
            int l = itemdis * i;
            int t = 0;
            int r = itemdis + l;
            int b = itemheight;
            bgs.get(i).layout(l, t, r, b);
            measureChild(bgs.get(i), itemdis, itemheight);
        }
        // Each handle is centred on its x, so at movel 0 half of the left handle hangs outside the
        // view.
        lhandler.layout(movel - lhandler.getWidth()/2, 0, lhandler.getWidth()/2 + movel, itemheight);
        rhandler.layout(mover - rhandler.getWidth()/2, 0, rhandler.getWidth()/2 + mover, itemheight);
        // The cursor is a 4 px strip centred on pos.
        curent.layout(pos - 2, 0, pos + 2, itemheight);
        // Each bringToFront puts its child above the rest. The cursor ends on top, then the right
        // and left handles, then the thumbnails.
        lhandler.bringToFront();
        rhandler.bringToFront();
        curent.bringToFront();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setMeasuredDimension(w, h);
        requestLayout();
    }
    public interface OnChangePositionListener{
        /**
         * startChange is called for the left handle during a drag and on release, and endChange
         * likewise for the right.
         */
        void startChange(long seconds);
        void endChange(long seconds);
    }

    public void setOnChangePositionListener(OnChangePositionListener listener){
        this.listener = listener;
    }
}
