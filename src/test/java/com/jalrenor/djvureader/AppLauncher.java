/*
 * Builds a start intent for MainActivity and turns it into a DjVu VIEW intent with read permission
 * granted only when the property is set. Robolectric then creates, starts and resumes the
 * activity. Host.settle is called thirty times with 100 ms sleeps between, about three seconds of
 * real time for background work to post its results. Only then is the decor view drawn into a
 * bitmap and saved as a full-quality PNG.
 */
package com.jalrenor.djvureader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.jalrenor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host does: MainActivity launched in Robolectric, with a VIEW intent when
 * the property "document" names a DjVu file, then runs it a few seconds and writes the screen to
 * target/screen.png. Run it with: mvn test -Dtest=AppLauncher [-Ddocument=path/to/file.djvu]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String document = System.getProperty("document");
        if (document != null && !document.isEmpty()) {
            // The user lets the app read the file it was sent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            intent.setAction(Intent.ACTION_VIEW);
            // The path is made absolute, so the file URI carries a full path whatever directory
            // the property value is relative to.
            intent.setDataAndType(Uri.fromFile(new File(document).getAbsoluteFile()), "image/vnd.djvu");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Host.settle(activity);
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so this relies on setup() having laid
        // the window out: a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
