/*
 * Runs the app's main menu screen, where each of eight image buttons opens another activity, an
 * external link, a share chooser or an about dialog, with a short vibration. A banner ad and a
 * full-screen ad are requested on create, and a countdown started in onStart shows the full-screen
 * one once the screen has stayed in the foreground for 20 seconds. Each pause adds the seconds
 * since the last resume, and the startgame count, to totals kept in an encrypted stats file whose
 * key is saved beside it in a second file. Back must be pressed twice within two seconds to leave.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class MainMenu extends Activity {
	private AdView adView;
	private InterstitialAd interstitialAd;
	private Vibrator vibe;
	private ImageButton ghostListButton, statisticsButton, galleryButton, photoEditButton, visitButton, aboutButton,
			shareButton, moreButton;
	/**
	 * Set by the first Back press and cleared two seconds later; a second press while it is true
	 * finishes the activity.
	 */
	private boolean exit = false;
	/**
	 * Milliseconds at the last resume or save; storeStatistics turns it into elapsed seconds and
	 * then resets it.
	 */
	private long time = 0;
	/**
	 * Static, so it outlives this instance; set to 1 on each create and zeroed once it is added to
	 * the saved total, so one creation is counted at most once.
	 */
	static int startgame = 0;
	/**
	 * Runs 20 seconds, ticking each second; only onFinish does anything.
	 */
	timer timer = new timer(20000, 1000);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Ads
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);

		startgame = 1;

		ghostListButton = (ImageButton) findViewById(R.id.btn1);
		galleryButton = (ImageButton) findViewById(R.id.btn3);
		photoEditButton = (ImageButton) findViewById(R.id.btn4);
		visitButton = (ImageButton) findViewById(R.id.btn5);
		aboutButton = (ImageButton) findViewById(R.id.btn6);
		shareButton = (ImageButton) findViewById(R.id.btn7);
		moreButton = (ImageButton) findViewById(R.id.btn8);
		statisticsButton = (ImageButton) findViewById(R.id.btn10);
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// One listener serves all buttons and picks the action by comparing the clicked view with
		// the stored fields.
		OnClickListener clickbtn = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == ghostListButton) {
					startActivity(new Intent(MainMenu.this, GhostList.class));
					overridePendingTransition(R.anim.fadeout, R.anim.fadein);
					vibe.vibrate(10);
				}
                else if (v == galleryButton){
                	// Gallery opens only if the folder holds at least one .jpg file; listFiles
                	// returns null when the folder is missing or unreadable, which leaves isEmpty
                	// true and shows the toast instead.
                	File f = new File(Environment.getExternalStorageDirectory() + "/Ghost Cam");
                	boolean isEmpty = true;
                	File [] files = f.listFiles();
            		if(files != null)
            			for (int i = 0; i < files.length; i++)
                			if (files[i].isFile() && files[i].getName().endsWith(".jpg")){isEmpty = false;break;}
            		if(isEmpty)
            			Toast.makeText(MainMenu.this, "No photos yet!", Toast.LENGTH_SHORT).show();
            		else
            			startActivity(new Intent(MainMenu.this, Gallery.class));
                	// The transition is set even when only the toast was shown.
                	overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                	vibe.vibrate(10);
                }
                else if (v == photoEditButton){
                	startActivity(new Intent(MainMenu.this, PhotoEdit.class));
                	vibe.vibrate(10);
                	overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                }
                else if (v == visitButton){
                	visit();
                	vibe.vibrate(10);
                }
                else if (v == aboutButton){
                	about();
                	vibe.vibrate(10);
                }
                else if (v == shareButton){
                	share();
                	vibe.vibrate(10);
                }
                else if (v == moreButton){
                	more();
                	vibe.vibrate(10);
                }
                else if (v == statisticsButton) {
					startActivity(new Intent(MainMenu.this, Statistics.class));
					overridePendingTransition(R.anim.fadeout, R.anim.fadein);
					vibe.vibrate(10);
				}
			}
		};

		ghostListButton.setOnClickListener(clickbtn);
		galleryButton.setOnClickListener(clickbtn);
		photoEditButton.setOnClickListener(clickbtn);
		visitButton.setOnClickListener(clickbtn);
		aboutButton.setOnClickListener(clickbtn);
		shareButton.setOnClickListener(clickbtn);
		moreButton.setOnClickListener(clickbtn);
		statisticsButton.setOnClickListener(clickbtn);

		AppRater.app_launched(this);
		AppRecommends.app_launched(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// CountDownTimer.start begins again from the full 20 seconds, so each return to the
		// foreground starts a new wait.
		timer.start();
	}

	@Override
	public void onResume() {
		// Start of the interval that storeStatistics measures on the next pause.
		time = Calendar.getInstance().getTimeInMillis();
		super.onResume();
	}

	@Override
	public void onPause() {
		// A failed save is dropped here so that it does not stop the pause.
		try {
			storeStatistics();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// With the cancel here, the full-screen ad appears only after 20 uninterrupted seconds
		// between onStart and onStop.
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		// The banner's views are removed and the banner destroyed before super.onDestroy.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		System.gc();
		super.onDestroy();
	}

	class timer extends CountDownTimer {
		public timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			interstitialAd.show();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	@Override
	public void onBackPressed() {
		if (exit) {
			finish();
			System.gc();
		} else {
			// The callback runs on the main thread, whose looper the Handler takes, so exit is
			// changed on the same thread that reads it.
			Handler.Callback hc = new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						exit = false;
						break;
					}
					return false;
				}
			};
			Handler h = new Handler(hc);
			exit = true;
			Toast.makeText(MainMenu.this, "Press Back again to exit", Toast.LENGTH_SHORT).show();
			// Example: Back at 0 ms sets exit and Back at 1,500 ms finishes; if the second press
			// comes at 2,500 ms the message has already cleared exit, so it only shows the toast
			// again.
			h.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * Adds this session's seconds and startgame to the stored totals, or starts new totals;
	 * stats.dat is read with the key last written to index.dat, so the two files must stay in
	 * step.
	 */
	void storeStatistics() throws Exception {

		// These are the same files that openFileInput and openFileOutput use below.
		File index = new File(getFilesDir(), "index.dat");
		File stats = new File(getFilesDir(), "stats.dat");
		// Start over when the key file and the data file were not written together, or either
		// can't be read
		if (stats.lastModified() - 5000 > index.lastModified() || index.lastModified() > stats.lastModified() + 5000
				|| index.exists() && (readFromFile("index.dat") == null || readFromFile("stats.dat") == null)) {
			index.delete();
			stats.delete();
		}
		JSONObject json = new JSONObject();
		// Elapsed milliseconds divided by 1000 is long division, so the fraction is dropped:
		// 65,400 ms gives 65 seconds.
		time = Math.round((Calendar.getInstance().getTimeInMillis() - time) / 1000);
		byte[] jsonbyte;
		// index.exists here reflects the deletion above, so a discarded pair falls to the else
		// branch and the totals start from this session alone.
		if (index.exists()) {
			jsonbyte = (byte[])readFromFile("stats.dat");
			json = new JSONObject(decrypt(jsonbyte));
			json.put("time", json.getInt("time") + time);
			json.put("startgame", json.getInt("startgame") + startgame);
			// encrypt makes and saves a fresh key on each call, so the file is encrypted under a
			// new key on every save.
			jsonbyte = encrypt(json.toString());
			writeToFile("stats.dat", jsonbyte);
		} else {
			json.put("time", time);
			json.put("startgame", startgame);
			jsonbyte = encrypt(json.toString());
			writeToFile("stats.dat", jsonbyte);
		}
		// Reset so the next save counts only the time and startgame since this one.
		time = Calendar.getInstance().getTimeInMillis();
		startgame = 0;
	}

	private byte[] encrypt(String data) throws Exception {
		// A new random key per call is written to index.dat before the data is encrypted, and
		// writeToFile rethrows, so a key that fails to save stops the save before stats.dat is
		// written.
		SecretKey sk = KeyGenerator.getInstance("DES").generateKey();
		writeToFile("index.dat", sk);
		Cipher c = Cipher.getInstance("DES");
		c.init(Cipher.ENCRYPT_MODE, sk);
		byte[] encryptedData = c.doFinal(data.getBytes());
		return encryptedData;
	}

	/**
	 * Uses whatever key is currently in index.dat, so it only decrypts data encrypted since that
	 * key was written.
	 */
	private String decrypt(byte[] data) throws Exception{
		SecretKey sk = (SecretKey) readFromFile("index.dat");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, sk);
		String plainText = new String(cipher.doFinal(data));
		return plainText;
	}

	/**
	 * Returns the single object stored by writeToFile, or null when the file is missing or can't
	 * be deserialized, since those errors are caught here; only a failure while closing reaches
	 * the caller.
	 */
	private Object readFromFile(String filename) throws Exception {
		FileInputStream fIn = null;
		ObjectInputStream oIn = null;
		Object dat = null;
		try {
			fIn = openFileInput(filename);
			oIn = new ObjectInputStream(fIn);
			dat = oIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oIn != null)
				oIn.close();
			if (fIn != null)
				fIn.close();
		}
		return dat;
	}

	private void writeToFile(String filename, Object data) throws Exception {
		FileOutputStream fOut = null;
		ObjectOutputStream oOut = null;
		try {
			// Private to the app, and any earlier contents of the file are replaced.
			fOut = openFileOutput(filename, MODE_PRIVATE);
			oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(data);
			oOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Passed on, so that no data is written with a key that wasn't saved.
			throw e;
		} finally {
			if (oOut != null)
				oOut.close();
			if (fOut != null)
				fOut.close();
		}
	}
	
    private void more() {
        // Opens a store search through ACTION_VIEW, handled by whatever app claims the market
        // scheme.
        Intent more= new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://search?q=pub:%22ExampleStudio%22"));
        startActivity(more);
    }
    private void visit() {
        Intent visit= new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://www.facebook.com/ExampleStudio"));
        startActivity(visit);
    }
    private void share() {
        // Sends a plain-text subject and store link through the system chooser, so the user picks
        // the receiving app.
        Intent sharingIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Ghost Cam");
        sharingIntent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Ghost Cam\nGet it for Free at - \n"+
                        "https://play.google.com/store/apps/details?id=com.example.ghostcam");
        startActivity(Intent.createChooser(sharingIntent, "Share via:"));
    }
    private void about() {
            // The about text comes from resources; setting LinkMovementMethod on the dialog's
            // message view makes links in it respond to taps.
            AlertDialog d= new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.version)
                    .setMessage(R.string.about)
                    .create();

            d.show();
            ((TextView)d.findViewById(android.R.id.message))
                    .setMovementMethod(
                            LinkMovementMethod.getInstance());
    }
}
