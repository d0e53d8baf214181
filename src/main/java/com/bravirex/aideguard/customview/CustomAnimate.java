/*
 * Plays a one-off ripple on a view: it grows from 0.1 to 12 times its size about its centre while
 * fading from 0.8 to transparent over 2 s.
 */
package com.bravirex.aideguard.customview;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class CustomAnimate {
    public static void spread(View v) {
        v.clearAnimation();

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 12.0f, 0.1f, 12.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        AlphaAnimation alphaAnimation =  new AlphaAnimation(0.8f, 0f);
        alphaAnimation.setDuration(2000);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Fill-after keeps the last frame, so the view stays enlarged and invisible until its
        // animation is cleared; the clearAnimation at the start lets a repeat call restart it.
        animationSet.setFillAfter(true);
        v.setAnimation(animationSet);

        v.startAnimation(animationSet);
    }
}
