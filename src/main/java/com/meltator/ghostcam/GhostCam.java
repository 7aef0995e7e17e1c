/*
 * Runs a camera screen that lays a chosen ghost picture, which can be moved by gestures, over the
 * live preview, and saves photos that merge the camera JPEG with a snapshot of the screen.
 * onCreate adds the overlay view, an ad banner and the buttons. onStart opens the camera and the
 * sound pool, and surfaceChanged then calls initPreview, which picks the preview and picture sizes
 * and records the picture size in fotoScaleWidth/Height. Releasing the shutter button over it runs
 * makeFoto, which snapshots the layout into overlayImage and takes a picture; photoCallback hands
 * the JPEG to SavePhotoTask, which merges the two and writes the file. onPause adds the seconds
 * spent on screen to a DES-encrypted total in stats.dat, whose key is kept in index.dat.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.meltator.utils.GesturesView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class GhostCam extends Activity {

	private AdView adView;
	/**
	 * Ad unit identifier that onCreate passes to the AdView constructor.
	 */
	private String ghostAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private SurfaceView preview=null;
	private SurfaceHolder previewHolder=null;
	/**
	 * Opened in onStart and released and set to null in onStop; the touch handler and the picture
	 * calls use it without a null check, so they rely on it being open between those two
	 * callbacks.
	 */
	private Camera camera=null;
	/**
	 * True while the preview is running; onStop stops the preview only when this is set, and
	 * takePicture clears it because taking a picture stops the preview.
	 */
	private boolean inPreview=false;
	/**
	 * Set once initPreview has applied the preview and picture sizes; startPreview does nothing
	 * until then, and onStop clears it so the next camera gets configured again.
	 */
	private boolean cameraConfigured=false;
	/**
	 * Flash modes handed to setCameraParameter by ledon and ledoff.
	 */
	protected final static String MODE_OFF = Camera.Parameters.FLASH_MODE_OFF;
	protected final static String MODE_TORCH = Camera.Parameters.FLASH_MODE_TORCH;
	/**
	 * Output size of the saved photo. It starts at 1x1; getBestPreviewSize sets it to the surface
	 * size, then getMinXGAPictureSize replaces it with the chosen picture size, so a 1280x720
	 * surface with a 1280x960 picture ends at 1280x960.
	 */
	private int fotoScaleWidth = 1, fotoScaleHeight = 1;
	private RelativeLayout root;
	/**
	 * Index of the ghost picked in the list screen, copied from GhostList.posicion.
	 */
	private int pos;
	/**
	 * Bitmap shown by the gesture view; recycled in onDestroy.
	 */
	private Bitmap ghostImage;
	/**
	 * Screen snapshot scaled to the picture size in makeFoto and drawn over the photo by
	 * SavePhotoTask.
	 */
	private Bitmap overlayImage;
	/**
	 * Most recent save task, which onDestroy checks before it recycles overlayImage.
	 */
	private AsyncTask<byte[], String, String> saveTask;
	private ToggleButton led;
	private Button foto;
	private Button back;
	private Button galeria;
	/**
	 * Created on the UI thread, so its delayed runnables restore and re-enable the buttons on that
	 * thread.
	 */
	private Handler handler = new Handler();
	        
	/**
	 * Builds the overlay and the controls in code. The camera is not touched here; it is opened in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghost_cam);
		
		// Container that receives every view added below; makeFoto later snapshots it.
		root = (RelativeLayout)findViewById(R.id.root);
		 
		//obtain the position chosen in GhostList
		pos = GhostList.posicion;
		
		//building the image fitting the position choiced
		if(pos == 0){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost01);
		} else if(pos == 1){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost02);
		} else if(pos == 2){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost03);
		} else if(pos == 3){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost04);
		} else if(pos == 4){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost05);
		} else if(pos == 5){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost06);
		} else if(pos == 6){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost07);
		} else if(pos == 7){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost08);
		} else if(pos == 8){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost09);
		} else if(pos == 9){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost10);
		} else if(pos == 10){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost11);
		} else if(pos == 11){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost12);
		} else if(pos == 12){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost13);
		} else if(pos == 13){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost14);
		} else if(pos == 14){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost15);
		} else if(pos == 15){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost16);
		} else if(pos == 16){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost17);
		} else if(pos == 17){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost18);
		} else if(pos == 18){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost19);
		} else if(pos == 19){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost20);
		} else if(pos == 20){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost21);
		} else if(pos == 21){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost22);
		} else if(pos == 22){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost23);
		} else if(pos == 23){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost24);
		} else if(pos == 24){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost25);
		} else if(pos == 25){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost26);
		} else if(pos == 26){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost27);
		} else if(pos == 27){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost28);
		} else if(pos == 28){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost29);
		} else if(pos == 29){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost30);
		} else if(pos == 30){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost31);
		} else if(pos == 31){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost32);
		} else if(pos == 32){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost33);
		} else if(pos == 33){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost34);
		} else if(pos == 34){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost35);
		} else if(pos == 35){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost36);
		} else if(pos == 36){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost37);
		} else if(pos == 37){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost38);
		} else if(pos == 38){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost39);
		} else if(pos == 39){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost40);
		} else if(pos == 40){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost41);
		} else if(pos == 41){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost42);
		} else if(pos == 42){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost43);
		} else if(pos == 43){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost44);
		} else if(pos == 44){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost45);
		} else if(pos == 45){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost46);
		} else if(pos == 46){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost47);
		} else if(pos == 47){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost48);
		} else if(pos == 48){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost49);
		} else if(pos == 49){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost50);
		} else if(pos == 50){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost51);
		} else if(pos == 51){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost52);
		} else if(pos == 52){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost53);
		} else if(pos == 53){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost54);
		} else if(pos == 54){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost55);
		} else if(pos == 55){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost56);
		} else if(pos == 56){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost57);
		} else if(pos == 57){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost58);
		} else if(pos == 58){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost59);
		} else if(pos == 59){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost60);
		} else if(pos == 60){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost61);
		} else if(pos == 61){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost62);
		} else if(pos == 62){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost63);
		} else if(pos == 63){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost64);
		} else if(pos == 64){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost65);
		} else if(pos == 65){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost66);
		} else if(pos == 66){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost67);
		} else if(pos == 67){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost68);
		} else if(pos == 68){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost69);
		} else if(pos == 69){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost70);
		} else if(pos == 70){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost71);
		} else if(pos == 71){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost72);
		} else if(pos == 72){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost73);
		} else if(pos == 73){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost74);
		} else if(pos == 74){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost75);
		} else if(pos == 75){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost76);
		} else if(pos == 76){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost77);
		} else if(pos == 77){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost78);
		} else if(pos == 78){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost79);
		} else if(pos == 79){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost80);
		} else if(pos == 80){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost81);
		} else if(pos == 81){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost82);
		} else if(pos == 82){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost83);
		} else if(pos == 83){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost84);
		} else if(pos == 84){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost85);
		} else if(pos == 85){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost86);
		} else if(pos == 86){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost87);
		} else if(pos == 87){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost88);
		} else if(pos == 88){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost89);
		} else if(pos == 89){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost90);
		} else if(pos == 90){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost91);
		} else if(pos == 91){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost92);
		} else if(pos == 92){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost93);
		} else if(pos == 93){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost94);
		} else if(pos == 94){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost95);
		} else if(pos == 95){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost96);
		} else if(pos == 96){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost97);
		} else if(pos == 97){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost98);
		} else if(pos == 98){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost99);
		} else if(pos == 99){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost100);
		} else if(pos == 100){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost101);
		} else if(pos == 101){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost102);
		} else if(pos == 102){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost103);
		} else if(pos == 103){
			ghostImage = BitmapFactory.decodeResource(getResources(),R.drawable.ghost104);
		}
		// The gesture view is added before the buttons, and later children of a layout draw on
		// top, so the buttons stay above the ghost.
		View img = new GesturesView(this, ghostImage);
		RelativeLayout.LayoutParams img_layout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		img_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(img, img_layout);
		
		//Add Admob
		adView = new AdView(this, AdSize.BANNER, ghostAdUnitId);
        RelativeLayout.LayoutParams admob_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        admob_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        admob_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		root.addView(adView, admob_layout);
        adView.loadAd(new AdRequest());
        
		//button led
		led = new ToggleButton(GhostCam.this);
		RelativeLayout.LayoutParams btnled_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnled_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnled_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
        led.setLayoutParams(btnled_layout);
        led.setPadding(5, 5, 5, 5);
        led.setTextOff("");
        led.setTextOn("");
        led.setTextColor(Color.TRANSPARENT);
        led.setBackgroundResource(R.drawable.led_button);
        root.addView(led);
        led.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A ToggleButton flips its checked state before the click listener runs, so
				// isChecked is already the new state here: checked turns the torch on, unchecked
				// turns it off.
				if(led.isChecked()){
					//turn on flash
					ledon();
					playSound(CLICK);
				}
				else{					
					//turn off flash
					ledoff();
					playSound(CLICK);
				}
			}
		});
		
        //button back
        back = new Button(GhostCam.this);
        RelativeLayout.LayoutParams btnback_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnback_layout.addRule(RelativeLayout.CENTER_VERTICAL);
        btnback_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
        back.setLayoutParams(btnback_layout);
        back.setPadding(5, 5, 5, 5);
        back.setBackgroundResource(R.drawable.undo);
        root.addView(back);
        // Closes the screen; onStop and onDestroy then release the camera, sounds and bitmaps.
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				//Force the clean
				System.gc();
			}
		});
        
        //button gallery
        galeria = new Button(GhostCam.this);
        RelativeLayout.LayoutParams btngal_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btngal_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
        btngal_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        galeria.setLayoutParams(btngal_layout);
        galeria.setPadding(5, 5, 5, 5);
        galeria.setBackgroundResource(R.drawable.gallery);
        root.addView(galeria);
        // Opens the gallery only if the photo folder holds at least one regular file ending in
        // ".jpg". A folder that listFiles cannot read, or that does not exist, gives null and
        // counts as empty, so the toast shows instead.
        galeria.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				boolean isEmpty = true;
				File allPhotos = new File(Environment.getExternalStorageDirectory() + "/Ghost Cam");
				File[] listFile = allPhotos.listFiles();

                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {

                        if (listFile[i].isFile() && listFile[i].getName().endsWith(".jpg")) {
                        	isEmpty = false;
                        	break;
                        }
                    }
                }                 	
             	if (isEmpty){
             		Toast.makeText(GhostCam.this, "No photos yet!", Toast.LENGTH_SHORT).show();
             	} else {
             	//GO TO Activity
 				Intent i = new Intent(GhostCam.this, Gallery.class);			
  				startActivity(i);
             	}
 				
				//make animation
 				overridePendingTransition(R.anim.fadeout, R.anim.fadein);
 				
 				System.gc();
			}
		});  

 		//button foto
        foto = new Button(GhostCam.this);
        RelativeLayout.LayoutParams btnfoto_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnfoto_layout.addRule(RelativeLayout.CENTER_VERTICAL);
        btnfoto_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
        foto.setLayoutParams(btnfoto_layout);
        foto.setPadding(5, 5, 5, 5);
        foto.setBackgroundResource(R.drawable.foto_button);
        root.addView(foto);
        // Press switches to continuous-picture focus while the finger is down; release restores
        // the earlier mode and, if the finger is still over the button, takes the photo.
        foto.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//Force the focus
						try {
							// Single-permit semaphore around the parameter change. The finally
							// releases it even when a camera call throws, and the empty catch
							// swallows that throw, which includes a null camera.
							mutex.acquire();
							try {
								// RETRIEVE THE CAMERA PARAMETERS
								Camera.Parameters parameters = camera.getParameters();
	
								List<String> focusModes = parameters.getSupportedFocusModes();
	
								// IF CONTINUOUS PICTURE FOCUS IS SUPPORTED
								if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
									// REMEMBER THE CURRENT FOCUS MODE
									focusmode = camera.getParameters().getFocusMode();
									Camera.Parameters param = camera.getParameters();
									param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
									camera.setParameters(param);
									// CLEAR THE LIST
									focusModes.clear();
									//checks focus
									focused = true;
								}
								
							} catch (Throwable t) {
							} finally {
								mutex.release();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					break;
					case MotionEvent.ACTION_UP:
						//restore the previous focus mode
						if(focused){
							// Puts back the focus mode that was saved on ACTION_DOWN.
							Camera.Parameters param = camera.getParameters();
							param.setFocusMode(focusmode);
							camera.setParameters(param);
							focused = false;
						}

						// Event coordinates are relative to the button, so adding getLeft and
						// comparing with left and right is the same as 0 < x < width. With the
						// button at left 600 and right 700, a touch at x 30 gives 630, which is
						// inside; x -10 gives 590, so sliding off the button before lifting
						// cancels the shot.
						if(event.getX()+foto.getLeft() > foto.getLeft() && event.getX()+foto.getLeft() < foto.getRight() && event.getY()+foto.getTop() > foto.getTop() && event.getY()+foto.getTop() < foto.getBottom()){
							String state = Environment.getExternalStorageState();
		 					// Only a removed card blocks the shot; every other storage state goes
		 					// on to save.
		 					if (state.equals(Environment.MEDIA_REMOVED)) {
		 						Toast.makeText(GhostCam.this, "Insert sd card, please.", Toast.LENGTH_SHORT).show();
		 					} else {  
		 						//RUN=========================================================
	        					playSound(SHUTTER);
	        					//delete buttons                		
	 							foto.setVisibility(View.GONE);
	 							led.setVisibility(View.GONE);
	 							back.setVisibility(View.GONE);
	 							galeria.setVisibility(View.GONE);
	 							adView.setVisibility(View.GONE);
	 							// Disabled until cameraon runs 3000 ms later, so a second shot
	 							// cannot start while the first is still being taken.
	 							foto.setEnabled(false);
	 							//do the foto
	 							makeFoto();
	 							handler.postDelayed(new Runnable() { 
	 							     public void run() {
	 							          cameraon();
	 							     } 
	 							}, 3000);
		 					}
						}
						break;
					}
				// Returning false lets the Button run its own touch handling as well, such as its
				// pressed state.
				return false;
			}
	    });
	}
	
	/******************************************************************************/
	@Override
	public void onStart() {
 	    // aquire a reference to the SurfaceView created in layout
	    preview=(SurfaceView)findViewById(R.id.preview);
	    
	    // ger the Surface Holder of the SurfaceView
	    previewHolder=preview.getHolder();
	    
	    // add surface listener SurfaceHolder.Callback
	    previewHolder.addCallback(surfaceCallback);
	    // Registers the surface callback before the camera opens; sizes are applied only in
	    // surfaceChanged, once the surface dimensions are known.
	    previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    
		// The camera is opened on every start and released in onStop.
		camera=Camera.open();
		startPreview();
		// setting the sound stream type
				audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// If the music stream is muted, it is raised to level 5 so the shutter and click
				// sounds can be heard.
				int Volumen = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int Max = 5;
				if (Volumen == 0) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							Max, 0);
				}
				
				// Lets the hardware volume keys adjust the music stream, which is the one the
				// sound pool plays on.
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// creating sound pool, in place of the one an earlier start made
				if (soundPool != null) soundPool.release();
				// Pool of up to 4 simultaneous streams on the music stream.
				soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
				soundPoolMap = new SparseIntArray();
				// Keys SHUTTER (0) and CLICK (1) map to the sound IDs that load returns; playSound
				// looks sounds up through this map.
				soundPoolMap.put(SHUTTER, soundPool.load(this, R.raw.shutter, 1));
				soundPoolMap.put(CLICK, soundPool.load(this, R.raw.click, 2));
		super.onStart();
	}
	
	/**
	 * Stores the start of the visible session in milliseconds; storeStatistics subtracts it on
	 * pause.
	 */
	@Override
    public void onResume() {
		time = Calendar.getInstance().getTimeInMillis();
        super.onResume();
    }
	
	/**
	 * Failures while saving statistics are swallowed so that pausing always completes.
	 */
	@Override
    public void onPause() {
		try {
			storeStatistics();
		} catch (Exception e) {}
		super.onPause();
    }
	
	/**
	 * Stops the preview only if it is running, then releases the camera for other apps. It resets
	 * the flags so the next start configures the reopened camera from scratch.
	 */
	@Override
	public void onStop() {
	  if (inPreview) {
	    camera.stopPreview();
	  }
	  
	  camera.release();
	  camera=null;
	  inPreview=false;
	  cameraConfigured = false;
	  System.gc();
	  super.onStop();
	}
	
	/**
	 * Frees the sounds, the bitmaps and the ad. overlayImage is kept while a save may still be
	 * drawing it.
	 */
	@Override
	public void onDestroy() {
		soundPool.unload(SHUTTER);
		soundPool.unload(CLICK);		
		soundPool.release();
		// A save still running draws overlayImage, so it is left to the garbage collector then.
		if (overlayImage != null && (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED)){
			overlayImage.recycle();
			overlayImage = null;
		}
		// The ghost bitmap is used only by the on-screen view, so it can be recycled once the
		// screen is gone.
		if (ghostImage != null){
			ghostImage.recycle();
			ghostImage = null;
		}  
        // The banner is emptied and destroyed so it holds no views after the screen closes.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        System.gc();
        super.onDestroy();
	}
	
	/**
	 * Back finishes the screen with the same fade used by the gallery button, and still passes the
	 * key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {    		
			finish();
			System.gc();           	
			overridePendingTransition(R.anim.fadeout, R.anim.fadein);
		
		}	   
		return super.onKeyDown(keyCode, event);
	}
	/******************************************************************************/
	
	SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
	    public void surfaceCreated(SurfaceHolder holder) {
	      // no-op -- wait until surfaceChanged()
	    }
	    
	    // Called with the real surface size, so sizes are configured first and the preview is
	    // started after that; on later calls initPreview only reattaches the display because
	    // cameraConfigured is already set.
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	      initPreview(width, height);
	      startPreview();
	    }
	    public void surfaceDestroyed(SurfaceHolder holder) {
	      // no-op
	    }
  };
  
  /**
   * Runs 3000 ms after a shot through the handler and lets the shutter button take another photo.
   */
  public void cameraon() {
	    foto.setEnabled(true);
  }	

  /**
   * Returns true if the photo folder already exists or mkdirs creates it. A false result makes
   * SavePhotoTask skip writing.
   */
  private boolean ensureSDCardAccess(){
		//check to make sure the SD card is mounted appropriately
		//if not the directory won't be created
		boolean canAccessSDCard = false;
		File path = new File(mScreenshotPath);
		if(path.exists()){
			canAccessSDCard = true;
		} else {
			canAccessSDCard = path.mkdirs();
		}
		return canAccessSDCard;
	}
  
  /**
   * Captures what the user sees, minus the hidden controls, at the picture resolution so it lines
   * up pixel for pixel with the decoded photo. With a 1280x720 layout and a 1280x960 picture, the
   * snapshot is stretched to 1280x960.
   */
  private void makeFoto(){
	  		//establish the root
	  		root.setDrawingCacheEnabled(true);
	  		System.gc();
	  		//capture background
	  		overlayImage = Bitmap.createScaledBitmap(root.getDrawingCache(), fotoScaleWidth, fotoScaleHeight, true);
			root.setDrawingCacheEnabled(false);
			//end backgroud and take the picture
			camera.takePicture(null,null,photoCallback);
			inPreview = false;
			
			// After a fixed 500 ms the toast shows and the controls come back; this timer does not
			// wait for SavePhotoTask to finish.
			handler.postDelayed(new Runnable() { 
			     public void run() {
			    	 //Show messages
			    	 Toast.makeText(GhostCam.this, "Photo saved", Toast.LENGTH_SHORT).show();
			    	 // restore buttons
			    	 foto.setVisibility(View.VISIBLE);
			    	 led.setVisibility(View.VISIBLE);
			    	 back.setVisibility(View.VISIBLE);
			    	 galeria.setVisibility(View.VISIBLE);
			    	 adView.setVisibility(View.VISIBLE);
			     } 
			}, 500);
  }
  
  /**
   * Receives the JPEG bytes once the capture is done.
   */
  Camera.PictureCallback photoCallback=new Camera.PictureCallback() {
	    
    	public void onPictureTaken(byte[] data, Camera camera) {
  	    	// The preview stops after takePicture, so it is restarted here before the save begins.
  	    	camera.startPreview();
  	    	inPreview=true;
  			// Saving runs off the UI thread. It reads fotoScaleWidth/Height and overlayImage from
  			// the activity as they are when the task runs.
  			saveTask = new SavePhotoTask().execute(data);
  	    }
    };
      
  /**
   * Decodes the JPEG, scales it to the picture size, draws the snapshot on top and writes the
   * result to the photo folder, all off the UI thread.
   */
  class SavePhotoTask extends AsyncTask<byte[], String, String> {
  	  
	  private Bitmap picture;
	  
	  /**
	   * Always returns null; an IOException leaves no file behind and is not reported.
	   */
	  @Override
	  protected String doInBackground(byte[]... jpeg) {    		
	    //if a directory can be created on the SD card, write file
	    if(ensureSDCardAccess()){

	        
	        try {
	        	      
	        	// Target edge length is the picture width; the decode below is shrunk only if the
	        	// JPEG is larger than this.
	        	double IMAGE_MAX_SIZE = fotoScaleWidth;
	        	// Decode image size
	        	BitmapFactory.Options o = new BitmapFactory.Options();
	        	// Bounds-only pass: it fills outWidth and outHeight without allocating the pixels.
	        	o.inJustDecodeBounds = true;

	        	ByteArrayInputStream bis = new ByteArrayInputStream(jpeg[0]);
	        	BitmapFactory.decodeStream(bis, null, o);
	        	bis.close();

	        	// Find the correct scale value. It should be the power of 2.
	        	int scale = 1;
        		// Picks a power of two near max/size. With a target of 1600 and a 3264x2448 JPEG,
        		// log(1600/3264)/log(0.5) is about 1.03, which rounds to 1, so scale is 2 and the
        		// decode is 1632x1224. A JPEG no larger than the target keeps scale 1.
        		if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            	        		
        			scale = (int)Math.pow(2, Math.round(Math.log(IMAGE_MAX_SIZE / 
        				Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        		}

	        	// Decode with inSampleSize
	        	BitmapFactory.Options o2 = new BitmapFactory.Options();
	        	o2.inSampleSize = scale;
	        	bis = new ByteArrayInputStream(jpeg[0]);
	        	picture = BitmapFactory.decodeStream(bis, null, o2);   
	        	
	        	bis.close();	               
	        	       
	            //scaling matrix to scale the graphic
	            Matrix matrix = new Matrix();
	            // Per-axis factors that stretch the decoded bitmap to exactly the output size;
	            // 1632x1224 onto 1600x1200 gives about 0.98 on each axis.
	            float scaleWidth = (float)fotoScaleWidth / picture.getWidth();
	            float scaleHeight = (float)fotoScaleHeight/ picture.getHeight();
	            matrix.postScale(scaleWidth,scaleHeight);    
	            
	            //add the bitmap to the workspace
	            Bitmap finalImage = Bitmap.createBitmap(fotoScaleWidth, fotoScaleHeight, Bitmap.Config.ARGB_8888);
	            Canvas comboImage = new Canvas(finalImage);		            

	            //draw the bitmap to the canvas
	            comboImage.drawBitmap(picture,matrix,null);	           
	            // The overlay is drawn second so it lies over the photo. The photo shows only
	            // where overlayImage has transparent pixels. Both are fotoScaleWidth x
	            // fotoScaleHeight, so they line up at 0,0.
	            comboImage.drawBitmap(overlayImage,0,0,null);  
	            
	            //create a new file on SD card
	            File photo = new File(mScreenshotPath, "ghost"+Calendar.getInstance().getTimeInMillis()+".jpg");
	            String imagePath = photo.getPath();
	            //create output stream and compress the final image
	            OutputStream os = new FileOutputStream(imagePath);
	            try {
	            	// Quality 100; the finally closes the stream even when compress throws.
	            	finalImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
	            } finally {
	            	os.close();
	            }
	            	         
	            matrix.reset();
	            
	            //Force the clean
	            System.gc();          
	            
	        } catch (IOException e) {
	        }
	    }
	 
        return null;
	  }	  
  }
  
  /**
   * sound aplicattion
   */
  	//sound variables
	AudioManager audioManager;
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap;
	/**
	 * SHUTTER and CLICK are keys into soundPoolMap, not the IDs returned by SoundPool.load.
	 */
	int SHUTTER = 0;
	int CLICK = 1;
	
	//Function to play sound
	public void playSound(int i) {
		//Make volume
		AudioManager mgrAudio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The current music-stream volume index is passed as both channel volumes, with priority
		// 1, no loop and normal rate.
		int v = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		//Play sound
		soundPool.play(soundPoolMap.get(i),v,v,1,0,1f);
	}
	
  /**
   * Flash aplicattion
   */
  //this function allows to set camera hardware parameter (Flashlight on/off atm)
	//to configure with another CameraParameter, change parameter to string defined
	//in process to set paramter
	private void setCameraParameter(String parameter) {
		// Does nothing while no camera is open, for example after onStop. Otherwise it reads the
		// current parameters, changes the flash mode and writes them back.
		if(camera != null){
			Camera.Parameters parameters;
			parameters = camera.getParameters();
			parameters.setFlashMode(parameter);        
			camera.setParameters(parameters);
		}
	}
       
    //turn on Flashlight
	private void ledon() {
		// Torch mode keeps the flash lit continuously rather than only during capture.
		setCameraParameter(MODE_TORCH);
    }
    //turn off flashlight
    private void ledoff() {
    	// Turns the flash off through the same parameter path.
    	setCameraParameter(MODE_OFF);
    }
  
  /**
   * Attaches the preview surface every time, but sets sizes only once per opened camera.
   * getBestPreviewSize must run before getMinXGAPictureSize, because it sets fotoScaleWidth/Height
   * to the surface size, which the second call then uses as its minimum.
   */
  private void initPreview(int width, int height) {
	    if (camera!=null && previewHolder.getSurface()!=null) {
	      try {
	        camera.setPreviewDisplay(previewHolder);
	      
	      }
	      catch (Throwable t) {
	        // A failed attach is shown as a toast and configuration still goes on.
	        Toast
	          .makeText(GhostCam.this, t.getMessage(), Toast.LENGTH_LONG)
	          .show();
	      }

	      if (!cameraConfigured) {
	          Camera.Parameters parameters=camera.getParameters();
	          android.hardware.Camera.Size size=getBestPreviewSize(width, height, parameters);
	          android.hardware.Camera.Size pictureSize=getMinXGAPictureSize(parameters);
	          // If either size lookup fails, nothing is applied and cameraConfigured stays false,
	          // so startPreview keeps doing nothing.
	          if (size!=null && pictureSize!=null) {
	            parameters.setPreviewSize(size.width, size.height);
	            parameters.setPictureSize(pictureSize.width, pictureSize.height);
	            parameters.setPictureFormat(ImageFormat.JPEG);
	            camera.setParameters(parameters);
	            cameraConfigured=true;
	          }
	      }
	    }
  }
  
  /**
   * Starts the preview only once the sizes have been applied, which keeps it from running with an
   * unconfigured camera.
   */
  private void startPreview() {
	    if (cameraConfigured && camera!=null) {
	      camera.startPreview();
	      inPreview=true;
	    }
  }
  
  /**
   * Returns the largest-area supported preview size that fits inside the surface, or null if none
   * fits. For a 1280x720 surface with 1920x1080, 1280x720 and 640x480 supported, 1920x1080 is too
   * big and 1280x720 (921600 pixels) beats 640x480 (307200). It also records the surface size in
   * fotoScaleWidth/Height.
   */
  private android.hardware.Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
	    android.hardware.Camera.Size result = null;
	    
	    fotoScaleWidth = width;
	    fotoScaleHeight = height;
	    
	    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
	            if (size.width <= width && size.height <= height) {
	                    if (result == null) {
	                      result=size;
	                    } else {
	                    	int resultArea=result.width*result.height;
	                    	int newArea=size.width*size.height;
	
	                    	if (newArea>resultArea) result=size;
	                    }
	            }
	    }
	
	    return result;
  }
  
  /**
   * Puts the list in descending height order, reversing it if the first entry is the shortest. It
   * then takes the first entry and walks down, keeping each size that still covers the recorded
   * surface size, and stops at the first that does not. With 2048x1536, 1600x1200, 1280x960 and
   * 640x480 and a 1280x720 surface, 640x480 fails and 1280x960 is returned. If nothing smaller
   * covers the surface, the largest size is kept.
   */
  private android.hardware.Camera.Size getMinXGAPictureSize(Camera.Parameters parameters) {
	    android.hardware.Camera.Size result = null;
	    List<Camera.Size> size = parameters.getSupportedPictureSizes();
	    
	    //Reverse the size
	    if (size.size() > 0){
	    	if (size.get(0).height < size.get(size.size()-1).height){
	    		Collections.reverse(size);
	    	}
	    }

	    
	    for (Camera.Size s : size) {
	            if (result == null) {
	                    result=s;
	            } else {
	                    if (s.width >= fotoScaleWidth && s.height >= fotoScaleHeight){
	                    	result=s;
	                    } else {
	                    	break;
	                    }
	            }
	    }
	    
	    // The chosen picture size becomes the size of the snapshot and of the saved image.
	    fotoScaleWidth = result.width;
	    fotoScaleHeight = result.height;
	
	    return result;
  }
  
  //STATS
  void storeStatistics() throws Exception{
		
		// Adds the seconds since time to the total stored in stats.dat. The total starts over
		// whenever the two files fail the consistency check below.
		File index = new File(getFilesDir(), "index.dat");
		File stats = new File(getFilesDir(), "stats.dat");
		// index.dat and stats.dat are written back to back, so their modification times should be
		// within 5 seconds of each other. If they are further apart, or either can't be read, both
		// are deleted and the counter restarts from this session.
		if (stats.lastModified() - 5000 > index.lastModified() || index.lastModified() > stats.lastModified() + 5000
				|| index.exists() && (readFromFile("index.dat") == null || readFromFile("stats.dat") == null)){
			index.delete();
			stats.delete();
		}
		JSONObject json = new JSONObject();
		// Turns the start time into elapsed whole seconds: 90500 ms gives 90, since the long
		// division drops the remainder before the rounding.
		time = Math.round(((Calendar.getInstance().getTimeInMillis() - time) / 1000));
		byte[] jsonbyte;
		
		/*
		 * Write Data
		 */
		if (index.exists()){
				jsonbyte = (byte[])this.readFromFile("stats.dat");
				// decrypt reads its key from index.dat, which must come from the same write as
				// stats.dat.
				json = new JSONObject(decrypt(jsonbyte));
							
				// The stored total is read as an int, and this session's seconds are added to it.
				json.put("time", json.getInt("time") + time);

				// encrypt writes a new key to index.dat just before stats.dat is rewritten, which
				// keeps both modification times within the 5-second window checked above.
				jsonbyte = encrypt(json.toString());
				this.writeToFile("stats.dat", jsonbyte);
				
		} else {
			
			json.put("time", time);

			jsonbyte = encrypt(json.toString());
			this.writeToFile("stats.dat", jsonbyte);
		}
		// Restarts the clock so a later call without an onResume in between counts only from this
		// point.
		time = Calendar.getInstance().getTimeInMillis();
	}

  //STATS
	//Encrypt and decrypt DES
	private byte[] encrypt(String plaintext) throws Exception {
		  // Each call makes a new DES key and stores it in index.dat, so a ciphertext can only be
		  // read with the key saved alongside it.
		  SecretKey key = KeyGenerator.getInstance("DES").generateKey();
		  this.writeToFile("index.dat", key);
		  Cipher cipher = Cipher.getInstance("DES");
		  cipher.init(Cipher.ENCRYPT_MODE, key);
		  // getBytes uses the platform default charset, and decrypt rebuilds the String with that
		  // same default.
		  byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
		  return ciphertext;
	}
	
	/**
	 * Loads the key written by the last encrypt call. If index.dat cannot be read, the key is null
	 * and init throws, which storeStatistics passes on to onPause.
	 */
	private String decrypt(byte[] ciphertext) throws Exception {
		  SecretKey key = (SecretKey)readFromFile("index.dat");	  
		  Cipher cipher = Cipher.getInstance("DES");
		  cipher.init(Cipher.DECRYPT_MODE, key);
		  String plaintext = new String(cipher.doFinal(ciphertext));
		  return plaintext;
	}
	
	//Save and open files
	  private Object readFromFile(String filename) throws Exception {
			// Returns the deserialized object, or null when the file is missing or unreadable; the
			// error is only printed. storeStatistics treats that null as a sign to delete both
			// files.
			FileInputStream fis = null;
			ObjectInputStream o = null;
			Object object = null;
		        try {
		        	fis = openFileInput(filename);	
		        	o = new ObjectInputStream(fis); 
		        	object = o.readObject();
		        } catch (Exception e){
		        	e.printStackTrace();
		        } finally {
	        		if (o != null){
	        			 o.close();
	        		}
	        		if (fis != null){
	        			 fis.close();
	        		}
	        }

			return object;
		}
		
		/**
		 * Failures are printed and passed on, so that no data is written with a key that wasn't
		 * saved.
		 */
		private void writeToFile(String filename, Object object) throws Exception {
			FileOutputStream fos = null;
			ObjectOutputStream o = null;
		        try { 
		        	// MODE_PRIVATE replaces the file's contents on each write, so only the newest
		        	// key or data is kept.
		        	fos = openFileOutput(filename, Context.MODE_PRIVATE);	
		        	o = new ObjectOutputStream(fos); 
		        	o.writeObject(object);
		        	o.flush();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	throw e;
		        } finally {
		        	if (o != null){
		        		o.close();
		        	}
		        	if (fos != null){
		        		fos.close();
		        	}
		        }
		}
  
  //Camera
  boolean mExternalStorageAvailable = false;
  boolean mExternalStorageWriteable = false;
  /**
   * Folder on external storage where photos are written; the gallery button checks the same path.
   */
  private String mScreenshotPath =  Environment.getExternalStorageDirectory() + "/Ghost Cam";
  //focus
  private final Semaphore mutex = new Semaphore(1);
  /**
   * Focus mode in effect before the press, restored on ACTION_UP.
   */
  private String focusmode = "";
  /**
   * True only between a switch to continuous-picture focus and the restore on release.
   */
  private boolean focused = false;
  /**
   * Holds a start time in milliseconds between onResume and storeStatistics, and briefly the
   * elapsed seconds inside storeStatistics.
   */
  private long time = 0;
}
