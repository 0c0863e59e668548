/*
 * Hosts the game. onCreate restores the saved balance, prepares the shared animations and sounds,
 * and shows the home layout. SelectScreen swaps between that layout and a fresh FrgQuz2 in
 * R.id.container. getDbQs, Update_Save_blnc and show_rew_ad forward to the current quiz screen, so
 * SelectScreen(1) must have run first or frg_quz2 is null. OnQusEnd closes each answer by opening
 * the next question or, at the round's end, going home.
 */
package football.app22;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import ads.RewardedVideoAd;

/**
 * Home screen with one button into the ball quiz (FrgQuz2, game 2), and the state the quiz shares
 * with it. The launch intent's boolean extra "dbg" makes the quiz screen the editor of the points.
 */
public class MainActivity extends FragmentActivity {
    static int cnt = 30;
    /**
     * Static so cancel_CountTimer_Timer can stop it without an activity, as QuizTest.tearDown
     * does.
     */
    static CountDownTimer myCountDownTimer;
    ImageView[] img_scr = new ImageView[6];
    TextView txScore, txTimer;
    /**
     * One slot per question of the round; QuizTest fills five and the sixth answer ends it.
     */
    int[] score_res = new int[6];
    int gmNo = 2;
    /**
     * QsRdy is set by getDbQs and cleared at the round's end.
     */
    boolean QsRdy = false, dbg = false, cancel_qs = false;
    String lng;
    Animation rotation, rotation2;
    int shw_snd, c_snd, w_snd;
    MediaPlayer mp_snd;
    LinearLayout home;
    FrgQuz2 frg_quz2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbg = getIntent().getBooleanExtra("dbg", false);
        lng = Locale.getDefault().getLanguage();
        String tot_b2 = Globalvar.GetPref(this, "tot_b2");
        // On a first start the key is missing and reads as "", taken as 0; text that is not a
        // number would throw.
        Globalvar.tot_blnc2 = Integer.parseInt(tot_b2.equals("") ? "0" : tot_b2);
        Globalvar.make_anm();
        rotation = make_rotation(0f, 360f);
        rotation2 = make_rotation(360f, 0f);
        SoundManager.initSounds();
        shw_snd = SoundManager.addSound(this, R.raw.snd_show);
        c_snd = SoundManager.addSound(this, R.raw.snd_right);
        w_snd = SoundManager.addSound(this, R.raw.snd_wrong);

        home = findViewById(R.id.home);
        findViewById(R.id.btn_quz2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectScreen(1);
            }
        });
        SelectScreen(0);
    }

    private Animation make_rotation(float from, float to) {
        Animation anm = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anm.setDuration(1000);
        anm.setRepeatCount(Animation.INFINITE);
        return anm;
    }

    // 0 is the home screen, 1 a new quiz screen.
    public void SelectScreen(int scr) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (scr == 0) {
            // remove, not replace, leaves the container empty, which is how QuizTest recognises
            // home.
            if (frg_quz2 != null) ft.remove(frg_quz2);
            home.setVisibility(View.VISIBLE);
        } else {
            gmNo = 2;
            cancel_qs = false;
            // Each question gets a new fragment; replace drops the previous one.
            frg_quz2 = new FrgQuz2();
            ft.replace(R.id.container, frg_quz2);
            home.setVisibility(View.GONE);
        }
        // commit() only schedules the change on the main looper, which is why the tests idle after
        // a click.
        ft.commit();
    }

    // The questions are the pictures of the pool, which FrgQuz2 loads: mark them ready and show the first.
    public void getDbQs(int qs_typ, int ilevel) {
        QsRdy = true;
        frg_quz2.CallShowQs2();
    }

    public void Update_Save_blnc() {
        frg_quz2.Update_Save_blnc();
    }

    // After an answer: the next question on a new quiz screen, or home when the round is over.
    // Nothing when the user has left the quiz.
    public void OnQusEnd() {
        if (cancel_qs) return;
        if (Globalvar.round_end) {
            // Zeroing here makes the next visit count its first question as 1.
            Globalvar.cur_scor = 0;
            QsRdy = false;
            SelectScreen(0);
        } else {
            SelectScreen(1);
        }
    }

    public static void cancel_CountTimer_Timer() {
        if (myCountDownTimer != null) myCountDownTimer.cancel();
    }

    public void btnSndClick(View v, Button bSnd) {
        Globalvar.snd_ = !Globalvar.snd_;
        bSnd.setBackgroundResource(Globalvar.snd_ ? R.drawable.spk_on : R.drawable.spk_off);
    }

    public void play_snd(int raw_id) {
        if (!Globalvar.snd_) return;
        // Only one player lives at a time; create gives null when the resource can't be played,
        // hence the second check.
        if (mp_snd != null) mp_snd.release();
        mp_snd = MediaPlayer.create(this, raw_id);
        if (mp_snd != null) mp_snd.start();
    }

    // Shows the rewarded ad; when it reports the reward, two wrong answers go.
    public void show_rew_ad() {
        RewardedVideoAd.show(this, new RewardedVideoAd.RewardListener() {
            @Override
            public void onRewarded() {
                frg_quz2.RewAdEndOk();
            }
        });
    }
}
