/*
 * Shows a paged gallery of 32 images in landscape over a full-screen background, each page with a
 * title and description looked up by the name pattern img<n>. The page number is static, so it
 * outlives the activity. The next and prev buttons move it and call showPage, which decodes,
 * scales and shows one bitmap in both a small and a big view; tapping either view switches between
 * them. The options menu either sets the current page's drawable as the wallpaper or copies raw
 * sound<n> to external storage and makes it the default ringtone. Volume and playback go through
 * the settings store and MainActivity's shared background player.
 */
package pl.weldevo.besttanks;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.AdmobManager;

public class ImageActivity extends Activity
{
    /**
     * Sets the wrap point for the page buttons and which page hides next; each page 1..PAGE_COUNT
     * needs a drawable img<n> and strings img<n> and img<n>_opis.
     */
    private static int PAGE_COUNT = 32;

    private ImageView smallImage, bigImage;

    private Bitmap bitmap;
    private int screenWidth, screenHeight;
    ImageView soundButton;
    private BitmapFactory.Options bitmapOptions;
    private ImageView backgroundImage;
    protected boolean jestInformacja = true;
    /**
     * One-based and static, so a new ImageActivity, such as the one onBackPressed leads back to,
     * opens on the last page shown; the ringtone and wallpaper actions also read it.
     */
    public static int page_nr = 1;

    private TextView buildingTitle_txt, buildingDescription_txt;
    private Button next, prev;

    /**
     * True while the small view is shown; showPage resets it to true on every page change.
     */
    private boolean smallMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SettingsActivity.initSharedPrefs(getApplicationContext());

