/*
 * Robolectric tests for MainActivity, the list of saved videos. The @Before step creates apple.mp4
 * and Banana.mp4 in the app's files folder. It saves their paths, plus a path to cherry.mp4 that
 * is never created, as the "Videos" string set in the "builder" preferences, the store
 * SecondActivity writes. Tests read the videoGrid and myVideos adapters, open the "Choose" dialog
 * by clicking an item, and check the intents started and the toasts shown.
 */
package com.lordelio.apps.myvids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String apple, banana, gone;

    @Before
    public void saveVideos() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        apple = new File(dir, "apple.mp4").getPath();
        banana = new File(dir, "Banana.mp4").getPath();
        gone = new File(dir, "cherry.mp4").getPath();
        new File(apple).createNewFile();
        new File(banana).createNewFile();
        // The set is a HashSet and has no order, so the activity must sort it itself.
        save(banana, gone, apple);
    }

    private static void save(String... paths) {
        // commit writes synchronously, so an activity built right after sees the set.
        RuntimeEnvironment.getApplication().getSharedPreferences("builder", Context.MODE_PRIVATE).edit()
                .putStringSet("Videos", new HashSet<String>(Arrays.asList(paths))).commit();
    }

    private static String cellPath(AdapterView<?> view, int position) {
        return (String) view.getAdapter().getView(position, null, view).findViewById(R.id.thumbImage).getTag();
    }

    private static AlertDialog choose(AdapterView<?> view, int position) {
        // The click passes a null view, and the position doubles as the id.
        view.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void savedVideosAreListedInCollatorOrderAndReloadedOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(3, activity.videoGrid.getAdapter().getCount());
        // A plain String sort would put Banana first, because uppercase letters sort before
        // lowercase ones; the expected order apple, Banana, cherry needs a case-insensitive
        // comparison.
        assertEquals(apple, cellPath(activity.videoGrid, 0));
        assertEquals(banana, cellPath(activity.videoGrid, 1));
        assertEquals(gone, cellPath(activity.videoGrid, 2));
        TextView name = (TextView) activity.myVideos.getAdapter().getView(1, null, activity.myVideos).findViewById(R.id.fPath);
        // The list row shows the file name without ".mp4".
        assertEquals("Banana", name.getText().toString());
        View goneCell = activity.videoGrid.getAdapter().getView(2, null, activity.videoGrid);
        // Cell 2 is the missing file; when its view is reused for position 0, the thumbnail must
        // be visible again, so recycled views have to reset that state.
        assertEquals(View.VISIBLE, activity.videoGrid.getAdapter().getView(0, goneCell, activity.videoGrid).findViewById(R.id.thumbImage).getVisibility());
        View goneRow = activity.myVideos.getAdapter().getView(2, null, activity.myVideos);
        assertEquals(View.VISIBLE, activity.myVideos.getAdapter().getView(1, goneRow, activity.myVideos).findViewById(R.id.fPath).getVisibility());

        controller.pause();
        // A fourth path whose file does not exist is saved while the activity is paused; resume
        // reloads the set, giving four rows, so missing files are still listed.
        save(banana, gone, apple, "/sdcard/Movies/zebra.mp4");
        controller.resume();
        assertEquals(4, activity.myVideos.getAdapter().getCount());
    }

    @Test
    public void startAndMenuItemOpenFirstActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.start.performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.startNew);
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridCellAndListRowPlayOrShareTheVideo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the dialog plays the video with ACTION_VIEW, a file Uri and the type
        // video/mp4.
        shadowOf(choose(activity.videoGrid, 0)).clickOnItem(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(apple)), play.getData());
        assertEquals("video/mp4", play.getType());

        // Item 1 shares the video with ACTION_SEND, with the file Uri in EXTRA_STREAM.
        shadowOf(choose(activity.myVideos, 1)).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(banana)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noPlayerOrGoneFileGivesAToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent,
        // which is how the no-player toast is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(choose(activity.videoGrid, 0)).clickOnItem(0);
        assertEquals("No default video player found", ShadowToast.getTextOfLatestToast());

        // reset clears the earlier dialog, so the null check below sees only what this click
        // opens.
        ShadowAlertDialog.reset();
        // Row 2 is cherry.mp4, whose file does not exist, so the click gives a toast and no
        // dialog.
        activity.myVideos.performItemClick(null, 2, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Selected file has been deleted by user", ShadowToast.getTextOfLatestToast());
    }
}
