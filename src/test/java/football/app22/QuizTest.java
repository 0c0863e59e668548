/*
 * Robolectric tests that drive MainActivity and its quiz screen by clicks and taps, then check
 * views, sounds, vibration and stored preferences. start builds each activity and records its
 * controller so tearDown can take it down. idle runs what is due on the paused main looper, and
 * wait_for polls in real time for screens that appear after delays. right_btn and wrong_btn find
 * answers by the marker positions in ball_data_dtl, so no test depends on which button holds the
 * right answer.
 */
package football.app22;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz and its editor, each run from MainActivity as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Controllers of every activity a test starts, destroyed in tearDown.
     */
    List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // onCreate doesn't reset these statics, so a test that changed them would leak into the
        // next.
        Globalvar.cur_scor = 0;
        Globalvar.snd_ = true;
        // Every media source gets a 200 ms duration and no preparation delay, so
        // MediaPlayer.create in play_snd works under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    // Delay messages of the quiz screens left open must not reach the next test.
    @After
    public void tearDown() throws InterruptedException {
        // Each activity goes through pause, stop and destroy before the leftover messages are run,
        // and the static timer is stopped as well.
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
        MainActivity.cancel_CountTimer_Timer();
        // 1.2 s of real time, then one idle to run whatever has reached the main looper by then.
        Thread.sleep(1200);
        idle();
    }

    MainActivity start(boolean dbg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (dbg) intent.putExtra("dbg", true);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 100 ms, running due main-looper work each turn, and fails after 20 s of real
     * time.
     */
    static void wait_for(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            idle();
        }
    }

    static void click(MainActivity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    // Taps the quiz button and waits until the answer buttons show.
    static FrgQuz2 open_question(MainActivity act) throws InterruptedException {
        click(act, R.id.btn_quz2);
        FrgQuz2 frg = act.frg_quz2;
        wait_for(() -> frg.btn_chs[0].getVisibility() == View.VISIBLE);
        return frg;
    }

    static void assert_home(MainActivity act) {
        assertEquals(View.VISIBLE, act.findViewById(R.id.home).getVisibility());
        assertNull(act.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static boolean shows(Drawable d, int res_id) {
        // getDrawable returns a new Drawable each time, but drawables of one resource share a
        // constant state, so that is what is compared.
        return d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(res_id).getConstantState();
    }

    // The answer button of the marker drawn on stored point 0, found as a user finds it: by place.
    static Button right_btn(FrgQuz2 frg) {
        // ball_data_dtl holds the row's fields as text: index 1 is the size, 2 and 3 the first
        // point. A marker is centred on its point, so with size 36 and point (50, 40) its margins
        // are (32, 22).
        int half = Integer.parseInt(frg.ball_data_dtl[1]) / 2;
        for (int k = 0; k < 4; k++) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frg.iv_ar[k].getLayoutParams();
            if (lp.leftMargin == Integer.parseInt(frg.ball_data_dtl[2]) - half
                    && lp.topMargin == Integer.parseInt(frg.ball_data_dtl[3]) - half)
                return frg.btn_chs[k];
        }
        throw new AssertionError("no marker on point 0");
    }

    static Button wrong_btn(FrgQuz2 frg) {
        // Any other answer is wrong: button 1 when the right one is 0, else button 0.
        return frg.btn_chs[right_btn(frg) == frg.btn_chs[0] ? 1 : 0];
    }

    static boolean played(int raw_id) {
        return shadowOf(SoundManager.mSoundPool).wasResourcePlayed(raw_id);
    }

    static Vibrator vibrator() {
        // Robolectric's shadow reports the length of the last vibration, 0 when there was none.
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void start_shows_home_with_the_quiz_button() {
        MainActivity act = start(false);
        assert_home(act);
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_quz2).getVisibility());
    }

    @Test
    public void question_shows_balls_then_markers_then_answers_and_timer() throws InterruptedException {
        MainActivity act = start(false);
        click(act, R.id.btn_quz2);
        FrgQuz2 frg = act.frg_quz2;
        assertSame(frg, act.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(2, act.gmNo);
        assertEquals(View.VISIBLE, frg.image_q2.getVisibility());
        assertTrue(frg.img_qs.getDrawable() != null);
        // Five children, four of them the ball images checked next.
        assertEquals(5, frg.frm1.getChildCount());
        for (int k = 0; k < 4; k++) assertTrue(shows(frg.iv_ar[k].getDrawable(), R.drawable.ball3));
        assertEquals(View.INVISIBLE, frg.btn_chs[0].getVisibility());

        // Then the balls turn into the markers a1 to a4, and the answer buttons and the show sound
        // follow.
        wait_for(() -> frg.btn_chs[0].getVisibility() == View.VISIBLE);
        int[] markers = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4};
        for (int k = 0; k < 4; k++) {
            assertTrue(shows(frg.iv_ar[k].getDrawable(), markers[k]));
            assertEquals(View.VISIBLE, frg.btn_chs[k].getVisibility());
        }
        assertTrue(played(R.raw.snd_show));
        TextView timer = act.findViewById(R.id.txtTimer);
        assertEquals("30", timer.getText().toString());
        // idleFor moves the looper's clock 5 s, and the timer drops from 30 to 25, a second per
        // tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("25", timer.getText().toString());
    }

    @Test
    public void right_then_wrong_answer_scores_saves_and_moves_on() throws InterruptedException {
        MainActivity act = start(false);
        FrgQuz2 frg = open_question(act);
        String row = TextUtils.join("::", frg.ball_data_dtl);
        // Expected balance: the current one plus Qus_value, 10.
        int blnc = Globalvar.tot_blnc2 + Globalvar.Qus_value;
        Button right = right_btn(frg);
        right.performClick();
        idle();
        // The chosen right button takes the colour checked here, and the first score slot shows
        // s_correct.
        assertEquals(0xFF009100, ((ColorDrawable) right.getBackground()).getColor());
        assertTrue(shows(act.img_scr[0].getDrawable(), R.drawable.s_correct));
        assertEquals("" + blnc, act.txScore.getText().toString());
        assertTrue(played(R.raw.snd_right));

        // the next question, on a picture that has left the saved pool
        wait_for(() -> act.frg_quz2 != frg && act.frg_quz2.btn_chs[0].getVisibility() == View.VISIBLE);
        // The wait above needs a new fragment, not just visible buttons, since the old screen's
        // buttons are already visible.
        FrgQuz2 frg2 = act.frg_quz2;
        assertEquals(2, Globalvar.cur_scor);
        List<String> pool = glb_world_cub.load_pref_ball_txt(act);
        // The shipped pool has six rows (see the last test); the answered row is taken out,
        // leaving five.
        assertEquals(5, pool.size());
        assertFalse(pool.contains(row));
        // Saved totals after one right answer: the new balance, 1 question, 1 right answer.
        assertEquals(Arrays.asList("" + blnc, "1", "1"), Arrays.asList(Globalvar.GetPref(act, "tot_b2"),
                Globalvar.GetPref(act, "tot_qs2"), Globalvar.GetPref(act, "tot_r_qs2")));

        Button wrong = wrong_btn(frg2);
        wrong.performClick();
        idle();
        assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
        assertTrue(shows(act.img_scr[1].getDrawable(), R.drawable.s_wrong));
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        assertTrue(played(R.raw.snd_wrong));
        // A wrong answer leaves the balance and the pool as they were; only the question count
        // rises, to 2.
        assertEquals("" + blnc, act.txScore.getText().toString());
        wait_for(() -> act.frg_quz2 != frg2);
        assertEquals(5, glb_world_cub.load_pref_ball_txt(act).size());
        assertEquals(Arrays.asList("" + blnc, "2", "1"), Arrays.asList(Globalvar.GetPref(act, "tot_b2"),
                Globalvar.GetPref(act, "tot_qs2"), Globalvar.GetPref(act, "tot_r_qs2")));

        // the balance carries over to a new start
        Globalvar.tot_blnc2 = 0;
        // With the static cleared, a new start must read the balance back from "tot_b2".
        start(false);
        assertEquals(blnc, Globalvar.tot_blnc2);
    }

    @Test
    public void sixth_answer_ends_the_round_and_the_next_visit_starts_anew() throws InterruptedException {
        MainActivity act = start(false);
        // five questions of this round already answered
        Globalvar.cur_scor = 5;
        // Presetting the static counter and the first five slots puts the round at its last
        // question; opening it raises cur_scor to 6.
        Arrays.fill(act.score_res, 0, 5, 1);
        FrgQuz2 frg = open_question(act);
        assertEquals(6, Globalvar.cur_scor);
        right_btn(frg).performClick();
        wait_for(() -> act.findViewById(R.id.home).getVisibility() == View.VISIBLE);
        assert_home(act);
        assertEquals(0, Globalvar.cur_scor);
        assertFalse(act.QsRdy);

        click(act, R.id.btn_quz2);
        // A new round: cur_scor starts again at 1 and the five slots are blank, showing s_raw.
        assertEquals(1, Globalvar.cur_scor);
        for (int k = 0; k < 5; k++) {
            assertEquals(0, act.score_res[k]);
            assertTrue(shows(act.img_scr[k].getDrawable(), R.drawable.s_raw));
        }
    }

    @Test
    public void back_leaves_for_home_and_no_late_message_brings_the_quiz_back() throws InterruptedException {
        MainActivity act = start(false);
        FrgQuz2 frg = open_question(act);
        right_btn(frg).performClick();
        // back in the last second of the answer's final delay, when its message is on its way
        wait_for(() -> frg.image_q2.getAnimation() == Globalvar.icon_anm_hide[4] && frg.prgs1.getProgress() >= 100);
        click(act, R.id.b_bck);
        assert_home(act);
        // Two seconds of real time with the looper idled, long enough for a late message to
        // arrive; the screen must stay home.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        assert_home(act);
    }

    @Test
    public void sound_button_toggles_icon_and_silences_sounds_and_vibration() throws InterruptedException {
        MainActivity act = start(false);
        click(act, R.id.btn_quz2);
        Button snd = act.findViewById(R.id.btn_sound);
        // The sound is switched off before the answers show, so the show sound never plays.
        click(act, R.id.btn_sound);
        assertFalse(Globalvar.snd_);
        assertTrue(shows(snd.getBackground(), R.drawable.spk_off));

        FrgQuz2 frg = act.frg_quz2;
        wait_for(() -> frg.btn_chs[0].getVisibility() == View.VISIBLE);
        wrong_btn(frg).performClick();
        idle();
        assertFalse(played(R.raw.snd_show));
        assertFalse(played(R.raw.snd_wrong));
        // Vibration follows the same switch: a length of 0 means none happened.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());

        click(act, R.id.btn_sound);
        assertTrue(Globalvar.snd_);
        assertTrue(shows(snd.getBackground(), R.drawable.spk_on));
    }

    @Test
    public void fifty_fifty_hides_two_wrong_answers_after_the_ad_and_cancel_changes_nothing() throws InterruptedException {
        MainActivity act = start(false);
        FrgQuz2 frg = open_question(act);
        click(act, R.id.btn_del2);
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and all four answers stay.
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dlg.isShowing());
        for (int k = 0; k < 4; k++) assertEquals(View.VISIBLE, frg.btn_chs[k].getVisibility());

        click(act, R.id.btn_del2);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // RewardedVideoAd.show posted the reward to the main looper; idle runs it, and two wrong
        // answers are hidden.
        idle();
        int hidden = 0;
        for (int k = 0; k < 4; k++) if (frg.btn_chs[k].getVisibility() == View.INVISIBLE) hidden++;
        assertEquals(2, hidden);
        assertEquals(View.VISIBLE, right_btn(frg).getVisibility());
        // The fifty-fifty sound goes through play_snd's MediaPlayer, not the SoundPool.
        assertEquals(R.raw.del2, shadowOf(act.mp_snd).getSourceResId());
        assertTrue(act.mp_snd.isPlaying());
    }

    /**
     * A down and an up 50 ms apart at one point, in coordinates of the view it is sent to.
     */
    static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void editor_places_saves_loads_and_pools_the_points() throws InterruptedException {
        MainActivity act = start(true);
        click(act, R.id.btn_quz2);
        FrgQuz2 frg = act.frg_quz2;
        assertEquals(View.VISIBLE, act.findViewById(R.id.edt_btn1).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.edt_btn2).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ans_1_2).getVisibility());
        TextView clear = act.findViewById(R.id.btn_clear), show = act.findViewById(R.id.btn_show);
        // One step forward shows picture "2" on the clear button.
        click(act, R.id.btn_pic_inc);
        assertEquals("2", clear.getText().toString());
        assertTrue(frg.img_qs.getDrawable() != null);
        click(act, R.id.btn_ball_inc);
        click(act, R.id.btn_ball_inc);
        click(act, R.id.btn_ball_dec);
        // Two size steps up and one down leave the size at 36.
        assertEquals("36", show.getText().toString());

        int[] pts = {50, 40, 100, 80, 150, 120, 200, 160};
        // Five taps on four points: the fifth lands on point 0 again, yet only four markers exist,
        // each centred, so the margins are the point minus 18, half of 36.
        for (int k = 0; k < 5; k++) tap(frg.frm1, pts[2 * (k % 4)], pts[2 * (k % 4) + 1]);
        assertEquals(5, frg.frm1.getChildCount());
        for (int k = 0; k < 4; k++) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frg.iv_ar[k].getLayoutParams();
            assertEquals(pts[2 * k] - 18, lp.leftMargin);
            assertEquals(pts[2 * k + 1] - 18, lp.topMargin);
        }
        click(act, R.id.btn_save);
        // Picture 2 is index 1, hence the key "ball_loc1"; the fields are joined by "::".
        String row = "2::36::50::40::100::80::150::120::200::160";
        assertEquals(row, Globalvar.GetPref(act, "ball_loc1"));
        ClipboardManager cb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the same fields, each followed by a newline.
        assertEquals("2\n36\n50\n40\n100\n80\n150\n120\n200\n160\n", cb.getPrimaryClip().getItemAt(0).getText().toString());

        // a new start: a picture with no row draws nothing; picture 2 draws its stored markers
        MainActivity act2 = start(true);
        click(act2, R.id.btn_quz2);
        FrgQuz2 frg2 = act2.frg_quz2;
        // Picture 1 has no stored row: only the base child shows, with no markers.
        click(act2, R.id.btn_load);
        assertEquals(1, frg2.frm1.getChildCount());
        click(act2, R.id.btn_pic_inc);
        click(act2, R.id.btn_load);
        assertEquals(5, frg2.frm1.getChildCount());
        List<Integer> drawn = new ArrayList<>();
        for (int k = 0; k < 4; k++) drawn.add(((RelativeLayout.LayoutParams) frg2.iv_ar[k].getLayoutParams()).leftMargin);
        // Only the set of left margins is checked, not which marker sits where.
        for (int k = 0; k < 4; k++) assertTrue(drawn.contains(pts[2 * k] - 18));

        // the stored rows become the quiz's pool
        click(act2, R.id.btn_sv_all);
        // Only ball_loc1 exists, so the pool becomes that single row.
        MainActivity act3 = start(false);
        click(act3, R.id.btn_quz2);
        assertEquals(Arrays.asList(row), FrgQuz2.all_ball_arr_txt);
        assertEquals("2", act3.frg_quz2.ball_data_dtl[0]);
    }

    @Test
    public void empty_pool_falls_back_to_the_shipped_rows() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> shipped = glb_world_cub.load_pref_ball_txt(ctx);
        // With no saved pool, the six rows of assets/ball_data.txt are read.
        assertEquals(6, shipped.size());
        glb_world_cub.save_pref_ball_txt(ctx, new ArrayList<String>(shipped.subList(0, 1)));
        assertEquals(1, glb_world_cub.load_pref_ball_txt(ctx).size());
        // An empty list saves "", which reads back as the shipped rows again.
        glb_world_cub.save_pref_ball_txt(ctx, new ArrayList<String>());
        assertEquals(shipped, glb_world_cub.load_pref_ball_txt(ctx));
    }
}
