/*
 * Keeps the game's shared state in statics that MainActivity and the quiz screen read and write:
 * the round's counters, the running totals of game 2, the sound switch, and two arrays of fade
 * animations. The animation arrays hold null until make_anm fills them when MainActivity starts.
 * PutPref and GetPref wrap one private preferences file, so anything that must outlive a restart
 * goes there.
 */
package football.app22;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

/**
 * The tallies and settings shared by the screens, kept as statics, and the small helpers they use.
 */
public class Globalvar {
    /**
     * Every key of the app, such as "tot_b2" or "ball_loc0", lives in this one file, so names must
     * not clash.
     */
    static String PREF_NAME = "app22_pref";
    /**
     * MainActivity sets cur_scor back to 0 when a round ends; Qus_value is what a right answer
     * adds to the balance, 10 per answer in QuizTest.
     */
    public static int cur_scor = 0, crt_score = 0, ilevel = 1, round_blnc = 0, Qus_value = 10;
    public static int tot_blnc = 0, tot_qs = 0, tot_right_qs = 0;
    public static int tot_blnc2 = 0, tot_qs2 = 0, tot_right_qs2 = 0, tot_wrong_qs2 = 0;
    /**
     * round_end decides in MainActivity.OnQusEnd between going home and the next question; snd_
     * gates play_snd and SoundManager.playSound.
     */
    public static boolean round_end = false, snd_ = true;
    public static Animation[] icon_anm_shw = new Animation[10];
    public static Animation[] icon_anm_hide = new Animation[8];

    public static void PutPref(Context ctx, String key, String value) {
        // apply() writes to disk in the background, but a GetPref right after already sees the new
        // value.
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    // A missing preference reads as "".
    public static String GetPref(Context ctx, String key) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    // Only Buttons get the listener, so the picture and the other views stay unclickable.
    public static void SetChildrenClickLstner(View.OnClickListener lstnr, ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button)
                v.setOnClickListener(lstnr);
            else if (v instanceof ViewGroup)
                SetChildrenClickLstner(lstnr, (ViewGroup) v);
        }
    }

    // fnt_typ 1 is the bold face, any other the normal one, on every TextView and Button below v.
    public static void overrideFonts(Context ctx, View v, int fnt_typ, String lng) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                overrideFonts(ctx, vg.getChildAt(i), fnt_typ, lng);
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(Typeface.create(Typeface.SANS_SERIF, (fnt_typ == 1) ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    public static void shuffleArray(int[] ar) {
        Random rnd = new Random();
        // Fisher–Yates in place: from the end down, slot i swaps with a random slot in 0..i, so
        // four items draw from 4, then 3, then 2 slots; arrays of 0 or 1 items stay as they are.
        for (int i = ar.length - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            int a = ar[j];
            ar[j] = ar[i];
            ar[i] = a;
        }
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null, which reads as offline.
        return ni != null && ni.isConnected();
    }

    // Fade-in animations to show views and fade-out ones to hide them; a hidden view stays hidden.
    public static void make_anm() {
        for (int i = 0; i < icon_anm_shw.length; i++) {
            icon_anm_shw[i] = new AlphaAnimation(0.0f, 1.0f);
            // The show fades don't fill after, so once the 400 ms end the view keeps its own
            // alpha.
            icon_anm_shw[i].setDuration(400);
        }
        for (int i = 0; i < icon_anm_hide.length; i++) {
            icon_anm_hide[i] = new AlphaAnimation(1.0f, 0.0f);
            icon_anm_hide[i].setDuration(400);
            icon_anm_hide[i].setFillAfter(true);
        }
    }
}
