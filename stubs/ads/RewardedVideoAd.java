/*
 * show() only posts onRewarded to the main looper; nothing is displayed.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the rewarded-video ad service, which is not rebuilt here: show() plays no video
 * and reports the ad as watched to its end, on the main thread, as the service would.
 */
public class RewardedVideoAd {
    public interface RewardListener {
        void onRewarded();
    }

    public static void show(Activity activity, final RewardListener lstnr) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                lstnr.onRewarded();
            }
        });
    }
}
