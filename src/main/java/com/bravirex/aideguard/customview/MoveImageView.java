/*
 * Shows an image over a background image, with a caption and an announcement overlay, inside an
 * inner container whose left and top margins set its place. Construction inflates the layout,
 * places the container at the starting point and plays a grow-in scale. moveTo slides the whole
 * view with a translate animation and, when that ends, adds the same offset to the container
 * margins, while curPoint already holds the new target. The image, text and fade methods post
 * their work, so it runs on the UI thread in call order.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.aideguard.R;

public class MoveImageView extends FrameLayout {
	
	private FrameLayout container;
	private FrameLayout.LayoutParams mfp;
	public ImageView img;
	private ImageView imgbk;
	private TextView imgText;
	private ImageView imgAnnounce;
	
	private OnClickListener mlistener;
	private String LOG_TAG="MoveImageView";
	private Point currentPoint = new Point(0,0);
	/**
	 * Target position of the container in pixels. It is updated when a move is accepted, not when
	 * its animation ends, so each move's delta is measured from the previous target.
	 */
	private Point curPoint = new Point(0,0);
	private boolean isAnnouncing;
	/**
	 * Set when moveTo starts an animation and cleared only in that animation's end callback. In
	 * between, further moveTo calls are dropped, not queued.
	 */
	private boolean isMoving = false;
	

	public MoveImageView(Context context, Point initXY) {
		super(context);
		init(context, initXY);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, new Point(0,0));
	}
	
	private void init(Context context,Point initXY) {
		LayoutInflater.from(context).inflate(R.layout.move_image_view, this);
		container = (FrameLayout) this.findViewById(R.id.container);
		mfp = (FrameLayout.LayoutParams) container.getLayoutParams();
		mfp.setMargins(initXY.x, initXY.y, 0, 0);
		curPoint.x = initXY.x;curPoint.y = initXY.y;
		container.setLayoutParams(mfp);

		imgText = (TextView) this.findViewById(R.id.img_text);
		imgbk = (ImageView) findViewById(R.id.imgbk);
		img = (ImageView) findViewById(R.id.img);
		imgAnnounce = (ImageView) findViewById(R.id.img_announce);
		
		// Grows from 10% to full size over one second, once, anchored at the container's own
		// bottom-right corner (pivot 1.0 of its width and height).
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatCount(0);
		// The container stays hidden until the scale's start callback shows it. The end callback
		// shows it again, so it stays visible afterwards.
		container.setVisibility(View.GONE);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				container.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				container.setVisibility(View.VISIBLE);
			}
		});
		container.startAnimation(scaleAnimation);
	}
	
	public void setImgClickListener(OnClickListener l) {
		mlistener = l;
		img.setClickable(true);
		img.setOnClickListener(l);
	}
	
	public synchronized void moveTo(final Point newp) {
		
		// A zero width or height means the view is not laid out yet, and the offsets below would
		// divide by zero. Such calls are ignored, like calls made during a move.
		if(getWidth()==0||getHeight()==0||isMoving)
		{
			return;
		}
		isMoving = true;
		
		// Offsets are fractions of this view's size because the animation uses RELATIVE_TO_SELF.
		// Moving from x 100 to 300 in a 400 px wide view gives dx 0.5, which is animated as 0.5 ×
		// 400 = 200 px.
		final float dx = (float)(newp.x - curPoint.x)/getWidth();
		final float dy = (float)(newp.y - curPoint.y)/getHeight();
		curPoint.x = newp.x;curPoint.y = newp.y;
		final TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, dx,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, dy);
		animation.setDuration(600);
		animation.setFillEnabled(true);
		final View view = this;
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// apply the finished translation to the container margins
				mfp = (FrameLayout.LayoutParams) container.getLayoutParams();
				// Adds the same pixel offset to the margins. The int cast truncates toward zero,
				// so a product of 199.9 adds 199, and small errors can add up over many moves.
				int l = (int)(mfp.leftMargin + view.getWidth()*dx);
				int t = (int)(mfp.topMargin + view.getHeight()*dy);
				mfp.setMargins(l, t, 0, 0); 
				container.setLayoutParams(mfp);
				isMoving = false;
			}
		});
		// Posted so the animation starts on the UI thread, even when this synchronized method is
		// called from another thread.
		post(new Runnable() {
			
			@Override
			public void run() {
				MoveImageView.this.startAnimation(animation);
			}
		});
	}
	
	public void triggleAnnounce() {
		
		// The flag is set in the start callback and cleared in the end callback, which also hides
		// the overlay. Calls made while a pulse is running do nothing.
		if(isAnnouncing==false)
		{
			post(new Runnable() {
				@Override
				public void run() {
					// Scale and alpha each run for one second and repeat in reverse, so the
					// overlay swells and fades around its centre. The set shares one interpolator.
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
			                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(1000);
					scaleAnimation.setRepeatCount(5);
					scaleAnimation.setRepeatMode(Animation.REVERSE);
					
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setRepeatCount(5);
					alphaAnimation.setRepeatMode(Animation.REVERSE);
					
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(scaleAnimation);
					set.addAnimation(alphaAnimation);
					set.setFillEnabled(true);
					set.setRepeatCount(5);
					set.setRepeatMode(Animation.REVERSE);
					set.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							isAnnouncing = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							isAnnouncing = false;
							imgAnnounce.setVisibility(View.GONE);
						}
					});
					
					imgAnnounce.setVisibility(View.VISIBLE);
					imgAnnounce.setAnimation(set);
					set.start();
				}
			});
		}
	}
	
	public void setImageView(final int imgRid, final int imgBkRid) {
		// Posting queues the change on the view's message queue. The setters can then be called
		// from any thread and take effect in call order.
		post(new Runnable() {

			@Override
			public void run() {
				imgbk.setImageResource(imgBkRid);
				img.setImageResource(imgRid);
			}
		});
	}
	
	public void setImageBitMap(final Bitmap b,final int imgBkRid) {
		post(new Runnable() {
			
			@Override
			public void run() {
				imgbk.setImageResource(imgBkRid);
				img.setImageBitmap(b);
			}
		});
	}
	
	public void setImageText(final String text) {
		post(new Runnable() {
			
			@Override
			public void run() {
				imgText.setText(text);
			}
		});
	}

	/**
	 * Visibility changes at once, with no animation. It is posted like the setters, so it applies
	 * after image or text updates queued earlier.
	 */
	public void fadeOut() {
		post(new Runnable() {
			
			@Override
			public void run() {
				container.setVisibility(View.GONE);
			}
		});
	}
	public void fadeIn() {
		post(new Runnable() {
			
			@Override
			public void run() {
				container.setVisibility(View.VISIBLE);
			}
		});
	}
}
