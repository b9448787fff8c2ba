package com.galvador.magapp;

import static com.galvador.magapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, not one of the suite's tests: the server replacement on
 * loopback, the api_url setting pointed at it, then MainActivity under Robolectric, the Android
 * host here. Once the catalogue broadcast arrives it prints what the screen shows and saves the
 * window to target/screen.png. Run: mvn -q test -Dtest=AppLauncher; -Dmagserver.data=FOLDER serves
 * another data folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Serves the folder named by magserver.data, else the suite's own data, until the finally
        // block stops it.
        HttpServer server = TestSupport.startServer(new File(System.getProperty("magserver.data", TestSupport.DATA.getPath())));
        try {
            // setup() runs onCreate through onResume, and onCreate starts the catalogue refresh.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Both outcomes, downloaded and failed, share this prefix, so the wait ends on either.
            String prefix = activity.getPackageName() + ".MAGAZINE_DOWNLOAD";
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(intent -> intent.getAction().startsWith(prefix)));
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                System.out.println("Broadcast: " + intent.getAction());
            }
            // Time for the list to reload and the covers to arrive.
            for (int i = 0; i < 40; i++) {
                // idleFor runs the main-looper tasks due in the next 50 ms; the sleep lets
                // background threads, such as cover loads, progress. 40 rounds give 2 s of looper
                // time and about 2 s of real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            RecyclerView list = activity.findViewById(R.id.scrollView);
            View details = activity.findViewById(R.id.issueFragment);
            System.out.println("List: " + text(activity.findViewById(R.id.titleView)));
            // A RecyclerView holds only the rows laid out so far, not every issue.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  issue: " + text(list.getChildAt(i).findViewById(R.id.titleView)));
            }
            System.out.println("Selected: " + text(details.findViewById(R.id.titleView)));
            StringBuilder shown = new StringBuilder();
            for (int id : new int[] { R.id.readButton, R.id.deleteButton, R.id.downloadButton, R.id.downloadCancelButton }) {
                // Only visible buttons are named; GONE and INVISIBLE ones are left out.
                if (details.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.append(' ').append(activity.getResources().getResourceEntryName(id));
                }
            }
            System.out.println("Buttons shown:" + shown);

            View window = activity.getWindow().getDecorView();
            // ARGB_8888 keeps full colour and alpha; NATIVE graphics mode makes the drawing
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // A relative path, so target/ lies under the working directory Maven runs the test in.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/screen.png");
        } finally {
            // Delay 0 stops the server at once, whether or not the test passed.
            server.stop(0);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
