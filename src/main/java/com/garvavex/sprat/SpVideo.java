/*
 * Embeds a video element in a frame layout and plays it either in the system viewer through an
 * ACTION_VIEW intent or inline on a ZoomingVideoView whose surface callbacks this class receives.
 * Native code drives it through the __N methods, and progress goes back as numbered native events
 * fired with the handle in playActionsEventJni. Inline playback depends on the surface: openVideo
 * defers with openPending until surfaceCreated supplies a holder, and createMediaPlayer then wires
 * listeners and a source chosen by setPathToMediaPlayer. Starting and stopping also toggle
 * fullscreen layout and a timed logging event, and play requests made during an animation are held
 * and replayed afterwards.
 */
package com.garvavex.sprat;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.garvavex.sprat.ui.FullscreenMediaController;
import com.garvavex.sprat.ui.ZoomingVideoView;

public class SpVideo extends FrameLayout implements  SurfaceHolder.Callback, AndroidUI.WithEvents, AndroidUI.WithGesture, AndroidUI.WithGeometry, AndroidUI.WithEffects, AndroidUI.WithAnimatable {
    /**
     * Native event handle passed to every fireNativeEvent call for playback progress; replaced on
     * each playVideo__N request.
     */
    long playActionsEventJni;
    /**
     * Set by surfaceCreated and surfaceChanged and cleared by surfaceDestroyed; openVideo will not
     * open a new source while it is null.
     */
    private SurfaceHolder surfaceHolder;  
    SpratAndroidActivity spratActivity;
    ZoomingVideoView surfaceView;
    /**
     * Aliases surfaceView once createMediaPlayer runs; while non-null, pause, resume and release
     * go through it rather than through mediaPlayer.
     */
    private VideoView videoView;
    /**
     * Player created inside the video view, captured in its prepared callback so size changes
     * reach the zooming view.
     */
    MediaPlayer mediaPlayer;
    AndroidUI.EventNativeBridge jniEvents;
    
    private String path;
    private boolean paused;    
	/**
	 * Start offset in milliseconds, converted from seconds in setProperties__N; every start and
	 * resume seeks here.
	 */
	private int initialPlayTime;
	private int movieScalingMode;
	
	FullscreenMediaController fsMediaController;
	
	private String playingVideoPath;
	/**
	 * True when openVideo had a path but no surface yet, so surfaceCreated must retry the open.
	 */
	private boolean openPending;

	/**
	 * Visibility saved by hideBeforeAnimation and restored by showAfterAnimation.
	 */
	private int visibityInAnimation;
	/**
	 * While true, playVideo__N only records its arguments in the animation_ fields, and
	 * showAfterAnimation replays them.
	 */
	private boolean animationTime;
	private String animation_target;
	private int animation_loopcount;
	private boolean animation_playInDefaultPlayer;
	private long animation_eventJni;

	/**
	 * Shared prepared handler: fires native event 32, starts playback, fires 37, then enters
	 * fullscreen and begins the timed log through startLogging.
	 */
	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() { 		    	
        @Override
		public void onPrepared(MediaPlayer mp) {						
			spratActivity.fireNativeEvent(32, playActionsEventJni);
			mp.getVideoWidth();
	    	mp.getVideoHeight();
	    	mp.start();
	    	mp.getVideoWidth();
	    	mp.getVideoHeight();
	    	spratActivity.fireNativeEvent(37, playActionsEventJni);
			startLogging();
		}
	};
	