        smallImage = (ImageView)findViewById(R.id.small_image);
        bigImage = (ImageView)findViewById(R.id.big_image);
        soundButton = (ImageView) findViewById(R.id.soundImageView);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        bitmapOptions = new BitmapFactory.Options();
        // The same options are reused for every page decode. A 800 px wide screen gives sample
        // size 2, so each image is decoded at half width and height before scaling.
        bitmapOptions.inSampleSize = calculateSampleSize(screenWidth);
        backgroundImage = (ImageView)findViewById(R.id.background);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tlo_pod_obrazki, bitmapOptions);
        // Stretched to the exact screen size, ignoring the source aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
        backgroundImage.setImageBitmap(bitmap);

        smallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showBigImg();
            }
        });
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSmallImg();
            }
        });

        findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goUrl(R.string.facebook_url);
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles between mute and a fixed 50, saves it, and applies it to the shared
                // player as a 0..1 fraction (50 becomes 0.5); volume was loaded in onStart.
                if (volume > 0){
                    volume = 0;
                    soundButton.setImageResource(R.drawable.muzyka_off);
                }else{
                    soundButton.setImageResource(R.drawable.muzyka);
                    volume = 50;
                }
                SettingsActivity.setVolume(volume);
                MainActivity.backgroundPlayer.setVolume(volume/100f,volume/100f);
            }
        });

        findViewById(R.id.gplus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url;
                String samsung = "samsungapps://ProductDetail/";
                String google = "market://details?id=";
                // The store flag picks the URI scheme, so the rating link opens the matching store
                // app for this package.
                if (MainActivity.GOOGLE) {
                    url = google + getPackageName();
                } else {
                    url = samsung + getPackageName();
                }

                Intent browse = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                browse.setData(u);
                // Any exception, not only a missing handler, ends in the browser-not-found toast.
                try {
                    startActivity(browse);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();

                }
            }
        });

        buildingTitle_txt = (TextView)findViewById(R.id.buildingTitle_txt);
        buildingDescription_txt = (TextView)findViewById(R.id.buildingDescription_txt);

        // If the asset font cannot be loaded, the error is logged and both text views keep their
        // default typeface.
        try{
            Typeface face = Typeface.createFromAsset(getAssets(), "font.otf");
            buildingTitle_txt.setTypeface(face);
            buildingDescription_txt.setTypeface(face);
        } catch(Exception e){
            e.printStackTrace();
        }

        next = (Button)findViewById(R.id.next);
        prev = (Button)findViewById(R.id.prev);


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps past the last page back to 1, e.g. 32 becomes 1.
                page_nr++;

                if (page_nr > PAGE_COUNT)
                    page_nr = 1;
                showPage(page_nr);
                 jestInformacja = false;

            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps below page 1 to the last page, e.g. 1 becomes 32.
                page_nr--;

                if (page_nr <= 0)
                    page_nr = PAGE_COUNT;
                showPage(page_nr);

            }
        });

        // At this point bitmap still refers to the background image; clearing the field stops the
        // first showPage's destroyBitmaps from recycling a bitmap the background view is still
        // drawing.
        bitmap = null;
        showPage(page_nr);
    }

    @Override
    public void onBackPressed() {
     finish();
        startActivity(new Intent(ImageActivity.this, MainActivity.class));

    }

    private void showPage(int nr) {
        // Frees the previous page's bitmap before decoding the next, so only one page image is
        // held at a time.
        destroyBitmaps();
        smallMode = true;
        // getIdentifier returns 0 when no drawable has this name, and the decode and scale below
        // then fail.
        int id = getResources().getIdentifier("img" + nr, "drawable", this.getPackageName());
        bitmap = BitmapFactory.decodeResource(this.getResources(), id,  bitmapOptions);
        int dstWidth = screenWidth - dpToPx(90);
        // Keeps a 118:100 ratio: a 1280 px screen at density 2 gives 1280 - 180 = 1100 px wide and
        // 1100*100/118 = 932 px high.
        bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstWidth * 100 / 118, true);
        smallImage.setImageBitmap(bitmap);
        // Both views share one bitmap, so recycling it later affects both.
        bigImage.setImageBitmap(bitmap);

        if (smallMode)
            showSmallImg();
        else
            showBigImg();

        loadTexts(nr);

        final ScrollView scroll_layout = (ScrollView)findViewById(R.id.scroll);
        // Each new page's description starts scrolled to the top.
        scroll_layout.scrollTo(0, 0);


        // Hiding prev on page 1 and next on the last page means taps never reach the wrapping
        // branches in the listeners.
        if (nr == 1)
            prev.setVisibility(View.INVISIBLE);
        else
            prev.setVisibility(View.VISIBLE);

        if (nr == PAGE_COUNT)
            next.setVisibility(View.INVISIBLE);
        else
            next.setVisibility(View.VISIBLE);
    }

    private void loadTexts(int nr) {

        // getString throws if the name is missing, because getIdentifier then returns 0.
        int id = getResources().getIdentifier("img" + nr, "string", this.getPackageName());
        buildingTitle_txt.setText(getResources().getString(id));

        id = getResources().getIdentifier("img" + nr + "_opis", "string", this.getPackageName());
        buildingDescription_txt.setText(getResources().getString(id));
    }

    private void showSmallImg() {
	    this.smallMode = true;
        smallImage.setVisibility(View.VISIBLE);
        bigImage.setVisibility(View.GONE);
        // The big view's container is hidden together with the big view.
        findViewById(R.id.big_image_layout).setVisibility(View.GONE);
    }

    private void destroyBitmaps() {
        releaseBitmap(smallImage);
        releaseBitmap(bigImage);
        // Recycled only after both views drop it, so neither draws a recycled bitmap.
        if (bitmap != null)
            bitmap.recycle();
    }

    private void showBigImg() {
    	this.smallMode = false;
        smallImage.setVisibility(View.GONE);
        bigImage.setVisibility(View.VISIBLE);
        findViewById(R.id.big_image_layout).setVisibility(View.VISIBLE);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The store flag chooses between two menu layouts.
        if (MainActivity.GOOGLE) {
			getMenuInflater().inflate(R.menu.image, menu);

		}else{
			getMenuInflater().inflate(R.menu.image_samsung, menu);
		}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.wallpaper:
            setWallpaper();
            return true;
        case R.id.settings:
            startActivity(new Intent(ImageActivity.this, SettingsActivity.class));
            return true;

        case R.id.otherapps: {
            String url = getString(R.string.banner_url);
            Intent browse = new Intent(Intent.ACTION_VIEW);
            Uri u = Uri.parse(url);
            browse.setData(u);
            try {
                startActivity(browse);
            } catch (final ActivityNotFoundException e) {
            	Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        case R.id.ringtone:
        	saveRingtone();
        	return true;
        default:
            return false;
        }
    }
    
    /**
     * Combined with the page number to form the copied file name and the MediaStore title, e.g.
     * DinosaursRingtone5.mp3 for page 5.
     */
    public static final String RINGTONE_FILENAME = "DinosaursRingtone";
    private int volume;
    boolean jest_grane = false;

	/**
	 * Zapisanie na karcie dzwieku biezacej strony. Po zapisaniu ustawia go jako dzwonek.
	 */
    private void saveRingtone() {
		// Set only once the ringtone has been set as default; every earlier failure leaves it
		// false and shows the error toast.
		boolean success = false;
		try {
			String mFileName = Environment
					.getExternalStorageDirectory().getAbsolutePath();
			// Written to the root of external storage, overwriting an earlier copy for the same
			// page.
			File newSoundFile = new File(mFileName, RINGTONE_FILENAME+page_nr+".mp3");

			Uri mUri = Uri.parse("android.resource://" + getPackageName()
					+ "/raw/sound" + page_nr);

			ContentResolver mCr = getContentResolver();
			AssetFileDescriptor soundFile = null;
			try {
				// A page with no raw sound<n> leaves soundFile null, which skips the copy and ends
				// in the error toast.
				soundFile = mCr.openAssetFileDescriptor(mUri, "r");
			} catch (FileNotFoundException e) {
			}

			if (soundFile != null) {
				// A failed copy goes to the outer catch, so nothing is registered.
				// Closing fis closes the descriptor too.
				try (FileInputStream fis = soundFile.createInputStream();
						FileOutputStream fos = new FileOutputStream(newSoundFile)) {
					byte[] readData = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					int i = fis.read(readData);

					while (i != -1) {
						fos.write(readData, 0, i);
						i = fis.read(readData);
					}
				}

				// Save the name and description of a sound in a
				// ContentValues map.
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA,newSoundFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE,RINGTONE_FILENAME + page_nr);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				values.put(MediaStore.MediaColumns.SIZE,newSoundFile.length());
				values.put(MediaStore.Audio.Media.ARTIST,getString(R.string.app_name));
				// Marks the entry as ringtone, notification and alarm, but not music.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);

				Uri uri = MediaStore.Audio.Media
						.getContentUriForPath(newSoundFile.getAbsolutePath());

				Uri newUri = mCr.insert(uri, values);

				try {
					// Any throwable here, including a refused settings change, is swallowed and
					// leaves success false.
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_RINGTONE, newUri);
					
					Toast.makeText(getBaseContext(), getString(R.string.ringtone_setted), Toast.LENGTH_SHORT).show();
					success = true;
				} catch (Throwable t) {
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		
		if (!success){
			Toast.makeText(getBaseContext(), getString(R.string.ringtone_error), Toast.LENGTH_SHORT).show();
		}
	}

    private void setWallpaper() {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        
        try {
			// Uses the full-size drawable of the current page, not the scaled on-screen bitmap; an
			// IOException is only logged.
			myWallpaperManager.setResource(getBigImageID());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private int getBigImageID() {
        // Same img<n> naming as showPage, read from the static page number.
        return getResources().getIdentifier("img" + page_nr, "drawable", this.getPackageName());
    }

    @Override
    protected void onStart() {
        // Reloaded on every start, so the sound icon and the toggle reflect changes made in
        // settings.
        volume = SettingsActivity.getVolume();

        if (volume == 0)
            soundButton.setImageResource(R.drawable.muzyka_off);
        else
            soundButton.setImageResource(R.drawable.muzyka);
        super.onStart();
    }



    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts with the screen density, e.g. 90 dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }




	@Override
	protected void onDestroy() {
		// Walks the whole view tree from the root layout and releases every ImageView's bitmap.
		clearMemory((ViewGroup) findViewById(R.id.rootRealtiveLayout));
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is shared with MainActivity, so pausing here stops the app's music while this
		// screen is hidden.
		if (MainActivity.backgroundPlayer != null) MainActivity.backgroundPlayer.pause();
		jest_grane = false;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner ad shown in the ads layout.
		AdmobManager.getInstance(this).onBannerAdResume((RelativeLayout) findViewById(R.id.adsLayout));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On regaining focus, resumes the shared player if it exists; otherwise
		// MainActivity.playSound is called.
		if (hasFocus)
			if (MainActivity.backgroundPlayer != null) {
				MainActivity.backgroundPlayer.start();
			} else {
				MainActivity.playSound(this);
			}

	}
	/**
	 * Opens the URL from the given string resource, or shows a toast if no app can handle it.
	 */
	private void goUrl(int urlId) {
		String url = getString(urlId);
    	Intent browse = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);	
		browse.setData(u);
    	try{
    		startActivity(browse);
    	}catch(final ActivityNotFoundException e){
    		Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
    	}
    }
	private void clearMemory(ViewGroup viewGroup) {
		// Depth-first; a child that is a ViewGroup is searched recursively after the ImageView
		// check.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if (v instanceof ImageView) {
				releaseBitmap((ImageView) v);
				
			}
			if (v instanceof ViewGroup) {
				clearMemory((ViewGroup) v);
			}
		}
	}

    private void releaseBitmap(ImageView iv) {
        Bitmap b = null;

        if(iv != null){
            // Recycles only the view's drawing cache, if it has one; the image bitmap itself is
            // freed by destroyBitmaps.
            b = iv.getDrawingCache();
            // The image is cleared before the recycle so the view does not keep a reference to a
            // recycled bitmap.
            iv.setImageBitmap(null);

            if(b != null){
                b.recycle();
            }
        }
    }
    /**
     * Narrower screens decode at lower resolution: widths above 900 px give 1, 601 to 900 px give
     * 2, and 600 px or less give 4.
     */
    protected static int calculateSampleSize(int screenWidth) {
        int sampleSize;

        if (screenWidth > 900)
            sampleSize = 1;
        else if (screenWidth > 600)
            sampleSize = 2;
        else
            sampleSize = 4;

        return sampleSize;
    }

}
