/*
 * A thin wrapper whose methods each forward to a single ExoMediaCodec built in the constructor
 * from the given Context. Playback, seeking, track and texture selection, and status queries all
 * pass straight through, so state lives in that codec object and not here.
 */
package com.alvinor.mediaplayeradapter;

import android.content.Context;
import android.util.Log;

public class NativePlayer
{
    private String TAG = "NativePlayer";
    private Context mContext;
    private ExoMediaCodec mExoPlayer;
    public NativePlayer(Context context)
    {
        mContext = context;
        mExoPlayer = new ExoMediaCodec(mContext);
    }

    public void UpdateTexture()
    {
        mExoPlayer.loadSubtitle();
    }
    public int GetFlagTest()
    {
        Log.i(TAG,  "GetFlag call form unity...");
        return 0;
    }
    public void SetSubtitleTexture(long texturePtr) {
        Log.i(TAG, "SetSubtitleTexture form unity...");
        // The cast to int keeps only the low 32 bits of the long handle.
        mExoPlayer.setSubtTextureId((int)texturePtr);
    }
    public void SetVideoTexture(int texturePtr)
    {
        mExoPlayer.setTextureID(texturePtr);
    }
    public void PlayVideo(String filePath, int startpos)
    {
        Log.i(TAG,  "playvideo call form unity...");
        mExoPlayer.playstart(filePath, startpos);
    }
    public void StopVideo()
    {
        mExoPlayer.playstop();
    }
    /**
     * The codec's duration is cast to int. A value above Integer.MAX_VALUE would wrap.
     */
    public int GetDuration()
    {
        return (int)mExoPlayer.getDuration();
    }
    public int GetCurrentPos()
    {
        return (int)mExoPlayer.getPosition();
    }
    public void Pause(){mExoPlayer.pause();}
    /**
     * Resumes playback through play, the counterpart to Pause.
     */
    public void Replay(){mExoPlayer.play();}
    public void Seek(int pos)
    {
        mExoPlayer.seekto(pos);
    }
    public int GetReady() { return mExoPlayer.getReady(); }
    public int GetStatus() { return mExoPlayer.getStatus(); }
    public int GetWidth() { return mExoPlayer.getVideoWidth(); }
    public int GetHeight() { return mExoPlayer.getVideoHeight(); }
    public ExoMediaCodec.NativeMediaInfo getMediaInfo()
    {
        return mExoPlayer.getMediaInfo();
    }

    public void SetAudioTrack(int idx)
    {
        mExoPlayer.setAudioTrack(idx);
    }
    public void SetSubtTrack(int idx)
    {
        mExoPlayer.setSubtTrack(idx);
    }

    /**
     * Passes the screen size through as the codec's app viewport.
     */
    public void SetScreen(int x, int y)
    {
        mExoPlayer.setAppViewport(x,y);
    }

}
