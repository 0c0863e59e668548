/*
 * Runs one round of a picture quiz in which a photo is shown with four markers and the player must
 * pick the marker that stands where the saved first point is. In normal mode, CallShowQs2 picks a
 * random entry from all_ball_arr_txt and draws ball icons at all four points. A background
 * progress thread then posts handler messages that chain the steps. Message 2070 redraws the
 * points as numbered markers, 2040 shows the answer buttons and starts the timer, 2060 hides the
 * question after Chk_res, and 2080 saves totals and ends the question. In debug mode, taps on the
 * photo record four points instead, and these can be saved per image number.
 */
package football.app22;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FrgQuz2 extends Fragment implements View.OnClickListener,Animation.AnimationListener  {
    RelativeLayout frm1;
    static MainActivity mActivity;
    ImageView  img2,img_qs ;
    Button b_del22 ,bSnd ;
    /**
     * Marker views currently on the photo, indexed by on-screen slot 0..3, so they can be removed
     * one by one.
     */
    ImageView[] iv_ar = new ImageView[4];
    AnimationDrawable AnimD;
    ProgressBar prgs1;
    LinearLayout ll,ln_1,ln_2;
    Animation anim_flash ;
    /**
     * Marker width and height in pixels; debug buttons change it, and draw_img_ball_data
     * overwrites it with the size saved for the image.
     */
    int px = 35;
    /**
     * Slots 0..3 hold the numbered marker drawables, and slot 4 holds the plain ball icon drawn by
     * drw_ball3_xy.
     */
    int[] ico_4 = new int[5];
    /**
     * Raw tap coordinates recorded in debug mode, one per point, in the order they were tapped.
     */
    int[] ar_x = new int[4];
    int[] ar_y = new int[4];
    int qs_typ1=1,b_no =0,img_no = 0;
    float density ;
    AlertDialog.Builder  builder ;
    DialogInterface.OnClickListener dialogYesNoClickListener ;
    Message msg1 ;
    Message tmrMsg ;
    int rnd_qs ;
    /**
     * Index into ball_data_dtl: [0] image number (1-based, used as the asset file name), [1]
     * marker size, then x,y pairs for points 0..3 at [2,3], [4,5], [6,7], [8,9].
     */
    int[] wrd_idx_ar = new int[6];
    LinearLayout image_q2,lin_ans ;
    /**
     * crt_ans_rnk is the 1-based screen slot holding the correct point, set in draw_img_ball_data
     * and compared with the number taken from the clicked button's resource name.
     */
    int crt_ans_rnk =0 ,rep_crt1 = 0,rep_crt2 = 0,total_crt = 0;

    Button b_clear ,b_show ;
    Button[] btn_chs = new Button[6];
    int x,y ;
    static String TAG = "FrgQuz2" ;
    String[] ball_data_dtl = new String[10];
    String[] Qs = new String[8];
    boolean isLeftToRight ;
    /**
     * Permutation of 0..3 mapping each screen slot to a saved point index. The slot whose value is
     * 0 shows the correct point.
     */
    int[] b_ar = new int[4];
    boolean end_qs6,sh_lev_intro=false ;
    TextView txt1 ;
    boolean b_wt_snd = false,db_ok = false ;
    /**
     * Set in onDetach so that running progress loops stop early; a loop that stops early never
     * posts its follow-up message.
     */
    boolean break_thrd = false;
    private int progressBarStatus = 0;
    private Handler progressBarHandler = new Handler();
    int delay_msg = 0;
    Button btn_b1,btn_b2 ;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // mActivity is static and assigned only here, and only when the host is a MainActivity.
        // Every later method dereferences it.
        if (getActivity() instanceof MainActivity)
            mActivity = (MainActivity)getActivity();
        return inflater.inflate(R.layout.activity_quz2, container, false);
    }
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated:mActivity.QsRdy "+ mActivity.QsRdy);
        // Stops any countdown left over from a previous question before this screen sets up its
        // own.
        MainActivity.cancel_CountTimer_Timer();
        anim_flash = new AlphaAnimation(0.0f, 1.0f);
        anim_flash.setDuration(50); //You can manage the time of the blink with this parameter
        anim_flash.setStartOffset(600);
        anim_flash.setRepeatMode(AlphaAnimation.REVERSE);
        anim_flash.setRepeatCount(Animation.INFINITE);

        ll = view.findViewById(R.id.mn_ly);
        ln_1 = view.findViewById(R.id.edt_btn1);
        ln_2 = view.findViewById(R.id.edt_btn2);
        lin_ans = view.findViewById(R.id.ans_1_2);
        image_q2= view.findViewById(R.id.image_q2);
        Globalvar.SetChildrenClickLstner(this, ll);
        Globalvar.overrideFonts(getContext(),ll,1, mActivity.lng);
        btn_chs[0] = view.findViewById(R.id.btn_ans1);
        btn_chs[1] = view.findViewById(R.id.btn_ans2);
        btn_chs[2] = view.findViewById(R.id.btn_ans3);
        btn_chs[3] = view.findViewById(R.id.btn_ans4);

        btn_b1 = view.findViewById(R.id.btn_b1) ;
        btn_b2 = view.findViewById(R.id.btn_b2) ;
        bSnd = view.findViewById(R.id.btn_sound);

        prgs1 = view.findViewById(R.id.prgs_delay);
        txt1 = view.findViewById(R.id.txtQzTitle);

        b_clear = view.findViewById(R.id.btn_clear);
        b_show = view.findViewById(R.id.btn_show);
        frm1 = view.findViewById(R.id.frm_ly1);
        img_qs = view.findViewById(R.id.img_qs);

        mActivity.img_scr[0] = view.findViewById(R.id.img_score_ch1);
        mActivity.img_scr[1] = view.findViewById(R.id.img_score_ch2);
        mActivity.img_scr[2] = view.findViewById(R.id.img_score_ch3);
        mActivity.img_scr[3] = view.findViewById(R.id.img_score_ch4);
        mActivity.img_scr[4] = view.findViewById(R.id.img_score_ch5);
        mActivity.img_scr[5] = view.findViewById(R.id.img_score_ch6);

        mActivity.txScore = view.findViewById(R.id.txtScore);
        mActivity.txTimer = view.findViewById(R.id.txtTimer);

        ico_4[0] = R.drawable.a1 ;ico_4[1] = R.drawable.a2 ;ico_4[2] = R.drawable.a3 ;ico_4[3] = R.drawable.a4 ;ico_4[4] = R.drawable.ball3 ;
        // Start from the identity order 0,1,2,3; draw_img_ball_data shuffles it for each drawing.
        for (int it=0;it<4;it++)
            b_ar[it] = it ;
        dialogYesNoClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        msg1.arg2 = 1;
                        mHandler.sendMessage(msg1);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        msg1.arg2 = 2;
                        mHandler.sendMessage(msg1);
                        break;
                }
            }
        };

         builder = new AlertDialog.Builder(getContext());
         density  = getContext().getResources().getDisplayMetrics().density;
         // True when the language code in mActivity.lng lays text out left to right.
         isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(mActivity.lng)) == View.LAYOUT_DIRECTION_LTR;

        all_ball_arr_txt = glb_world_cub.load_pref_ball_txt(mActivity);
        Log.d(TAG, "onViewCreated: all_ball_arr_txt sizs "+all_ball_arr_txt.size());

        // Debug mode shows the editing button rows, hides the answer row and lets taps on the
        // photo place points. Normal mode either shows a question that is already prepared or asks
        // the activity for new questions through StartRound.
        if (mActivity.dbg) {
            ln_1.setVisibility(View.VISIBLE);
            ln_2.setVisibility(View.VISIBLE);
            lin_ans.setVisibility(View.INVISIBLE);

            set_on_touch() ;
            image_q2.setVisibility(View.VISIBLE);
            clear_draw_balls(0) ;
        }
        else
        {
            ln_1.setVisibility(View.GONE);
            ln_2.setVisibility(View.GONE);
            lin_ans.setVisibility(View.VISIBLE);
            if (mActivity.QsRdy)
            {
                CallShowQs2();
            }
            else {
                StartRound(Globalvar.cur_scor);
            }

        }
        // The speaker icon follows the global sound flag.
        if (Globalvar.snd_)
                bSnd.setBackgroundResource(R.drawable.spk_on);
        else
            bSnd.setBackgroundResource(R.drawable.spk_off);

    }
    public static ArrayList<String> all_ball_arr_txt ;
    @Override
    public void onClick(View v) {
         switch (v.getId() )
        {
            // Flags the question as cancelled before switching to screen 0.
            case R.id.b_bck:
                mActivity.cancel_qs = true ;
                mActivity.SelectScreen(0);
                break;

            case R.id.btn_sound:
                mActivity.btnSndClick(v,bSnd);
                break;

            case R.id.btn_clear:
                // The clear and picture buttons reuse clear_draw_balls. It removes placed markers,
                // resets the tap counter and loads the image for the (possibly changed) number.
                // img_no is not bounded here, so decreasing below 0 asks for asset "ball/0.jpg".
                clear_draw_balls(img_no) ;
                break;
            case R.id.btn_pic_inc:
                img_no ++ ;
                image_q2.setVisibility(View.VISIBLE);
                clear_draw_balls(img_no) ;
                break;
            case R.id.btn_pic_dec:
                img_no -- ;
                clear_draw_balls(img_no) ;
                break;
            case R.id.btn_ball_dec:
                px-- ;
                clear_draw_balls(img_no) ;
                break;
            case R.id.btn_ball_inc:
                px++ ;
                clear_draw_balls(img_no) ;
                break;
            case R.id.btn_save:
                save_ball_data(v) ;
                break;

            case R.id.btn_b2:
                break;

            case R.id.btn_del2:
                Log.d(TAG, "btn_del2 onClick: crt_ans_rnk"+crt_ans_rnk);
                show_unlockRew();
                break;

            case R.id.btn_ans1:
            case R.id.btn_ans2:
            case R.id.btn_ans3:
            case R.id.btn_ans4:
                // In debug mode the answer buttons act as extra save buttons instead of answering.
                if (mActivity.dbg)
                    save_ball_data(v) ;
                else
                    btnClick(v) ;
                break;

            case R.id.btn_show:
                Toast.makeText(getContext(), ""+img_qs.getWidth()+","+img_qs.getHeight(), Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_load:
                Log.d(TAG, "onClick: btn_load");
                // Loads the saved point record for the current image and redraws it with numbered
                // markers. This also reshuffles the slot order.
                ball_data_dtl =  glb_world_cub.loadPref_ball_loc(mActivity,img_no) ;
                Toast.makeText(getContext(), ""+Arrays.toString(ball_data_dtl),Toast.LENGTH_LONG).show();
                draw_img_ball_data(ball_data_dtl[0],false) ;
                break;

            case R.id.btn_sv_all:
                glb_world_cub.save_ball_loc2txt(mActivity);
                break;

            default:
                break;
        }
    }
    public void btnSndClick(View view) {mActivity.btnSndClick(view,bSnd);}
    /**
     * Offers a rewarded ad. A completed ad is expected to lead to RewAdEndOk, which removes two
     * wrong choices.
     */
    private void show_unlockRew() {
        AlertDialog.Builder builder_rew = new AlertDialog.Builder(mActivity);
        builder_rew.setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(Html.fromHtml(getString(R.string.rew_msg)))

                .setPositiveButton(getString(R.string.vw_rew_ad), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.show_rew_ad();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alrt = builder_rew.create();
        alrt.show();
    }

    /**
     * Hides two of the three wrong answer buttons at random. Example: with crt_ans_rnk 3 the list
     * becomes ["1","2","4"]; after shuffling to ["4","1","2"] the buttons at indexes 3 and 0 are
     * hidden, so answers 3 and 2 stay. Animations are cleared first so that a running show
     * animation does not keep drawing the hidden button.
     */
    public void RewAdEndOk() {
        Log.d(TAG, "RewAdEndOk: "+crt_ans_rnk);
        mActivity.play_snd(R.raw.del2);
        List<String> b_lst  = new ArrayList<String>();
        for(int i=0;i<4;i++){b_lst.add((i + 1)+"");}
        for(int i=0;i<4;i++){if (Integer.parseInt(b_lst.get(i))==crt_ans_rnk){ b_lst.remove(i);break;}}
        // keep the correct answer out of the buttons to hide
        Log.d(TAG, "RewAdEndOk b_lst: "+b_lst.toString());
        Collections.shuffle(b_lst);
        int ik0 = Integer.parseInt( b_lst.get(0) ) - 1;
            btn_chs[ik0].clearAnimation();
            btn_chs[ik0].setVisibility(View.INVISIBLE);
        ik0 =  Integer.parseInt( b_lst.get(1) ) - 1;
            btn_chs[ik0].clearAnimation();
            btn_chs[ik0].setVisibility(View.INVISIBLE);
        Log.d(TAG, "RewAdEndOk b_lst: "+b_lst.toString());
    }

    /**
     * Shows a progress bar that fills on a worker thread, then posts message delay_msg1 to
     * mHandler to move the quiz to its next step. The thread adds 4 every 80 ms, so maxProg 150
     * takes 38 steps (about 3 s) and maxProg 100 takes 25 steps (2 s). Either way, one more second
     * passes before the message. With maxProg 0 the loop is skipped and the message follows after
     * 1 s. The counter and delay_msg are fields shared by all such threads, so a new call resets
     * the progress of one still running.
     */
    private void Start_dlyTheard(int maxProg, int delay_msg1) {
        Log.d(TAG, "Start_dlyTheard: "+maxProg+" , "+delay_msg1);
        delay_msg = delay_msg1 ;
        progressBarStatus = 0 ;
        prgs1.setProgress(0);
        prgs1.setVisibility(View.VISIBLE);

        btn_b1.setAnimation(mActivity.rotation) ;
        btn_b2.setAnimation(mActivity.rotation2) ;
        btn_b1.startAnimation(mActivity.rotation);
        btn_b2.startAnimation(mActivity.rotation2);

        prgs1.setMax(maxProg);
        new Thread(new Runnable() {
            public void run() {
                while (progressBarStatus < maxProg && !break_thrd) {
                    try {
                        Thread.sleep(80);
                        progressBarStatus+=4;
                        } catch (InterruptedException e) {e.printStackTrace();}
                    // Progress updates are posted to the main thread because the bar cannot be
                    // touched from the worker thread.
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            prgs1.setProgress(progressBarStatus);
                        }
                    });
                }
                // When break_thrd stops the loop early, no message is sent and the chain of quiz
                // steps ends here.
                if (progressBarStatus >= maxProg)
                {
                    try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                    Snd_mHandlerMsg(delay_msg,0,0) ;
                }
            }
        }).start();
    }

    /**
     * Removes up to four marker views, resets the tap count, shows the 1-based image number and
     * marker size on the two debug buttons, and loads "ball/N.jpg" from assets as the photo
     * filling the frame. Example: img_noz 4 loads "ball/5.jpg" and labels the clear button "5".
     */
    private void clear_draw_balls(int img_noz) {
         for (int ik=0;ik<4;ik++)
        {
            try {
                frm1.removeView(iv_ar[ik]);
            }catch (Exception e)
            {
                Log.e(TAG, "clear_draw_balls: "+e.toString());
                break;
            }
        }
        b_no = 0 ;
        b_clear.setText(""+(img_noz + 1));
        b_show.setText(""+px) ;

        Drawable d = glb_anim.loadDrawableFromAssets(getContext(),"ball/"+(img_noz + 1)+".jpg") ;
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        img_qs.setImageDrawable(d);
        img_qs.setLayoutParams(llp);
    }
    /**
     * Reads a saved coordinate of point b_no, with xy 0 for x and 1 for y. Example: b_no 2, xy 1
     * reads index 3 + 4 = 7. Throws if the entry is missing or not a number; draw_img_ball_data
     * catches that.
     */
    private int getNball_xy(int b_no,int xy)
    {
        int rslt = 0 ;
        if (xy==0)
            rslt = Integer.parseInt(ball_data_dtl[2 + ((b_no)*2)]) ;
        if (xy==1)
            rslt = Integer.parseInt(ball_data_dtl[3 + ((b_no)*2)]) ;

        return rslt ;
    }

    /**
     * Packs the current image number, marker size and four tapped points into ball_data_dtl. It
     * stores the array under img_no through glb_world_cub and copies a newline-separated text
     * version to the clipboard. Example: image 1, px 35 and a first tap at 120,300 gives text
     * starting "1\n35\n120\n300\n".
     */
    private void save_ball_data(View v) {
        ball_data_dtl[0] = "" + (img_no + 1);
        ball_data_dtl[1] = "" + px ;
        String s = "";
        for (int ig=0;ig<4;ig++)
            s += ar_x[ig]+ "\n" +ar_y[ig] +"\n" ;

        ball_data_dtl[2] = "" + ar_x[0];
        ball_data_dtl[3] = "" + ar_y[0];
        ball_data_dtl[4] = "" + ar_x[1];
        ball_data_dtl[5] = "" + ar_y[1];
        ball_data_dtl[6] = "" + ar_x[2];
        ball_data_dtl[7] = "" + ar_y[2];
        ball_data_dtl[8] = "" + ar_x[3];
        ball_data_dtl[9] = "" + ar_y[3];

        String all_ar_s = ""+(img_no + 1)  +"\n"+ px +
                "\n"+   s ;

        Toast.makeText(getContext(), ""+all_ar_s,Toast.LENGTH_LONG).show();
        Log.d(TAG, "ball_data: "+Arrays.toString(ball_data_dtl));
        Log.d(TAG, "s:"+all_ar_s+" ," +Arrays.toString(ball_data_dtl));

        Toast.makeText(getContext(), ""+Arrays.toString(ball_data_dtl),Toast.LENGTH_LONG).show();
        glb_world_cub.savePref_ball_loc(mActivity,img_no,ball_data_dtl);

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("",all_ar_s);
        clipboard.setPrimaryClip(clip);

    }





    private void set_on_touch() {
        frm1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                // Only the press of a touch is recorded, and only while fewer than four points
                // exist.
                if (event.getAction() == MotionEvent.ACTION_DOWN && b_no < 4) {

                    x = (int) event.getX(); y = (int) event.getY();
                    // Each tap fills the next of four points; further taps are ignored until
                    // clear_draw_balls resets b_no to 0. Returning false leaves the event to the
                    // view's own handling.
                    ar_x[b_no] = x ;
                    ar_y[b_no] = y ;
                    drw_ball_xy(x,y,px,b_no) ;
                    b_no++ ;
                    Log.d(TAG, "ball_data:"+Arrays.toString(ball_data_dtl));
                }
                return false;
            }
        });

    }
    /**
     * Adds a numbered marker image centred on x,y by setting its left and top margins to the
     * coordinate minus half the size. Example: x 100, y 200, px2 35 gives margins 83 and 183,
     * since 35/2 is 17 in integer division. The view is kept in iv_ar so it can be removed later.
     */
    private void drw_ball_xy(int  x, int  y,int px2,int b_nox) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            ImageView  img3 = new ImageView(mActivity);

            params.setMargins(x - px2 / 2, (y) - px2 / 2, 2, 0);
            img3.setLayoutParams(params);
            img3.setImageDrawable(getResources().getDrawable(ico_4[b_nox]));
            img3.getLayoutParams().height = px2;
            img3.getLayoutParams().width = px2;
            img3.requestLayout();
            iv_ar[b_nox] = img3;

            frm1.addView(iv_ar[b_nox]);
        } catch (Exception e) {
            Log.e(TAG, "drw_ball_xy: err"+e.toString());
        }

    }
    /**
     * Same placement as drw_ball_xy, but it always draws the plain ball icon from ico_4[4]. The
     * question is then first seen with identical balls before the numbered markers appear.
     */
    private void drw_ball3_xy(int  x, int  y,int px2,int b_nox) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageView img3 = new ImageView(mActivity);

        params.setMargins(x - px2 / 2, (y) - px2 / 2, 2, 0);
        img3.setLayoutParams(params);
        img3.setImageDrawable(getResources().getDrawable(ico_4[4]));

        img3.getLayoutParams().height = px2;
        img3.getLayoutParams().width  = px2;
        img3.requestLayout();
        iv_ar[b_nox] = img3;

        frm1.addView(iv_ar[b_nox]);
    }

    @Override
    public void onAnimationEnd(Animation animation){}
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation){}
    /**
     * Dispatches the quiz steps posted by Start_dlyTheard and Snd_mHandlerMsg. 2065 and 2070 draw
     * the points without and with numbers, 2040 shows the answers, 2060 hides the question, and
     * 2080 saves balances and ends the question. The handler is created with the fragment on the
     * main thread, so these steps run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what==2065){draw_img_ball_data(ball_data_dtl[0],true);Start_dlyTheard(0,2070) ;}
            if (msg.what==2070){draw_img_ball_data(ball_data_dtl[0],false);Start_dlyTheard(150,2040) ;}
            if (msg.what==2040){show_ans_chs2(0);}
            if (msg.what==2060){hide_qs2();}
            if (msg.what==2080){mActivity.Update_Save_blnc();mActivity.OnQusEnd();}

            }
    };

    /**
     * Clears animations only on the direct children of layout, not on nested views.
     */
    public static void RemoveAllAnm(ViewGroup layout) {
        for(int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);

            v.clearAnimation();
        }
    }
    /**
     * Rebuilds the photo frame from ball_data_dtl: it removes every child, re-adds img_qs with the
     * image named by ball_no_s, and reads the marker size from index 1. It then shuffles b_ar to
     * decide which screen slot shows which saved point. Example: b_ar [2,0,3,1] puts point 0 in
     * slot 1, so crt_ans_rnk becomes 2 and the answer button numbered 2 is correct. Any parse
     * failure is logged, and the method stops partway.
     */
    private void draw_img_ball_data(String ball_no_s,boolean with_ball) {
        Log.d(TAG, "draw_img_ball_data: "+ball_no_s+",");
        try {
            // Parsed only to fail early, before the frame is cleared, when the image number is not
            // numeric.
            Integer.parseInt(ball_no_s);

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            frm1.removeAllViews() ;
            Drawable d = glb_anim.loadDrawableFromAssets(getContext(),"ball/"+ball_no_s+".jpg") ;

            img_qs.setImageDrawable(null);
            img_qs.setImageDrawable(d);
            img_qs.setLayoutParams(llp);
            frm1.addView(img_qs   );

            px =  Integer.parseInt(ball_data_dtl[1]);

            Globalvar.shuffleArray(b_ar);
            for (int b_nox = 0; b_nox < 4; b_nox++) {
                if (b_ar[b_nox]==0) crt_ans_rnk = b_nox+1;
            }

            for (int b_nox = 0; b_nox < 4; b_nox++) {

                int ball_x = getNball_xy(b_ar[b_nox],0);
                int ball_y = getNball_xy(b_ar[b_nox],1);
                if (with_ball)
                    drw_ball3_xy(ball_x,ball_y,px,b_nox) ;
                else
                    drw_ball_xy(ball_x,ball_y,px,b_nox) ;
            }


        } catch (Exception e) {
            Log.e(TAG, "draw_img_ball_data: err"+e.toString());
        }
    }


    //#################################### Quz ############

    public void StartRound(int i) {
        Log.d(TAG, "StartRound");
        Globalvar.tot_qs2   = 0 ;
        Globalvar.tot_right_qs2 = 0;
        Globalvar.tot_wrong_qs2 = 0;

        for (int y=i;y<6;y++){mActivity.score_res[y] = 0 ;}
        crt_ans_snd = R.raw.c1 ;
        Globalvar.round_blnc = 0 ;

        mActivity.getDbQs(1,Globalvar.ilevel);
    }
    /**
     * Game 1 uses six result icons and every other game uses five; unused icons are removed from
     * the layout. Each used icon reflects score_res: 0 unanswered, 1 correct, 2 wrong.
     */
    public void update_score1() {
        int max_qs = (mActivity.gmNo==1)?6:5 ;
        max_qs = (mActivity.gmNo==2)?5:max_qs ;

        for (int ym=0;ym<6;ym++){
            mActivity.img_scr[ym].setImageResource(R.drawable.s_raw);
            if (ym<max_qs) {
                mActivity.img_scr[ym].setVisibility(View.VISIBLE);
            }
            else {
                mActivity.img_scr[ym].setVisibility(View.GONE);
            }
        }

        for (int ik=0;ik<max_qs ;ik++) {
            if (mActivity.score_res[ik] ==0)
                mActivity.img_scr[ik].setImageResource(R.drawable.s_raw);
            if (mActivity.score_res[ik] ==1)
                mActivity.img_scr[ik].setImageResource(R.drawable.s_correct);
            if (mActivity.score_res[ik] ==2)
                mActivity.img_scr[ik].setImageResource(R.drawable.s_wrong);
        }
    }
    public void Update_Save_blnc() {
        if (mActivity.gmNo==1)
        {
            mActivity.txScore.setText(""+Globalvar.tot_blnc);
            Globalvar.PutPref(mActivity,"tot_b" ,""+Globalvar.tot_blnc);
            Globalvar.PutPref(mActivity,"tot_qs" ,""+Globalvar.tot_qs);
            Globalvar.PutPref(mActivity,"tot_r_qs" ,""+Globalvar.tot_right_qs);
        }
        else {
            mActivity.txScore.setText(""+Globalvar.tot_blnc2);
            Globalvar.PutPref(mActivity,"tot_b2" ,""+Globalvar.tot_blnc2);
            Globalvar.PutPref(mActivity,"tot_qs2" ,""+Globalvar.tot_qs2);
            Globalvar.PutPref(mActivity,"tot_r_qs2" ,""+Globalvar.tot_right_qs2);
        }
    }

    /**
     * Prepares the next question: it hides the image and answer buttons and refreshes scores. In
     * normal mode it picks the ball data, advances cur_scor so cur_scor - 1 indexes this
     * question's result slot, and starts the show sequence. It also counts the question in the
     * stored "tot_net" total, which is read as 0 when empty.
     */
    public void CallShowQs2()
    {
        Log.d(TAG, "CallShowQs blnc2:"+Globalvar.tot_blnc2);
        hide_image_q2();
        image_q2.setVisibility(View.INVISIBLE);

        update_score1();
        mActivity.Update_Save_blnc();
        for (int ik=0;ik<4;ik++)
            btn_chs[ik].setVisibility(View.INVISIBLE);

        if (!mActivity.dbg) {
            Load_ball_data();
            Globalvar.cur_scor++;
        show_qs2();
            String tot_net_s = Globalvar.GetPref(getContext(),"tot_net");
            int tot_net = Integer.parseInt(tot_net_s.equalsIgnoreCase("")? "0":tot_net_s) ;
            tot_net++;
            Globalvar.PutPref(getContext(),"tot_net" ,""+tot_net);
          }
    }
    /**
     * Resets the shared 30-second counter and draws the plain balls. Message 2070 is then
     * scheduled after about 4 s to switch to numbered markers.
     */
    private void show_qs2()
    {
        Log.d(TAG, "show_qs2 ball_data_dtl: "+Arrays.toString(ball_data_dtl));
        MainActivity.cnt = 30;
        mActivity.txTimer.setText(""+MainActivity.cnt);
        draw_img_ball_data(ball_data_dtl[0],true);
        image_q2.setVisibility(View.VISIBLE);
        // The show animation object is shared through Globalvar, so any listener left on it from
        // elsewhere is cleared.
        image_q2.startAnimation(Globalvar.icon_anm_shw[8]);
        Globalvar.icon_anm_shw[8].setAnimationListener(null);
        Start_dlyTheard(150,2070) ;

    }

    /**
     * Starts a 60 s ticker whose ticks only update the visible counter (action 1 does nothing on
     * finish). It plays the show sound and animates in each answer button that has text. The
     * buttons use show animations 3, 5, 7 and 9 with this fragment as listener.
     */
    private void show_ans_chs2(int ik)
    {
        start_CountDown_Timer(60000,1000,1);
        SoundManager.playSound( mActivity.shw_snd, 1.0f );
        for (int ik2=0;ik2<4;ik2++) {
            Button btn = btn_chs[ik2];
            btn.setBackgroundResource(R.drawable.btn_alpha_q1);
            btn.setGravity(Gravity.CENTER);
            Globalvar.icon_anm_shw[ik2 * 2 + 3].setAnimationListener(this);
            boolean txt_ = btn.getText().toString().equals("");

            if (!txt_) {
                btn.setVisibility(View.VISIBLE);
                btn.startAnimation(Globalvar.icon_anm_shw[ik2 * 2 + 3]);
            }
        }
        Globalvar.isOnline(mActivity);
    }

    public void SkipQs() {
        hide_image_q2() ;
        hide_qs2() ;
    }

    /**
     * Posts a quiz step to mHandler immediately, reusing a pooled Message.
     */
    private void Snd_mHandlerMsg(int msg_id,int arg1,int arg2) {

        Log.d(TAG, "Snd_mHandlerMsg Quz2 msg:"+msg_id);

        Message msg = mHandler.obtainMessage();
        msg.what = msg_id;msg.arg1 = arg1;msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }
    int crt_ans_snd ;

    /**
     * Shuffles the whole list and takes its first entry, split on "::", as the record for this
     * question. An empty list or bad entry is logged, and ball_data_dtl keeps its previous
     * contents.
     */
    private void Load_ball_data() {
        Log.d(TAG, "Load_ball_data all_ball_arr_txt.toString: "+all_ball_arr_txt.toString());

        try {
         Collections.shuffle(all_ball_arr_txt);
         ball_data_dtl =  all_ball_arr_txt.get(0).split("::");
         Log.d(TAG, "Load_ball_data: ball_data "+ Arrays.toString(ball_data_dtl));
        }catch (Exception e)
        {
            Log.e(TAG, "Load_ball_data: "+e.toString() );
        }

    }
    /**
     * The timer is kept in a static field of MainActivity, the same one cancelled in onViewCreated
     * and Chk_res. timer_function chooses the behaviour: 1 updates the counter each tick, 2 ends
     * the question when time runs out.
     */
    void start_CountDown_Timer(int timer_length,int counter,int timer_function)
    {
        MainActivity.myCountDownTimer = new CountDownTimer(timer_length,counter) {
            int timer_action = timer_function ;
            @Override
            public void onTick(long m) {

                if (timer_action == 1 ) UpdateTimer_Smile();
            }

            @Override
            public void onFinish() {
                if (timer_action == 2 ){mActivity.Update_Save_blnc();mActivity.OnQusEnd();}
            }
        };
        MainActivity.myCountDownTimer.start();
    }

    /**
     * Animates the image out with hide animation 4 and then hides the answers, which schedule the
     * end of the question.
     */
    private void hide_qs2() {
        Log.d(TAG, "hide_qs2: ");
        image_q2.startAnimation(Globalvar.icon_anm_hide[4]);
        hide_ans_chs() ;
    }

    /**
     * Each button gets its own hide animation (4..7) and stops taking clicks. Message 2080 follows
     * after about 3 s.
     */
    private void hide_ans_chs()
    {
        Log.d(TAG, "hide_ans_chs: ");
        for (int ik=0;ik<4;ik++)
        {
            Button btn = btn_chs[ik] ;
            btn.startAnimation(Globalvar.icon_anm_hide[4+ik] );
            btn.setClickable(false);
        }

        Start_dlyTheard(100,2080) ;
        Globalvar.isOnline(mActivity);
    }
    private void hide_image_q2()
    {
        image_q2.setVisibility(View.INVISIBLE);
    }
    /**
     * Sets round_end once this was the sixth question, and blocks further clicks. The answer
     * number is the text after the seventh character of the button's resource name; for btn_ans3
     * this is "3".
     */
    public void btnClick(View v)
    {
        Globalvar.round_end = Globalvar.cur_scor==6 ;
        for (int ik=0;ik<4;ik++)
            btn_chs[ik].setClickable(false);
        String ar_string = getResources().getResourceEntryName(v.getId());
        String ik_ans_s = ar_string.substring(7);
        Chk_res(Integer.parseInt(ik_ans_s) ,v.getId() );
    }
    /**
     * Stops the countdown and marks the clicked button green or red. A correct answer removes the
     * markers, records 1 in this question's result slot and adds Qus_value to both balances. It
     * also drops the used record from the saved list. A wrong answer records 2 and vibrates only
     * while sound is on. Either way the totals are saved, and message 2060 hides the question
     * after about 3 s.
     */
    private void Chk_res(int ik_ans ,int v_id) {
        try {
            MainActivity.cancel_CountTimer_Timer();
        } catch (Exception e) {

        }

        Button button_chk=null;
        for (int ik=0;ik<4;ik++)
            if (btn_chs[ik].getId() == v_id)
             button_chk = btn_chs[ik];

        boolean rslt_btn = ik_ans==crt_ans_rnk;

         if (rslt_btn) {
             button_chk.setBackgroundColor(getResources().getColor(R.color.green));
             image_q2.setBackgroundColor(0x7f009100);
             Globalvar.crt_score++;
             rep_crt1 ++ ;

             for (int ic1=0;ic1<4;ic1++)
             {
                 try {
                     frm1.removeView(iv_ar[ic1]);
                 }catch (Exception e)
                 {
                     break;
                 }
             }

            Globalvar.round_end = Globalvar.cur_scor==6 ;
            mActivity.score_res[Globalvar.cur_scor - 1] = 1;
            // rep_crt1 counts correct answers in a row and wraps from 4 back to 1.
            if (rep_crt1 == 4) rep_crt1 = 1 ;

            SoundManager.playSound(mActivity.c_snd, 1.0f);

            Globalvar.tot_right_qs2++;
            Globalvar.tot_blnc2 = Globalvar.tot_blnc2 + Globalvar.Qus_value;
            Globalvar.round_blnc = Globalvar.round_blnc + Globalvar.Qus_value;
            MainActivity.cnt = 30 ;

             save_ball_thread();

         }
           else
         {
             rep_crt1 = 0 ;
             Globalvar.tot_wrong_qs2++;
             mActivity.score_res[Globalvar.cur_scor - 1] = 2;
             Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
             button_chk.setBackgroundColor(Color.RED);

             if (Globalvar.snd_)
                 vibrator.vibrate(100);

            SoundManager.playSound(mActivity.w_snd, 1.0f);
         }

        Globalvar.tot_qs2++;

        update_score1();
        mActivity.Update_Save_blnc();

         lin_ans.clearAnimation();
        Start_dlyTheard(100,2060) ;
    }

    /**
     * Removes the list entry at index 0 and saves the shortened list on a worker thread. That
     * entry is the one Load_ball_data used, as long as the list was not reshuffled in between, so
     * a correctly answered picture is not asked again.
     */
    private void save_ball_thread()
    {
        final Runnable r   = new Runnable() { public void run() {
                all_ball_arr_txt.remove(0);
                glb_world_cub.save_pref_ball_txt(mActivity,all_ball_arr_txt);
        }};

        new Thread(r).start();
    }
    /**
     * Builds a looping two-frame drawable that alternates green and a transparent colour every 140
     * ms.
     */
    private void prepare_flashing() {
        ColorDrawable d1 = new ColorDrawable(0xFF009100);
        ColorDrawable d2 = new ColorDrawable(0x000000FF);
        AnimD = new AnimationDrawable();
        AnimD.addFrame(d1, 140);
        AnimD.addFrame(d2, 140);
        AnimD.setOneShot(false);
    }

    /**
     * Stopping is wrapped so that a missing AnimD is ignored.
     */
    private void clear_flashing1() {
        try {
            AnimD.stop();

        } catch (Exception e) {
        }
    }
    /**
     * Shows the current count first and then lowers it, never below 0. After cnt is reset to 30,
     * the display runs 30 down to 0 and then stays at 0 for the rest of the 60 s timer.
     */
    private void UpdateTimer_Smile(){
        try {
            mActivity.txTimer.setText(MainActivity.cnt + "");
            if (MainActivity.cnt > 0)
                MainActivity.cnt--;
             } catch (Exception e) {
                  e.printStackTrace();
             }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops progress threads so that no further quiz step is posted to a detached fragment.
        break_thrd = true;
        // The show animations are shared, so this fragment's listener is cleared from them.
        Globalvar.icon_anm_shw[8].setAnimationListener(null);
        for (int ik2=0;ik2<4;ik2++)
            Globalvar.icon_anm_shw[ik2 * 2 + 3].setAnimationListener(null);
        Log.d(TAG, "onDetach");
    }
}
