/*
 * Keeps the ball rows in preferences in two forms. The editor stores one row per picture under
 * "ball_loc" plus its index, and save_ball_loc2txt gathers those into the single "ball_txt"
 * preference that the quiz reads through load_pref_ball_txt. When that preference is empty, the
 * quiz falls back to assets/ball_data.txt.
 */
package football.app22;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * The ball rows: "img::px::x0::y0::x1::y1::x2::y2::x3::y3" (see FrgQuz2.save_ball_data).
 * The quiz's pool is one preference, a row a line; the editor keeps one row per picture.
 */
public class glb_world_cub {
    static String TAG = "glb_world_cub";

    // The saved pool, or the rows shipped in assets when none is saved or it is empty.
    public static ArrayList<String> load_pref_ball_txt(Context ctx) {
        String s = Globalvar.GetPref(ctx, "ball_txt");
        ArrayList<String> lst = new ArrayList<String>();
        try {
            BufferedReader br = s.equals("")
                    ? new BufferedReader(new InputStreamReader(ctx.getAssets().open("ball_data.txt")))
                    : new BufferedReader(new StringReader(s));
            String ln;
            // Rows are trimmed and blank lines skipped, so a trailing newline adds no empty row.
            while ((ln = br.readLine()) != null)
                if (!ln.trim().equals("")) lst.add(ln.trim());
            br.close();
        } catch (IOException e) {
            Log.e(TAG, "load_pref_ball_txt: " + e.toString());
        }
        return lst;
    }

    public static void save_pref_ball_txt(Context ctx, ArrayList<String> all_ball_arr_txt) {
        // An empty list joins to "", which load_pref_ball_txt reads as no saved pool.
        Globalvar.PutPref(ctx, "ball_txt", TextUtils.join("\n", all_ball_arr_txt));
    }

    // img_no is 0-based, as FrgQuz2 counts its pictures.
    public static void savePref_ball_loc(Context ctx, int img_no, String[] ball_data_dtl) {
        // Picture 2 with size 36 and four points is stored as
        // "2::36::50::40::100::80::150::120::200::160" under "ball_loc1".
        Globalvar.PutPref(ctx, "ball_loc" + img_no, TextUtils.join("::", ball_data_dtl));
    }

    // A picture with no stored row gives a row of ten nulls, which draws nothing.
    public static String[] loadPref_ball_loc(Context ctx, int img_no) {
        String s = Globalvar.GetPref(ctx, "ball_loc" + img_no);
        return s.equals("") ? new String[10] : s.split("::");
    }

    // Every stored row, one per picture in assets/ball, becomes the quiz's pool.
    public static void save_ball_loc2txt(Context ctx) {
        ArrayList<String> lst = new ArrayList<String>();
        try {
            // The count of files in assets/ball bounds the indices read, and pictures with no row
            // are skipped. If listing fails, the empty list is still saved, so the quiz falls back
            // to the shipped rows.
            int pics = ctx.getAssets().list("ball").length;
            for (int i = 0; i < pics; i++) {
                String s = Globalvar.GetPref(ctx, "ball_loc" + i);
                if (!s.equals("")) lst.add(s);
            }
        } catch (IOException e) {
            Log.e(TAG, "save_ball_loc2txt: " + e.toString());
        }
        save_pref_ball_txt(ctx, lst);
    }
}
