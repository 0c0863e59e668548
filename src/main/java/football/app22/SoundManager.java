/*
 * Plays short sounds through one SoundPool of up to four streams: initSounds must run before
 * addSound, whose returned id playSound plays once at full volume and the given rate.
 */
package football.app22;

import android.content.Context;
import android.media.SoundPool;

/**
 * Short sounds loaded once into a SoundPool and played while sound is on (Globalvar.snd_).
 */
public class SoundManager {
    static SoundPool mSoundPool;

    public static void initSounds() {
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
    }

    // Returns the id that playSound takes.
    public static int addSound(Context ctx, int raw_id) {
        return mSoundPool.load(ctx, raw_id, 1);
    }

    public static void playSound(int snd_id, float rate) {
        if (Globalvar.snd_)
            mSoundPool.play(snd_id, 1.0f, 1.0f, 1, 0, rate);
    }
}
