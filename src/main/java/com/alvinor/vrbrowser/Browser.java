/*
 * Bridges a native renderer and an Android WebView that draws off-screen. The native side supplies
 * a SurfaceTexture, which backs a Surface handed to a 1280x720 virtual display, and a Presentation
 * on that display shows the WebView, so page frames land in the native texture and each new frame
 * triggers a native callback. Host calls may come from any thread and are posted to the UI thread
 * through runOnUiThread. WebView callbacks record page state (load status, URL, title, favicon,
 * pending downloads) in fields the host polls; title and favicon are guarded by mLock and handed
 * out once per update. Create must run before navigation and input take effect, since those calls
 * check webView and initlizeOK, and Destory clears the flag and tears everything down.
 */
package com.alvinor.vrbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Presentation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered as the frame listener of the native texture in CreateProcess; the static block at the
 * end loads native-browser, which the native methods below resolve against.
 */
public class Browser implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Returns the texture the WebView's frames are drawn into; a null return makes Create skip
	 * building both the WebView and the virtual display.
	 */
	public native SurfaceTexture nativeGetSurfaceTexture();
	/**
	 * Called from onFrameAvailable while holding this object's monitor.
	 */
	public native void nativeFrameAailable();
	/**
	 * Called once from the constructor; nativeOnDestroy is called at the end of the UI-thread
	 * teardown in Destory.
	 */
	public native void nativeOnCreate();
	public native void nativeOnDestroy();
	
	private Activity mActivity;
	GLSurfaceView mGLSurfaceView;
	private Handler uiThread;
	private String mUrl;
	private GLWebView webView;
	
	private Context mContext;
	/**
	 * Read only in CreateProcess, so SetUserAgent affects only a WebView created after it is
	 * called.
	 */
	String strUA = "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1";
	
    private SurfaceTexture mTexture;
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;
    private Presentation presentation;
    private DisplayManager mDisplayManager;
    /**
     * 0 after a page finishes, 1 while one is loading, 2 after an error; written by the
     * WebViewClient on the UI thread and read by GetLoadStatus without a lock.
     */
    private int loadstatus = 0;
    private boolean isOnEditer = false;
    private volatile boolean isUrlUpdate = false;
    /**
     * Set by the chrome callbacks and cleared when GetTitle or GetFavIcon hands the value out, so
     * each update is returned once.
     */
    private volatile boolean titleUpdate = false;
    private volatile boolean faviconUpdate = false;
    private String webtitle;
    private String updateUrl;
    /**
     * Four bytes per pixel, produced by intToByteArray from the icon's packed pixels.
     */
    private byte[] faviconPixel;
    private FavIconContent favicon;
    private WebView webViewp;
    /**
     * True from the end of CreateProcess until Destory; the polling loop and most guarded calls
     * check it. Volatile because the polling thread and host threads read it while the UI thread
     * writes it.
     */
    private volatile boolean initlizeOK = false;
    /**
     * Filled on the UI thread by the download listener and drained by GetDownloadUrl from the
     * host's thread, hence the concurrent queue.
     */
    private Queue<DownloadContent> downloadItems = new ConcurrentLinkedQueue<DownloadContent>();
    private Queue<EditEvent> editEvents = new LinkedList<EditEvent>();
    /**
     * Guards webtitle with titleUpdate and favicon with faviconUpdate so a reader never sees a set
     * flag alongside a stale value.
     */
    private Lock mLock = new ReentrantLock();
    
    /**
     * Holds one of two kinds of edit, told apart by action: text to insert (EDIT_CONTEXT) or
     * counts of characters to delete left and right of the cursor (DELETE_CONTEXT).
     */
    class EditEvent
    {
    	public EditEvent(String context)
    	{
    		text = context;
    		action = EDIT_CONTEXT;
    	}
    	public EditEvent(int leftlen, int rightlen)
    	{
    		action = DELETE_CONTEXT;
    		leftlenght = leftlen;
    		rightlenght = rightlen;
    	}

    	public String  text;
    	public int action;
    	public int leftlenght;
    	public int rightlenght;
    }
    
    /**
     * WebView subclass whose only added behavior is keeping the InputConnection the framework
     * creates, so GetEditText can read the text before the cursor.
     */
    public class GLWebView extends WebView{
    	    		
		public GLWebView(Context context) {
			super(context);
		}
 
		public GLWebView(Context context, AttributeSet attrs) {
			super(context,attrs);
 
		}
 
		public GLWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context,attrs,defStyle);
 
		}
 
		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs)
		{	 
			InputConnection icnx= super.onCreateInputConnection(outAttrs);
			Log.d("Micky", "onCreateInputConnection: "+ icnx);
			// Replaced on every call, so GetEditText always uses the latest connection; it stays
			// null until the framework asks for one.
			mInputConnection = icnx;

			return icnx;
		}
			
		@Override
		public void draw(Canvas canvas) {

			super.draw(canvas);
		}
			
		@Override
		public void onDraw(Canvas canvas) {
			
			super.onDraw(canvas);
		}

	}
	
    /**
     * Holds width times height pixels, with data laid out as four bytes per pixel in alpha, red,
     * green, blue order.
     */
    public class FavIconContent
    {
    	public FavIconContent(int w, int h, byte[] iconData)
    	{
    		width = w;
    		height = h;
    		data = iconData;
    		
    	}
    	public int width;
    	public int height;
    	public byte[] data;
    }
    
    /**
     * OriginUrl is the link the page asked to download; FileName is the name guessed from that
     * URL, the Content-Disposition header and the MIME type.
     */
    public class DownloadContent
    {
    	public DownloadContent(String url, String context)
    	{
    		OriginUrl = url;
    		FileName = context;
    	}
    	
    	public String OriginUrl;
    	public String FileName;
    }
 
    /**
     * Background loop that posts a UI-thread task every 50 ms to refresh isOnEditer from the
     * WebView's hit test, since WebView methods are called on the UI thread. The loop ends once a
     * check finds initlizeOK false or webView null.
     */
    public class WebViewThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		Log.i("Micky", "start WebViewThread....");
    		while(initlizeOK && webView != null)
    		{
    			try {
					// Sets the poll rate; an interruption is swallowed and the loop continues.
					Thread.sleep(50);
				}catch(Exception e) {}
	    		mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
				    	if(initlizeOK || webView != null)
				    	{
				    	    WebView.HitTestResult mResult = webView.getHitTestResult();
				    	    if(mResult != null)
				    	    {
				    	    	// Example: after a touch lands on a text input the hit test type
				    	    	// is EDIT_TEXT_TYPE, so GetIsEditer returns true until a later
				    	    	// poll reports another type.
				    	    	if(mResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE )
				    	    	{
				    	    		isOnEditer = true;
				    	    	}
				    	    	else
				    	    	{
				    	    		isOnEditer = false;
				    	    	}
				    	    }
				    	}
					}
	    		});
	    	}
    	}
    };
    
    /**
     * Calls nativeOnCreate at once and fetches the DownloadManager used by DownloadFile,
     * CancelDownload and GetDownloadStatus.
     */
    public Browser( Activity context )
    {
    	mActivity = context;
    	mContext = context;
    	uiThread = new Handler(mActivity.getMainLooper());
        downloadManager = (DownloadManager)mActivity.getSystemService(mContext.DOWNLOAD_SERVICE);
    	nativeOnCreate();
    }


    public void SetUserAgent( String UA )
    {
    	strUA = UA;
    }
    
    public void Create()
    {    	
    	// Both steps run on the UI thread in this order, because addToVirtualDisplay needs the
    	// Surface and the WebView that CreateProcess builds; with no native texture it builds
    	// neither, and no display is made.
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CreateProcess();
            	if( mTexture != null )
            		addToVirtualDisplay();
            }
    	});
    }
    
    /**
     * Runs on the UI thread, as Create arranges. Builds the Surface on the native texture and a
     * configured WebView, installs page, chrome and download callbacks, then sets initlizeOK and
     * starts the polling thread; with a null texture it does nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void CreateProcess()
    {
    	mTexture = nativeGetSurfaceTexture();
    	if( mTexture != null )
    	{
    		Log.i("Micky", "nativeGetSurfaceTexture ptr = " + mTexture);
    		// Matches the 1280x720 size addToVirtualDisplay gives the virtual display.
    		mTexture.setDefaultBufferSize(1280, 720);
    		// From here on, frames rendered into the texture reach onFrameAvailable.
    		mTexture.setOnFrameAvailableListener(this);
    		mSurface = new Surface(mTexture);
	        Log.i("Micky", "browser oncreate process");
	        webView = new GLWebView(mContext);
	        WebSettings ws = webView.getSettings();
	        ws.setJavaScriptEnabled(true);
	        ws.setBuiltInZoomControls(false);
	        ws.setLoadWithOverviewMode(true);
	        ws.setSaveFormData(true);
	        ws.setDomStorageEnabled(true);
	        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		    String userAgent = webView.getSettings().getUserAgentString();
		    Log.i("Micky", "User Agent:"+userAgent);
		    // The configured strUA replaces the default string logged just above.
		    ws.setUserAgentString(strUA);
			
	     
	        webView.setWebViewClient(new WebViewClient(){
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            	Log.i("Micky", "onPageStarted url = " + url);
	            	// Each page start sets status 1 and records its URL for GetUrl; onPageFinished
	            	// returns the status to 0.
	            	loadstatus = 1;
	            	updateUrl = url;
	            	isUrlUpdate = true;
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	Log.i("Micky", "onPageFinished url = " + url);
	            	loadstatus = 0;
	            }

	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	Log.i("Micky", "onReceivedError, error = " + errorCode);
	            	// Status 2 remains until the next page start or finish overwrites it.
	            	loadstatus = 2;
	            }
	        });
	        webView.setWebChromeClient(new WebChromeClient() { 
	              @Override  
	              public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {    
	            	  Log.i("Micky", "WebChromeClient onShowCustomView...");
	            	  
	             } 
	              
	             @Override
	             public void onReceivedTitle(WebView view, String title)
	             {
	            	 // Title and flag are written together under the lock so GetTitle cannot take
	            	 // the flag without the new title.
	            	 mLock.lock();
	            	 webtitle = title;
	                 titleUpdate = true;
	                 mLock.unlock();
	             }
	             
	             @Override
	             public void onReceivedIcon (WebView view, Bitmap icon)
	             {
	            	 Log.i("Micky", "onReceivedIcon----------------- ");
	            	 // Example: a 16x16 icon fills a 256-int array of packed pixels, which
	            	 // intToByteArray turns into 1024 bytes.
	            	 int width = icon.getWidth();
	            	 int height = icon.getHeight();
	            	 int idata[] = new int[width*height];
	            	 icon.getPixels(idata, 0, width, 0, 0, width, height);
	            	 
	            	 mLock.lock();
	            	 faviconPixel = intToByteArray(idata);
	                 faviconUpdate = true;
	                 favicon = new FavIconContent(width, height, faviconPixel);
	                 mLock.unlock();
	             }

	           });
	        
	        webView.setDownloadListener(new DownloadListener() {
	            @Override
	            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
	                Log.i("Micky", "On onDownloadStart url = " + url + "  content = " + contentDisposition 
	                		+ "   MimeType = "+ mimeType);
	                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
	                DownloadContent item = new DownloadContent(url, filename);
	                // Only queued for the host, which collects items with GetDownloadUrl and may
	                // start them with DownloadFile; nothing is downloaded here.
	                downloadItems.offer(item);
	            }});
	        
	        webView.setFocusableInTouchMode(true);
	        // Scale 100 shows the page at 100 percent.
	        webView.setInitialScale(100);

	        webView.setFocusable(true);

    		// Set only after the WebView is fully configured, so guarded calls and the polling
    		// loop see a ready WebView.
    		initlizeOK = true;
    		isOnEditer = false;
    		// A new polling thread starts on each CreateProcess that gets a texture.
    		WebViewThread webthread = new WebViewThread();
    		webthread.start();
    	}
    }
    
    public void Destory()
    {
    	// Cleared before the UI-thread teardown so the polling thread and new guarded calls stop
    	// at once. The WebView is destroyed before its presentation is dismissed and the display
    	// released; the Surface and the native side go last.
    	initlizeOK = false;
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null )
		    	{
		    		webView.destroy();
		    		webView = null;
		    	}
		    	
		    	if(presentation != null )
		    	{
		    		presentation.dismiss();
		    		presentation = null;
		    	}
		    	
		    	if( mVirtualDisplay != null)
		    	{
		    		mVirtualDisplay.release();
		    		mVirtualDisplay = null;
		    	}

		    	// CreateProcess makes a new Surface and sets the listener again on the next Create.
		    	if( mSurface != null )
		    	{
		    		mSurface.release();
		    		mSurface = null;
		    	}
		    	// The texture itself is not released here; only its listener is detached so later
		    	// frames no longer reach onFrameAvailable.
		    	if( mTexture != null )
		    		mTexture.setOnFrameAvailableListener(null);
		    	// Pairs the constructor's nativeOnCreate.
		    	nativeOnDestroy();
			}
    		
    	});
    }
    
    /**
     * Pause and Resume forward to the WebView on the UI thread and do nothing before Create builds
     * it or after Destory clears it.
     */
    public void Pause()
    {
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null )
		    	{
		    		webView.onPause();
		    	}
			}
    		
    	});
    }
    
    public void Resume()
    {
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null )
		    	{
		    		webView.onResume();
		    	}
			}
    		
    	});
    }
    
    /**
     * The guard is checked when the posted task runs, so a LoadUrl issued from another thread
     * right after Create runs after Create's task and finds the WebView ready. The URL is read
     * from mUrl at run time, so two calls queued together both load the later URL.
     */
    public void LoadUrl(String url)
    {
    	mUrl = url;
    	Log.i("Micky", "Load url = " + mUrl);
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null && initlizeOK)
		    	{
		    		webView.loadUrl(mUrl);
		    	}
			}
    		
    	});
    }
    
    public void Reload()
    {
    	// Here the guard is checked on the calling thread, so a call made before CreateProcess
    	// finishes is dropped rather than queued; StopLoading, GoBack and GoForward behave the
    	// same way.
    	if(webView != null && initlizeOK)
    	{
    		Log.i("Micky", "reLoad");
    		mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					webView.reload();  
				}
    		}); 
    	}
    }
	
    public void StopLoading()
    {
    	if(webView != null && initlizeOK)
    	{
    		Log.i("Micky", "Stop loading");
    		mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					webView.stopLoading();
				}
    		});
    	}
    }
    
    public void GoBack()
    {
    	Log.i("Micky", "Browser goboack");
    	if(webView != null && initlizeOK)
    	{
    		mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					webView.goBack();
				}
    		});
    	}
    }
    
    public void GoForward()
    {
    	Log.i("Micky", "Browser goforward");
    	if(webView != null && initlizeOK)
    	{
    		mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					webView.goForward();
				}
    		});
    	}
    }
    
    /**
     * h is in pixels; a positive value moves the view down the page, a negative one up.
     */
    public void Scroll(int h)
    {
    	// Posted to the UI thread like the navigation methods.
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null && initlizeOK)
		    	{
		    		webView.scrollBy(0, h);
		    	}
			}
    	});
    }
    
    /**
     * Builds a single-pointer event with downTime 0 and an eventTime from the wall clock; action
     * is a MotionEvent action code and x, y are WebView coordinates.
     */
    public void SendTouchEvent(int action, float x, float y)
    {
        long downTime = 0;
        long eventTime = System.currentTimeMillis();
        int metaState = 0;
        // Created on the calling thread and captured by the task, so each call dispatches its own
        // event.
        MotionEvent evt = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
        // Events from the host's thread are handed to the UI thread, where the WebView is touched.
        mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        if(webView != null && initlizeOK)
		    	{
		        	webView.onTouchEvent(evt);
		    	}
			}
    	});
    }
    
    /**
     * key is an Android key code; a down then an up event are dispatched so the WebView sees one
     * full keystroke.
     */
    public void SendKeyEvent(int key)
    {
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	KeyEvent event;
		    	if(webView != null && initlizeOK)
		    	{
		    		Log.d("Micky", "Send key = " + key);
		    		event = new KeyEvent(KeyEvent.ACTION_DOWN, key);
		    		webView.dispatchKeyEvent(event);
		    		event = new KeyEvent(KeyEvent.ACTION_UP, key);
		    		webView.dispatchKeyEvent(event);
		    	}
			}
    	});
    }
    
    /**
     * Maps one character to a US-layout key code, setting shift for upper case and symbols.
     * Example: '?' becomes KEYCODE_SLASH with META_SHIFT_ON. A character outside the table keeps
     * mapkey 0 and is still sent.
     */
    private void SendByKeyMap(char key)
    {
		int mapkey = 0;
		boolean isShift = false;
		if(key >= 'a' && key <= 'z')
		{
			// Letter key codes are consecutive, so 'c' gives KEYCODE_A + 2, which is KEYCODE_C.
			mapkey = KeyEvent.KEYCODE_A + (key - 'a');
		}
		else if(key >= 'A' && key <= 'Z')
		{
			// Upper case uses the lower-case letter's code plus shift, so 'C' sends KEYCODE_C with
			// META_SHIFT_ON.
			mapkey = KeyEvent.KEYCODE_A + (key - 'A');
			isShift = true;
		}
		else if(key >= '0' && key <= '9')
		{
			// Digits work the same way: '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
			mapkey = KeyEvent.KEYCODE_0 + (key - '0');
		}
		else if(key == ' ')
		{
			mapkey = KeyEvent.KEYCODE_SPACE;
		}
		else if(key == ',')
		{
			mapkey = KeyEvent.KEYCODE_COMMA;
		}
		else if(key == '<')
		{
			mapkey = KeyEvent.KEYCODE_COMMA;
			isShift = true;
		}
		else if(key == ';')
		{
			mapkey = KeyEvent.KEYCODE_SEMICOLON;
		}
		else if(key == '.')
		{
			mapkey = KeyEvent.KEYCODE_PERIOD;
		}
		else if(key == '>')
		{
			mapkey = KeyEvent.KEYCODE_PERIOD;
			isShift = true;
		}
		else if(key == '\'')
		{
			mapkey = KeyEvent.KEYCODE_APOSTROPHE;
		}
		else if(key == '/')
		{
			mapkey = KeyEvent.KEYCODE_SLASH;
		}
		else if(key == '\\')
		{
			mapkey = KeyEvent.KEYCODE_BACKSLASH;
		}
		else if(key == '?')
		{
			mapkey = KeyEvent.KEYCODE_SLASH;
			isShift = true;
		}
		else if(key == ':')
		{
			mapkey = KeyEvent.KEYCODE_SEMICOLON;
			isShift = true;
		}
		else if(key == '|')
		{
			mapkey = KeyEvent.KEYCODE_BACKSLASH;
			isShift = true;
		}
		else if(key == '"')
		{
			mapkey = KeyEvent.KEYCODE_APOSTROPHE;
			isShift = true;
		}
		else if(key == '!')
		{
			mapkey = KeyEvent.KEYCODE_1;
			isShift = true;
		}
		else if(key == '@')
		{
			mapkey = KeyEvent.KEYCODE_2;
			isShift = true;
		}
		else if(key == '#')
		{
			mapkey = KeyEvent.KEYCODE_3;
			isShift = true;
		}
		else if(key == '$')
		{
			mapkey = KeyEvent.KEYCODE_4;
			isShift = true;
		}
		else if(key == '%')
		{
			mapkey = KeyEvent.KEYCODE_5;
			isShift = true;
		}
		else if(key == '^')
		{
			mapkey = KeyEvent.KEYCODE_6;
			isShift = true;
		}
		else if(key == '&')
		{
			mapkey = KeyEvent.KEYCODE_7;
			isShift = true;
		}
		else if(key == '*')
		{
			mapkey = KeyEvent.KEYCODE_8;
			isShift = true;
		}
		else if(key == '(')
		{
			mapkey = KeyEvent.KEYCODE_9;
			isShift = true;
		}
		else if(key == ')')
		{
			mapkey = KeyEvent.KEYCODE_0;
			isShift = true;
		}
		else if(key == '-')
		{
			mapkey = KeyEvent.KEYCODE_MINUS;
		}
		else if(key == '_')
		{
			mapkey = KeyEvent.KEYCODE_MINUS;
			isShift = true;
		}
		else if(key == '=')
		{
			mapkey = KeyEvent.KEYCODE_EQUALS;
		}
		else if(key == '+')
		{
			mapkey = KeyEvent.KEYCODE_EQUALS;
			isShift = true;
		}
		else if(key == '[')
		{
			mapkey = KeyEvent.KEYCODE_LEFT_BRACKET;
		}
		else if(key == '{')
		{
			mapkey = KeyEvent.KEYCODE_LEFT_BRACKET;
			isShift = true;
		}
		else if(key == ']')
		{
			mapkey = KeyEvent.KEYCODE_RIGHT_BRACKET;
		}
		else if(key == '}')
		{
			mapkey = KeyEvent.KEYCODE_RIGHT_BRACKET;
			isShift = true;
		}
		else if(key == '`')
		{
			mapkey = KeyEvent.KEYCODE_GRAVE;
		}
		else if(key == '~')
		{
			mapkey = KeyEvent.KEYCODE_GRAVE;
			isShift = true;
		}
		
		// Only the WebView is checked here, not initlizeOK; callers run this on the UI thread.
		if(webView != null)
		{
			// META_SHIFT_ON is passed when shift is needed. Both down and up carry it so the
			// WebView sees a shifted keystroke.
			KeyEvent event1 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, mapkey, 0, (isShift?KeyEvent.META_SHIFT_ON:0));
			webView.dispatchKeyEvent(event1);
			KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, mapkey, 0, (isShift?KeyEvent.META_SHIFT_ON:0));
			webView.dispatchKeyEvent(event);
		}
    }
    
    /**
     * Each character goes through SendByKeyMap, so only characters in its table arrive as typed. A
     * null text throws on the calling thread before anything is posted.
     */
    public void SendInputText(String  text)
    {
    	char[] array = text.toCharArray();
    	// The whole text is typed on the UI thread, in order.
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				for(int i = 0; i < array.length; i ++ )
				{	
					char c = array[i];
					
					SendByKeyMap(c);
				}
			}
    	});
    }
    
    /**
     * Sends leftlen backspace keystrokes to erase characters before the cursor. Example: leftlen 3
     * sends three DEL down and up pairs; zero or a negative count sends none.
     */
    public void DeleteInputText(int leftlen, int rightlen)
    {	
    	mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	if(webView != null)
				{

					for(int i = 0; i < leftlen; i ++ )
					{
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						webView.dispatchKeyEvent(event);
						event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
						webView.dispatchKeyEvent(event);
					}
				}
			}
    	});
    }
    
    
    /**
     * Reads up to 100 characters before the cursor through the connection GLWebView last captured;
     * returns null before Create, after Destory, or while no connection exists.
     */
    public String GetEditText()
    {
    	String value = null;
    	if(webView != null && initlizeOK)
		{
			if(mInputConnection != null)
			{
				value = mInputConnection.getTextBeforeCursor(100, 0).toString();
				Log.d("Micky", "get text: " +  value);
			}
		}
		return value;
    }
    
    /**
     * Returns the URL of the most recently started page, or null before any page starts; it is not
     * cleared by reading.
     */
    public String GetUrl()
    {
    	return updateUrl;
    }
    
    /**
     * Returns each new title once; later calls return null until onReceivedTitle fires again.
     */
    public String GetTitle()
    {
    	String title = null;
    	mLock.lock();
        if(titleUpdate)
        {
        	titleUpdate = false;
        	title = webtitle;
        }
        mLock.unlock();
    	return title;
    }
    
    public int GetLoadStatus()
    {
    	return loadstatus;
    }
    
    /**
     * Reflects the latest polling result, which can be up to about one 50 ms cycle old.
     */
    public boolean GetIsEditer()
    {
    	return isOnEditer;
    }
    
    /**
     * Returns a new favicon once, then null until another arrives; the returned object is the one
     * the callback built, shared rather than copied.
     */
    public FavIconContent GetFavIcon()
    {
    	FavIconContent ret = null;
    	mLock.lock();
    	if(faviconUpdate)
    	{
    		faviconUpdate = false;
        	ret = favicon;
    	}
        mLock.unlock();
    	return ret;
    }
    
    /**
     * Returns the oldest pending download request, or null when the queue is empty.
     */
    public DownloadContent GetDownloadUrl()
    {
    	return downloadItems.poll();
    }
    
	/**
	 * Written by GLWebView.onCreateInputConnection on the UI thread and read by GetEditText.
	 */
	InputConnection mInputConnection;
	DownloadManager downloadManager;
	
	/**
	 * Returns the DownloadManager id that GetDownloadStatus and CancelDownload take.
	 */
	public long DownloadFile(String url, String filename, String dir)
	{
		return DownFileBySystem(url, filename, dir);
	}
	
	public void CancelDownload(long id)
	{
		CancelDownloadBySystem(id);
	}
	
	/**
	 * Returns bytes so far, total bytes and status in that order, as built by getBytesAndStatus.
	 */
	public int[] GetDownloadStatus(long downloadId)
	{
		return getBytesAndStatus(downloadId);
	}
	
	/**
	 * Needs mSurface and webView from CreateProcess and runs on the UI thread; each call makes a
	 * new virtual display and presentation.
	 */
	public void addToVirtualDisplay() {
	    Log.i("Micky", "extern suface = " + mSurface);
	    int mWidth = 1280;
	    int mHeight = 720;


	    // Fetched once and reused across later Create calls.
	    if( mDisplayManager == null )
	    	mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
	    
	    // Default density (160) and flags 0. The virtual display renders into mSurface, so the
	    // WebView shown on it ends up in the native texture.
	    mVirtualDisplay = mDisplayManager.createVirtualDisplay("MyVirtualDisplay", mWidth, mHeight,
	                DisplayMetrics.DENSITY_DEFAULT, mSurface, 0 /* flags */);
	    // The Presentation is a window on the virtual display; making the WebView its content view
	    // is what sends the page's drawing into mSurface.
	    presentation = new Presentation(mContext, mVirtualDisplay.getDisplay());
	    Log.i("Micky", "Run add view....");
    	presentation.setContentView(webView);
    	presentation.show();
	}
	
	@Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	    // Whenever a new picture is available, a SurfaceTexture will invoke
	    // this method.

	    // Let the native side know a new frame is ready.
		synchronized(this){
		    // The monitor on this Browser keeps two frame notifications from entering the native
		    // call at the same time.
		    nativeFrameAailable();
		}
	}
	
	private long DownFileBySystem(String url, String filename, String dir)
	{
		// Wi-Fi and mobile networks are allowed and roaming is not. For the notification and
		// Downloads-UI settings, the later call of each setter below is the one that takes effect.
		// dir names a public external directory and filename the file inside it.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        // 设置下载通知的显示方式
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置下载的文件是否在download中可见
        request.setVisibleInDownloadsUi(false);
        // 设置下载到的目的地 
        request.setDestinationInExternalPublicDir(dir, filename);
        // 将任务交给下载的服务执行，返回的是这个下载任务在这个service中的Id
        long downloadId = downloadManager.enqueue(request);
        Log.i("Micky","Start Download id = "+downloadId+" filename:"+filename);
        return downloadId;
	}
	
	private void CancelDownloadBySystem(long id)
	{
		if(downloadManager != null)
		{
			Log.i("Micky","Cancel download id = "+id);
			downloadManager.remove(id);
		}
	}
   
	/**
	 * Returns bytes downloaded, total bytes and status; when the query finds no row for the id,
	 * the defaults -1, -1 and 0 are returned. The cursor is closed in finally even if a column
	 * lookup throws.
	 */
	public int[] getBytesAndStatus(long downloadId) {  
	    int[] bytesAndStatus = new int[] { -1, -1, 0 };  
	    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	    Cursor c = null;  
	    try {  
	        c = downloadManager.query(query);  
	        if (c != null && c.moveToFirst()) {  
	            bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));  
	            bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  
	            bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));  
	        }  
	    } finally {  
	        if (c != null) {  
	            c.close();  
	        }  
	    }  
	    return bytesAndStatus;  
	}      
	
	/**
	 * Splits each int into four bytes, most significant first. Example: 0xFF102030 becomes FF 10
	 * 20 30, which for a Bitmap pixel is alpha, red, green, blue.
	 */
	private static byte[] intToByteArray(int[] intData)
	{
		byte[] result = new byte[intData.length * 4];
		for (int i = 0;i < intData.length; i ++) {
			result[4 * i + 0] = (byte) ((intData[i] >> 24) & 0xFF);
			result[4 * i + 1] = (byte) ((intData[i] >> 16) & 0xFF);
			result[4 * i + 2] = (byte) ((intData[i] >> 8) & 0xFF);
			result[4 * i + 3] = (byte) (intData[i] & 0xFF);
		}
		return result;
	}
	
	/**
	 * Action codes stored in EditEvent.action.
	 */
	final static int DELETE_CONTEXT = 0;
	final static int EDIT_CONTEXT = 1;
	
    static {
        // Runs when the class initializes, so the native methods resolve before the constructor
        // calls nativeOnCreate.
        System.loadLibrary("native-browser");
    }
}
