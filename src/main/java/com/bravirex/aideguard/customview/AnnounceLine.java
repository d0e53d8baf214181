/*
 * Shows a draggable reminder line whose vertical position picks one of two levels. The container
 * starts a quarter of the screen height down. A press that has lasted at least 200 ms by its first
 * clear move lets the line follow the finger. On release, dragEnd snaps it to level 1, or to level
 * 2 one eighth of the screen height higher, then reports the level to the listener.
 * setAnnounceLine moves it between the same two positions without a callback, and the button
 * forwards clicks as didClickFlag.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.ScreenSize;

public class AnnounceLine extends FrameLayout {
    private AnnounceLineListener mlistener;


    private String LOG_TAG = "AnnounceLine";

    private FrameLayout container;
    /**
     * fromCenter is captured on ACTION_DOWN and is the base from which dragEnd measures and snaps;
     * targetCenter only records the final snap position.
     */
    private Point fromCenter, targetCenter;                             // 手指滑動的起點與終點
    /**
     * Only ever 1 (the lower, starting position) or 2 (one step higher); dragEnd and
     * setAnnounceLine both rely on this.
     */
    private int currentLevel = 1;                                       // 目前設定提醒的level

    /**
     * These defaults are replaced in init from the screen height: with a 1920 px tall screen,
     * INITY becomes 480 and LINE_DISTANCE 240.
     */
    private int INITY = 600;
    private int LINE_DISTANCE = 300;

    private ScreenSize s;

    /**
     * Uses the shared ScreenSize instance; s must be set before init because init reads its
     * height.
     */
    public AnnounceLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.s = ScreenSize.getInstance();
        init(context);
    }

    public AnnounceLine(Context context, ScreenSize s) {
        super(context);
        this.s = s;
        init(context);
    }

    public void setListener(AnnounceLineListener listener) { this.mlistener = listener; }

    private ImageView img;

    /**
     * 執行最開始的各種設定
     */
    private void init(Context context) {
        // Integer math runs left to right, so height*1 is divided by 4 and truncated, e.g. 1601
        // gives 400.
        INITY = s.getHeight() * 1/4;
        LINE_DISTANCE = s.getHeight() * 1/8;
        fromCenter = new Point(0, 0);
        targetCenter = new Point(0, 0);
        LayoutInflater.from(context).inflate(R.layout.announce_line, this);

        container = (FrameLayout) findViewById(R.id.container );
        // The container must use FrameLayout params; only its top margin positions the line.
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.topMargin = INITY;
        container.setLayoutParams(params);
        img = (ImageView) findViewById(R.id.img);
        img.setOnTouchListener(new OnTouchListener() {
            private long lastDownTime;
            private long thisEventTime;
            private float lastX;
            private float lastY;
            private float thisX;
            private float thisY;
            private boolean isfirstMove = true;
            private int mx;
            private int my;
            private LayoutParams cfp;
            private boolean mIsLongPressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cfp = (LayoutParams) container.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        // getDownTime stays the same for every event of one gesture, so later
                        // moves can measure how long the finger has been down.
                        lastDownTime = event.getDownTime();
                        // Dimming marks the press; ACTION_UP restores full opacity.
                        img.setImageAlpha(200);

                        fromCenter.x = cfp.leftMargin;
                        fromCenter.y = cfp.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        thisX = event.getX();
                        thisY = event.getY();
                        if (isfirstMove) {
                            // Both axes must move at least 10 px. The long-press test is made only
                            // once per gesture, at the first such move, so a quick press-and-slide
                            // never starts a drag even if the finger then lingers.
                            if (Math.abs(thisX - lastX) >= 10 && Math.abs(thisY - lastY) >= 10) {
                                if (!mIsLongPressed) {
                                    thisEventTime = event.getEventTime();
                                    // Example: down at 1000 ms and this move at 1180 ms gives 180
                                    // ms, below 200, so the line stays put for the rest of the
                                    // gesture.
                                    mIsLongPressed = isLongPressed(lastDownTime, thisEventTime, 200);
                                }
                                isfirstMove = false;
                            }
                        }

                        if (mIsLongPressed) {
                            mx = (int) event.getRawX();
                            my = (int) event.getRawY();
                            // Raw Y is in screen coordinates; subtracting half the image height
                            // centres the image on the finger, and the left margin is reset to 0.
                            cfp.setMargins(0, my - img.getHeight() / 2, 0, 0);
                            container.setLayoutParams(cfp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Flags are reset so the next gesture starts a fresh long-press test.
                        mIsLongPressed  = false;
                        isfirstMove = true;
                        img.setImageAlpha(255);

                        // Runs on every release, even a tap with no drag, so the listener then
                        // hears the unchanged level and the line is re-snapped to its start
                        // position.
                        dragEnd(cfp);
                        break;
                }
                return true;
            }
        });


        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) mlistener.didClickFlag();
            }
        });
    }

    /**
     * 依拖曳的距離決定提醒的level，並把容器對齊到該level的位置
     */
    private void dragEnd(final LayoutParams cfp) {
        // moveY first holds the drag offset (negative means upwards) and is then reused as the new
        // top margin.
        int lastY = cfp.topMargin, moveY = (lastY - fromCenter.y);

        if (currentLevel == 1) {
            // Moving up past half a step switches level. With LINE_DISTANCE 240 and a start of
            // 480, releasing at 350 gives -130 < -120, so the line goes to level 2 at top margin
            // 240; releasing at 370 gives -110 and it snaps back to 480.
            if (moveY < -LINE_DISTANCE/2) {
                currentLevel = 2;
                moveY = fromCenter.y - LINE_DISTANCE;
            } else {
                moveY = fromCenter.y;
            }
            // Called whether or not the level changed.
            if (mlistener != null) mlistener.didSetAnnounceLineLevel(currentLevel);
        } else if (currentLevel == 2){
            // Mirror of level 1: only a downward drag of more than half a step returns to level 1,
            // one step lower.
            if (moveY > LINE_DISTANCE/2) {
                currentLevel = 1;
                moveY = fromCenter.y + LINE_DISTANCE;
            } else {
                moveY = fromCenter.y;
            }
            if (mlistener != null) mlistener.didSetAnnounceLineLevel(currentLevel);
        } else {
            return;
        }

        Log.v(LOG_TAG, String.format("lastY = %d, fromCenter.y = %d, currentLevel = %d, LINE_DISTANCE = %d, moveY = %d", lastY, fromCenter.y,currentLevel, LINE_DISTANCE, moveY));



        targetCenter.x = fromCenter.x;
        targetCenter.y = moveY;
        // The left margin is set to 0 rather than to fromCenter.x.
        cfp.setMargins(0, targetCenter.y, 0, 0);
        container.setLayoutParams(cfp);

    }

    /**
     * True when at least longPressTime ms passed between the gesture's down time and the given
     * event time.
     */
    private boolean isLongPressed(long lastDownTime,  long thisEventTime, long longPressTime) {
        long intervalTime = thisEventTime - lastDownTime;
        return intervalTime >= longPressTime;
    }

    public void setImgClickListener(OnClickListener v) {
        img.setClickable(true);
        img.setOnClickListener(v);
    }

    private Button btn;

    /**
     * Moves the line by one step only when level differs from currentLevel; the current level or
     * any value other than 1 or 2 leaves it untouched, and unlike dragEnd no listener callback
     * fires.
     */
    public void setAnnounceLine(int level) {
        LayoutParams cfp = (LayoutParams) container.getLayoutParams();
        int initY = cfp.topMargin;
        if ((level == 1) && (currentLevel == 2)) {
            initY += LINE_DISTANCE;
            currentLevel = 1;
            cfp.setMargins(cfp.leftMargin, initY, 0, 0);
            container.setLayoutParams(cfp);
        } else if ((level == 2) && (currentLevel == 1)) {
            initY -= LINE_DISTANCE;
            currentLevel = 2;
            cfp.setMargins(cfp.leftMargin, initY, 0, 0);
            container.setLayoutParams(cfp);
        }
    }
}
