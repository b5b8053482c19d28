/*
 * Robolectric tests that run SecondActivity end to end with native graphics, so Bitmap encoding
 * and decoding work on real pixels. Images are written as solid-colour PNGs in the app's files
 * folder. make starts the activity with their paths and waits until the worker's result has made
 * it finish. The tests then read the "Videos" preferences, count frames with jcodec's FrameGrab,
 * and follow the intent back to MainActivity.
 */
package com.lordelio.apps.myvids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondActivityTest {
    private static String image(String name, int colour) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // At 320x200 the images differ from the 640x480 frame, so each one is also scaled.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static SecondActivity make(String... images) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putStringArrayListExtra("selectedImages", new ArrayList<String>(Arrays.asList(images)));
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        // Waits up to 1200 rounds of 50 ms, about a minute; each round idles the main looper so
        // the task posted by runOnUiThread can run.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the worker thread did not finish in time.
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static Set<String> videos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("builder", Context.MODE_PRIVATE)
                .getStringSet("Videos", new HashSet<String>());
    }

    @Test
    public void selectedImagesBecomeASavedVideoThatMainActivityLists() throws Exception {
        SecondActivity activity = make(image("a.png", 0xFFFF0000), image("b.png", 0xFF00FF00), image("c.png", 0xFF0000FF));
        assertEquals(1, videos().size());
        File video = new File(videos().iterator().next());
        // The name must be "mV_", eight digits, "_", six digits, then ".mp4".
        assertTrue(video.getName().matches("mV_\\d{8}_\\d{6}\\.mp4"));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        int frames = 0;
        while (grab.getNativeFrame() != null) {
            frames++;
        }
        // Three images must give exactly three frames.
        assertEquals(3, frames);

        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity, started with the returned intent, lists the one saved video.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(1, main.myVideos.getAdapter().getCount());
    }

    @Test
    public void aFileThatIsNoImageGivesAToastAndSavesNothing() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.jpg");
        // An empty file with a .jpg name cannot be decoded; placed second, it aborts encoding
        // after the first frame.
        new FileOutputStream(text).close();
        SecondActivity activity = make(image("a.png", 0xFFFF0000), text.getPath(), image("c.png", 0xFF0000FF));
        assertEquals("The video could not be made", ShadowToast.getTextOfLatestToast());
        // On failure the preferences stay empty and no activity is started.
        assertTrue(videos().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
