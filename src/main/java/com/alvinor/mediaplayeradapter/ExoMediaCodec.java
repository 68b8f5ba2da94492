/*
 * Plays a local or network media source with ExoPlayer, sends its decoded video into a
 * SurfaceTexture supplied by the native library, and exposes playback control, state, track lists
 * and subtitle bitmaps to the caller. playstart stores the path and start time and builds or
 * reuses the player. The player's listener records the playback state, takes the video size and
 * attaches a subtitle painter on the first ready state, and fills a NativeMediaInfo from the
 * mapped tracks. Each new video frame is reported to native code, and loadSubtitle uploads freshly
 * painted cues into a caller-given GL texture. playstop resets this shared state and releases the
 * player and its Surface, while the GL and EGL helpers build a full-screen quad, a framebuffer and
 * an offscreen context and must run where a GL context is current.
 */
package com.alvinor.mediaplayeradapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Of the two listener interfaces, only onFrameAvailable does work; the TextureView callbacks log
 * or do nothing, and onSurfaceTextureDestroyed returns true.
 */
public class ExoMediaCodec implements TextureView.SurfaceTextureListener,
        SurfaceTexture.OnFrameAvailableListener
{
    private EventLogger eventLogger;
    private SimpleExoPlayerView simpleExoPlayerView;
    private LinearLayout debugRootView;
    private TextView debugTextView;
    private Button retryButton;
    private ByteBuffer testbuffer;

    private String mFilePath;
    private int mStartTime;
    Surface mSurface;
    private SurfaceTexture mTexture;
    private Context mContext;
    private SurfaceView videoview;
    private Handler mainHandler;
    int[] framebuffers = new int[1];
    private int unityTextureId;
    private EGLSurface eglSurface;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGL10 egl;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Ready flag kept as an int: 0 until the first STATE_READY of a playback, then 1, and back to
     * 0 in playstop.
     */
    private int isReady = 0;
    /**
     * Last playbackState reported by ExoPlayer, one of its Player.STATE_ constants, or 0 before
     * the first report and after playstop.
     */
    private int mStatus = 0;
    private boolean textureReady = false;
    /**
     * Caller's subtitle texture name; -1 at first and 0 after playstop, both of which loadSubtitle
     * skips because it needs a value above 0.
     */
    private int subtTextureId = -1;
    private int testcnt = 0;
    private int[] textures = new int[1];
    private  boolean shouldAutoPlay;


    private TrackGroupArray lastSeenTrackGroupArray;
    private boolean inErrorState;
    /**
     * Static, so every instance and every player it builds share one bandwidth estimate, which
     * feeds adaptive track selection and the data sources.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    static {
        // Runs once when the class is first loaded; every native method below depends on this
        // library being loaded.
        System.loadLibrary("native_media");
    }
    public native void nativeOnCreate();

    public native void nativeOnDestroy();

    public native void nativeSurfaceCreated();

    public native void nativeSurfaceChanged(int width, int height);

    public native void nativeDrawFrame();

    public native void nativeFrameAailable();

    public native void setTextureID(int texture);

    /**
     * setupdecodeTexture uses the returned SurfaceTexture directly as the video decode target
     * without a null check, so it must be non-null by the time playstart runs.
     */
    public native SurfaceTexture nativeGetSurfaceTexture();

    private DefaultTrackSelector trackSelector;
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // With ACCEPT_ORIGINAL_SERVER, cookies are accepted only from the server that the request
        // went to.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;

    private boolean viewReady = false;
    private int viewWidth, viewHeight;

    public ExoMediaCodec(Context context)
    {
        mContext = context;
        shouldAutoPlay = true;
        mediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);
        mainHandler = new Handler();
        // Installs the shared cookie manager as the process-wide default, which applies to every
        // HTTP connection in the process that consults CookieHandler; the check skips the call
        // when it is already installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Runs once per instance, before any playstart can ask the native side for its
        // SurfaceTexture.
        nativeOnCreate();

    }

    public void setAppViewport(int width, int height)
    {
        // Stored for drawFBO, which restores this viewport after drawing into the framebuffer at
        // the video size.
        viewWidth = width;
        viewHeight = height;
        viewReady = true;
    }

    /**
     * Creates one framebuffer with the given texture as colour attachment 0 at mip level 0, stores
     * its name in framebufferId for drawFBO and playstop, and leaves the default framebuffer
     * bound. The texture must already have storage, and a GL context must be current.
     */
    private void setupFBO(int texturt)
    {
        GLES30.glGenFramebuffers(1, framebuffers, 0);
        framebufferId = framebuffers[0];
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texturt);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferId);
        Log.i("Rowan","gl3.0 setupFBO-------------framebufferId = " + framebufferId);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, texturt, 0);
        checkGlError("FBO bind");
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    private void checkGlError(String op)
    {
        // GL can hold several error flags at once and each glGetError call returns and clears one,
        // so the loop drains and logs all of them until GL_NO_ERROR.
        for(;;)
        {
            int error = GLES20.glGetError();
            if(error == GLES20.GL_NO_ERROR)
                break;
            String msg = GLUtils.getEGLErrorString(error);
            Log.e("ExoMediaCodec", op + ": glError " + msg);
        }
    }

    void playstart(String filePath, int startTime)
    {
        mStartTime = startTime;
        mFilePath = filePath;
        // A reused player reports the new file's tracks, which onTracksChanged only records into a
        // new media info.
        mMediaInfo = null;
        // Reuses the current player if one exists, so a second playstart without playstop only
        // swaps the media source and start position.
        initializePlayer();
    }

    void playstop()
    {
        // framebufferId is 0 unless setupFBO ran, so the delete happens only for a framebuffer
        // that was made.
        if(framebufferId != 0)
        {
            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        }
        mWidth = 0;
        mHeight = 0;
        textureReady = false;
        isReady = 0;
        mStatus = 0;
        framebufferId = 0;
        // Dropping to 0 makes loadSubtitle stop uploading until setSubtTextureId is called again
        // with a texture name.
        subtTextureId = 0;
        mMediaInfo = null;

        Log.i("Rowan","Stop Video......");
        releasePlayer();
        // Cleared after release so the next playback's first ready state makes a new listener and
        // bitmap sized for the new video.
        textListener = null;
    }

    public void setSubtTextureId(int textureID)
    {
        Log.i("Rowan", "setSubtTextureId, ptr = " + textureID);
        subtTextureId = textureID;
    }

    /**
     * Uploads the newest subtitle bitmap into the caller's texture on texture unit 0; it must be
     * called on the thread whose GL context owns that texture.
     */
    public void loadSubtitle()
    {
        // Nothing is uploaded until the first ready state has made the subtitle bitmap.
        if(subtTextureId > 0 && textListener != null)
        {
            // getBitmap returns null unless the cues changed since its previous call, so most
            // calls upload nothing.
            Bitmap bitmap = textListener.getBitmap();
            if(bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, subtTextureId);
                int internalformat = GLUtils.getInternalFormat(bitmap);
                int type = GLUtils.getType(bitmap);

                // texSubImage2D only replaces pixels starting at (0,0), so the subtitle texture
                // must already have storage at least as large as the bitmap, which has the video
                // size, for example 1920x1080.
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap, internalformat, type);
            }
        }
    }

    public void play()
    {
        // Before playstart or after playstop there is no player, so play, pause and seekto do
        // nothing then.
        if(player != null)
            player.setPlayWhenReady(true);
    }

    public void pause()
    {
        if(player != null)
            player.setPlayWhenReady(false);
    }

    public void seekto(long position)
    {
        if(player != null)
            player.seekTo(position);
    }

    public long getPosition()
    {
        // -1 signals that no player exists; otherwise the position is ExoPlayer's, in
        // milliseconds.
        return player != null ? player.getCurrentPosition() : -1;
    }

    public long getDuration()
    {
        // The duration comes straight from ExoPlayer and can be its unset time constant while the
        // source is still being prepared.
        return player != null ? player.getDuration() : -1;
    }

    public int getReady()
    {
        return isReady;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public int getVideoWidth()
    {
        return mWidth;
    }

    public int getVideoHeight()
    {
        return mHeight;
    }


    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every state change is recorded, not only the ready one.
            mStatus = playbackState;

            if (playbackState == ExoPlayer.STATE_READY) {

                 // In STATE_READY a file with no video track gives a null format here; the size
                 // then stays 0 and no subtitle bitmap is made.
                 Format format = player.getVideoFormat();
                 if(format != null) {
                 mWidth = format.width;
                 mHeight = format.height;

                Log.i("Rowan", "================Play Ready===== framerate = "+format.frameRate+"  bitrate = "+format.bitrate);
                 }

                // Made once per playback, so the subtitle bitmap keeps the size of the first ready
                // state; later size changes do not resize it. Registering it with the player makes
                // onCues run on each cue change.
                if(textListener == null && format != null) {
                    textListener = new TextoutputListener(mWidth,mHeight);
                    player.addTextOutput(textListener);

                }

                // Set even when there is no video format, so getReady can report 1 while the size
                // is still 0x0.
                isReady = 1;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (inErrorState) {

            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors are only logged; nothing here changes isReady or mStatus.
            Log.e("Rowan", "onPlayerError........... "+e.getMessage());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Null until the track selector has mapped the source's tracks to renderers.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null) {
                Log.d("Rowan", ".....Tracks []");
            }
            else if(mMediaInfo == null)
            {
                // Filled only on the first track change after playstart or playstop clears
                // mMediaInfo; later track changes in the same playback leave it as it is.
                mMediaInfo = new NativeMediaInfo();
                int aindex =0;
                int sindex =0;
                // Walks renderers, not tracks: index i is a renderer, and each renderer owns an
                // array of track groups.
                for (int i = 0; i < mappedTrackInfo.length; i++) {

                    if(mappedTrackInfo.getRendererTrackTypes()[i] == C.TRACK_TYPE_AUDIO)
                    {
                        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                        // Counts groups, not single tracks; for example a file with an English and
                        // a French audio group gives AudioNum 2 and two entries in AudioFormats.
                        mMediaInfo.AudioNum = trackGroupArray.length;
                        if (trackGroupArray.length > 0) {
                            mMediaInfo.AudioFormats = new Format[mMediaInfo.AudioNum];
                            trackSelections.get(i);
                            for (int j = 0; j < trackGroupArray.length; j++) {
                                TrackGroup trackGroup = trackGroupArray.get(j);
                                // Only format 0 of each group is kept, so alternative qualities
                                // inside one group add no entries.
                                mMediaInfo.AudioFormats[aindex] = trackGroup.getFormat(0);
                                Log.i("Rowan", "audio track title is " + trackGroup.getFormat(0).title + "  language is "
                                        + trackGroup.getFormat(0).language + "  codec = " + trackGroup.getFormat(0).sampleMimeType);
                                aindex++;
                            }
                        }
                    }
                    else
                        if(mappedTrackInfo.getRendererTrackTypes()[i] == C.TRACK_TYPE_TEXT)
                        {
                            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                            // Same pattern as audio: one entry per text group, each holding the
                            // group's first format.
                            mMediaInfo.SubtitleNum = trackGroupArray.length;

                            if (trackGroupArray.length > 0) {
                                mMediaInfo.SubtFormats = new Format[mMediaInfo.SubtitleNum];
                                for (int j = 0; j < trackGroupArray.length; j++) {
                                    TrackGroup trackGroup = trackGroupArray.get(j);
                                    mMediaInfo.SubtFormats[sindex] = trackGroup.getFormat(0);
                                    sindex++;

                                    Log.i("Rowan", "subtitle  title is " + trackGroup.getFormat(0).title + "  language is "
                                            + trackGroup.getFormat(0).language + "  codec = "+trackGroup.getFormat(0).sampleMimeType);
                                }
                            }
                        }
                }
            }
        }
    }
    //audio and subtitle interface; type 0 is audio, any other type is subtitle
    public class NativeMediaInfo {

        /**
         * Stays 0 when the file has no such tracks, and then AudioFormats or SubtFormats stays
         * null, so callers should check the count before getFormat.
         */
        public int AudioNum=0;
        public int SubtitleNum=0;
        public String[] AudioTitle;
        public String[] AudioLanguage;
        public String[] AudioCodecName;
        public Format[] AudioFormats;
        public Format[] SubtFormats;

        private String[] SubtTitle;
        private String[] SubtLanguage;
        private String[] SubtCodecName;
        private int[] SampleRate;
        private int[] ChannelNum;
        private int[] AudioGroupIndex;
        private int[] GroupIndex;
        private int[][] AudioTrackIndex;
        private int[][] SubtTrackIndex;

		/**
		 * Unlike getStramNum, any type other than 0 or 1 gives null; index must be below the
		 * matching count.
		 */
		public Format getFormat(int type, int index) {
           return (type == 0)?AudioFormats[index]:(type == 1)?SubtFormats[index]:null;
        }

		/**
		 * Type 0 returns the audio count and any other type the subtitle count; each call also
		 * logs the current time.
		 */
		public int getStramNum(int type) {
		int num = (type == 0)?AudioNum:SubtitleNum;
		Log.d("Rowan", "getStreamNum current time "+System.currentTimeMillis() + "  num = "+num);
		return num;
        }
    }

    /**
     * Null until the first tracks of a playback are known, and again right after playstart or
     * playstop.
     */
    public NativeMediaInfo getMediaInfo()
    {
        return mMediaInfo;
    }

    private NativeMediaInfo mMediaInfo;

    private Uri loadedAdTagUri;
    private AdsLoader adsLoader;
    private ViewGroup adUiViewGroup;


    private DebugTextViewHelper debugViewHelper;

    private int resumeWindow;
    private long resumePosition;

    public void setAudioTrack(int trackid)
    {
        Log.i("Rowan" , "setAudioTrack index ="+trackid);
        // SetTrack is called on player without a null check, so this and setSubtTrack must run
        // between playstart and playstop; trackid is passed on as given.
        player.SetTrack(C.TRACK_TYPE_AUDIO,trackid);
    }

    public void setSubtTrack(int trackid)
    {
        Log.i("Rowan" , "setSubtTrack index ="+trackid);
        player.SetTrack(C.TRACK_TYPE_TEXT,trackid);
    }

    private void initializePlayer() {
        // A player lives until releasePlayer, so only the first playstart after construction or
        // after playstop builds one.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {

            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // A null DRM session manager gives the renderers no way to open protected streams.
            DrmSessionManager<FrameworkMediaCrypto>  drmSessionManager = null;

            // Extension renderers are off, so only the platform's decoders are used.
            DefaultRenderersFactory   renderersFactory = new DefaultRenderersFactory(mContext,
                    drmSessionManager, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(new PlayerEventListener());
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);

            // Must come before setVideoSurface, because it creates the mSurface that the video
            // renderer draws into.
            setupdecodeTexture();
            player.setVideoSurface(mSurface);

            // Normal speed and normal pitch.
            PlaybackParameters pm = new PlaybackParameters(1.f,1.f);
            player.setPlaybackParameters(pm);
            // shouldAutoPlay is true from the constructor, so playback begins as soon as the
            // source is ready, without a call to play.
            player.setPlayWhenReady(shouldAutoPlay);

        }

        Uri uri = Uri.parse(mFilePath);
        MediaSource mediaSource = buildMediaSource(uri, null);

        Log.i("Rowan", "Player start.......");

        // resumeWindow is never assigned in this class, so it keeps 0; C.INDEX_UNSET is -1, so
        // this is true and prepare is told not to reset the position.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

        // The seek comes before prepare and is in milliseconds; with the position kept by prepare,
        // playback starts at mStartTime. Zero or negative means start from the beginning, also on
        // a reused player that was at another position.
        player.seekTo(Math.max(mStartTime, 0));
        // The second argument is resetPosition, false here so the seek above is kept, and the
        // third, resetState, is false as well.
        player.prepare(mediaSource, !haveResumePosition, false);
        inErrorState = false;

    }


    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // Default extractors detect the container from the stream data; the source reports load
        // events to eventLogger on mainHandler.
        return new ExtractorMediaSource(uri,
                mediaDataSourceFactory,new DefaultExtractorsFactory(), mainHandler , eventLogger);
    }

    private void releasePlayer() {
        // Nulling the player makes the next initializePlayer build a new player, track selector,
        // event logger and decode surface.
        if (player != null) {
            player.release();
            player = null;
            // initializePlayer makes a new decode surface with the next player.
            mSurface.release();
            trackSelector = null;
            eventLogger = null;
        }
    }

    private void setupdecodeTexture() {


        // The SurfaceTexture comes from the native side; the Surface built from it below is what
        // ExoPlayer decodes video into.
        mTexture = nativeGetSurfaceTexture();

        Log.i("Rowan", "----------nativeGetSurfaceTexture---- texture = " + mTexture);
        // Registers onFrameAvailable, which forwards each newly decoded frame to native code.
        mTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mTexture);
          }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory reads file, asset and content URIs itself and hands http and
        // https URIs to the HTTP factory built below, both sharing the bandwidth meter.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given application name with app, OS and library details
        // for the HTTP User-Agent header.
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("Rowan", "onSurfaceTextureAvailable called");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells a TextureView that the SurfaceTexture may be released after this
        // call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    boolean frameAvailable = false;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Holds this instance's lock while setting the flag and calling native code, so the two
        // happen together for each frame.
        synchronized (this) {
            frameAvailable = true;
            nativeFrameAailable();
        }
    }

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private FloatBuffer textureBuffer;
    private int VertexBufferIndex;

    private static float  squareSize;
    private static float squareCoords[];
    private float textureCoords[] = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    private float[] videoTextureTransform;

    static {
        // Four corners of a quad covering the whole clip-space viewport, two floats each: 8
        // floats, 32 bytes, which matches the byte count drawFBO uploads.
        squareSize = 1.0f;
        squareCoords = new float[] {
                -squareSize, squareSize,   //top left
                -squareSize, -squareSize,  // bottom left
                squareSize, -squareSize,   // bottom right
                squareSize, squareSize};   // top right
    }

    /**
     * Two triangles over the four corners: 0-1-2 is the lower-left half and 0-2-3 the upper-right
     * half.
     */
    private static short drawOrder[] = {0, 1, 2, 0, 2, 3 };

    private int shaderProgram;
    private int textureParamHandle;
    private int textureCoordinateHandle;
    private int positionHandle;
    private int textureTranformHandle;

    /**
     * Samples an external OES texture, the kind a SurfaceTexture fills from the video decoder, so
     * it needs the GL_OES_EGL_image_external extension; the sampler reads texture unit 0 as set in
     * setupGraphics.
     */
    private String myFragShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "\n" +
            "void main () {\n" +
            "    vec4 color = texture2D(texture, v_TexCoordinate);\n" +
            "    //color.a = 1.0;\n" +
            "    //color.g = 0.0;\n" +
            "    //color.r = 0.5;\n" +
            "   // color.b = 1.0;\n" +
            "    gl_FragColor = color;\n" +
            "}";

    /**
     * The texture coordinate is rebuilt from the position and overrides the vTexCoordinate
     * attribute: position/2 + 0.5 maps corner (-1, 1) to (0, 1) and (1, -1) to (1, 0), so the quad
     * shows the whole texture.
     */
    private String myVertexSharder = "attribute vec2 vTexCoordinate;\n" +
            "attribute vec2 vmyPosition;\n" +
            "uniform mat4 textureTransform;\n" +
            "vec2 coord;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "\n" +
            "void main () {\n" +
            "    v_TexCoordinate = vTexCoordinate.xy;  //(textureTransform * vTexCoordinate).xy;\n" +
            "    coord.x = vmyPosition.x/(2.0) + 0.5;\n" +
            "    coord.y = vmyPosition.y/(2.0) + 0.5;\n" +
            "    v_TexCoordinate = coord.xy;\n" +
            "    gl_Position = vec4(vmyPosition.xy, 0.0, 1.0);\n" +
            "}";
    private String myFragShader1 = "precision mediump float;\n" +
            "uniform sampler2D  texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main () {\n" +
            "    vec4 color = texture2D(texture, v_TexCoordinate);\n" +
            "    gl_FragColor = color;\n" +
            "}";

    private void setupVertexBufferAndTextureBuffer() {
        // GL reads client arrays from native memory, so each buffer is direct and in native byte
        // order; sizes are 6 shorts x 2 bytes = 12 and 8 floats x 4 bytes = 32. Each position is
        // reset to 0 after put so GL reads from the start.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2);

        byteBuffer.order(ByteOrder.nativeOrder());

        drawListBuffer = byteBuffer.asShortBuffer();

        drawListBuffer.put(drawOrder);

        drawListBuffer.position(0);

        byteBuffer = ByteBuffer.allocateDirect(squareCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        vertexBuffer.position(0);

        ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        texturebb.order(ByteOrder.nativeOrder());

        textureBuffer = texturebb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);
    }

    private void setupGraphics()
    {

        setupVertexBufferAndTextureBuffer();

        int shaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER,
                myVertexSharder);
        int shaderHandle1 = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER,
                myFragShader);
        shaderProgram = ShaderHelper.createAndLinkProgram(shaderHandle, shaderHandle1,
                new String[]{"texture", "vmyPosition","vTexCoordinate","textureTransform"});

        checkGlError("setupGraphics---");

        // The program has to be current for glUniform1i below to set its sampler.
        GLES20.glUseProgram(shaderProgram);
        textureParamHandle = GLES20.glGetUniformLocation(shaderProgram, "texture");
        textureCoordinateHandle = GLES20.glGetAttribLocation(shaderProgram, "vTexCoordinate");
        positionHandle = GLES20.glGetAttribLocation(shaderProgram, "vmyPosition");
        textureTranformHandle = GLES20.glGetUniformLocation(shaderProgram, "textureTransform");

        Log.i("Rowan", "Location: textureParamHandle: " + textureParamHandle + "  textureCoordinateHandle: " + textureCoordinateHandle
                + "   positionHandle：" + positionHandle+"  textureTranformHandle"+textureTranformHandle);

        // The sampler reads texture unit 0, so whatever external texture is bound there at draw
        // time is what appears.
        GLES20.glUniform1i(textureParamHandle, 0);

        int[] index = new int[1];
        GLES20.glGenBuffers(1, index , 0);
        VertexBufferIndex = index[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, VertexBufferIndex);
        // Allocates 1024 bytes of stream-draw storage with no data; drawFBO fills its first 32
        // bytes before every draw.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 1024, null, GLES20.GL_STREAM_DRAW);

        // Unbinds the program; drawFBO binds it again before drawing.
        GLES20.glUseProgram(0);
    }
    TextoutputListener  textListener;
    private int framebufferId;

    public void drawFBO()
    {

        // Nothing is drawn until textureReady is true; playstop sets it back to false.
        if(!textureReady)
            return;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glClearColor(0.0F, 0.0F, 1.0f, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The viewport matches the video size, so the quad fills the whole framebuffer texture;
        // with mWidth 0, before any ready state, nothing is drawn.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(shaderProgram);

        // With no element buffer bound, glDrawElements reads the indices from the client-side
        // drawListBuffer.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, VertexBufferIndex);
        // Uploads the 8 position floats, 32 bytes, to offset 0 of the vertex buffer on each call.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, 32, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionHandle);

        // Two floats per vertex, 8 bytes apart, read from offset 0 of the bound array buffer; no
        // texture coordinates are fed, since the vertex shader derives them.
        GLES20.glVertexAttribPointer(positionHandle, 2,
                GLES20.GL_FLOAT, false, 8, 0);

        // As a strip the six indices form triangles 0-1-2, 1-2-0, 2-0-2 and 0-2-3; the second
        // repeats the first and the third has zero area, so the quad is covered by 0-1-2 and
        // 0-2-3.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Restores the default framebuffer and the app viewport from setAppViewport, so later
        // drawing on screen is not limited to the video size.
        GLES20.glViewport(0,0, viewWidth, viewHeight);
    }

    /**
     * Paints ExoPlayer cues into an ARGB bitmap of the video size; onCues redraws it and getBitmap
     * hands it to loadSubtitle once per change, with frameUpdate guarded by this listener's lock.
     */
    private class TextoutputListener implements TextOutput {
        private List<Cue> cues;
        private float textSize = SubtitleView.DEFAULT_TEXT_SIZE_FRACTION;
        private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
        private final List<MySubtitlePainter> painters;
        private boolean applyEmbeddedStyles = false;
        private boolean applyEmbeddedFontSizes = false;
        private float bottomPaddingFraction = SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION;
        private Bitmap mBitmap;
        /**
         * True at start, so the first getBitmap returns the still blank bitmap once and the first
         * upload clears the subtitle texture.
         */
        private boolean frameUpdate = true;
        private Canvas mCanvas;
        public TextoutputListener(int width, int height) {
            // Width and height come from the first ready video format, so the bitmap has the same
            // pixel size as the video frames.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            painters = new ArrayList<>();
        }

        @Override
        public void onCues(List<Cue> cues) {

            setCues(cues);

            synchronized (this) {
                frameUpdate = true;
            }
        }

        public void setCues(List<Cue> cues) {
            // The same list object counts as no change, so nothing is redrawn, though onCues still
            // sets frameUpdate.
            if (this.cues == cues) {
                return;
            }

            this.cues = cues;

            int count = cues == null ? 0 : cues.size();
            // Ensure we have sufficient painters.
            while (painters.size() < count) {
                painters.add(new MySubtitlePainter(mContext));
            }

            // Clears every pixel to transparent before drawing, so ended cues disappear; an empty
            // or null list leaves a blank bitmap.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Draw(mCanvas);
        }

        public void Draw(Canvas canvas) {
            int cueCount = cues == null ? 0 : cues.size();
            int left = 0;
            int top = 0;
            int right = canvas.getWidth();
            int bottom = canvas.getHeight();

            if (bottom <= top || right <= left) {
                // Nothing to draw.
                return;
            }

            // Text height is a fraction of the bitmap height; for a 1080-pixel bitmap it is that
            // fraction times 1080 pixels.
            float textSizePx = textSize * (bottom - top);
            if (textSizePx <= 0) {
                return;
            }
            for (int i = 0; i < cueCount; i++) {
                painters.get(i)
                        .draw(cues.get(i), applyEmbeddedStyles, applyEmbeddedFontSizes, style,
                                textSizePx, bottomPaddingFraction, canvas, left, top, right, bottom);
            }
        }

        public Bitmap getBitmap()
        {
            Bitmap bp = null;
            synchronized (this) {
                // Hands out the bitmap only once per change and clears the flag, so each set of
                // cues is uploaded once; it returns the listener's own bitmap, not a copy.
                if (frameUpdate) {
                    bp = mBitmap;
                    frameUpdate = false;
                }
            }
            return bp;
        }
    }

    private void initEGLtest()
    {
        Log.i("Rowan","initEGL........");
        // Builds an offscreen EGL setup with the EGL10 API: default display, an RGBA8888 ES2
        // config, a pbuffer surface and a context made current on the calling thread.
        egl  = (EGL10)EGLContext.getEGL();

        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        //Choose EGL configuration
        EGLConfig config = chooseEglConfig();

        // The pbuffer is fixed at 1920x1080 whatever the video size.
        int[] mSurfaceAttribs = {
                EGL14.EGL_WIDTH, 1920,
                EGL14.EGL_HEIGHT, 1080,
                EGL14.EGL_NONE
        };

        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, config,mSurfaceAttribs);
        //Create EGL context
        eglContext = createContext(egl, eglDisplay, config);

        // Failures are printed and not rethrown, so the caller cannot tell from this method
        // whether the context became current.
        try {
            if(eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException("GL error:" +GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            if(!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
            {
                throw new RuntimeException("GL Make current Error" +GLUtils.getEGLErrorString(egl.eglGetError()));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    private void deinitEGL()
    {
        // Releases the current context and surface first, then destroys the surface and context,
        // then terminates the display.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
        Log.d("Rowan", "OpenGL deinit OK.");
    }

    private EGLConfig chooseEglConfig() {
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        int[] configSpec = getAttributes();
        int configSize = 1;
        // Asks for at most one config; a failing call throws, while a successful call that matched
        // nothing returns null, which is then passed on to surface and context creation.
        if(!egl.eglChooseConfig(eglDisplay, configSpec, configs, configSize,
                configsCount)){
            throw new IllegalArgumentException("Failed to choose config:" + GLUtils.getEGLErrorString(egl.eglGetError()));
        }
        else if(configsCount[0] > 0) {
            return configs[0];
        } else
        {
            return null;
        }
    }

    private int[] getAttributes() {
        // Requests 8 bits per RGBA channel, no depth or stencil buffer, and configs that can
        // render OpenGL ES 2.
        return new int[] {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
    }

    private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // Asks for an ES 2 context that shares objects with no other context.
        int[] attributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);

    }

}
