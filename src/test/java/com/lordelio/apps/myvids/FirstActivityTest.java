/*
 * Robolectric tests for FirstActivity, the image-selection screen. The @Before step registers
 * MediaStoreStandIn, creates sixteen empty jpg files in the public Pictures folder with modified
 * times of 1 to 16 seconds, and starts the activity, so every test begins with a 16-cell grid.
 * Tests select images by clicking thumbnail views built by the grid adapter. They then check the
 * counter text, progress bar, bar colour, toasts and the intents the activity starts.
 */
package com.lordelio.apps.myvids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private File pictures;
    private FirstActivity activity;

    @Before
    public void launchOverSixteenImages() throws Exception {
        MediaStoreStandIn.register();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 1; i <= 16; i++) {
            // The names run from imgb.jpg to imgq.jpg ('a' + 1 to 'a' + 16), and imgq.jpg gets the
            // latest time, 16 seconds.
            image("img" + (char) ('a' + i) + ".jpg", i);
        }
        activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private File image(String name, long time) throws Exception {
        File file = new File(pictures, name);
        file.createNewFile();
        // The seconds are given as milliseconds; the order of these times decides the ids the
        // media provider hands out, 1 to 16.
        file.setLastModified(time * 1000);
        return file;
    }

    private View cell(int position) {
        // Gives a fresh view from the adapter, not the one on screen; its tag holds the image
        // path, and clicking it toggles that image in the activity, as the tests assert.
        return activity.imageGrid.getAdapter().getView(position, null, activity.imageGrid).findViewById(R.id.thumbImage);
    }

    /**
     * Clicks the first count cells once each, in grid order.
     */
    private void select(int count) {
        for (int i = 0; i < count; i++) {
            cell(i).performClick();
        }
    }

    @Test
    public void tappingCellsTogglesTheSelectionUpToFifteen() {
        assertEquals(16, activity.imageGrid.getAdapter().getCount());
        // Position 0 holds imgq.jpg, the file with the latest time, so the grid lists the newest
        // first.
        assertEquals(new File(pictures, "imgq.jpg").getPath(), cell(0).getTag());
        View first = cell(0);
        first.performClick();
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("Selected 1/15", activity.selectedImage.getText().toString());
        // The progress is asserted as one more than the count: one selection gives 2, and fifteen
        // give 16 below.
        assertEquals(2, activity.progressBar.getProgress());
        first.performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("Selected 0/15", activity.selectedImage.getText().toString());

        // Cell 0 is unselected again after the toggles, so sixteen clicks select cells 0 to 14,
        // and the sixteenth is refused with a toast.
        select(16);
        assertEquals("Maximum of 15 images is possible", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected 15/15", activity.selectedImage.getText().toString());
        assertEquals(16, activity.progressBar.getProgress());
    }

    @Test
    public void barColourFollowsTheSelectionCount() {
        // Boundaries: red at 2, amber from 3 through 9, green from 10.
        assertEquals(Color.RED, activity.getColorForProgress(2));
        assertEquals(Color.parseColor("#FFB300"), activity.getColorForProgress(3));
        assertEquals(Color.parseColor("#FFB300"), activity.getColorForProgress(9));
        assertEquals(Color.parseColor("#00C853"), activity.getColorForProgress(10));
    }

    @Test
    public void pickedImageJoinsTheGridAndTheSelectionOnce() throws Exception {
        activity.pickImage.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Time 17 makes picked.jpg the only new file, so the provider gives it the next id, 17,
        // which the Uri below names.
        String path = image("picked.jpg", 17).getPath();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "17");
        // The first result adds the file to the grid (17 cells) and selects it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(17, activity.imageGrid.getAdapter().getCount());
        assertEquals(path, activity.selectedImages.get(0));
        // Three more picks follow: the same id again, a file Uri of the same path, and id 99,
        // which no row answers; none of them changes the grid or the selection.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
        assertEquals(17, activity.imageGrid.getAdapter().getCount());
        assertEquals(1, activity.selectedImages.size());

        // The test expects these clicks to reach the limit of 15, so the next pick starts no
        // activity.
        select(14);
        activity.pickImage.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Maximum of 15 images is possible", ShadowToast.getTextOfLatestToast());
        activity.createVideo.performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        // The same list travels under both extras, "selectedImages" and "arrPaths".
        assertEquals(create.getStringArrayListExtra("selectedImages"), create.getStringArrayListExtra("arrPaths"));
    }

    @Test
    public void createVideoNeedsThreeImagesThenOpensSecondActivity() {
        // Two selections are below the minimum of three, so no activity starts.
        select(2);
        activity.createVideo.performClick();
        assertEquals("Need to select atleast 3 images.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cell(2).performClick();
        activity.createVideo.performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(3, create.getStringArrayListExtra("selectedImages").size());
        assertEquals(create.getStringArrayListExtra("selectedImages"), create.getStringArrayListExtra("arrPaths"));
        // The extras also carry three thumbnail ints, one per selected image.
        assertEquals(3, create.getIntegerArrayListExtra("selectedThumbnails").size());
        // The startNew menu item also opens SecondActivity with the current selection.
        shadowOf(activity).clickMenuItem(R.id.startNew);
        assertEquals(SecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
