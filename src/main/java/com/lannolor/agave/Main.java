package com.lannolor.agave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lannolor.agave.utils.Accelerometer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public abstract class Main extends Activity {
		
	public static final int SURFACE_VIEW 		= 1;
	public static final int IMAGE_ANDROID	 	= 1;
		
	/**
	 * Feature flags are static, so every instance shares them and the has* getters below read them
	 * without needing an instance.
	 */
	private static	boolean				_supportsServiceRepaints;
	private static	boolean				_supportsLandscapeMode;
	private static	boolean				_supportsCommands;
	private static	boolean				_supportsTouchScreen;
	private static	boolean				_supportsExtendedKeyboard;
	private static	boolean				_supportsManualInterrupts;
	private static	boolean				_supportsBackBuffer;
	private static	boolean				_supportsAccelerometer;
	private static  int					_imageType;
	
	/**
	 * Set in onCreate; static helpers such as getResId dereference these, so those helpers fail
	 * until an instance has been created.
	 */
	public static 	Context						context;
	public static 	android.content.res.Resources		resources;
	
	  /**
	   * Filled by readPropertyFile in onCreate and read through getAppProperty.
	   */
	  private Hashtable 			properties; 			// express in property file
	   
	  /**
	   * Created in onCreate, so the messages that showDialog and hideDialog send are handled on
	   * that thread.
	   */
	  private Handler      mHandler;  
	      
	    private Accelerometer 		accel;
	    /**
	     * Every constructor call overwrites this, so getInstance returns the most recently
	     * constructed Activity.
	     */
	    private static Main 		main;    
	    
	    
	    
	    
	    /**
	     * Values stored under the "dialog" key of a message Bundle, telling the handler which
	     * MyView method to call.
	     */
	    private final static int SHOW=1;
	    private final static int HIDE=2;
	
	    private MyView myView;
	    
	     /**
	      * Stores the view in a field shared with the handler, then posts a message, so showMe
	      * runs later on the handler's thread. If hideDialog is called before that message is
	      * handled, both messages act on the last stored view.
	      */
	     public  void showDialog(MyView myView)
	    {
	    	this.myView=myView;                
              Message msg = mHandler.obtainMessage();
              Bundle b = new Bundle();
              b.putInt("dialog", SHOW);
              msg.setData(b);
              mHandler.sendMessage(msg); 
                                       
	    }	   
	    public  void hideDialog(MyView myView)
	    {
	    	 this.myView=myView;  	                  
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("dialog", HIDE);
                msg.setData(b);
                mHandler.sendMessage(msg);                          
	    }
	    
	    public static Main getInstance() {
	    	return main;
	    }
	    
	private SensorManager  sm;
	
	protected abstract void initialize(); 
	
	protected abstract void deinitialize();
	
	/**
	 * Runs before onCreate, so getInstance already returns this object while context and resources
	 * are still unset.
	 */
	public Main() {
		main = this;
	}
	
	
	private boolean mainMidletCreated = false;
	 private MainLogic     mainLogic;




	/**
     * onCreate
     *
     * @param Bundle savedInstanceState
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        
    	super.onCreate( savedInstanceState ); 
      
    	
    	context = this;
        resources = getResources();
        
         // The Handler is bound to the looper of the thread running onCreate. Messages without a
         // "dialog" key, or with any other value, are ignored.
         mHandler = new Handler()
         {

				@Override
				public void handleMessage(Message msg) 
				{
					if(msg.getData().containsKey("dialog"))
	                    {                          
	                        int nextView = msg.getData().getInt("dialog");
	                        switch(nextView)
	                        {                        
	                            case SHOW:
	                                    myView.showMe();
	                                    break;                              
	                            case HIDE:
	                                 myView.hideMe();                                   
	                                    break;                                       
	                        }                                           
	                    }  
				}
			  
         };
        
        
        
        // requestWindowFeature must run before content is set, and content is set only at the end
        // of this method.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        // getResId looks the name up among drawable resources and throws IllegalArgumentException
        // when it is absent. readPropertyFile does not catch that exception, so a missing file
        // ends onCreate with it.
        properties = readPropertyFile("properties");
        
        sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        
        // Subclass hook. setContentView below runs only if mainCanvas has been set by then, which
        // initApp does.
        initialize();
        
        if( mainCanvas != null )
        	setContentView(mainCanvas);
    }
  
    protected View mainCanvas;
    
    public MainScreen screen;
    
  
    @Override
    protected void onPause() {
    	// These callbacks dereference screen, so initApp must have run before the Activity is
    	// paused, stopped or resumed.
    	screen.pause(true);
     	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	screen.pause(true);
    	// Stopping pauses the screen and then suspends it, while resuming only unpauses it.
    	screen.suspend();
       	super.onStop();
    }
    
    @Override
    protected void onResume() {
    	screen.pause(false);    	
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	deinitialize();
    	super.onDestroy();
    }
    
    // landscape when rotated or when the hardware keyboard is open
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	// The first test wins, so a portrait device with an open keyboard still gets landscape.
    	// When neither branch matches, for example with undefined orientation and keyboard state,
    	// the screen keeps its current mode.
    	if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO ) {
    		screen.showLandscape(true);
    	} else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES ) {
    		screen.showLandscape(false);
    	}
    	
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Reads "key:value" lines from the drawable resource with the given name
     * @param fileName
     * @return the properties as a Hashtable
     */
    public Hashtable readPropertyFile(String fileName)    
    {
    	// An IOException while reading is printed, and the entries read so far are returned. A
    	// name that resolves to no resource throws from getResId instead.
    	Hashtable ht = new Hashtable();
    	InputStreamReader isr;
    	int resid;
    	try 
    	{
    		resid = getResId(fileName);
    		isr = new InputStreamReader(resources.openRawResource(resid));
    		BufferedReader buff = new BufferedReader(isr);
    		String line;
    		String [] entry;
    		while( (line=buff.readLine()) != null ) 
    		{
    			// Split at the first colon only, so a value may hold colons; lines without one
    			// (e.g. blank ones) are skipped.
    			entry = line.split(":", 2);
    			if( entry.length == 2 )
    				ht.put( entry[0], entry[1].trim() );
    		}    	
    		buff.close();
    	} catch( IOException e ) 
    	{
    		e.printStackTrace();
    	} 
    	return(ht);
    }
    
    public void exitMidlet() 
    {
    	// mainLogic is set only by initApp.
    	mainLogic.pause(true);
    	finish();
    }
    
    public boolean platformRequest(String url) {
    	// Opens the URI with whatever Activity handles ACTION_VIEW. The method returns true
    	// whenever startActivity returns without throwing.
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	Uri u = Uri.parse(url);
    	i.setData(u);
    	startActivity(i);
    	return true;
    }
    
    public String getAppProperty(String property) 
    {        	
    	// Returns null for a key that the property file did not define.
    	return (String)properties.get(property); 
    }
    
    private static final String RES_DRAWABLE = "drawable";
    private static final String RES_RAW	   = "raw";
    
    public static int getResId(String filePath) throws IllegalArgumentException
    {
    	// getIdentifier returns 0 when no resource has that name and type, so the name must be
    	// given without its file extension, e.g. "properties".
    	int resid = resources.getIdentifier(filePath, RES_DRAWABLE, context.getPackageName() );
    	    if( resid == 0 )
    	    	throw new IllegalArgumentException("file " + filePath + " not found");
    	    return resid;
    }
    
    public static int getRawResId(String filePath) throws IllegalArgumentException
    {
    	// Same lookup as getResId, but among raw resources instead of drawable ones.
    	int resid = resources.getIdentifier(filePath, RES_RAW, context.getPackageName() );
    	    if( resid == 0 )
    	    	throw new IllegalArgumentException("file " + filePath + " not found");
    	    return resid;
    }    
    
    
    protected final void initApp(MainLogic mainLogic, int canvasType) throws ClassNotFoundException 
	{
		this.mainLogic = mainLogic;
		// screen is created first because setMaxFps, useManualInterrupts, setKeyBack and
		// setKeyClear below all call into it.
		screen = new MainScreen( mainLogic, this );
		mainCanvas = screen.createCanvas(canvasType, context, screen);
	
		useServiceRepaints(true);
		useLandscapeMode(true);
		useCommands(false);
		useBackBuffer(false);
		useTouchScreen(true);
		useExtendedKeyboard(false);
		useManualInterrupts( false, 0 );
		setMaxFps(16);
		setKeyBack(true);
		setKeyClear(false);
		// Reset so hasAccelerometer stays false until initSensor succeeds.
		_supportsAccelerometer = false;
	}

    
    public void initSensor() throws ClassNotFoundException, NoSuchElementException, IOException 
    {
    	accel = new Accelerometer(mainLogic, sm);
    	accel.init();
    	// Set only after accel.init() returns, so an exception there leaves the flag false.
    	_supportsAccelerometer = true;
    }
    
    public void deinitSensor() 
    {
    	// Requires a previous initSensor call, since accel is created only there.
    	accel.deinit();
    	
    }
	
	protected final void setImageType(int imageType) {
		Main._imageType = imageType;
	}
	
	protected final void setMaxFps(int fps) {
		screen.setMaxFps(fps);
	}
	
	protected final void useServiceRepaints(boolean support) {
		Main._supportsServiceRepaints = support;
	}

	protected final void useLandscapeMode(boolean support) {
		Main._supportsLandscapeMode = support;
	}
	
	protected final void useCommands(boolean support) {
		Main._supportsCommands = support;
	}
	
	protected final void useBackBuffer(boolean support) {
		Main._supportsBackBuffer = support;
	}
	
	protected final void useTouchScreen(boolean support) {
		Main._supportsTouchScreen = support;
	}
	
	protected final void useExtendedKeyboard(boolean support) {
		Main._supportsExtendedKeyboard = support;
	}
	

	
	protected final void useManualInterrupts( boolean support, long interrupInterval ) {
		Main._supportsManualInterrupts = support;
		// The interval is passed on even when support is false; initApp passes 0.
		screen.setInterruptInterval(interrupInterval);
	}
	
	protected final void setKeyBack( boolean use ) {
		screen.useKeyBack(use);
	}
	
	protected final void setKeyClear( boolean use ) {
		screen.useKeyClear(use);
	}

	public static final boolean hasServiceRepaintsSupport() {
		return _supportsServiceRepaints;
	}
	
	public static final boolean hasLandscapeSupport() {
	
	
		return _supportsLandscapeMode;
	}
	
	public static final boolean hasCommandsSupport() {
		return _supportsCommands;
	}
	
	public static final boolean hasTouchScreenSupport() {
		return _supportsTouchScreen;
	}
	
	public static final boolean hasExtendedKeyboardSupport() {
		return _supportsExtendedKeyboard;
	}
	
	public static final boolean hasManualInterruptionSupport() {
		return _supportsManualInterrupts;
	}
	
	public static final boolean hasBackBufferSupport() {
		return _supportsBackBuffer;
	}
	
	public static final boolean hasAccelerometer() {
		return _supportsAccelerometer;
	}
	
    public static final int getImageType() {
    	return _imageType;
	}
    
}
