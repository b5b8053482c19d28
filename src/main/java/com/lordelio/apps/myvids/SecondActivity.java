/*
 * Turns the image paths passed in the starting intent into an MP4 in the public Movies folder, one
 * frame per image at half a frame per second. onCreate builds a timestamped file name and runs
 * makeVideo on a background thread, then returns to the UI thread to act on the result. On success
 * the file's absolute path is added to the "Videos" string set in the "builder" preferences and
 * MainActivity is brought back to the front; on failure a toast is shown. The activity finishes in
 * both cases.
 */
package com.lordelio.apps.myvids;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This activity makes the video of the selected images, saves its path and returns to the list.
 */
public class SecondActivity extends AppCompatActivity {
    /**
     * Every image is scaled to this frame size and shown for two seconds.
     */
    private static final int WIDTH = 640, HEIGHT = 480;
    /**
     * Set once in onCreate from the "selectedImages" extra and read by makeVideo on the worker
     * thread; if the extra is missing it is null, makeVideo's loop throws, and the catch turns
     * that into false.
     */
    ArrayList<String> selectedImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        setTitle("mV");
        selectedImages = getIntent().getStringArrayListExtra("selectedImages");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device language, giving names of the form
        // mV_ + eight digits + _ + six digits + .mp4.
        final File video = new File(movies, "mV_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // Decoding and encoding every image is slow, so it runs off the UI thread; the preferences
        // edit, startActivity and Toast are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean made = makeVideo(video);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (made) {
                            SharedPreferences sharedpreferences = getSharedPreferences("builder", Context.MODE_PRIVATE);
                            // The set is copied because Android forbids changing the instance
                            // getStringSet returns; adding a path already present leaves the set
                            // unchanged.
                            Set<String> set = new HashSet<String>(sharedpreferences.getStringSet("Videos", new HashSet<String>()));
                            set.add(video.getAbsolutePath());
                            sharedpreferences.edit().putStringSet("Videos", set).apply();
                            Intent intent = new Intent(SecondActivity.this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the
                            // task and removes the activities above it, instead of stacking a new
                            // one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "The video could not be made", Toast.LENGTH_LONG).show();
                        }
                        // Finishing on both branches keeps this screen off the back stack.
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Encodes the selected images, in order, into the MP4 file; false if one can't be decoded.
     */
    boolean makeVideo(File video) {
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.writableChannel(video);
            // Rational(1, 2) is half a frame per second, so each image lasts two seconds; three
            // images give a six-second video.
            SequenceEncoder encoder = SequenceEncoder.createWithFps(channel, new Rational(1, 2));
            // One picture and one pixel array are reused for every image; each frame is encoded
            // before the next image overwrites them.
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            // The loop below treats plane 0 as interleaved bytes, three per pixel, so index 3*i is
            // the red of pixel i.
            byte[] data = picture.getPlaneData(0);
            int[] pixels = new int[WIDTH * HEIGHT];
            for (String path : selectedImages) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    // A file that cannot be decoded aborts the whole video instead of being
                    // skipped.
                    throw new IOException("Cannot decode " + path);
                }
                // Scaling ignores the aspect ratio (a 320x200 image is stretched to 640x480);
                // getPixels fills ARGB ints row by row with stride WIDTH, and the alpha byte is
                // dropped below.
                Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT, true).getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                // jcodec keeps each RGB byte as its 0-255 value minus 128.
                for (int i = 0; i < pixels.length; i++) {
                    // Worked example: pixel 0xFFFF8000 gives the bytes 127, 0 and -128.
                    data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
                    data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
                    data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
                }
                encoder.encodeNativeFrame(picture);
            }
            // The method reports success only after finish has completed the MP4 container.
            encoder.finish();
            return true;
        } catch (Exception e) {
            // Any failure, whether a decode failure or a write error, deletes the partial file,
            // and the caller then records nothing.
            video.delete();
            return false;
        } finally {
            // The channel is closed on success and failure alike.
            NIOUtils.closeQuietly(channel);
        }
    }
}
