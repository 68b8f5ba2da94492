/*
 * Reads video metadata and thumbnails on background threads and lists video files from the media
 * store. load starts an InfoThread that fills the public metadata fields and then sets dataReady.
 * startThumbnail starts a ThumbnailThread that turns one frame into a byte array and then sets
 * imageReady. Callers poll getInfoReady and getImageReady before reading results, and unload or
 * stopThumbnail clear the matching state.
 */
package com.alvinor.mediaplayeradapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

public class NativeMetadataRetriever {


    public int videoWidth = 0;
    public int videoHeight = 0;
    public int[] ratio;
    public int bitrate = 0;
    int imgWidth;
    int imgHeigh;
    public int duration = 0;
    public int trackNum = 0;
    public int frameRate = 0;
    int position;
    Bitmap thumbnail;
    int[] idata;
    byte[] data;
    MediaMetadataRetriever imgRetriever = new MediaMetadataRetriever();

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Volatile so that a caller polling from another thread sees the flag that a worker thread
     * sets. It is set only after all of that worker's fields are written.
     */
    volatile boolean dataReady = false;
    volatile boolean imageReady = false;
    InfoThread  infoThread;
    ThumbnailThread imgThread;

    public void startThumbnail(String filePath, int pos, int width, int height)
    {
        imgWidth = width;
        imgHeigh = height;
        position =pos;
        Log.i("Micky", "startThumbnail filePaht = " + filePath);
        imgThread = new ThumbnailThread(filePath);
        imgThread.start();
    }
    /**
     * Clears the ready flag and bitmap before dropping the thread, so a later getThumbnail returns
     * null until a new thread finishes.
     */
    public void stopThumbnail()
    {
        imageReady = false;
        thumbnail = null;
        imgThread.interrupt();
        imgThread = null;
    }

    public boolean getImageReady() {
        return imageReady;
    }
    public boolean getInfoReady() { return dataReady;}
    public void load(String filePath)
    {
        infoThread = new InfoThread(filePath);
        infoThread.start();
    }

    /**
     * Restores the numeric metadata to the zero defaults and clears dataReady. After this, callers
     * see "not ready" until a new load finishes.
     */
    public void unload()
    {
        infoThread.interrupt();
        infoThread = null;
        videoHeight = videoWidth = 0;
        bitrate = 0;
        duration = 0;
        trackNum = 0;
        frameRate = 0;
        dataReady = false;
    }


    public boolean getThumbnail(byte data[])
    {
        if(!imageReady)
            return false;
        Log.i("Micky", "getThumbnail succeed!!! ");
        return true;
    }
    /**
     * Returns the packed pixel bytes from the last finished ThumbnailThread, or null while
     * imageReady is false.
     */
    public byte[] getThumbnail()
    {
        if(!imageReady)
            return null;
        return data;
    }

    // Packs each pixel int into four bytes, most significant byte first.
    public static byte[] intToByteArray(int[] a) {
        // The output holds four bytes per pixel, so an int array of n elements gives 4n bytes. For
        // example, 0xFF102030 becomes FF 10 20 30.
        int size = a.length;
        byte[] val = new byte[4 * size];

        Log.i("Micky", "arrry len = " + a.length);
        for (int i = 0; i < a.length; i++) {
            val[i*4]=(byte) ((a[i] >> 0x18) & 0xff);
            val[i*4+1] = (byte) ((a[i] >> 0x10) & 0xff);
            val[i*4+2] = (byte) ((a[i] >> 0x08) & 0xff);
            val[i*4+3] = (byte) ((a[i] >> 0x00) & 0xff);

        }
        return val;
    }

    /**
     * Euclid's algorithm using repeated remainders. For 1920 and 1080 the remainders run 840, 240,
     * 120, 0, so it returns 120. b must be nonzero, or the first % throws ArithmeticException.
     */
    public static int commomDivisor(int a, int b) {
        int remainder = a % b;
        while (remainder != 0) {
            a = b;
            b = remainder;
            remainder = a % b;
        }
        return b;
    }

    class InfoThread extends Thread {
        String mFilePath;

        public InfoThread(String file)
        {
            mFilePath = file;
        }

        /**
         * dataReady is cleared first and set only on the last line. If a parse throws, the flag
         * stays false and the fields may be half filled.
         */
        public void run() {
            dataReady = false;
            retriever.setDataSource(mFilePath);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String strduration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String strbitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            String strfps = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            String strw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strh = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String strtracks = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
            if (strduration != null)
                duration = Integer.parseInt(strduration);
            if (strbitrate != null)
                bitrate = Integer.parseInt(strbitrate);
            if (strw !=null && strh != null) {
                videoWidth = Integer.parseInt(strw);
                videoHeight = Integer.parseInt(strh);
                ratio = new int[2];
                // Dividing both sides by their greatest common divisor reduces the frame size to a
                // ratio. For example, 1920x1080 with divisor 120 gives 16:9.
                int div = commomDivisor(videoWidth, videoHeight);
                ratio[0] = videoWidth / div;
                ratio[1] = videoHeight /div;
            }
            // The capture frame rate is a decimal value, such as 29.97; it is kept to the nearest
            // whole frame.
            if (strfps != null)
                frameRate = Math.round(Float.parseFloat(strfps));

            if (strtracks != null)
                trackNum = Integer.parseInt(strtracks);

            dataReady = true;
        }
    }
    class ThumbnailThread extends Thread {
        String mFilePath;

        public ThumbnailThread(String file)
        {
            mFilePath = file;
        }
        /**
         * Any of the steps here can leave imageReady false. A null frame means data keeps its
         * previous contents and the flag stays cleared.
         */
        public void run() {
            Log.i("Micky", "ThumbnailThread start pos = " + position);
            imageReady = false;
            imgRetriever.setDataSource(mFilePath);
            // position is in milliseconds, and getFrameAtTime takes microseconds. The long literal
            // keeps the multiplication from overflowing int.
            thumbnail = imgRetriever.getFrameAtTime(position*1000L);
            if (thumbnail != null) {
                thumbnail = Bitmap.createScaledBitmap(thumbnail, imgWidth, imgHeigh,true);
                idata = new int[imgWidth*imgHeigh];
                // getPixels writes one ARGB int per pixel, row by row, with a stride of imgWidth.
                // That is why idata holds exactly imgWidth*imgHeigh entries.
                thumbnail.getPixels(idata,0,imgWidth,0,0,imgWidth,imgHeigh);
                data = intToByteArray(idata);
                Log.i("Micky", "ThumbnailThread completed");
                imageReady = true;
            }
        }
    }

    /**
     * Returns null if the query gives no cursor. Otherwise it returns one file path for each row,
     * in cursor order, with the array sized from getCount.
     */
    public static String [] GetMeidaFileList(Activity activity) {
        String[] cols = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                cols, null, null, null);

        String media_list[] = null;
        int i = 0;
        if (cursor != null) {
            media_list = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    String Path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    media_list[i++] = Path;
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.i("Micky", "scan completed");
        }
        return media_list;
    }

}
