/*
 * Builds a landscape start screen: a full-screen background and a row of 32 thumbnails, each
 * covered by a plastic frame image that, when tapped, sets ImageActivity.page_nr and replaces this
 * activity with ImageActivity. Bitmaps are decoded with a sample size chosen from the screen
 * width, then scaled to sizes derived from the screen height. One static MediaPlayer, created in
 * playSound, loops background music; onCreate starts it, regaining window focus restarts it, and
 * onPause pauses it. Back shows an exit dialog with a rate link, opening the menu launches
 * SettingsActivity, and onDestroy recycles the bitmaps held by the view tree.
 */
package pl.weldevo.besttanks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

import utils.AdmobManager;

public class MainActivity extends Activity {

	static boolean GOOGLE = true;

	private SharedPreferences appPrefs;
	/**
	 * Reused as a scratch holder for each decoded and scaled bitmap, so after setUpScreen it holds
	 * the last frame bitmap, which onDestroy recycles.
	 */
	private Bitmap bitmap;
	private BitmapFactory.Options bitmapOptions;

	/**
	 * Frame height as a fraction of the screen height; the frame width is 1.1 times this height.
	 */
	public static final float WYSOKOSC_KLATKI = 0.43f;

	/**
	 * Static, so one player outlives each activity instance; it stays null until playSound first
	 * runs.
	 */
	public static MediaPlayer backgroundPlayer;
	public static boolean isSelfAction = false;
	private Context context;
	ImageView backgroundImage;
	LinearLayout upperLinearLayout, lowerLinearLayout;
	RelativeLayout elementsLayout;


	/**
	 * Thumbnail resources; position i opens page i + 1 in ImageActivity.
	 */
	int[] upperImages = {R.drawable.img_small1, R.drawable.img_small2, R.drawable.img_small3,
			R.drawable.img_small4, R.drawable.img_small5, R.drawable.img_small6,
			R.drawable.img_small7, R.drawable.img_small8, R.drawable.img_small9,
			R.drawable.img_small10, R.drawable.img_small11, R.drawable.img_small12,
			R.drawable.img_small13, R.drawable.img_small14, R.drawable.img_small15,
			R.drawable.img_small16, R.drawable.img_small17, R.drawable.img_small18,
			R.drawable.img_small19, R.drawable.img_small20, R.drawable.img_small21,
			R.drawable.img_small22, R.drawable.img_small23, R.drawable.img_small24,
			R.drawable.img_small25, R.drawable.img_small26, R.drawable.img_small27,
			R.drawable.img_small28, R.drawable.img_small29, R.drawable.img_small30,
			R.drawable.img_small31, R.drawable.img_small32};


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		
		// When the play string contains "true", the rate link switches to the Samsung store. Nothing
		// sets the flag back to true.
		if (getString(R.string.play).contains("true"))
			GOOGLE = false;

		context = getApplicationContext();

		setUpScreen();