	/**
	 * Reports any player error as native event 33; returning false leaves the error unhandled, so
	 * the player's default error handling still runs.
	 */
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() { 		    	
        @Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			spratActivity.fireNativeEvent(33, playActionsEventJni);
			return false;
		}
	};

	/**
	 * Forwards each new decoded frame size to the zooming view.
	 */
	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() { 		    	
        @Override
		public void onVideoSizeChanged(MediaPlayer mp,int width,int height) {
			surfaceView.setOriginalVideoSize(width, height);					
		}
	};
	
	/**
	 * On reaching the end, fires native event 6 and leaves fullscreen.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
		public void onCompletion(MediaPlayer mp) {
            spratActivity.fireNativeEvent(6, playActionsEventJni);
            setFullscreen(false);                        
        }
    };
    
    /**
     * setStateListAnimator exists only from Lollipop, hence the version check; the black
     * background shows around the centred video.
     */
    public SpVideo(SpratAndroidActivity activityContext) {
                super(activityContext);              
                spratActivity=activityContext;
        this.playingVideoPath = null ;
		this.setBackgroundColor(Color.BLACK);
		this.initialPlayTime = 0;       
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	this.setStateListAnimator(null);
        }        
    }
    
    public void setVideoVisible(int visibility) {      	
    	if(surfaceView != null)
    	{
    		surfaceView.setVisibility(visibility);
    	}    			
    }
    
    public void playVideo__N(String target, int loopcount, boolean playInOSVideoPlayer, long eventsJni) {
    	if(target != null && target.startsWith("resources://")) {
    		target = target.substring(12);
    	}
    	if(animationTime)
    	{
    		this.animation_eventJni = eventsJni;
    		this.animation_loopcount = loopcount;
    		this.animation_target = target;
    		this.animation_playInDefaultPlayer = playInOSVideoPlayer;
    	}
    	else
    	{
    		this.animation_eventJni = 0;
    		this.animation_loopcount = 0;
    		this.animation_target = null;
    	
			this.playActionsEventJni = eventsJni;
			
			if (playInOSVideoPlayer) {
				try {
						Intent intent;
						if(target.toLowerCase().startsWith("http://") || target.toLowerCase().startsWith("https://"))
						{
							intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(target), "video/mp4"); 	
						}
						else
						{
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(target));
						}
						
						// Event 32 fires before the viewer launches and 37 right after
						// startActivityForResult returns; the activity also keeps the handle for
						// the REQUEST_PLAY_VIDEO result. Any failure, such as no activity matching
						// the intent, fires 33.
						spratActivity.fireNativeEvent(32, playActionsEventJni);
						spratActivity.setPlayVideoEventJniRef(playActionsEventJni);
						spratActivity.startActivityForResult(intent,SpratAndroidActivity.REQUEST_PLAY_VIDEO);
						spratActivity.fireNativeEvent(37, playActionsEventJni);
					} catch (Exception e) {
						
						e.printStackTrace();
						spratActivity.fireNativeEvent(33, playActionsEventJni);
					}
									
			} else {
				// The zooming view is created once and reused; its holder callbacks feed
				// surfaceHolder, and WRAP_CONTENT with CENTER keeps it centred in this frame.
				if(surfaceView==null) {
					surfaceView = new ZoomingVideoView(spratActivity);
					surfaceView.setVideoProperties(movieScalingMode);
					surfaceView.getHolder().addCallback(this);
					surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	                    
					FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER
					);                    
					surfaceView.setLayoutParams(l1);
				}
				// Seeking before the open lets a VideoView keep the offset until it is prepared.
				surfaceView.seekTo(this.initialPlayTime);
				if(surfaceView.getParent() == null) {
					addView(surfaceView);
				}
				this.path=target;
				this.playActionsEventJni=eventsJni;
				// A path different from the one playing releases the old player; the same path
				// keeps it, so openVideo can resume a paused one.
				if (playingVideoPath!=null && path!=null) {
					if (!path.equals(playingVideoPath)) {
						release();
					}
				}
				playingVideoPath = path ;
				surfaceView.setVisibility(VISIBLE);
				openVideo();
			}
		}
    }
    
    /**
     * initialPlayTime arrives in seconds and is stored in milliseconds, e.g. 5 becomes 5000.
     * Scaling reaches an existing view at once; a later view gets it when created.
     */
    public void setProperties__N(int videoControlStyle, int movieScalingMode, int initialPlayTime) {
    	this.videoControlStyle = videoControlStyle ;
        this.movieScalingMode = movieScalingMode ;
        this.initialPlayTime = initialPlayTime * 1000 ;
        if(surfaceView != null) {        	
        	surfaceView.setVideoProperties(movieScalingMode);
        }
    }
    
    @Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * release clears paused, so the next playVideo__N opens afresh instead of resuming.
	 */
	public void stopVideo__N() {
        release();
        if(surfaceView != null) {
        	surfaceView.setVisibility(GONE);
        }
    }
	
	public void setAnimationTime__N(boolean state) {
    	this.animationTime = state;    							
	}
	
	/**
	 * Entering an animation stops playback outright; only play requests made while animating are
	 * recorded for showAfterAnimation to replay.
	 */
	public void hideBeforeAnimation() {		
		this.animationTime = true;
		release();
		visibityInAnimation = getVisibility();
		if(surfaceView != null) {
        	surfaceView.setVisibility(GONE);
        }
	}
	
	public void showAfterAnimation() {
		setVisibility(visibityInAnimation);		
		this.animationTime = false;		
		if(animation_target != null)
		{
			playVideo__N(animation_target, animation_loopcount, animation_playInDefaultPlayer, animation_eventJni);	
		}		
	}
    
    /**
     * Pauses through videoView when it exists, else the raw player; paused makes the next
     * openVideo resume instead of reopening, and stopLogging leaves fullscreen.
     */
    public void pauseVideo__N() {
        if (videoView!=null) {  
        	paused=true;        	
            videoView.pause();
            stopLogging();
        } else if (mediaPlayer!=null) {
        	paused=true;
        	mediaPlayer.pause();
        	stopLogging();
        }
    }

    @Override
    public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY) {
        AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
    }
    
    @Override
    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop){
    	AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }
    
    @Override
    public void setElevation__N(float elevation) {
    	AndroidUI.setElevation(this, elevation);
    }

    @Override
    public void enableEvent__N(long eventJni, int eventTypes) {
        this.jniEvents = AndroidUI.createEventHandler(this.spratActivity, this, this.jniEvents, eventJni, eventTypes);
    }
    
    private boolean touchEnable;
    private boolean parentTouchEnable;
    private int videoControlStyle;
    private static final int VCS_NONE = 0;
    private static final int VCS_EMBEDDED = 1;
    private static final int VCS_FULLSCREEN = 2;
    
    /**
     * Touches reach the frame only when both the element and its parent allow them; otherwise the
     * event is left unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if (!touchEnable)
    		return false;

    	if (!parentTouchEnable)
    		return false;
    	
    	return super.onTouchEvent(event);
    }

    @Override
    public void enableTouch__N(boolean enable, boolean enableOnParent) {
    	parentTouchEnable = enableOnParent;
    	touchEnable = enable;
        // The native handler gets the combined flag, so touch events are enabled only when both
        // are true.
        this.jniEvents = AndroidUI.enableTouch(this, this.jniEvents, enable && enableOnParent);
    }

    /**
     * With a video view only stopPlayback is called and mediaPlayer keeps its reference; a raw
     * player is stopped, reset, released and dropped. Both paths end the timed log and leave
     * fullscreen.
     */
    private void release() {
    	paused=false;
        if(videoView!=null) {
            videoView.stopPlayback();
            stopLogging();
        } else if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;            
            this.stopLogging();
        }
    }

    /**
     * A paused video view or player resumes after seeking to initialPlayTime. Otherwise a fresh
     * open needs both path and surface; if either is missing it returns, marking openPending only
     * when the path is known.
     */
    public void openVideo() {
    	if (paused&&videoView!=null) {
    		paused=false;
    		videoView.seekTo(this.initialPlayTime);
    		videoView.start();
    		startLogging();
    	} else if (paused&&mediaPlayer!=null) {
    		paused=false;
    		mediaPlayer.seekTo(initialPlayTime);
    		mediaPlayer.start();
    		startLogging();
    	} else {
    		if (path==null || surfaceHolder==null) {
    			openPending = path!=null;
    			return;
    		}
    		openPending=false;
    		paused=false;
    		// Release before creating so a previous player is not left running.
    		release();
    		createMediaPlayer();
    	}
    }
    
    /**
     * Configures a raw MediaPlayer on the current surface and prepares it asynchronously;
     * onPreparedListener starts it once ready. mediaPlayer must already be non-null.
     */
    void startPlayingViaMediaPlayer() {
    	mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        setPathToMediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

		mediaPlayer.prepareAsync();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.seekTo(this.initialPlayTime);
		
        requestFocus();
        invalidate();
    }
    
    /**
     * True while the control bar is on screen; prevents showing it twice and tells the focus
     * handler whether to hide it.
     */
    boolean controlsShown = false;
    
    /**
     * Plays through the zooming view: aliases it as videoView, makes a controller for the embedded
     * or fullscreen styles, wires touch, focus, prepared, error and completion handlers, sets the
     * source and starts. A start before preparation is held by the view and applied once prepared.
     */
    private void createMediaPlayer() {
    	videoView=surfaceView;
    	if (videoControlStyle==VCS_EMBEDDED || videoControlStyle==VCS_FULLSCREEN) {
    		fsMediaController = new FullscreenMediaController(this.spratActivity, this);
    	}
    	
    	// Touches on the video are always consumed; with controls enabled, a touch while the bar
    	// is hidden shows it.
    	videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoControlStyle==VCS_EMBEDDED || videoControlStyle==VCS_FULLSCREEN) {
                    if(controlsShown == false) { 
                        showHideMediaController();
                    }
                }
                return true;
            }
        });
        // A focus change hides a visible bar; fsMediaController is non-null whenever controlsShown
        // is true, because only the touch path shows the bar and it requires a controller style.
        videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (controlsShown == true) {
                fsMediaController.setVisibility(View.GONE);
                fsMediaController.hideActually();        
                controlsShown=false;
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the player created inside the video view so that size changes reach the
                // zooming view; onPreparedListener then fires 32 and 37 and starts the log.
                mediaPlayer = mp ;
                mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
                onPreparedListener.onPrepared(mp);
                requestFocus();
                invalidate();
            }
        });
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnCompletionListener(onCompletionListener);
        setPathToMediaPlayer();
    	videoView.seekTo(this.initialPlayTime);
    	videoView.start();
    }
    
     protected void showHideMediaController() {
        controlsShown=true;
        LayoutParams params = (LayoutParams)videoView.getLayoutParams();
        videoView.setLayoutParams(params);
        videoView.setMediaController(fsMediaController);
        fsMediaController.show(3000);
        fsMediaController.setVisibility(View.VISIBLE);
        
  
        // Moves the controller's parent frame into this video's parent frame, spanning the width
        // at the bottom; both parents must be frames or the casts throw.
        FrameLayout f = (FrameLayout)fsMediaController.getParent();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        ((ViewGroup)f.getParent()).removeView(f);
        ((FrameLayout)videoView.getParent()).addView(f, lp);
       
      
        fsMediaController.setAnchorView(videoView);
        fsMediaController.setMediaPlayer(videoView);
        // Hides the bar after 3000 ms, matching show(3000); runtime errors here are printed and
        // ignored so the posted task cannot crash the UI thread.
        Runnable action = new Runnable(){
        @Override
		public void run() {
        	try {
        		fsMediaController.hideActually();
        		fsMediaController.setVisibility(View.GONE);
        		controlsShown=false;
        	}catch(RuntimeException e) {
        		e.printStackTrace();
        	}
        }};

        fsMediaController.postDelayed(action, 3000);
    }
    
    
    /**
     * Absolute paths under the database directory, external storage or /mnt/ext and http, https or
     * rtsp streams are passed as names; anything else is treated as a bundled resource served
     * through a content provider URI.
     */
    private void setPathToMediaPlayer()
    {
    	String name = null;
		Uri uri = null;
		
		// On the File System
		if(path.startsWith(spratActivity.getDbPath__N()) || 
			path.startsWith(Environment.getExternalStorageDirectory().toString()) || 
			path.startsWith("/mnt/ext"))
		{
			name = path;
		}
		// Stream
		else if(path.startsWith("http://") || path.startsWith("https://") || path.startsWith("rtsp://"))
		{
			name = path;
		}
		// In resources
		else
		{
			String usingPath = path;
			// The leading slash is dropped so the path joins the URI after its trailing slash
			// without doubling it.
			if(usingPath.startsWith("/datatables"))
			{
				usingPath = usingPath.substring(1);
			}
			// The provider authority uses the second-to-last segment of the activity's class name,
			// e.g. x.y.myapp.MainActivity gives myapp.
			String sprat = spratActivity.getClass().getName();
			int last_loc1 = sprat.lastIndexOf('.');
			int last_loc0 = sprat.lastIndexOf('.', last_loc1-1) + 1;
			
			String package_name = sprat.substring(last_loc0, last_loc1);
			
			String uri_str = "content://biz.mobinex.android.apps." + package_name + ".videoprovider/" + usingPath;
			
			uri = Uri.parse(uri_str);
		}
		
		if(name != null)
		{
			playVideoFromName(name);
		}
		else if(uri != null)
		{
			playVideoFromUri(uri);
		}
    }
    
    /**
     * A video view takes the URI directly; a raw player reports a data-source failure as native
     * event 33.
     */
    private void playVideoFromUri(Uri uri) {
    	if ( videoView!=null ) {
    		this.videoView.setVideoURI(uri);
    	} else {
            try {
                this.mediaPlayer.setDataSource(spratActivity, uri);
            } catch (Exception e) {
                e.printStackTrace();
                spratActivity.fireNativeEvent(33, playActionsEventJni);                
            }
    	}	
    }
    
    /**
     * Same split as playVideoFromUri, using a file path or stream URL instead of a URI.
     */
    private void playVideoFromName(String fileName) {
    	if ( videoView!=null ) {
    		this.videoView.setVideoPath(fileName);
    	} else {
            try {
                this.mediaPlayer.setDataSource(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                spratActivity.fireNativeEvent(33, playActionsEventJni);                
            }
    	}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.surfaceHolder=holder;
    }

    /**
     * A new surface reopens when no video view exists yet or an open was deferred; an existing
     * paused view is left for openVideo to resume.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	this.surfaceHolder=holder;
    	if (videoView==null || openPending) {
    		openVideo();
    	}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	this.surfaceHolder=null;
    }
    
    /**
     * Every start and resume enters fullscreen, which does nothing for VCS_NONE, and begins the
     * timed VideoPlaying event; stopLogging reverses both.
     */
    void startLogging() {
		setFullscreen(true);
		this.spratActivity.flurryLogEvent__N("VideoPlaying",true,null,null);
	}
	
	private void stopLogging() {
		setFullscreen(false);
		this.spratActivity.flurryEndTimedEvent__N("VideoPlaying");
	}
	
	
	
	/**
	 * Holds the layout saved on entering fullscreen, restored when VCS_FULLSCREEN leaves. It is
	 * non-null only while in that mode, so repeated enter or leave calls do nothing.
	 */
	private ViewGroup.LayoutParams embeddedLayoutParams;
	
	/**
	 * VCS_FULLSCREEN fills the parent with absolute layout params at 0,0 and restores the saved
	 * params on exit; VCS_EMBEDDED keeps its layout and changes only the draw order.
	 */
	public void setFullscreen(boolean state) {
		ViewGroup.LayoutParams p = embeddedLayoutParams;

		if (state) {
			if (videoControlStyle!=VCS_NONE && p==null) {
				embeddedLayoutParams = getLayoutParams();
				if (videoControlStyle==VCS_FULLSCREEN) {
	                setLayoutParams( new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,0, 0) );
	                requestLayout();
				}
    			setVideoPageVisibility(state);
			}
		} else {
			if (videoControlStyle!=VCS_NONE && p!=null) {				
	            setVideoPageVisibility(state);
	            if (videoControlStyle==VCS_FULLSCREEN) {
	            	setLayoutParams(p);
	            	requestLayout();
	            }
	            embeddedLayoutParams = null;
			}
		}		
	}
	
	/**
	 * Acts only under an SpPage, whose draw order puts this view on top when entering fullscreen
	 * and takes it back when leaving.
	 */
	private void setVideoPageVisibility(boolean goFullscreen) {		
		ViewParent vp = getParent();		
		if (vp instanceof SpPage) {
			AndroidUI.DrawOrder d = ((SpPage) vp).getDrawOrder();
			d.changeOnTop((ViewGroup) vp, this, goFullscreen);
		}
	}
    
    /**
     * The animation and effect setters delegate to AndroidUI with this view as target; the ripple
     * colour and mask calls are not passed this view.
     */
    @Override
    public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
    	AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }
    
    @Override
    public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY,
    						int from, int to, long eventJniRef) { 
    	AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, 
				from, to, eventJniRef);
    }
    
    @Override
    public void setRippleEffectColor__N(int colorRipple) {
    	AndroidUI.setRippleEffectColor(colorRipple);
    }
    
    @Override
    public void setRippleEffectEnabled__N(boolean rippleEffect) {
    	AndroidUI.setRippleEffectEnabled(this, rippleEffect);
    }
    
    @Override
    public void setRippleEffectMask__N(String maskStr) {
    	AndroidUI.setRippleEffectMask(maskStr);
    }

	/**
	 * Gestures and pinch are not supported: adding and removing gestures does nothing and pinch
	 * always reports false.
	 */
	@Override
	public void addGesture__N(String identifier, String gestureType, String direction, int fingers, int tapCount) {

	}

	@Override
	public void removeGesture__N(String identifier) {

	}

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean value) {

	}
}
