/*
 * Runnable that shows a long toast holding the Rate Us animation view and animates its circle
 * image. The circle fades in and shrinks to normal size over the first 500 ms, then slides
 * vertically. As listener of the animation set, this class restarts the set each time it ends, so
 * the effect loops.
 */
package com.teltario.task.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.task.R;

/**
 * Class for Rate Us toast circle and light effect animation
 **/
public class RateUsToastAnimation implements Animation.AnimationListener, Runnable {

    private Context mContext;

    public RateUsToastAnimation(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        showAnimation();
    }

    /**
     * This function is for showing circle and light effect animation
     **/
    private void showAnimation() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).
                inflate(R.layout.rate_us_animation_toast, null);

        Toast rateUsAnimationToast = new Toast(mContext);
        // Vertical offset in pixels, applied together with Gravity.FILL.
        int offset = 100;
        rateUsAnimationToast.setDuration(Toast.LENGTH_LONG);
        rateUsAnimationToast.setView(layout);
        rateUsAnimationToast.setGravity(Gravity.FILL,
                0, offset);
        rateUsAnimationToast.show();

        ImageView circle = (ImageView) layout.findViewById(R.id.circle);
        circle.startAnimation(getAnimationSet());
    }

    /**
     * Sets some animation settings for Rate Us circle and light effect animation
     **/
    private AnimationSet getAnimationSet() {
        // RELATIVE_TO_SELF makes the Y target a multiple of the circle's own height, read from an
        // integer resource; for example, a value of 2 moves it by twice its height.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, mContext.getResources().getInteger(R.integer.scroll_toast_translate_y));
        translateAnimation.setDuration(1300);
        // The slide starts at 480 ms and lasts 1300 ms, so it ends at 1780 ms; fillAfter holds the
        // circle at its end position.
        translateAnimation.setStartOffset(480);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(0);

        // Scales from 1.5 times to normal size around the view's centre, alongside the fade-in.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setStartOffset(0);

        // true makes the three animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(this);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        return animationSet;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting from the end callback repeats the set, and nothing here stops the loop.
        animation.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
