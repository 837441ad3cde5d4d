/*
 * Shows a photo inside a picture frame that slides down over a translucent effects overlay, then
 * files it away when the overlay is tapped. The constructor posts buildFrame, which sizes and
 * decodes the frame bitmap, places a hidden frame view with a social bar, and prepares the slide
 * animation. drawPhotoIntoFrame then paints the photo into that bitmap and starts the slide. A tap
 * on the overlay calls onSaveClicked, which hands the file to the activity and plays a save
 * animation that hides the overlay.
 */
package com.teltarix.mandala.palette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.share.SocialBarView;
import app.util.BitmapUtil;
import app.util.DisplayHelper;

import com.teltarix.mandala.ActBabypaint;
import com.teltarix.mandala.lite.R;

import java.io.File;

public class PolaroidFrame {

	Activity activity;
	RelativeLayout frameLayout;
	/**
	 * This is the area the frame is centred in and sized against.
	 */
	float height, width;
	Handler handler;
	Runnable startTask;
	RelativeLayout effectsLayout;
	TranslateAnimation slideAnimation;
	Bitmap frame;
	File savedFile;
	MediaPlayer clickSound;
	LinearLayout buttonBar;
	int iconSize;
	
	/**
	 * buildFrame runs on a later pass of the message loop, not inside this constructor, so frame
	 * and frameLayout stay null until it has run.
	 */
	public PolaroidFrame(Activity activity, float height, float width){
		this.activity = activity;
		this.height = height;
		this.width = width;
		effectsLayout = activity.findViewById(R.id.ly_efectos);
		handler= new Handler();
		startTask = new Runnable(){
			@Override
			public void run() {
				buildFrame();
			}
		};
		

		handler.postDelayed(startTask, 0);
	}

	/**
	 * Only the SocialBarView is added and returned; it is pinned to the bottom centre with a
	 * bottom margin of 9% of frameEnd, e.g. 45 px for 500.
	 */
	private LinearLayout addCenteredButton(RelativeLayout layout, int icoSize,
			int frameEnd) {

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				icoSize, icoSize);

