/*
 * Shows a main picture with a clock badge inside a container that starts hidden. fadeIn reveals
 * the container with a one-second grow-from-centre animation, and fadeOut hides it at once. toGray
 * and toColor swap the picture to grayscale and back by keeping the last colour bitmap in colorb.
 * Most changes are posted to the view's queue and run on the UI thread, but triggleAnnounce starts
 * its pulse directly, so it should be called from the UI thread.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.util.Comm;

public class MasterImageView extends FrameLayout{
    private String LOG_TAG = "MoveImageView";
    private FrameLayout.LayoutParams mfp;   // 主要容器的位置
    private FrameLayout container;          // 容器
    public ImageView img;                   // 主要圖片
    private OnClickListener mlistener;

    private ImageView imgbk, clockflag;
    /**
     * Holds whatever bitmap was showing at the last toGray; null until then.
     */
    private Bitmap colorb;                  // 转灰色前的彩色图片，toColor 用它还原

    private Point currentPoint = new Point(0, 0);

    public MasterImageView(Context context) {
        super(context);
        init(context);
    }

    public MasterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.master_image_view, this);

        container = (FrameLayout) findViewById(R.id.container);
        img = (ImageView) findViewById(R.id.img);
        clockflag = (ImageView) findViewById(R.id.clockflag);

        // Hidden from the start, so the picture only appears after fadeIn.
        container.setVisibility(GONE);
    }

    public void setImgClickListener(OnClickListener listener) {
        mlistener = listener;
        img.setClickable(true);
        // Makes the image clickable so taps reach the listener.
        img.setOnClickListener(listener);
    }


    /**
     * 提醒用的縮放與透明度動畫
     */
    public void triggleAnnounce() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each direction takes 5 s, and with REVERSE and INFINITE one full pulse lasts 10 s and
        // repeats without end.
        scaleAnimation.setDuration(5000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        AlphaAnimation alphaAnimation =  new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(5000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);


        img.startAnimation(animationSet);
    }

    public void setImageView(final int imgRid) {
        // Posted so the change runs on the UI thread; a later toColor still restores the bitmap
        // saved by the last toGray, not this new image.
        this.post(new Runnable() {


            @Override
            public void run() {
                img.setImageResource(imgRid);
            }

        });

    }

    public void fadeOut() {
        // The visibility check runs on the caller's thread at call time; the change itself happens
        // later on the UI thread.
        if (container.getVisibility() != GONE)
            // 顯示隱藏的效果
            this.post(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(GONE);
                }

            });
    }

    public void fadeIn() {
        if (container.getVisibility() != VISIBLE)
            this.post(new Runnable() {
                @Override
                public void run() {

                    // 縮放顯示的效果
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Lasts one second, played once, growing from 10% to full size about the
                    // centre.
                    scaleAnimation.setDuration(1000);
                    scaleAnimation.setRepeatCount(0);
                    // Visibility is set back to VISIBLE from the animation callbacks rather than
                    // here.
                    container.setVisibility(GONE);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            container.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            container.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    container.startAnimation(scaleAnimation);
                }
            });
    }


    /**
     * 彩色轉灰色
     */
    public void toGray() {
        this.post(new Runnable() {
            @Override
            public void run() {

                // The cast requires the current drawable to be a BitmapDrawable.
                Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
                // Calling toGray twice in a row stores the gray bitmap here, after which toColor
                // shows gray.
                colorb = b;
                final Bitmap grayb = Comm.convert2Gray(b);
                img.setImageBitmap(grayb);
            }
        });
    }

    /**
     * 灰色轉彩色
     */
    public void toColor() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing until toGray has run once.
                if (colorb != null)
                    img.setImageBitmap(colorb);
            }
        });
    }

    public void showClockFlag() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Posted like the other updates, so it may be called off the UI thread.
                clockflag.setVisibility(VISIBLE);
            }
        });
    }

    public void hideClockFlag() {
        this.post(new Runnable() {
            @Override
            public void run() {
                clockflag.setVisibility(GONE);
            }
        });
    }

}
