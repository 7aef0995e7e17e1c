/*
 * Shows the user's saved usage statistics, with a banner ad and a delayed interstitial ad.
 * onCreate loads a serialized key and encrypted bytes from the app's private files and decrypts
 * them into JSON. It shows the stored time as hours, minutes and seconds, and shows the
 * "startgame" value beside it. It also applies a custom font and offers a share action. The
 * countdown timer starts in onStart and is cancelled in onStop, so the interstitial appears only
 * after five uninterrupted seconds on screen.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class Statistics extends Activity {
	private InterstitialAd interstitialAd;
	private AdView adView;
	private RelativeLayout statsRL ;
	private Typeface font;
	/**
	 * Counts down 5000 ms in 1000 ms ticks; only onFinish does anything.
	 */
	timer timer = new timer(5000, 1000);
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Invoke the InterstitialAd and set the adUnitId obtained from INTERSTITIAL section
		interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest2 = new AdRequest();
		// Start loading the interstitial ad in the background
		interstitialAd.loadAd(adRequest2);
		

		statsRL = (RelativeLayout)findViewById(R.id.statsRL);
		
		// Any failure while reading, decrypting or parsing is printed, and the text views keep
		// their layout defaults.
		try {
				JSONObject json = getStatistics();
				
				
				// finish() only schedules the close, so control falls through; the missing "time"
				// key then throws, and the catch below absorbs it.
				if (json.length()==0) {
					Toast.makeText(getApplicationContext(),
							"You don't have any statistics",
							Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				int time = json.getInt("time");
				// Seconds within the minute and minutes within the hour; for example, 3725 s gives
				// s=5 and m=2.
				int s = time%60;
				int m = (time/60)%60;
				// Whole days count as hours. For example, 90061 s gives h=25, m=1, s=1 and shows
				// "25h:1m:1s".
				int h = time/(60*60);
				
				
				((TextView) findViewById(R.id.statsTime)).setText(Integer.toString(h) +
						"h:"+
						Integer.toString(m) +
						"m:"+
						Integer.toString(s) +
						"s");
				
				((TextView) findViewById(R.id.statsStartGame)).setText(json.getString("startgame"));
				// These removals change only this local object, which is dropped when the block
				// ends.
				json.remove("time");
				json.remove("startgame");
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
		
		// Only direct TextView children of the two layouts get the font; views nested inside child
		// groups keep theirs.
		font = Typeface.createFromAsset(getAssets(), "fonts/scaryfont.ttf");
		for (int i=0; i<statsRL.getChildCount();i++)
		{
			if (statsRL.getChildAt(i) instanceof TextView)
				((TextView) statsRL.getChildAt(i)).setTypeface(font);
		}
		for (int i=0; i<((RelativeLayout)findViewById(R.id.statsRL2)).getChildCount();i++)
		{
			if (((RelativeLayout)findViewById(R.id.statsRL2)).getChildAt(i) instanceof TextView)
				((TextView) ((RelativeLayout)findViewById(R.id.statsRL2)).getChildAt(i)).setTypeface(font);
		}
		
		findViewById(R.id.statsShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the text from the labels and values on screen, so it carries whatever
				// text loading left there.
				String shareBody = 	((TextView) findViewById(R.id.textView0)).getText()+": "
									+((TextView) findViewById(R.id.statsTime)).getText()+"\n"
						 			+ ((TextView) findViewById(R.id.textView1)).getText() +": "
						 			+ ((TextView) findViewById(R.id.statsStartGame)).getText() +"\n__________\n";
	      
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out my usage statistics of Ghost Cam");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
									   shareBody+"\n__________\n\n"+getString(R.string.app_name)
									   +" app available on \n"
									   +"https://play.google.com/store/apps/details?id="+getApplication().getPackageName());
				Intent chooser = Intent.createChooser(sharingIntent, "Share stats of "+getString(R.string.app_name)+" with:");
				startActivity(chooser);
			}
		});
		
	}
	
	
	//Декриптим байты, и возвращаем строку
	private String decrypt(byte[] tmp) throws Exception {
		// The key is the object stored in index.dat, the same file getStatistics checks for before
		// calling this method.
		SecretKey key = (SecretKey)readFromFile("index.dat");
		Cipher desCipher;
		// Create the cipher 
		desCipher = Cipher.getInstance("DES");
		// Initialize the cipher for decryption
		
		
		desCipher.init(Cipher.DECRYPT_MODE, key);
		byte[] textDecrypted = desCipher.doFinal(tmp);
		// Turns the decrypted bytes into text with the platform's default charset.
		String s = new String(textDecrypted);
		return s;
	}
	
	
	// Получаем файл статистики
	private JSONObject getStatistics () throws Exception
	{
		File index = new File(getFilesDir(), "index.dat");
		File stats = new File(getFilesDir(), "stats.dat");
		
		JSONObject js = new JSONObject();
		
		// Both the key file and the data file must exist; otherwise the empty object signals that
		// there are no statistics.
		if ((index.exists()) && (stats.exists()))
		{
			byte[] jsonbyte = (byte[])readFromFile("stats.dat");
			js = new JSONObject(decrypt(jsonbyte));
		}
		return js;
	}
	
	
	// Чтение "объекта" из файла и возвращение его
	private Object readFromFile(String filename) throws Exception {
		
		Object obj = null; 
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		// Errors while opening or deserializing are printed and null is returned. Only an
		// exception from close() reaches the caller.
		try { 
			fis = openFileInput(filename); 
			ois = new ObjectInputStream(fis); 
			obj = ois.readObject();	 
			} catch (Exception e) { 
				e.printStackTrace(); 			
			} 
			finally { 
				if (ois != null) ois.close();
				if (fis != null) fis.close(); 
			}
		return obj;
	}
	
	
	// Таймер, показывающий интерстишиал по окончании отсчёта
	class timer extends CountDownTimer
	{
		/**
		 * Inner class, so onFinish can reach the activity's interstitialAd field.
		 */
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
	public void onStart(){
		super.onStart();
		// Each time the activity becomes visible, the countdown restarts from the full five
		// seconds.
		timer.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the countdown so the interstitial is not shown after the activity leaves the
		// screen.
		timer.cancel();
	}
	
    @Override
    public void onDestroy() {
                    // Clears and destroys the banner before the activity itself is torn down.
                    if (adView != null) {
                                    adView.removeAllViews();
                                    adView.destroy();
                    }
                    System.gc();
                    super.onDestroy();
    }

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back finishes the activity with the fade animations. The key event is still passed
			// on to the superclass afterwards.
			case KeyEvent.KEYCODE_BACK:	
				finish();
				System.gc();
				overridePendingTransition(R.anim.fadeout, R.anim.fadein);
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);            
	}
}
