/*
 * Checks NativeMetadataRetriever against Robolectric's MediaMetadataRetriever shadow, which
 * answers from metadata, frames and exceptions registered per path before each call. Parsing and
 * thumbnailing run on the retriever's infoThread and imgThread, so each test joins the thread
 * before asserting. A further test reads video paths back from the media provider.
 */
package com.alvinor.mediaplayeradapter;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeMetadataRetrieverTest {
    /**
     * Within the first test one retriever is loaded, unloaded and loaded again, so reuse after
     * unload is covered too.
     */
    private final NativeMetadataRetriever retriever = new NativeMetadataRetriever();

    @Test
    public void loadParsesTheFieldsWithTheReducedRatioAndUnloadResetsThem() throws InterruptedException {
        // Width, height and the expected reduced ratio: 1920x1080 divides by 120 to 16:9, and
        // 640x480 by 160 to 4:3.
        int[][] sizesAndRatios = {{1920, 1080, 16, 9}, {640, 480, 4, 3}};
        String[] captureFrameRates = {"25", "23.976"};
        // Expected whole frame rates: "23.976" must come out as 24.
        int[] frameRates = {25, 24};
        for (int i = 0; i < sizesAndRatios.length; i++) {
            int[] size = sizesAndRatios[i];
            String path = "/sdcard/Movies/" + size[0] + "x" + size[1] + ".mp4";
            addMetadata(path, METADATA_KEY_DURATION, "4000");
            addMetadata(path, METADATA_KEY_BITRATE, "2500000");
            addMetadata(path, METADATA_KEY_CAPTURE_FRAMERATE, captureFrameRates[i]);
            addMetadata(path, METADATA_KEY_VIDEO_WIDTH, String.valueOf(size[0]));
            addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size[1]));
            addMetadata(path, METADATA_KEY_NUM_TRACKS, "3");

            retriever.load(path);
            // Waits for the parse to finish; asserting before this would race the background
            // thread.
            retriever.infoThread.join();
            assertTrue(retriever.getInfoReady());
            assertEquals(4000, retriever.duration);
            assertEquals(2500000, retriever.bitrate);
            assertEquals(frameRates[i], retriever.frameRate);
            assertEquals(size[0], retriever.videoWidth);
            assertEquals(size[1], retriever.videoHeight);
            assertEquals(3, retriever.trackNum);
            assertArrayEquals(new int[] {size[2], size[3]}, retriever.ratio);

            retriever.unload();
            assertFalse(retriever.getInfoReady());
            // The counters are summed so that one assertion covers the reset of all six.
            assertEquals(0, retriever.duration + retriever.bitrate + retriever.frameRate + retriever.trackNum
                    + retriever.videoWidth + retriever.videoHeight);
        }
    }

    @Test
    public void thumbnailIsTheFrameScaledToArgbBytes() throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF336699);
        // The shadow matches frames by time in microseconds, so the 1000 passed to startThumbnail
        // must reach the lookup as 1,000,000 for this frame to be found.
        addFrame("/sdcard/Movies/clip.mp4", 1000000L, frame);

        retriever.startThumbnail("/sdcard/Movies/clip.mp4", 1000, 8, 4);
        retriever.imgThread.join();
        assertTrue(retriever.getImageReady());
        byte[] data = retriever.getThumbnail();
        // 8 by 4 pixels at 4 bytes each gives 128 bytes.
        assertEquals(8 * 4 * 4, data.length);
        // Byte offset of the pixel in row 2, column 5: (2 * 8 + 5) * 4 = 84.
        int pixel = (2 * 8 + 5) * 4;
        // The solid colour 0xFF336699 is expected back as alpha, red, green and blue bytes in that
        // order.
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x33, 0x66, (byte) 0x99},
                new byte[] {data[pixel], data[pixel + 1], data[pixel + 2], data[pixel + 3]});

        retriever.stopThumbnail();
        // Stopping drops the buffer, so a later read gives null rather than stale data.
        assertNull(retriever.getThumbnail());
    }

    @Test
    public void sourceThatThrowsLeavesInfoNotReady() throws InterruptedException {
        // The shadow throws when this source is set, so the retriever has to catch the exception
        // and leave info not ready.
        addException(DataSource.toDataSource("/sdcard/Movies/broken.mp4"), new IllegalArgumentException("unreadable"));
        retriever.load("/sdcard/Movies/broken.mp4");
        retriever.infoThread.join();
        assertFalse(retriever.getInfoReady());
    }

    @Test
    public void mediaFileListGivesTheDataPathOfEachVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The media provider chooses each DATA path, from the relative path and a unique name.
        ContentResolver resolver = activity.getContentResolver();
        List<String> paths = new ArrayList<>();
        for (String name : new String[] {"a.mp4", "b.mp4"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Reading DATA back gives the absolute path the provider assigned, which the list is
            // compared against.
            try (Cursor row = resolver.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                paths.add(row.getString(0));
            }
        }
        // Checks only that the second file landed under the movies directory, since its full path
        // is not fixed in advance.
        assertTrue(paths.get(1).contains("/" + Environment.DIRECTORY_MOVIES + "/b"));
        // The list must hold the same paths in insertion order.
        assertArrayEquals(paths.toArray(), NativeMetadataRetriever.GetMeidaFileList(activity));
    }
}
