/*
 * Command-line runner that starts the app headless under Robolectric from a plain main. main
 * passes the arguments through a system property to the Screen test and exits with its result.
 * Screen builds MainActivity and clicks each named view in order. It then prints the visible view
 * tree and saves a PNG of the window.
 */
package football.app22;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here: MainActivity opens (with the launch
 * intent's extra "dbg" when "dbg" is given), each other argument names a view id to tap, waiting
 * 10 s after each tap; then the views on screen are printed and the screen is written to screen.png.
 */
public class RunApp {
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes itself instead of loading prebuilt
        // instrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test below runs in Robolectric's own class loader: the arguments go by a property.
        System.setProperty("app.args", String.join(" ", args));
        Result res = JUnitCore.runClasses(Screen.class);
        for (Failure f : res.getFailures()) System.out.println(f.getTrace());
        // Exit status is 0 only when the test passed; failures print their stack traces first.
        System.exit(res.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode, so root.draw paints real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void run() throws Exception {
            // With no arguments the property is "", which splits to one empty string; that is why
            // "" is skipped below.
            String[] run_args = System.getProperty("app.args").trim().split(" +");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            for (String a : run_args) if (a.equals("dbg")) intent.putExtra("dbg", true);
            MainActivity act = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            for (String a : run_args) {
                if (a.equals("dbg") || a.equals("")) continue;
                // The argument is the id's entry name, so btn_quz2 clicks the view R.id.btn_quz2.
                act.findViewById(act.getResources().getIdentifier(a, "id", act.getPackageName())).performClick();
                // 100 turns of a 100 ms real sleep each move the looper's clock only 10 ms, so
                // each tap gets 10 s of real time but 1 s on the app's clock.
                for (int i = 0; i < 100; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
            }
            View root = act.getWindow().getDecorView();
            print_views(root, "");
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            FileOutputStream out = new FileOutputStream("screen.png");
            // PNG ignores the quality argument.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen written to screen.png");
        }

        void print_views(View v, String indent) {
            // An invisible or gone view is left out with all its children.
            if (v.getVisibility() != View.VISIBLE) return;
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            String txt = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + txt);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    print_views(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
