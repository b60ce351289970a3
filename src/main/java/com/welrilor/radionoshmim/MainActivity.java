/*
 * Radio player screen. onCreate takes a player from the MediaPlayerManager singleton, starts async
 * preparation, and wires the buttons, the volume seek bar, the banner ad and a call-state
 * listener. It picks the ANDROID player when a stored flag written by onPlayerErrorMsg is set, and
 * otherwise lets the manager choose by URL. Clicks, call-state changes and player callbacks all
 * share mp, isPlayRequested and notification id 0, which statusBarMessage posts and the stop and
 * pause paths cancel. An EXO player error swaps in the ANDROID player during the session.
 * RadioUrlFetcher reports a stream URL and version, which are saved to preferences and only read
 * at the next onCreate.
 */
package com.welrilor.radionoshmim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import media_players.IHMediaPlayer;
import media_players.MediaPlayerManager;

/**
 * Main radio screen. The player is taken from the MediaPlayerManager singleton and can outlive
 * this activity. isPlayRequested is true while the user wants playback; the call listener uses it to
 * decide whether to resume.
 */
public class MainActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, IHMediaPlayer.IHMediaPlayerCallback , RadioUrlFetcher.RadioURLFetchCallback {

	/**
	 * Also used as the preferences file name in onCreate, so changing it loses the stored URL,
	 * version and flag.
	 */
	private static final String LOG_TAG = "MainActivity";
	/**
	 * Preference keys: the stream URL, its integer version, and a flag that forces the ANDROID
	 * player.
	 */
	private static final String URL_RADIO = "URL_RADIO";
	private static final String URL_VERSION = "URL_VERSION";
	private static final String CANT_STREAM_WITH_EXO = "cantStreamWithExo";
	/**
	 * Default stream URL, used when no URL has been stored yet; onCreate overwrites it from
	 * preferences.
	 */
	private String urlRadio = "https://stream.radio-station.example:7777";
	SharedPreferences sharedPreferences;
	IHMediaPlayer mp;
	NotificationManager nm;
	ProgressBar pb;
	ImageView play;
	ImageView stop;
	SeekBar sb;
	Button dash;
	Button facebook;
	Button website;
	AudioManager am;
	boolean firsttime = true;
	boolean isPlayRequested = false;
	TelephonyManager telephonyManager;
	PhoneStateListener listener;
	private AdView adView; // facebook ad view
	RadioUrlFetcher radioUrlFetcher;

