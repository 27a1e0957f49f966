/*
 * Shows a splash screen with a background, a text image and a ten-frame logo animation, and hands
 * an intent for MainActivity to AdmobManager.waitOrShowFullScreen. onCreate reads the screen size
 * first, because every bitmap and view size is a fraction of it. It then decodes and scales all
 * frames, fills the layout and queues the whole animation on logoHandler at once. onDestroy
 * cancels the queued frames and recycles the frame bitmaps and the bitmap of every ImageView under
 * the root layout. Analytics start and stop are reported from onStart and onStop.
 */
package pl.weldevo.besttanks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import utils.AdmobManager;
import utils.AnalyticsTrackers;

public class SplashActivity extends Activity {
	private Bitmap[] logoBitmaps;
	private ImageView logo;
	// Created with the activity on the UI thread, so each frame runs on the main looper.
	private final Handler logoHandler = new Handler();
	/**
	 * Frame width and height as a fraction of screen width; on a screen 1280 pixels wide, frames
	 * are (int)(1280*0.232) = 296 pixels square.
	 */
	private final double LOGO_DIM_X = 0.232;
	private final int ANIM_FRAMES = 10;
	private int screenWidth, screenHeight;
	public static Context context;
	private AdmobManager admobManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_loader);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Must be read before logoAnimStuff, which sizes everything from screenWidth and
		// screenHeight.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		logoAnimStuff();
		startLoadingStuff();


		// Creates the analytics singleton with the application context; its tracker is built
		// later, on the first call to get.
		AnalyticsTrackers.getInstance(getApplicationContext());

	}

	/**
	 * loadLogos must run first, because setUpLayout shows logoBitmaps[0] and the queued runnables
	 * read the array.
	 */
	private void logoAnimStuff() {
		loadLogos();
		setUpLayout();
		startLogoAnimation();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	// Sets up the ad manager, which shows the full screen ad or moves on to the main activity.
	private void startLoadingStuff() {

		admobManager = AdmobManager.getInstance(this);
		admobManager.splashScreenOnCreate(getApplicationContext());
		admobManager.waitOrShowFullScreen(new Intent(getBaseContext(), MainActivity.class));

	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending frame runnable, so none can set a recycled bitmap on the logo after
		// the loop below.
		logoHandler.removeCallbacksAndMessages(null);
		// Now recycle/destroy your bitmaps

		if (logoBitmaps != null)
		{
			for (Bitmap bitMap : logoBitmaps)
			{
				if (bitMap != null && !bitMap.isRecycled())
				{
					bitMap.recycle();
				}
			}
		}
		// Also releases the background and text bitmaps, which can only be reached through their
		// ImageViews.
		ViewGroup vG = (ViewGroup) findViewById(R.id.loader_root);
		clearMemory(vG);

	}
	// Scales to reqHeight; a reqWidth of 0 keeps the aspect ratio.
	private Bitmap getScaledBitmap(int id, int reqWidth, int reqHeight) {
		// Decodes only the bounds first to choose a power-of-two sample size, then decodes the
		// reduced image and scales it exactly to the target.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(), id, options);
		final int height = tmpBmp.getHeight();
		// multi is the ratio of decoded height to target height; a decode 600 tall for a target of
		// 300 gives 2.0, so with reqWidth 0 a width of 500 becomes 250.
		double multi = (double) height / reqHeight;
		int finalWidth;
		if (reqWidth == 0)
			finalWidth = (int) (tmpBmp.getWidth() / multi);
		else
			finalWidth = reqWidth;
		return Bitmap.createScaledBitmap(tmpBmp, finalWidth, reqHeight, true);
	}

	/**
	 * Doubles the sample size while both halved dimensions still exceed the request, so each
	 * decoded side stays above its target. Example: a 2000x1000 source for 300x300 has halves 1000
	 * and 500; at 1 both exceed 300, so the size becomes 2; at 2, 500/2 = 250 fails, so the result
	 * is 2 and the decode is 1000x500.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	/**
	 * Walks the view tree depth-first, releasing each ImageView's bitmap and recursing into nested
	 * groups.
	 */
	private void clearMemory(ViewGroup viewGroup) {
		for (int i=0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);

			//release
			if (child instanceof ImageView)
			{
				releaseBitmap((ImageView) child);
			}

			if (child instanceof ViewGroup) {
				clearMemory((ViewGroup) child);
			}
		}
	}

	private void releaseBitmap(ImageView child) {
		if (null != child)
		{
			final BitmapDrawable bitmapDrawable = (BitmapDrawable)child.getDrawable();
			if (null != bitmapDrawable)
			{
				final Bitmap bm = bitmapDrawable.getBitmap();
				// Clean up the "source" first
				child.setImageBitmap(null);

				if (null != bm)
				{
					// The bitmap is recycled only after the view has let it go, so the view is not
					// left drawing a recycled bitmap.
					bm.recycle();
				}
			}
		}
	}

	//load all the logos in the array
	private void loadLogos() {
		logoBitmaps = new Bitmap[ANIM_FRAMES];
		for (int i = 0; i < logoBitmaps.length; i++) {
			// Frames are looked up by name, loader_logo1 to loader_logo10; getIdentifier gives 0
			// when a name is not found.
			int id = getResources().getIdentifier("loader_logo" + (i + 1), "drawable", getPackageName());
			// Both target sizes come from screen width, so every frame is square.
			logoBitmaps[i] = getScaledBitmap(id, (int) (screenWidth * LOGO_DIM_X), (int) (screenWidth * LOGO_DIM_X));
		}
	}

	//this method loads the background, the weldevo text and the first logo frame
	private void setUpLayout() {
		ImageView bg = (ImageView) findViewById(R.id.loader_bg);
		// The background is scaled to the exact screen size, ignoring its aspect ratio.
		bg.setImageBitmap(getScaledBitmap(R.drawable.loader_bg_landscape, screenWidth, screenHeight));

		final double TEXT_DIM_X = 0.329;
		final double TEXT_DIM_Y = 0.178;
		ImageView weldevo = (ImageView) findViewById(R.id.loader_weldevo);
		LinearLayout.LayoutParams weldevoParams = new LinearLayout.LayoutParams((int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y));
		weldevoParams.gravity = Gravity.CENTER;
		weldevo.setLayoutParams(weldevoParams);
		weldevo.setImageBitmap(getScaledBitmap(R.drawable.loader_weldevo, (int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y)));

		logo = (ImageView) findViewById(R.id.loader_logo);
		final double LOGO_DIM_Y = 0.413;
		// The logo view is 41.3% of screen height tall, while the square frames are 23.2% of
		// screen width on each side.
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams((int) (screenWidth * LOGO_DIM_X), (int) (screenHeight * LOGO_DIM_Y));
		logoParams.gravity = Gravity.CENTER;
		logo.setLayoutParams(logoParams);
		logo.setImageBitmap(logoBitmaps[0]);
	}

	/**
	 * Queues all 950 frame changes up front: each cycle of ten frames starts after a 2000 ms
	 * pause, and frames are 100 ms apart. Frame 0 shows at 2000 ms and frame 9 at 2900 ms, so the
	 * time reaches 3000, and the next cycle begins at 5000 ms; the last of the 95 three-second
	 * cycles ends at 284900 ms.
	 */
	private void startLogoAnimation() {
		int time = 0;
		final int ANIM_PAUSE = 2000;
		final int ANIM_FREQ = 100;
		for (int i = 0; i < ANIM_FRAMES * 95; i++) {
			// j is final so each runnable captures the frame index of its own iteration.
			final int j = i % ANIM_FRAMES;
			if (j == 0) {
				time += ANIM_PAUSE;
			}
			Runnable r = new Runnable() {

				@Override
				public void run() {
					logo.setImageBitmap(logoBitmaps[j]);
				}
			};
			logoHandler.postDelayed(r, time);
			time += ANIM_FREQ;
		}

	}
}
