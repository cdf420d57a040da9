package com.elraria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.elraria.elraria.WGMainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (./run): the app as Android runs it, against the stub server. WGMainActivity
 * is launched, then each activity the app starts in turn; the last screen's texts are printed and
 * its screenshot is written to target/screen.png. Asked for location, the user allows it. Not one of the tests: ./run names it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity activity = launch(WGMainActivity.class);
        for (Activity next = launchNext(); next != null; next = launchNext()) {
            activity = next;
            allowPermissions(activity);
        }
        System.out.println("Stub server: " + server.getBaseUrl() + " (" + server.answered.get() + " requests answered)");
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + screenshot(activity, "screen.png"));
    }

    /** Draws the activity's window into target/NAME and returns the file. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
