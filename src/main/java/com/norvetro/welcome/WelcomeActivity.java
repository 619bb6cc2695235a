/*
 * Runs a full-screen, three-page intro carousel that leads to MainActivity. initView inflates one
 * page per looping GIF into pagers_list and gives that list to a pager adapter. initPoint then
 * takes the first children of the indicator layout as page dots. Each page change comes back
 * through onPageSelected, which moves the enabled dot (tracked in currentIndex) and swaps the
 * button labels for the last page. Both buttons end by starting MainActivity and finishing this
 * activity, but the next button first steps through the pages.
 */
package com.norvetro.welcome;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.MainActivity;
import com.norvetro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it with
     * postDelayed run on the main thread, where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Only the length of this array is read. It fixes the page count in getCount, the number of
     * dots in initPoint and the last-page checks, so it must match the three views added to
     * pagers_list.
     */
    private final int[] pics = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};
    private ViewPager mViewPager;
    private ImageView[] mPoints;
    /**
     * Index of the page whose dot is enabled. It starts at 0 and changes only in setpoints.
     */
    private int currentIndex = 0;
    private List<View> pagers_list = new ArrayList<>();
    LayoutInflater lif = null;
    GifImageView splash_imagev01, splash_imagev02, splash_imagev03, splash_imagev04;
    GifImageView splash04_iv01, splash04_iv02, splash04_iv03;
    GifDrawable gbDrawable01, gbDrawable02, gbDrawable03;
    ImageView iv_barrage01, iv_barrage02, iv_barrage03, iv_barrage04, iv_barrage05;
    TextView textview_next, splash_tv_start;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_activity);
        lif = LayoutInflater.from(getApplicationContext());
        // initView sets up the pager and its listener before initPoint collects the dots. The dots
        // must exist before any page change reaches setpoints, which indexes mPoints.
        initView();
        initPoint();
    }

    private void initView(){

        // Inflated without a parent. The adapter attaches it to the pager when this page is
        // instantiated.
        View view_anim01 = lif.inflate(R.layout.splashscreen_animation01,
                null);
        splash_imagev01 = (GifImageView) view_anim01.findViewById(R.id.splash_gif_image01);

        try {
            gbDrawable01 = new GifDrawable(getResources(),R.drawable.yingdao01);
            // A loop count of 1000 keeps the GIF repeating instead of stopping after one pass.
            gbDrawable01.setLoopCount(1000);
            splash_imagev01.setImageDrawable(gbDrawable01);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        gbDrawable01.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted() {
            }
        });
        pagers_list.add(view_anim01);

        View view_anim02 = lif.inflate(R.layout.splashscreen_animation02,
                null);
        splash_imagev02 = (GifImageView) view_anim02.findViewById(R.id.splash_gif_image02);
        try {
            gbDrawable02 = new GifDrawable(getResources(),R.drawable.yingdao02);
            gbDrawable02.setLoopCount(1000);
            splash_imagev02.setImageDrawable(gbDrawable02);
        } catch (Resources.NotFoundException e) {
            // A missing or unreadable GIF is only logged, and the page view is still added below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pagers_list.add(view_anim02);

        View view_anim03 = lif.inflate(R.layout.splashscreen_animation03,
                null);
        splash_imagev03 = (GifImageView) view_anim03.findViewById(R.id.splash_gif_image03);

        try {
            gbDrawable03 = new GifDrawable(getResources(),R.drawable.yingdao03);
            gbDrawable03.setLoopCount(1000);
            splash_imagev03.setImageDrawable(gbDrawable03);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        pagers_list.add(view_anim03);

        mViewPager=(ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        // currentIndex is still 0, so the pager opens on the first page, matching the dot
        // initPoint enables.
        mViewPager.setCurrentItem(currentIndex);

        splash_tv_start = (TextView)findViewById(R.id.splash_tv_start);
        // Both buttons share one listener that dispatches on the view id.
        splash_tv_start.setOnClickListener(onclick);
        textview_next = (TextView)findViewById(R.id.textview_next);
        textview_next.setOnClickListener(onclick);
    }

    /**
     * Serves the prebuilt views in pagers_list instead of creating pages. Each page's key object
     * is its View, so isViewFromObject is an identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Counts from pics.length, not pagers_list.size(). The two must agree, since
            // instantiateItem reads the list at every position below this count.
            return pics.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same cached view is added each time its page is instantiated. destroyItem must
            // remove it first, because a view that still has a parent cannot be added again.
            container.addView(pagers_list.get(position));
            return pagers_list.get(position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

    /**
     * Uses the first pics.length children of hy_layout as dots, so that layout needs at least
     * three ImageView children. All dots start disabled, then the one at currentIndex is enabled.
     */
    private void initPoint() {
        LinearLayout linearLayout =(LinearLayout) findViewById(R.id.hy_layout);

        mPoints = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            mPoints[i]=(ImageView) linearLayout.getChildAt(i);
            mPoints[i].setEnabled(false);
            mPoints[i].setTag(i);
        }

        mPoints[currentIndex].setEnabled(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setpoints(position);

        // Example: with three pages, selecting position 2 puts the finish label on the next button
        // and hides the start button. Positions 0 and 1 show the next label and the start button.
        if(position == pics.length-1){
            textview_next.setText("完成");
            splash_tv_start.setVisibility(View.INVISIBLE);
        }else{
            textview_next.setText("下一步");
            splash_tv_start.setVisibility(View.VISIBLE);
        }
    }

    private void setpoints(int pos) {
        // The early return when pos equals currentIndex matters. Without it, the two lines below
        // would enable and then disable the same dot, leaving no dot enabled.
        if(pos<0||pos>pics.length||currentIndex==pos){
            return;
        }
        mPoints[pos].setEnabled(true);
        // currentIndex still holds the old page here, so this disables the previous dot. It is
        // updated only afterwards.
        mPoints[currentIndex].setEnabled(false);

        currentIndex=pos;

        if (pos == pics.length - 1) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 100);
        }
    }

    /**
     * Position 3 schedules work 100 ms later on the main thread: a half-opacity fade-in of
     * splash04_iv03, then the heartbeat, barrage and full fade-in. Any other position hides
     * splash04_iv03 and splash04_iv01.
     */
    private void switch_animation(int position){
        switch(position){
            case 3:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AlphaAnimation alp_vis =new AlphaAnimation(0.0f, 0.5f);
                        alp_vis.setDuration (1500);
                        // fillAfter keeps the view at 0.5 alpha after the 1500 ms run instead of
                        // snapping back.
                        alp_vis.setFillAfter(true);
                        splash04_iv03.setVisibility(View.VISIBLE);
                        splash04_iv03.setAnimation (alp_vis);
                        alp_vis.start();

                        playHeartbeatAnimation();

                        play_barrage();
                        play_alpha();
                    }
                }, 100);

                break;
            default:
                splash04_iv03.setVisibility(View.INVISIBLE);
                splash04_iv01.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void play_alpha(){
        // Fades splash04_iv02 from transparent to opaque over 1.5 s and holds it there, then
        // starts the heartbeat and barrage animations.
        AlphaAnimation alp_vis =new AlphaAnimation(0.0f, 1.0f);
        alp_vis.setDuration (1500);
        alp_vis.setFillAfter(true);
        splash04_iv02.setVisibility(View.VISIBLE);
        splash04_iv02.setAnimation (alp_vis);
        alp_vis.start();

        playHeartbeatAnimation();
        play_barrage();
    }

    private void playHeartbeatAnimation() {
        // Passing true makes the set share one interpolator, so the bounce below applies to both
        // scale and alpha. setDuration on the set gives both children 1300 ms.
        AnimationSet as = new AnimationSet(true);
        // Grows from nothing to full size about the view's centre (0.5 of its own width and
        // height), while alpha rises from 0.3 to 1.
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        as.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        as.addAnimation(aa);
        as.setDuration(1300);
        as.setInterpolator(new BounceInterpolator());
        as.setFillAfter(true);
        splash04_iv01.setVisibility(View.VISIBLE);
        splash04_iv01.startAnimation(as);
        as.start();
    }

    private void play_barrage(){
        // Each of the five images slides horizontally at constant speed, from one of its own
        // widths right of its place to one width left, with y fixed. The different durations (8,
        // 7, 7, 9 and 10 s) make them drift apart, and fillAfter leaves each at its end offset.
        iv_barrage01.setVisibility(View.VISIBLE);
        // Example: a 200 px wide image moves from +200 px to -200 px, which is 400 px over 8000
        // ms, or 50 px per second.
        TranslateAnimation mytranslateAnimation01 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        mytranslateAnimation01.setDuration(8000);//动画的执行时间
        mytranslateAnimation01.setInterpolator(new LinearInterpolator());
        mytranslateAnimation01.setFillAfter(true);

        iv_barrage01.setAnimation(mytranslateAnimation01);//开始动画
        mytranslateAnimation01.start();

        iv_barrage02.setVisibility(View.VISIBLE);

        TranslateAnimation mytranslateAnimation02 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        mytranslateAnimation02.setInterpolator(new LinearInterpolator());
        mytranslateAnimation02.setDuration(7000);
        mytranslateAnimation02.setFillAfter(true);

        iv_barrage02.setAnimation(mytranslateAnimation02);//开始动画
        mytranslateAnimation02.start();

        iv_barrage03.setVisibility(View.VISIBLE);

        TranslateAnimation mytranslateAnimation03 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        mytranslateAnimation03.setDuration(7000);//动画的执行时间
        mytranslateAnimation03.setInterpolator(new LinearInterpolator());
        mytranslateAnimation03.setFillAfter(true);
        iv_barrage03.setAnimation(mytranslateAnimation03);//开始动画
        mytranslateAnimation03.start();

        iv_barrage04.setVisibility(View.VISIBLE);
        TranslateAnimation mytranslateAnimation04 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        mytranslateAnimation04.setDuration(9000);//动画的执行时间
        mytranslateAnimation04.setFillAfter(true);
        mytranslateAnimation04.setInterpolator(new LinearInterpolator());
        iv_barrage04.setAnimation(mytranslateAnimation04);//开始动画
        mytranslateAnimation04.start();


        iv_barrage05.setVisibility(View.VISIBLE);
        TranslateAnimation mytranslateAnimation05 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        mytranslateAnimation05.setDuration(10000);//动画的执行时间
        mytranslateAnimation05.setFillAfter(true);
        mytranslateAnimation05.setInterpolator(new LinearInterpolator());
        iv_barrage05.setAnimation(mytranslateAnimation05);//开始动画
        mytranslateAnimation05.start();

    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.splash_tv_start:
                    // The start button leaves from any page. finish() drops this activity, so
                    // pressing back in MainActivity does not return to the intro.
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                    break;
                case R.id.textview_next:
                    // On the last page (index 2), next behaves like start. On any other page it
                    // advances one page, which in turn fires onPageSelected.
                    if(mViewPager.getCurrentItem() == pics.length - 1){
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }else{
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                    break;
            }
        }
    };
}
