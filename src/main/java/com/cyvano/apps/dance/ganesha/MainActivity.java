/*
 * Shows one of three animated figures, chosen from FirstPage.mPagerIndex, and switches it between
 * normal, dance, bless and talk modes, each with its own frame animation and looping track. Each
 * mode click stops the other players, resets the other mode buttons, sets a single mode flag and
 * toggles its own button's tag between active and "not_..." so a second click turns the mode off.
 * Talk mode drives a Record object through handler1: message 0 shows a still frame and starts
 * recording, and message 1 starts the talk animation and passes a byte array to a new Playback.
 * The mode flags, flagsound, selectedganesha, record1 and the MediaPlayer fields are shared by
 * every click handler. A bell button, a sound toggle and helpers that record with MediaRecorder,
 * replay through SoundPool or read 16-bit samples into an AudioTrack complete the screen.
 */
package com.cyvano.apps.dance.ganesha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The NewApi suppression turns off lint's API-level checks for every member of this class.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Index of the figure shown: 0, 1 or 2 choose the drawable set ending in 1, 2 or 3, and any
	 * other value leaves the ganesha view unchanged in every branch.
	 */
	int selectedganesha;
	Display display;
	int width, height;
    /**
     * Main-thread handler created in onCreate; it runs only the Runnable r, which the SoundPool
     * load listener posts.
     */
    Handler handler;
	ImageView ganesha, bell;
	ImageView imgpuja;
	Button popup;
	/**
	 * Players for the bless, dance, talk, bell and normal tracks. A stopped player is released and
	 * replaced before it plays again, never restarted.
	 */
	MediaPlayer mediaPlayer_bless, mediaPlayer_dance,mediaPlayer_talk,mediaPlayerbell,mediaPlayernormal,mediaplayer_record;
    private SoundPool spool;
	private int soundID;
	Animation animation;
	Button btndance, btnbless, btntalk, btnnormal;
	/**
	 * At most one of flagnormal, flagbless, flagdance and flagtalk is true after any mode click,
	 * since each click sets its own flag and clears the other three; only flagnormal starts true.
	 */
	Boolean flagsound = true, flagbless = false, flagnormal = false,
			flagdance = false, flagtalk = false,flagrecord=false;
	
	  private static final String               AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	  private static final String               AUDIO_RECORDER_FOLDER       = "AudioRecorder";
	  /**
	   * Path of the most recent recording; getFilename deletes this file before naming the next
	   * one, so at most one such recording is kept.
	   */
	  String recordfile;
	 /**
	  * Non-null only from startRecording until stopRecording releases it.
	  */
	 private MediaRecorder                     recorder                    = null;
	 static Boolean recording;
	  private int                               currentFormat               = 0;
	  /**
	   * currentFormat indexes both this array and file_exts, and file_exts has a single entry, so
	   * 0 (MPEG_4 with ".3gp") is the only value in range for both.
	   */
	  private int[]                             output_formats              =
	                                           { MediaRecorder.OutputFormat.MPEG_4,
	                                                   MediaRecorder.OutputFormat.THREE_GPP };
	  private String[]                          file_exts                   = { AUDIO_RECORDER_FILE_EXT_3GP };
	  
	  
	  int streamId=0,soundId=-1;
	  float pitch=1;
	  AudioRecord record;
	  AudioManager am=null;
	  static AudioRecord  localAudioRecord;
	  AudioTrack track;
	
	  
	  static String  audiofile;
		 /**
		  * Created and started in onCreate with handler1; every mode change except talk stops it.
		  */
		 private Record record1 = null;
		  /**
		   * Replaced by a new instance each time handler1 gets message 1.
		   */
		  private Playback playback=null;
	  
	 

	/**
	 * Returns the figure to the still frame of the first set, whatever selectedganesha is, once
	 * the pitched playback posted by the SoundPool listener is about to end.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			ganesha.setBackgroundResource(R.drawable.g1_g1);
			// Clears any further pending copies of this Runnable so only one reset happens per
			// playback.
			handler.removeCallbacks(r);
			
		}
		
	};
    /**
     * Built in a field initializer, so it is tied to the looper of the thread creating the
     * activity; what values other than 0 and 1, including the 2 the stop code removes, fall to
     * default and do nothing.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	try{
                switch (msg.what) {

                // Message 0 shows the still frame of the selected figure and starts recording
                // unless record1 reports it is already recording.
                case 0:
                	
                	if(selectedganesha==0){
    					ganesha.setBackgroundResource(
    							R.drawable.g1_g1);    					}
    					 else if(selectedganesha==1)
    					{

    						ganesha.setBackgroundResource(
    								R.drawable.g2_g1);    			
    					}
    					else if(selectedganesha==2)
    					{
    					
    						ganesha.setBackgroundResource(
    								R.drawable.g3_g1);    			
    					}
                		
                	// The isRec check keeps a repeated message 0 from calling startRecord a second
                	// time while recording is in progress.
                	if (record1!=null)
                	{
                		if(!record1.isRec())
                	 {
                	
                		record1.startRecord();
                	 }}
                	

                    break;

                // Message 1 switches to the talk animation, then reads the "size" int and "array"
                // bytes from the message bundle and hands them to a fresh Playback, which also
                // gets handler1.
                case 1:

	    			if (selectedganesha == 0) {
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha1);
					} else if (selectedganesha ==1) 
					{
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha2);
					} else if (selectedganesha ==2)
					{
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha3);
					}
	    			
	    			 // The cast assumes each anim_talk drawable is an AnimationDrawable; a
	    			 // ClassCastException here is caught below and shown as a toast.
	    			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
					  frameAnimation.start();
					  
					 
					  
				 playback=new Playback(handler1);
				 int size=msg.getData().getInt("size");
				 byte[] array=msg.getData().getByteArray("array");
				 playback.setData(size, array);
				 playback.start();
               

                    break;

                // Message 2 is removed by the stop code along with 0 and 1 but has no case of its
                // own here.
                default:

                    break;

                }

    	}catch(Exception e)
    	{
    		// Any failure in either case is shown as a long toast rather than ending the message
    		// loop.
    		Toast.makeText(getApplicationContext(), "Error in Thread="+e.toString(), Toast.LENGTH_LONG).show();
    	}
        }

    };
	
	/**
	 * Sets up the screen in normal mode: the selected figure's normal animation, the looping main
	 * track, the bell listener and the Record object. Everything is inside one try, so a failure
	 * partway leaves later fields such as record1 null and the error is discarded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		AdView adView = (AdView) this.findViewById(R.id.adView1);
		adView.loadAd(new AdRequest.Builder().build());

		// Reads the figure index chosen on the first screen; it must be 0, 1 or 2 for a background
		// to be set before the cast further down.
		selectedganesha = FirstPage.mPagerIndex;
		display = getWindowManager().getDefaultDisplay();
		height = display.getHeight(); // deprecated
		width = display.getWidth();

		ganesha = (ImageView) findViewById(R.id.imageView_ganesha);

		if (selectedganesha == 0) {
			ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
		} else if (selectedganesha==1) {
			ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
		} else if (selectedganesha==2) {
			ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
		}

	
		bell = (ImageView) findViewById(R.id.imageViewbell);
		imgpuja = (ImageView) findViewById(R.id.imageView_puja);
		btndance = (Button) findViewById(R.id.button_dance);
		btnbless = (Button) findViewById(R.id.button_bless);
		btnnormal = (Button) findViewById(R.id.button_normal);
		btntalk = (Button) findViewById(R.id.button_talk);
		 popup = (Button) findViewById(R.id.imageView_popup);

		bell.setOnClickListener(this);

		
		  // The background must be an AnimationDrawable for this cast; start() is needed because
		  // frame animations do not run on their own.
		  AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
		  frameAnimation.start();
		
		
		// Normal mode starts with sound, matching flagsound's initial true and flagnormal being
		// set just after.
		mediaPlayernormal = MediaPlayer.create(getApplicationContext(), R.raw.mainmusic);
		mediaPlayernormal.start();
		 mediaPlayernormal.setLooping(true);
		 flagnormal=true;
		handler = new Handler();

		bell.bringToFront();

		// Tag "normal" marks normal mode as active, so the first click on this button takes the
		// turn-off branch of normal_click.
		btnnormal.setTag("normal");
		btnnormal.setBackgroundResource(R.drawable.normal_hover);
        
		// /////////////// recording creates/////////////////////////////
        record1=new Record(handler1);

         // Starts record1 right away; recording itself begins only when handler1 gets message 0.
         record1.start();
		
		}
		catch(Exception e)
	    {
	    	// The exception is converted to text and discarded, so setup errors leave no trace.
	    	e.toString();
	    }

	}

	/**
	 * Cycles the figure index 0 to 1 to 2 and back to 0, then redraws using the animation of
	 * whichever mode flag is set, checked in the order normal, bless, dance, talk.
	 */
	public void ChangeGanesha_Click(View v) {
	
		// An index of 3 or more is neither reset nor increased, so it stays where it is.
		if (selectedganesha == 2) {
			selectedganesha = 0;
		} else if (selectedganesha < 3) {
			selectedganesha++;
		}
		// Only one flag is true at a time, so only one branch runs; with none set, the index
		// changes but the drawing does not.
		if (flagnormal) {

			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha1);
			} else if (selectedganesha == 1) {
			
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha2);
			} else if (selectedganesha == 2) {
				
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();
			
		} else if (flagbless) {

			// For figures 0 and 1 the puja image slides up and is brought in front; figure 2 hides
			// it.
			if (selectedganesha == 0) {
				imgpuja.setBackgroundResource(R.drawable.puja);

				Animation animindown = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_up);
				imgpuja.startAnimation(animindown);
				imgpuja.setVisibility(View.VISIBLE);
				imgpuja.bringToFront();
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha1);
			} else if (selectedganesha == 1) {
				imgpuja.setBackgroundResource(R.drawable.puja);

				Animation animindown = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_up);
				imgpuja.startAnimation(animindown);
				imgpuja.setVisibility(View.VISIBLE);
				imgpuja.bringToFront();
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha2);
			} else if (selectedganesha == 2) {
				imgpuja.setVisibility(View.GONE);
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();

		} else if (flagdance) {

			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.anim_dance_ganesha1);
			} else if (selectedganesha == 1) {
				
				ganesha.setBackgroundResource(
						R.drawable.anim_dance_ganesha2);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(
						R.drawable.anim_dance_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();

		} else if (flagtalk) {
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.g1_g1);
			} else if (selectedganesha == 1) {
				ganesha.setBackgroundResource(
						R.drawable.g2_g1);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(
						R.drawable.g3_g1);
			}

		}

	}

	/**
	 * Toggles sound using the view's tag, "On" or "Off"; the tag must be set before the first
	 * click, since toString is called on it.
	 */
	public void Sound_Click(View v) {
		
		if (popup.getVisibility()==View.VISIBLE)
		{
			popup.setVisibility(View.GONE);
		}
		
		if (imgpuja.getVisibility()==View.VISIBLE)
		{
			imgpuja.setVisibility(View.VISIBLE);
		}
		// Turning sound off stops every player, including the bell; turning it on restarts only
		// the current mode's track.
		if (v.getTag().toString().equalsIgnoreCase("On")) {
			flagsound = false;
			v.setBackgroundResource(R.drawable.sound_off);
			v.setTag("Off");

			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();

			if (mediaPlayer_dance != null)
				mediaPlayer_dance.stop();

			if (mediaPlayer_talk != null)
				mediaPlayer_talk.stop();
			
			if (mediaPlayerbell != null)
				mediaPlayerbell.stop();
			if (mediaPlayernormal != null)
				mediaPlayernormal.stop();

		} else {
			flagsound = true;
			v.setBackgroundResource(R.drawable.sound_on);
			v.setTag("On");
			// A stopped MediaPlayer cannot start again without being prepared, so turning sound on
			// releases the current mode's player and creates a new one.
			if (!flagtalk){
			
				// Since only one mode flag is true, at most one of these three players is
				// recreated.
				if (flagnormal) {
					if (mediaPlayernormal != null)
						mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
							R.raw.mainmusic);
					mediaPlayernormal.start();
					 mediaPlayernormal.setLooping(true);
				}
				if (flagbless) {
					if (mediaPlayer_bless != null)
						mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(getApplicationContext(),
							R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}
				if (flagdance) {
					if (mediaPlayer_dance != null)
						mediaPlayer_dance.release();
					mediaPlayer_dance = MediaPlayer.create(getApplicationContext(),
							R.raw.dancing);
					mediaPlayer_dance.start();
					 mediaPlayer_dance.setLooping(true);
				}
			} else {
				 // In talk mode, turning sound on stops recording and every player instead of
				 // restarting a track.
				 if (record1!=null)
	                { if (record1.isAlive())
	                {
	                	record1.stopRecord();
	                	// Removing queued messages 0, 1 and 2 keeps a pending message 0 from
	                	// calling startRecord again after the stop.
	                	handler1.removeMessages(0);
	                	handler1.removeMessages(2);
	                	handler1.removeMessages(1);
	                	if (mediaPlayer_bless != null)
	        				mediaPlayer_bless.stop();

	        			if (mediaPlayer_dance != null)
	        				mediaPlayer_dance.stop();

	        			if (mediaPlayer_talk != null)
	        				mediaPlayer_talk.stop();
	        			

	        			if (mediaPlayerbell != null)
	        				mediaPlayerbell.stop();

	        			if (mediaPlayernormal != null)
	        				mediaPlayernormal.stop();
	                }
	                }
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes the activity first; the player and recorder shutdown below
		// still runs in the same call.
		super.onBackPressed();

		
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();

		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		
		// record1 is not null-checked here, so this relies on onCreate having reached its
		// creation.
		if(record1.isAlive())
		{
			record1.stopRecord();
        	handler1.removeMessages(0);
        	handler1.removeMessages(2);
        	handler1.removeMessages(1);
		}
		// Returns to FirstPage explicitly and finishes this screen.
		Intent i = new Intent(getApplicationContext(), FirstPage.class);
		startActivity(i);
		finish();
	}

	/**
	 * Toggles dance mode: stops recording and the other mode tracks, resets the other buttons,
	 * then either starts the dance animation and track or falls back to the still frame.
	 */
	public void dance_click(
			View v) {
		popup.setVisibility(View.GONE);
		
		
		if (record1!=null)
        { if (record1.isAlive())
        {
        	record1.stopRecord();
        	handler1.removeMessages(0);
        	handler1.removeMessages(2);
        	handler1.removeMessages(1);
        }
        }
		
		
		// The button's tag is "not_dance" when dance is off and "dancing" when on.
		final Button button = (Button) v;
		imgpuja.setVisibility(View.GONE);
		flagdance = true;
		flagbless = false;
		flagnormal = false;
		flagtalk = false;
		flagrecord=false;

		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();

		
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		

		// The other mode buttons go back to their inactive tags so the next click on any of them
		// turns its mode on.
		btnbless.setTag("not_bless");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");

		btnbless.setBackgroundResource(R.drawable.bless);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);

		// Both branches leave flagdance true, so turning dance off still makes ChangeGanesha_Click
		// use the dance animations.
		if (button.getTag().toString().equalsIgnoreCase("not_dance")) {
			button.setTag("dancing");
			button.setBackgroundResource(R.drawable.dance_hover);
			
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.anim_dance_ganesha1);
			} else if (selectedganesha == 1) {
		
				ganesha.setBackgroundResource(
						R.drawable.anim_dance_ganesha2);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();

			

			if (flagsound) {

				// A new player replaces the old one, which is released, whenever the old one is not
				// playing, since a stopped player cannot restart without being prepared.
				if (mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(getApplicationContext(),
							R.raw.dancing);
					mediaPlayer_dance.start();
					 mediaPlayer_dance.setLooping(true);
				} else {
					if (!mediaPlayer_dance.isPlaying()) {
						mediaPlayer_dance.release();
						mediaPlayer_dance = MediaPlayer.create(getApplicationContext(),
								R.raw.dancing);
						mediaPlayer_dance.start();
						 mediaPlayer_dance.setLooping(true);
					}
				}

			}
		} else {
			
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.g1_g1);
			} else if (selectedganesha == 1) {
				ganesha.setBackgroundResource(
						R.drawable.g2_g1);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(
						R.drawable.g3_g1);
			}
			// Turning dance off stops the track but keeps the player, so the next turn-on finds it
			// not playing and recreates it.
			if (mediaPlayer_dance != null)
				mediaPlayer_dance.stop();
			button.setTag("not_dance");
			button.setBackgroundResource(R.drawable.dance);
		}
	}

	/**
	 * Toggles bless mode the same way as dance_click, adding the sliding puja image for figures 0
	 * and 1.
	 */
	public void bless_click(
			View v) {
		if (record1!=null)
        { if (record1.isAlive())
        {
        	record1.stopRecord();
        	handler1.removeMessages(0);
        	handler1.removeMessages(2);
        	handler1.removeMessages(1);
        }
        }
		
		popup.setVisibility(View.GONE);
		final Button button = (Button) v;
		flagdance = false;
		flagbless = true;
		flagnormal = false;
		flagtalk = false;
		// The puja image is made visible before the tag check, then hidden again below for figure
		// 2 or when bless is turned off.
		imgpuja.setVisibility(View.VISIBLE);

	
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();

		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();

			if (mediaPlayer_talk != null)
				mediaPlayer_talk.stop();
			
		
		
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);
		// The active tag here is "bless"; anything else, including the initial tag from the layout
		// if it differs from "not_bless", takes the turn-off branch.
		if (button.getTag().toString().equalsIgnoreCase("not_bless")) {
			button.setTag("bless");
			button.setBackgroundResource(R.drawable.bless_hover);
			
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha1);
				imgpuja.setBackgroundResource(R.drawable.puja);

				Animation animindown = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_up);
				imgpuja.startAnimation(animindown);
				imgpuja.setVisibility(View.VISIBLE);
				imgpuja.bringToFront();
			} else if (selectedganesha == 1) {
				
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha2);
				imgpuja.setBackgroundResource(R.drawable.puja);

				Animation animindown = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_up);
				imgpuja.startAnimation(animindown);
				imgpuja.setVisibility(View.VISIBLE);
				imgpuja.bringToFront();
				

			} else if (selectedganesha == 2) {
				// Figure 2 has no puja image; it is hidden rather than animated.
				imgpuja.setVisibility(View.GONE);
				ganesha.setBackgroundResource(
						R.drawable.anim_bless_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();
			
			if (flagsound) {

				if (mediaPlayer_bless == null) {

					mediaPlayer_bless = MediaPlayer.create(getApplicationContext(),
							R.raw.blessaarati);

					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);

				} else {
					if (!mediaPlayer_bless.isPlaying()) {
						mediaPlayer_bless.release();
						mediaPlayer_bless = MediaPlayer.create(getApplicationContext(),
								R.raw.blessaarati);

						mediaPlayer_bless.start();
						mediaPlayer_bless.setLooping(true);

					}

				}
			}
		} else {
			// Turning bless off hides the puja image and shows the still frame of the selected
			// figure.
			imgpuja.setVisibility(View.GONE);
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.g1_g1);
			} else if (selectedganesha == 1) {
				ganesha.setBackgroundResource(
						R.drawable.g2_g1);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(
						R.drawable.g3_g1);
			}
			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();
			button.setTag("not_bless");
			button.setBackgroundResource(R.drawable.bless);
		}
	}

	/**
	 * Toggles talk mode: turning on starts record1 if needed and sends message 0 to begin
	 * recording; turning off stops it. It does not stop mediaPlayer_talk and does not check
	 * flagsound.
	 */
	public void talk_click(
			View v) {
		
		popup.setVisibility(View.GONE);
		
		
		
		final Button button = (Button) v;
		flagdance = false;
		flagbless = false;
		flagnormal = false;
		flagrecord=false;
		flagtalk = true;
		imgpuja.setVisibility(View.GONE);
	
		
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();

		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();

		btndance.setTag("not_dance");
		btnbless.setTag("not_bless");
		btnnormal.setTag("not_normal");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btnbless.setBackgroundResource(R.drawable.bless);
		if (button.getTag().toString().equalsIgnoreCase("not_talk")) {

			// The start call is skipped when record1 is already running, as it is after onCreate.
			if (!record1.isAlive()){
            	
            	record1.start();
            }
            // The still frame and the call to startRecord happen in handler1's case 0, not here.
            handler1.sendEmptyMessage(0);
			button.setTag("talk");
			button.setBackgroundResource(R.drawable.talk_hover);
			// The popup is shown only while talk mode is on; every other mode click and the sound
			// toggle hide it.
			popup.setVisibility(View.VISIBLE);
			
			
		} else {
		
			popup.setVisibility(View.GONE);
			button.setTag("not_talk");
			button.setBackgroundResource(R.drawable.talk);
			
			if (record1!=null)
            { if (record1.isAlive())
            {
            	record1.stopRecord();
            	handler1.removeMessages(0);
            	handler1.removeMessages(2);
            	handler1.removeMessages(1);
            }
            }
			
		}

	}

	/**
	 * Toggles normal mode like dance_click but with the normal animation and the looping main
	 * track.
	 */
	public void normal_click(View v) {
		
		
		if (record1!=null)
        { if (record1.isAlive())
        {
        	record1.stopRecord();
        	handler1.removeMessages(0);
        	handler1.removeMessages(2);
        	handler1.removeMessages(1);
        }
        }
		
		popup.setVisibility(View.GONE);
		
		final Button button = (Button) v;
		flagdance = false;
		flagbless = false;
		flagnormal = true;
		flagtalk = false;
		imgpuja.setVisibility(View.GONE);
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();

		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();

		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
			


		btnbless.setTag("not_bless");
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");

		btndance.setBackgroundResource(R.drawable.dance);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnbless.setBackgroundResource(R.drawable.bless);

		// The button starts in the active "normal" state from onCreate, so its first click runs
		// the turn-off branch.
		if (button.getTag().toString().equalsIgnoreCase("not_normal")) {
			button.setTag("normal");
			button.setBackgroundResource(R.drawable.normal_hover);

			

			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha1);
			} else if (selectedganesha == 1) {
			
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha2);
			} else if (selectedganesha == 2) {
				
				ganesha.setBackgroundResource(
						R.drawable.anim_normal_ganesha3);
			}
			
			 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
			  frameAnimation.start();
			
			if (flagsound) {
				if (mediaPlayernormal == null) {
					mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
							R.raw.mainmusic);

					mediaPlayernormal.start();
					 mediaPlayernormal.setLooping(true);
				} else {
					if (!mediaPlayernormal.isPlaying()) {
					
						mediaPlayernormal.release();
						mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
								R.raw.mainmusic);

						mediaPlayernormal.start();
						 mediaPlayernormal.setLooping(true);
					}
				}

			}
		} else {
			
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(
						R.drawable.g1_g1);
			} else if (selectedganesha == 1) {
				ganesha.setBackgroundResource(
						R.drawable.g2_g1);
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(
						R.drawable.g3_g1);
			}

			mediaPlayernormal.stop();
			button.setTag("not_normal");
			button.setBackgroundResource(R.drawable.normal);

		}
	}

	/**
	 * Returns the media duration in milliseconds read from the file's metadata, or 0 when the file
	 * cannot be read or has no duration.
	 */
	public Long getFileDetail(String path) {
		long duration = 0;
		try {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(path);
			// The duration key's value is a string of milliseconds; a null result makes
			// Long.valueOf throw, which ends in the return of 0.
			String dur = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			metaRetriever.release();
			// Parsing comes after release, so a bad value still frees the retriever.
			duration = Long.valueOf(dur);
			
		} catch (Exception e) {
			e.toString();
		}
		return duration;

	}

	
	
	/**
	 * Handles bell clicks, the only view given this listener in onCreate.
	 */
	@Override
	public void onClick(View v) {

		// A new rotate animation with its own listener is loaded on every click.
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// When the swing ends, the bell sound stops and the bell returns to its idle tag
				// and image, ready for the next ring.
				if (mediaPlayerbell != null)
					mediaPlayerbell.stop();
				
				bell.setTag("Stand");

				bell.setBackgroundResource(R.drawable.bell);

			}
		});

		// The bell's tag holds its state: "Stand" means idle and "Move" means ringing. Each ring
		// releases the last bell player and creates a new one.
		if (v.getTag().toString().equalsIgnoreCase("Stand")) {
			bell.startAnimation(animation);
			// The last bell player is released before replacement so each ring starts from a
			// freshly created player.
			if (mediaPlayerbell != null)
				mediaPlayerbell.release();
			mediaPlayerbell = MediaPlayer.create(getApplicationContext(),
					R.raw.bell);
			mediaPlayerbell.start();
			v.setTag("Move");

			mediaPlayerbell.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// do nothing
                   
				}
			});
		} else {
			// A click while ringing stops the sound and resets the bell without waiting for the
			// animation to end.
			if (mediaPlayerbell != null)
				mediaPlayerbell.stop();
			animation.cancel();
			v.setTag("Stand");
			v.setBackgroundResource(R.drawable.bell);
		}
		
		
	
	}
	
	/**
	 * Records microphone audio to the file named by getFilename.
	 */
	private void startRecording() {
		  recorder = new MediaRecorder();
		  recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		  // MediaRecorder requires this order: audio source, then output format, then encoder and
		  // output file, all before prepare and start.
		  recorder.setOutputFormat(output_formats[currentFormat]);
		  recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		  recorder.setOutputFile(getFilename());
		  
		  recorder.setOnErrorListener(errorListener);
		  recorder.setOnInfoListener(infoListener);
		 
		
		  // If prepare or start throws, the trace is printed and recorder stays non-null, so
		  // stopRecording will still try to stop it.
		  try {
		    recorder.prepare();
		    recorder.start();
		  }
		  catch (IllegalStateException e) {
		    e.printStackTrace();
		  }
		  catch (IOException e) {
		    e.printStackTrace();
		  }
		  
	
		  }

	/**
	 * Builds a new recording path under the AudioRecorder folder on external storage, deleting the
	 * file from the previous call first.
	 */
	private String getFilename() {
		  String filepath = Environment.getExternalStorageDirectory().getPath();

		  File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		  if (!file.exists()) {
		    file.mkdirs();
		  }
		  // Deleting here limits storage to one recording; a failed delete is not checked.
		  if (recordfile != null && !recordfile.isEmpty())
		  {
			  File f=new File(recordfile);
			 f.delete();
		  }
		
		  // The name is the current time in milliseconds plus ".3gp"; for example, a time of 12345
		  // gives AudioRecorder/12345.3gp.
		  recordfile= (file.getAbsolutePath() + "/" + System.currentTimeMillis() +
		      file_exts[currentFormat]);
		  
		  return recordfile;
		}
	
	/**
	 * Shows MediaRecorder's error code and extra value as a short toast.
	 */
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		  @Override
		  public void onError(MediaRecorder mr, int what, int extra) {
		  	Toast.makeText(MainActivity.this,
		  			"Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
		  }
		};
		
		
		/**
		 * Shows MediaRecorder's info code and extra value as a short "Warning" toast.
		 */
		private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		  @Override
		  public void onInfo(MediaRecorder mr, int what, int extra) {
		  	Toast.makeText(MainActivity.this,
		  			"Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
		  }
		};
		
		
		/**
		 * Ends the recording and plays it back through a SoundPool at a raised rate while the talk
		 * animation runs.
		 */
		private void stopRecording() {
			  try{
			  if (null != recorder) {
			

			  // stop, reset and release must run in this order; clearing the field afterwards
			  // marks that no recorder is active.
			  recorder.stop();
			  recorder.reset();
			  recorder.release();

			  recorder = null;
			  }
			  
			 
			  
			  // A pool with one stream is enough, since only the single recording is loaded.
			  spool = new SoundPool(1,
						AudioManager.STREAM_MUSIC, 0);
				spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						
						// Plays at rate 1.6, the upper end of SoundPool's 0.5 to 2.0 range being
						// 2.0, so the voice is faster and higher-pitched; soundId is the value
						// load returned.
						spool.play(soundId, 1, 1, 0, 0, 1.6f);
						long duration=0;
						
						// A failed duration read gives 0, which makes the delay below -300 so the
						// reset is not held back.
						duration=getFileDetail(recordfile);
						// The still frame comes back 300 ms before the file's length; for example,
						// a 2000 ms recording schedules r at 1700 ms.
						handler.postDelayed(r, duration-300);
						
						if (selectedganesha == 0) {
							ganesha.setBackgroundResource(
									R.drawable.anim_talk_ganesha1);
						} else if (selectedganesha == 1) {
							{
								ganesha.setBackgroundResource(
										R.drawable.anim_talk_ganesha2);
							}
						} else if (selectedganesha == 2) {
							{
								ganesha.setBackgroundResource(
										R.drawable.anim_talk_ganesha3);
							}
						}
						
						 AnimationDrawable frameAnimation = (AnimationDrawable) ganesha.getBackground();
						  frameAnimation.start();
						
					}

				});

				
				// Loading is asynchronous; playback and the animation start only in the load
				// listener above.
				soundId = spool.load(recordfile, 0);
				
			  }
			  catch(Exception e)
			  {
				  e.toString();
			  }

			  }
	 
	 /**
	  * Reads myrecording.3gp from the external storage root as 16-bit big-endian samples and
	  * writes them to an AudioTrack; value chooses the sample rate from freqset and the playback
	  * variant.
	  */
	 public void playRecord(int value)
		{
		 	
		 	
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/myrecording.3gp");

			// The file length in bytes sizes the sample array, which is twice the number of shorts
			// the file holds.
			int bufferSizeInBytes = (int)file.length();
	
			short[] audioData = new short[bufferSizeInBytes];
	
			try {
				InputStream inputStream = new FileInputStream(file);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);

				// The minimum buffer is for mono 16-bit output at freqset[value], the rate used by
				// the track built here.
				int buffSize = AudioTrack.getMinBufferSize(freqset[value], AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				
				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freqset[value], AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, buffSize, AudioTrack.MODE_STREAM);
	
				int i = 0;
				// The do-while reads one short before checking available(), so a file shorter than
				// two bytes throws EOFException, caught below.
				do {
					audioData[i] = dataInputStream.readShort();
					i++;
				} while (dataInputStream.available() > 0);
				
				dataInputStream.close();
	
				// Values 6, 7 and any value other than 0 and 10 play the same way; 0 and 10
				// replace the track built above.
				if(value==0)
				{
					// Value 0 plays through a stereo track with a fixed 44100-byte buffer, still
					// at freqset[0].
					audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, freqset[value], AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STREAM);	
					
					audioTrack.play();
					audioTrack.write(audioData, 0, bufferSizeInBytes);
				}
				else if (value==6)
				{
					audioTrack.play();
					audioTrack.write(audioData, 0, bufferSizeInBytes);
					
				}
				else if (value==7)
				{
					audioTrack.play();
					audioTrack.write(audioData, 0, bufferSizeInBytes);
				}
				else if(value==10)
				{
	
					// sampleCount is the file length / 2 bytes per sample. For example, a
					// 1000-byte file gives 500 samples.
					final int sampleCount = (int)(file.length()/2);
					// The second read fills audio from its end, so for three samples a, b, c the
					// loop stores them as c, b, a.
					short[] audio = new short[sampleCount];
					try{
					
						InputStream        is   = new FileInputStream(file);
				        BufferedInputStream bis  = new BufferedInputStream(is);
				        DataInputStream    dis   = new DataInputStream(bis);
				     
				        int i1 = 0;
					
				        // store the samples in reverse order
				        while (dis.available() > 0) {
				        	audio[audio.length - 1 - i1] = dis.readShort();
				            i1++;
				        }
				        dis.close();
				         // The reversed samples play on a mono track at a fixed 22025 Hz with a
				         // buffer of sampleCount bytes, regardless of freqset.
				         audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC,22025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				                 AudioFormat.ENCODING_PCM_16BIT,
				                 sampleCount,
				                 AudioTrack.MODE_STREAM);
				        audioTrack.play();
				        audioTrack.write(audio, 0, sampleCount);

						
					}catch (Throwable t){
					}
				}
	
				else
				{
					audioTrack.play();
					audioTrack.write(audioData, 0, bufferSizeInBytes);
				}
	
			} catch (FileNotFoundException e) {
	
				e.printStackTrace();
			} catch (IOException e) {
	
				e.printStackTrace();
			}
	
		}
	 /**
	  * playRecord uses value as an index here, so value must be below the array's length and the
	  * entry non-null, since it is unboxed to int.
	  */
	 static Integer[]freqset;
}