	// check for updated url's and register for call lister , audiomanger & and
	// adbar

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main_test);


		// Reads the URL stored by urlReceived in an earlier run, so a URL fetched during this run
		// takes effect only at the next onCreate.
		sharedPreferences = getSharedPreferences(LOG_TAG,Context.MODE_PRIVATE);
		urlRadio = sharedPreferences.getString(URL_RADIO,"https://stream.radio-station.example:7777");



		 // The flag is only ever set by onPlayerErrorMsg; when it is true the ANDROID player is
		 // requested explicitly instead of letting the manager choose from the URL.
		 if((sharedPreferences != null) &&
				 (sharedPreferences.getBoolean(CANT_STREAM_WITH_EXO,false))){
			mp = MediaPlayerManager
					.getInstance()
					.getMediaPlayerByTAG(this,urlRadio, MediaPlayerManager.MediaPlayers.ANDROID);

		} else {

			mp = MediaPlayerManager
					.getInstance()
					.getMediaPlayerByUrl(getApplicationContext(), urlRadio);


		}

		// The callback is registered before playNow starts preparation, so this activity receives
		// the start-playing event.
		mp.setIHMediaPlayerCallback(this);

		// The views must be bound before any player callback, since onPlayerStartPlaying changes
		// play, stop and pb.
		initvar();// init all the vars

		// not load again if the radio was running.
		playNow();
		setOnCallListener();
		// The singleton player can still be playing from an earlier activity that was closed with
		// the radio kept on; playNow skipped preparation in that case, so the stop button is shown
		// at once.
		if (mp.isPlaying()) {
			// if the radio was playing on background
			play.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		}
		// The fetch result is only saved to preferences and does not change the player that is
		// running now.
		radioUrlFetcher = new RadioUrlFetcher();
		radioUrlFetcher.setListener(this);
		radioUrlFetcher.fetchData(this);
	}

	/**
	 * Binds views and click listeners, then sets the seek bar's maximum to the music stream's
	 * maximum volume and its progress to the current volume, so one bar step equals one volume
	 * step; a maximum of 15 and a current volume of 7 give a bar of 15 with the thumb at 7.
	 */
	private void initvar() {
		dash = findViewById(R.id.dashicon);
		facebook = findViewById(R.id.facebookicon);
		website = findViewById(R.id.websiteicon);
		play = findViewById(R.id.playradio);
		stop = findViewById(R.id.stopradio);
		dash.setOnClickListener(this);
		facebook.setOnClickListener(this);
		website.setOnClickListener(this);
		play.setOnClickListener(this);
		stop.setOnClickListener(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		pb = findViewById(R.id.progressBar1);
		sb = findViewById(R.id.seekbarradio);
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		sb.setMax(maxVolume);
		sb.setProgress(currentVolume);
		sb.setOnSeekBarChangeListener(this);
		initads();
	}

	// prepare the player if it isn't playing
	private void playNow() {
		// Only a player that is not playing is prepared; an exception from prepareAsync is printed
		// and not rethrown.
		if (!mp.isPlaying()) {
			try {
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.facebookicon:
				startActivity(getOpenFacebookIntent(this));
				break;
			case R.id.websiteicon: {
				Intent intent = new Intent();
				// Binding the intent to the Chrome package means only that browser is asked to
				// open the site.
				intent.setPackage("com.android.chrome");
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.radio-station.example/");
				intent.setData(uri);
				startActivity(intent);
			}
			break;
			case R.id.dashicon: // create a dashbord dialog
				MainActivity.myDialog dialog = new MainActivity.myDialog(this);
				dialog.show();
				break;
			case R.id.playradio:// if playing do nothing / if paused start
				// progressbar and tick him with play()
				if (!mp.isPlaying()) {
					// When the player reports buffering, play() is called and the stop button
					// shows at once. Otherwise the player is stopped and prepared again, and the
					// spinner stays visible until onPlayerStartPlaying hides it.
					if (mp.isBuffering()) {
						mp.play();
						isPlayRequested = true;
						statusBarMessage();
						play.setVisibility(View.GONE);
						stop.setVisibility(View.VISIBLE);
					} else {

						// stop comes first so that playNow, which skips a playing player, issues a
						// fresh prepareAsync.
						mp.stop();
						playNow();
						pb.setVisibility(View.VISIBLE);
						isPlayRequested = true;
					}

				}
				break;
			case R.id.stopradio: // if playing stop, then show the play button
				// Both branches clear isPlayRequested, so the call listener will not resume
				// playback when a call ends.
				if (mp.isPlaying()) {
					mp.stop();
					isPlayRequested = false;
					// Id 0 is the same id statusBarMessage posts with.
					nm.cancel(0);
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.INVISIBLE);
				} else {
					isPlayRequested = false;
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}

	}


	@Override
	public void onPlayerBufferingMedia() {
		//TODO::handle case

	}


	@Override
	public void onPlayerIdle() {

	}


	@Override
	public void onPlayerStartPlaying() {
		Log.i(LOG_TAG, "onPlayerStartPlaying: ");
		// View changes and the notification are posted with runOnUiThread because the player
		// callback is not assumed to arrive on the main thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Setting the flag here also covers playback started by the playNow call in
				// onCreate, so the call listener resumes it after a call.
				isPlayRequested = true;
				play.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				statusBarMessage();

			}
		});

	}

	@Override
	public void onPlayerPausePlaying() {

		//TODO::handle case


	}

	@Override
	public void onPlayerStopPlaying() {
		//TODO::handle case


	}

	@Override
	public void onPlayerErrorMsg(String msg, MediaPlayerManager.MediaPlayers mediaPlayer) {
		// Exact string match on an ExoPlayer HTTP error with response code -1. Below KITKAT_WATCH
		// the flag is stored so later launches go straight to the ANDROID player; above it the
		// error is only reported to Crashlytics; on KITKAT_WATCH itself neither happens.
		if(msg.equals("com.google.android.exoplayer.upstream.HttpDataSource$InvalidResponseCodeException: Response code: -1")){
			if((sharedPreferences != null ) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
				sharedPreferences.edit().putBoolean(CANT_STREAM_WITH_EXO,true).apply();
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
				Crashlytics.logException(new Exception("post lolipop with "+msg));
		}

		// Any error from the EXO player, matched or not, clears the manager and switches to a
		// newly prepared ANDROID player for this session with the callback registered again;
		// errors from the ANDROID player lead to no retry.
		if(mediaPlayer == MediaPlayerManager.MediaPlayers.EXO) {
			MediaPlayerManager.getInstance().clear();
			mp = MediaPlayerManager
					.getInstance()
					.getMediaPlayerByTAG(this, urlRadio, MediaPlayerManager.MediaPlayers.ANDROID);

			mp.setIHMediaPlayerCallback(this);
			mp.prepareAsync();
		}

	}

	@Override
	public void urlReceived(final String radioUrl, final Number version) {
			// Only a strictly higher version replaces the stored URL, and a missing stored version
			// counts as 1; a server version of 1 is ignored and 2 is saved.
			if(sharedPreferences.getInt(URL_VERSION,1) < version.intValue()){
				sharedPreferences.edit().putInt(URL_VERSION,version.intValue()).apply();
				sharedPreferences.edit().putString(URL_RADIO,radioUrl).apply();
			}
	}




	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The volume keys move STREAM_MUSIC by one step, and the bar is then set from the volume
		// read back from AudioManager rather than from the computed value.
		switch (keyCode) { // handle volume control

			case KeyEvent.KEYCODE_VOLUME_UP:

				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						am.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
				// setProgress fires onProgressChanged, which writes this same value back to the
				// stream.
				sb.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:

				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						am.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
				sb.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

				break;
			// After this switch every key, back included, is still passed on to super.
			case KeyEvent.KEYCODE_BACK:
				if (mp.isPlaying()) {
					alertBack(); // ask whether to stop the radio on close
				} else {
					finish();
				}

				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dashboard dialog: Send loads a URL carrying the name and message in an off-screen WebView,
	 * shows a toast and dismisses the dialog.
	 */
	public class myDialog extends Dialog {
		public myDialog(Context context) {
			super(context);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dash);// dash dialog findViewByID
			Button buttonsend = findViewById(R.id.senddash);
			EditText nameText = findViewById(R.id.autoCompleteTextView1);
			EditText msgText = findViewById(R.id.editText1);

			buttonsend.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					String name = nameText.getText().toString();
					String msg = msgText.getText().toString();

					WebView myWebView = new WebView(MainActivity.this);
					// Uri.encode escapes both fields, so spaces or ampersands in the text don't
					// split the query; "a & b" becomes a%20%26%20b.
					myWebView.loadUrl("http://radio-station.example/sendDash.php?name="+ Uri.encode(name) + "&msg=" + Uri.encode(msg));

					Toast.makeText(MainActivity.this, R.string.send_msg,
							Toast.LENGTH_SHORT).show();

					myDialog.this.dismiss(); // close the dash dialog after
												// send
				}
			});

		}

	}

	/**
	 * Ringing or off-hook pauses playback and removes the notification. Idle resumes only if the
	 * user had started the radio (isPlayRequested) and it is not already playing.
	 */
	private void setOnCallListener() {

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() { // onCallStateChanged
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						// The pause branches below leave isPlayRequested true, which is what lets
						// this idle branch resume playback after a call.
						if (mp.isPlaying() == false && isPlayRequested) {
							mp.play();
							statusBarMessage();

						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (mp.isPlaying()) {
							// Cancelling id 0 removes the now-playing notification, and
							// statusBarMessage posts it again when idle resumes.
							mp.pause();
							nm.cancel(0);

						}

						break;
					case TelephonyManager.CALL_STATE_RINGING:
						if (mp.isPlaying()) {
							mp.pause();
							nm.cancel(0);
						}

						break;
					default:
						break;
				}
			}
		};

		// A new listener is registered on each onCreate.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Posts notification id 0, replacing any earlier one, and tapping it reopens this activity;
	 * NEW_TASK with SINGLE_TOP reuses an instance already on top instead of stacking another.
	 */
	public void statusBarMessage() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		String text = getString(R.string.title_bar_two);
		String title = getString(R.string.title_bar);

		Notification notification; // diff notifications for diff sdk
		// Notification.Builder does not exist before HONEYCOMB, so setLatestEventInfo is called by
		// reflection; if reflection fails the error is printed and the notification is still
		// posted. The text string is used only on this path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			notification = new Notification();
			notification.icon = R.drawable.logonm;

			try {
				Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
				method.invoke(notification, this, title, text, intent);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		else
			notification = new Notification.Builder(this)
					.setContentIntent(intent).setSmallIcon(R.drawable.logonm) // status icon
					.setContentTitle(title).build()

			;
				nm.notify(0, notification);

	}

	@Override
	protected void onDestroy() {
		// The shared player is cleared only when it is not playing, so a radio left on keeps
		// running after this activity is destroyed.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (!mp.isPlaying()) // if radio off clear
			MediaPlayerManager.getInstance().clear();

		finish();




	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress maps straight onto a volume step because initvar sized the bar to the stream
		// maximum; this runs for user drags and for programmatic setProgress calls alike.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

	}

	/**
	 * Close dialog shown by the back key: the positive button stops and clears the shared player,
	 * removes the notification and finishes; the negative button finishes and leaves the player
	 * running.
	 */
	public void alertBack() {
		// alertdialog for back button
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
				MainActivity.this, R.style.AlertDialogCustom));

		alertDialogBuilder.setTitle(getString(R.string.close_dialog_title));

		// set positive button
		alertDialogBuilder.setPositiveButton(
				getString(R.string.close_dialog_msg_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, stop the radio and close
						// current activity
						isPlayRequested = false;
						mp.stop();
						MediaPlayerManager.getInstance().clear();
						firsttime = false;
						nm.cancel(0);
						finish();
					}
				});

		// set negative button
		alertDialogBuilder.setNegativeButton(
				getString(R.string.close_dialog_msg_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, close the activity
						// and keep the radio playing
						isPlayRequested = false;
						finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Creates a height-50 banner ad, adds it to the adView container from the layout and starts
	 * loading it; onDestroy releases it.
	 */
	private void initads() {

		// Find the Ad Container
		ViewGroup adContainer = findViewById(R.id.adView);

		// Instantiate an AdView view
		adView = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);

		// Add the AdView view to your activity layout
		adContainer.addView(adView);

		// Request an ad
		adView.loadAd();

	}

	public static Intent getOpenFacebookIntent(Context context) {
		try {
			context.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/FACEBOOK_PAGE_ID"));
		}
	}

}
