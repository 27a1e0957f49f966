/*
 * Lets the user set the music volume with a seek bar, open an about screen and open three external
 * links. The volume lives in the private "settings" shared preferences under key "vol", reached
 * through the static appPrefs and editor, which initSharedPrefs must fill before getVolume or
 * setVolume run; onCreate does this first. A finished drag saves the new level and applies it as a
 * gain to MainActivity.backgroundPlayer. That player is paused when this activity pauses and
 * restarted, or started through MainActivity.playSound, when its window regains focus.
 */
package pl.weldevo.besttanks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Toast;

public class SettingsActivity extends Activity {

    SeekBar vol;
    CheckBox auto_sound;
    public static final String SETTINGS = "settings";
    public static final String VOLUME = "vol";
    public Button about;
    /**
     * True unless the stored or chosen volume is 0; set in onCreate and again at the end of each
     * drag.
     */
    public boolean soundOn = true;

    /**
     * Static so the static getVolume and setVolume work without an instance; both fields stay null
     * until initSharedPrefs runs, so calling either method before that throws
     * NullPointerException.
     */
    public static SharedPreferences appPrefs = null;
    public static SharedPreferences.Editor editor = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Must come before getVolume below, which reads appPrefs.
        initSharedPrefs(getApplicationContext());

        vol = (SeekBar) findViewById(R.id.volSeekBar);
        about = (Button) findViewById(R.id.about);

        // With nothing saved yet, getVolume returns 50, so the bar starts at 50 and sound counts
        // as on.
        int volume = getVolume();
        if(volume == 0)
        {
            soundOn = false;
        }
        else
        {
            soundOn = true;
        }
        vol.setProgress(volume);
        vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is read and saved only when the touch ends, so a drag writes the
                // preference once; onProgressChanged below does nothing.
                int progress = seekBar.getProgress();
                setVolume(progress);
                if(progress > 0)
                {
                    soundOn = true;
                }
                else
                {
                    soundOn = false;
                }
                // Progress is divided by 100 to give a gain for both channels, so 100 gives 1.0,
                // 50 gives 0.5 and 0 gives silence.
                MainActivity.backgroundPlayer.setVolume(progress/100f, progress/100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this activity's content to the about layout instead of starting another
                // activity, so the seek bar and button leave the screen while the activity stays
                // the same.
                setContentView(R.layout.about);
            }
        });
        // The three link handlers differ only in the string resource they open; each sends an
        // ACTION_VIEW intent and, when no activity can handle it, shows a short toast instead of
        // letting ActivityNotFoundException escape.
        findViewById(R.id.link_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = getString(R.string.banner_url);
                // This banner takes the user to the market.
                Intent browse = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                browse.setData(u);
                try{
                    startActivity(browse);
                }
                catch(ActivityNotFoundException e){
                    Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.link_webpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = getString(R.string.website_url);
                Intent browse = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                browse.setData(u);
                try{
                    startActivity(browse);
                }
                catch(ActivityNotFoundException e){
                    Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.link_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = getString(R.string.facebook_url);
                Intent browse = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                browse.setData(u);
                try{
                    startActivity(browse);
                }
                catch(ActivityNotFoundException e){
                    Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * commit writes synchronously, so the value is stored when this returns; the one cached editor
     * is reused for every call.
     */
    public static void setVolume(int vol){
        //Save the volume Level back to the file
        editor.putInt(VOLUME,vol);
        editor.commit();
    }

    static int  getVolume()
    {
        return appPrefs.getInt(VOLUME, 50);
    }
    /**
     * Opens the private "settings" preferences and caches a single editor for them; calling it
     * again replaces both static fields.
     */
    public static void initSharedPrefs(Context c){
        appPrefs = c.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        editor = appPrefs.edit();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Pauses the shared music whenever this screen pauses; the null check covers a player that
        // does not exist yet.
        if(MainActivity.backgroundPlayer != null) {
            MainActivity.backgroundPlayer.pause();

        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Regaining focus restarts the existing player or, when there is none, calls
        // MainActivity.playSound with this activity; losing focus does nothing here.
        if(hasFocus){


            if(MainActivity.backgroundPlayer != null) {
                MainActivity.backgroundPlayer.start();
            }
            else
            {
                MainActivity.playSound(this);
            }

        }
    }


}