		SocialBarView socialBarLayout = new SocialBarView(activity);
		RelativeLayout.LayoutParams layoutrelative= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutrelative.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutrelative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		layoutrelative.setMargins(0, 0, 0, (int)(frameEnd* .09f));
		layout.addView(socialBarLayout, layoutrelative);
		return socialBarLayout;

	}

	@SuppressLint("NewApi")
	private void buildFrame(){
		clickSound = MediaPlayer.create(activity, R.raw.aud_eff_click);
		iconSize = (int) activity.getResources().getDimension(R.dimen.dim_ico);
		final RelativeLayout ly = activity.findViewById(R.id.ly_efectos);
	      // Any tap on the overlay, not just on the frame, saves the photo.
	      ly.setOnClickListener(new View.OnClickListener() {
				  @Override
				public void onClick(View view) {
					  onSaveClicked();
				  }
	      		});



	        int tamFoto = (int) activity.getResources().getDimension(R.dimen.polaroid);
	        
	        // Worked case: a dimension of 300, icons of 48 and a height of 800 raise the size to
	        // 240, then 560. The 100 mm cap below runs last, so it wins over both minimums.
	        if(tamFoto < iconSize*5) tamFoto = iconSize*5; // que sea un poco mayor al button
	        if(tamFoto < height*.7f) tamFoto = (int) (height*.7f);
	        
	        int maxFoto = new DisplayHelper(activity).toMmWidth(100);
	        if(tamFoto > maxFoto) tamFoto = maxFoto; // max 100 mm.
	        
	        frame = BitmapUtil.decodeScaledBitmap(activity, R.drawable.framef, tamFoto, tamFoto, true, Bitmap.Config.RGB_565);
	        	        
	        frameLayout = new RelativeLayout(activity);
	        
	        RelativeLayout.LayoutParams lpFrameLayout = new RelativeLayout.LayoutParams(frame.getWidth(), frame.getHeight()); 
	        frameLayout.setLayoutParams(lpFrameLayout);
	        // Before API 16 only setBackgroundDrawable exists; the drawable wraps the same bitmap
	        // that drawPhotoIntoFrame later draws into.
	        if(android.os.Build.VERSION.SDK_INT < 16){
	            frameLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), frame));
	        } else {
	            frameLayout.setBackground(new BitmapDrawable(activity.getResources(), frame));
	        }
	        // Centres the frame in the given height and width; setX and setY need API 11, hence
	        // the NewApi suppression.
	        float ypos = (height-frame.getHeight())/2;
	        frameLayout.setY(ypos );
	        frameLayout.setX((width-frame.getWidth())/2);
	        // The frame stays hidden until a photo is drawn or the slide ends.
	        frameLayout.setVisibility(View.INVISIBLE);

	        
	        buttonBar = addCenteredButton(frameLayout, iconSize, tamFoto);
	        
	        // Dims whatever lies under the overlay with half-transparent black.
	        ly.setBackgroundColor(Color.parseColor("#80000000"));
	        
	        ly.addView(frameLayout,lpFrameLayout);
	        
	        // slides the frame down from above its own position
	        slideAnimation = new TranslateAnimation(
	        		  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        		  Animation.ABSOLUTE, (float) -frame.getHeight(),
	        		  Animation.RELATIVE_TO_SELF, 0.0f);
	        		slideAnimation.setDuration(1000);
	        		
	        	    slideAnimation.setAnimationListener(new Animation.AnimationListener() {
	        	        @Override
	        	        public void onAnimationStart(Animation animation) {
	        	        	// The click sound plays as the frame begins to slide, unless it is
	        	        	// still playing from before.
	        	        	if(!clickSound.isPlaying()) clickSound.start();
	        	        }

	        	        @Override
	        	        public void onAnimationRepeat(Animation animation) {
	        	        }

	        	        @Override
	        	        public void onAnimationEnd(Animation animation) {
	        	        	buttonBar.setVisibility(View.VISIBLE);
	        	        	frameLayout.setVisibility(View.VISIBLE);
	        	        	
	        	        }
	        	    });
	}
	
	
	/**
	 * When the animation from the fotosave resource ends, the whole overlay is hidden.
	 */
	private void playSaveAnimation(final RelativeLayout layout) {
		Animation slide = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fotosave);
		
		slide.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				hideEffects();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
		layout.startAnimation(slide);
		
	}
	
	private void hideEffects()
	{
		RelativeLayout ly= activity.findViewById(R.id.ly_efectos);
		// GONE also removes the overlay from layout, so it no longer takes taps.
		ly.setVisibility(View.GONE);
	}
	
	/**
	 * The activity must be an ActBabypaint, or the cast throws. The photo is registered and the
	 * pager reset before the animation starts.
	 */
	private void onSaveClicked() {
		((ActBabypaint) activity).pictureProvider.addPhoto(savedFile);
		((ActBabypaint) activity).picturesPager.resetViewer();
        playSaveAnimation(frameLayout);
	}
	
	
	/**
	 * Must run after the posted buildFrame, since it uses frame, frameLayout and slideAnimation.
	 */
	public void drawPhotoIntoFrame(Bitmap foto,File image_path, Uri uri) {
		effectsLayout.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.VISIBLE);
		
		savedFile=image_path;

        // Inner window, for a 560×560 frame with 48 px icons: innerWidth 504 and margin 28 give
        // left and top 28, right 532, and bottom 28 + (int)(504 − 50.4 − 48) = 433. The space left
        // below is kept for the social bar.
        int innerWidth = (int)(frame.getWidth() * 0.90);
        
        //rectPrimerCuadro
        //public Rect (int left, int top, int right, int bottom)
        Rect rect1 = new Rect( (frame.getWidth() - innerWidth ) / 2, // left
                		(frame.getWidth() - innerWidth ) / 2, // top
                        (frame.getWidth() - innerWidth ) / 2 + innerWidth, //right
                		(frame.getWidth() - innerWidth ) / 2 + (int)(frame.getHeight()*.9 - frame.getHeight()*.09 - iconSize)); // bottom
        
        // Takes the central 90% of the photo's height and a width matching the window's aspect
        // ratio, using integer math. For a 1000 px tall photo: 900 × 504 / 405 = 1120, centred
        // horizontally.
        int srcHeight = (int)(foto.getHeight() * 0.9f);
        int srcWidth = srcHeight * rect1.width()/rect1.height(); // proporcion del rectangulo para mostrar foto centrada

        
        // rect de la foto
        Rect fotoRect = new Rect( (foto.getWidth() - srcWidth ) / 2,
        		(foto.getHeight() - srcHeight ) / 2,
                (foto.getWidth() - srcWidth ) / 2 + srcWidth,
        		(foto.getHeight() - srcHeight ) / 2 + srcHeight);
        // Drawing straight into the frame bitmap changes the view's background in place. A later
        // call paints over the earlier photo.
        Canvas canvas = new Canvas(frame);
		Paint paint = new Paint();
		canvas.drawBitmap(foto, fotoRect, rect1, paint);
		// The slide's listener plays the click and shows the frame and button bar when it ends.
		frameLayout.startAnimation(slideAnimation);
		
	}
	
}
