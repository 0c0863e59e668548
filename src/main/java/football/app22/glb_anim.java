/*
 * Decodes an image file in the app's assets into a Drawable the screens can show; a read error
 * also ends in null.
 */
package football.app22;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class glb_anim {
    // A Drawable from an asset path such as "ball/1.jpg", null when there is none.
    public static Drawable loadDrawableFromAssets(Context ctx, String path) {
        try {
            InputStream is = ctx.getAssets().open(path);
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            return d;
        } catch (IOException e) {
            return null;
        }
    }
}