		// Runs before playSound, which reads the volume through SettingsActivity.getVolume.
		SettingsActivity.initSharedPrefs(getApplicationContext());
		playSound(this);
	}


	private void setUpScreen() {

		upperLinearLayout = (LinearLayout) findViewById(R.id.UpperLinearLayout);

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		bitmapOptions = new BitmapFactory.Options();
		// Every decode in setUpScreen shares these options, so the background, the thumbnails and
		// the frames are all downsampled by the same factor.
		bitmapOptions.inSampleSize = calculateSampleSize(screenWidth);

		// TŁO
		backgroundImage = (ImageView) findViewById(R.id.background);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tlo_pod_miniatury, bitmapOptions);
		// Stretched to the exact screen size, without keeping the aspect ratio.
		bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
		backgroundImage.setImageBitmap(bitmap);

		// Wymiary dla górnej ramki
		LinearLayout.LayoutParams layoutParamsRamka = new LinearLayout.LayoutParams(
				(int) (WYSOKOSC_KLATKI * screenHeight * 1.1f),
				(int) (WYSOKOSC_KLATKI * screenHeight));

		// The photo box is 0.33 of the screen height tall and 1.14 times that wide; on a
		// 720-pixel-high screen it is 270×237 inside a 340×309 frame.
		RelativeLayout.LayoutParams layoutParamsZdjecie = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 1.14f * 0.33f), (int) (screenHeight * 0.33f));

		// Centers the photo in its container so the plastic frame drawn over it surrounds it
		// evenly.
		layoutParamsZdjecie.addRule(RelativeLayout.CENTER_IN_PARENT);


		final Random random = new Random();

		// główna pętla do tworzenia wszystkich ramek
		for (int i = 0; i < upperImages.length; i++) {

			// TWORZY KONTENER
			elementsLayout = new RelativeLayout(this);
			// Every container shares the same LayoutParams object, so all frames are the same
			// size.
			elementsLayout.setLayoutParams(layoutParamsRamka);

			// TWORZY IMAGEVIEW ZE ZDJĘCIEM
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(layoutParamsZdjecie);

			bitmap = BitmapFactory.decodeResource(getResources(), upperImages[i], bitmapOptions);

			// The downsampled thumbnail is scaled to exactly the photo box size.
			bitmap = Bitmap.createScaledBitmap(bitmap, layoutParamsZdjecie.width,
					layoutParamsZdjecie.height, true);
			imageView.setImageBitmap(bitmap);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// DODAJE obrazek z pliku do ramki ImageView do miniatury
			elementsLayout.addView(imageView);

			// TWORZY IMAGEVIEW Z plastik2
			ImageView frameView = new ImageView(this);
			frameView.setLayoutParams(layoutParamsRamka);

			// The frame image is decoded and scaled again for each thumbnail, so every frame view
			// holds its own bitmap, which clearMemory later recycles.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plastik2, bitmapOptions);
			bitmap = Bitmap.createScaledBitmap(bitmap, layoutParamsRamka.width,
					layoutParamsRamka.height, true);

			// Added after the photo, so it draws over it and receives taps first.
			frameView.setImageBitmap(bitmap);

			// DODAJE ramkę nad miniaturą
			elementsLayout.addView(frameView);

			// LISTENER na onClick z parametrem określającym wciśniętą ramkę
			frameView.setClickable(true);

			// Final copy for the listener to capture; thumbnail 0 sets page 1.
			final int index = i;
			frameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ImageActivity.page_nr = index + 1;

					openImageActivity();

				}
			});

			// Dodaje całą ramkę z miniaturką do panelu
			upperLinearLayout.addView(elementsLayout);

		}
	}

	private void openImageActivity() {

		// Finishing first removes this screen from the back stack below ImageActivity.
		this.finish();

		Intent openStartingPoint = new Intent(MainActivity.this, ImageActivity.class);

		startActivity(openStartingPoint);

	}



	/**
	 * Opening the menu launches the settings screen; returning false keeps any menu from showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		Intent openStartingPoint = new Intent(MainActivity.this, SettingsActivity.class);

		startActivity(openStartingPoint);


		return false;
	}

	/**
	 * OK finishes the activity, Cancel only closes the dialog, and the neutral button opens the
	 * store page.
	 */
	private void MenuExit() {

		// Alert Dialog

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		dlg.setTitle(getString(R.string.menu_exit_title));
		dlg.setMessage(getString(R.string.menu_exit));

		dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}

		});
		dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}

		});


		dlg.setNeutralButton(getString(R.string.rate_me), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				String samsung = "samsungapps://ProductDetail/";
				String google = "market://details?id=";

				String url = (GOOGLE) ? google + getPackageName() : samsung + getPackageName();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);

				// If no installed app can handle the URI, startActivity throws, and a short toast
				// is shown instead.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound),
							Toast.LENGTH_SHORT).show();
				}

			}
		});


		dlg.show();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes the banner ad inside adsLayout every time the screen comes back to the
		// foreground.
		AdmobManager.getInstance(this).onBannerAdResume((RelativeLayout) findViewById(R.id.adsLayout));


	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// No null check; this relies on playSound in onCreate having created the player. Music
		// paused in onPause starts again here once focus returns.
		if (hasFocus)
			backgroundPlayer.start();

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {

		MenuExit();

	}

	@Override
	protected void onPause() {
		if (backgroundPlayer != null)
			backgroundPlayer.pause();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmaps of every ImageView under the root layout, then handles the
		// background view and the last bitmap kept in the field.
		clearMemory((ViewGroup) findViewById(R.id.rootRealtiveLayout));
		releaseBitmap(backgroundImage);
		bitmap.recycle();

		super.onDestroy();
	}

	/**
	 * Depth-first walk: an ImageView has its bitmap released, and any nested ViewGroup is searched
	 * the same way.
	 */
	private void clearMemory(ViewGroup viewGroup) {

		if (viewGroup != null)
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childAt = viewGroup.getChildAt(i);
				if (childAt instanceof ImageView) {
					releaseBitmap((ImageView) childAt);
				}
				if (childAt instanceof ViewGroup) {
					clearMemory((ViewGroup) childAt);
				}
			}

	}

	private void releaseBitmap(ImageView imageView) {
		if (imageView != null) {
			// Only a BitmapDrawable yields a bitmap to recycle; any other drawable is just
			// detached from the view.
			Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable
					? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;

			// The view is cleared before recycling, so it never draws a recycled bitmap.
			imageView.setImageBitmap(null);
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	/**
	 * Checks the breakpoints from widest down, and the first one exceeded picks the factor: 1280
	 * gives 1, 800 gives 2, and 600 gives 4 because the comparison is strict.
	 */
	protected static int calculateSampleSize(int screenWidth) {

		int sampleSizes[] = {1, 2, 4};
		int screenBreakpoints[] = {900, 600};
		int sampleSize = sampleSizes[sampleSizes.length - 1];

		for (int i = 0; i < screenBreakpoints.length; i++) {
			if (screenWidth > screenBreakpoints[i]) {
				sampleSize = sampleSizes[i];
				break;
			}
		}
		return sampleSize;
	}


	public static void playSound(Context context) {

		// Looks up the raw resource named podklad by name at run time.
		int soundId = context.getResources().getIdentifier("podklad", "raw", context.getPackageName());

		// Creates the player only once; later calls reuse it and only update the volume and start
		// it if needed.
		if (backgroundPlayer == null) {
			// Uses the application context, so the static player keeps no reference to an
			// activity.
			backgroundPlayer = MediaPlayer.create(context.getApplicationContext(), soundId);
			backgroundPlayer.setLooping(true);

		}

		int vol = SettingsActivity.getVolume();
		// Divides the stored volume by 100, so 50 gives 0.5 on both channels.
		backgroundPlayer.setVolume(vol / 100f, vol / 100f);


		if (!backgroundPlayer.isPlaying())
			backgroundPlayer.start();
	}

}
