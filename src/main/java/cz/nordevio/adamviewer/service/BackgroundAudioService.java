/*
 * Plays a radio stream in a foreground service and keeps its track info current. onStartCommand
 * stores the stream, info and title extras. 100 ms after onCreate, the runnable shows the
 * notification and initPlayStream prepares a new MediaPlayer asynchronously. Once it is prepared,
 * or when onInfo fires, the code either starts playback through startRadio or, on mobile data with
 * autoplay off, first asks the user in a system-alert dialog. startRadio starts polling the info
 * URL every 5 seconds; once the notification exists, each JSON reply updates static track fields,
 * the notification and a broadcast to BaseFragment receivers, while a "music"="stop" extra, also
 * sent by the notification's close button, tears the service down.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.io.IOException;

import org.json.JSONObject;

public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener, Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * Used both as the foreground notification id and as the start id passed to stopSelf(int) in
	 * jsonRunnable.
	 */
	public static int NOTIFITIONID = 1337;
	/**
	 * Shared across instances: startRadio sets it to 1, and onDestroy sets it back to -1 after
	 * releasing the player.
	 */
	public static int playing = -1;
	String streamUrl = "";
	String title = "";
	String infoUrl = "";
	int volume = 0;
	MediaPlayer mediaPlayer;
	Handler handler = new Handler();
	/**
	 * Set by startRadio and cleared in onDestroy; jsonRunnable requests and reposts itself only
	 * while this is true, so clearing it ends the polling loop at its next run.
	 */
	public static boolean userSelectedPlaying;
	/**
	 * Static guard so the call-state listener is registered at most once, until onDestroy
	 * unregisters it and resets the flag.
	 */
	static boolean added = false;
	PhoneStateListener callStateListener;
	AlertDialog dialog;

	/**
	 * Posted 100 ms after onCreate, which gives onStartCommand, called after onCreate, time to
	 * store the extras; with a null or empty streamUrl nothing starts.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (streamUrl != null && streamUrl.length() > 0) {
				startForeground();
				initPlayStream(streamUrl);
				LOG.print("initPlayStream");
				getPlayerInstance().setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
						LOG.print("onInfo");
						showMobileDataDialog();
						return false;
					}
				});
				getPlayerInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
						LOG.print("setOnErrorListener");
						return stopOnError();
					}
				});
			}
		}
	};

	Handler jsonHandler = new Handler();
	Runnable jsonRunnable = new Runnable() {
		@Override
		public void run() {
			// stopSelf(int) stops the service only when NOTIFITIONID equals the latest start id
			// given to onStartCommand; otherwise the call has no effect.
			stopSelf(NOTIFITIONID);
			if (userSelectedPlaying) {
				if (infoUrl != null && infoUrl.length() > 0) {
					// Replies arrive in onResponse and failures in onErrorResponse. A null or
					// empty infoUrl, as after a stop intent, skips the request but keeps the loop
					// going.
					AdamClient.getInstance().getRadio(infoUrl, BackgroundAudioService.this, BackgroundAudioService.this);
				}
				jsonHandler.postDelayed(jsonRunnable, 5000);
			}
		}
	};
	/**
	 * Latest values from the info JSON, kept static so they outlast a service instance and are
	 * shared across instances.
	 */
	public static String artist;
	public static String song;
	public static String timestamp;
	public static String img;

	/**
	 * Called from the player's info callback. With a connection that is not Wi-Fi and autoplay
	 * off, it only installs a completion callback that shows the dialog. On Wi-Fi or with autoplay
	 * on, it starts the radio at once. With no active connection, it shows an error toast and
	 * stops.
	 */
	void showMobileDataDialog() {
		boolean autoPlay = AppPreferences.getBooleanPreferences(this, AppPreferences.Pref.AUTOPLAY_RADIO);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			if (!mWifi.isConnected() && autoPlay == false) {
				getPlayerInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());
						// Built once; while the field is non-null, later completions show nothing,
						// even after the dialog was dismissed.
						if (dialog == null) {
							dialog = new AlertDialog.Builder(BackgroundAudioService.this).setTitle(vocabulary.get("other_radio_data_dialog_title")).setMessage(vocabulary.get("other_radio_data_dialog_message")).setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startRadio();
									// Saving true makes later checks on mobile data start playback
									// without asking.
									AppPreferences.setPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO, "true");
									dialog.dismiss();
								}
							}).setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startRadio();
									dialog.dismiss();
								}
							}).setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Receivers of this action are told to stop before the service
									// ends.
									sendBroadcast(new Intent(BaseFragment.mBroadcastStringAction).putExtra("service", "stop"));
									stopSelf();
									dialog.dismiss();
								}
							}).create();
							// A service has no activity window, so the dialog's window is given
							// the system-alert type to appear over other apps.
							dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							dialog.show();
						}
					}
				});
			} else {
				startRadio();
			}
		} else {
			Toast.makeText(this, Vocabulary.getFromPreferences(App.getInstance()).get("other_error_no_data"), Toast.LENGTH_LONG).show();
			// The time-based request code, cast to int, keeps this pending intent apart from
			// earlier ones; sending it delivers a "music"="stop" start to this service, which runs
			// the stop branch of onStartCommand.
			int requestID = (int) System.currentTimeMillis();
			Intent notificationIntent2 = new Intent(getApplicationContext(), BackgroundAudioService.class);
			notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent2.putExtra("music", "stop");
			PendingIntent contentIntent2 = PendingIntent.getService(this, requestID + 1, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				contentIntent2.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			stopSelf();
		}
	}

	/** A player in error can't be started: with data the radio stops, without it showMobileDataDialog says so and stops. */
	boolean stopOnError() {
		NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			sendBroadcast(new Intent(BaseFragment.mBroadcastStringAction).putExtra("service", "stop"));
			stopSelf();
			// Returning true tells MediaPlayer the error was handled, so no completion callback
			// follows.
			return true;
		}
		showMobileDataDialog();
		// Returning false lets MediaPlayer call its completion listener next, which may be the one
		// installed by showMobileDataDialog or initPlayStream.
		return false;
	}

	MediaPlayer getPlayerInstance() {
		return mediaPlayer;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(runnable, 100);
	}

	/**
	 * showNotification fills mContentView, which onResponse checks before it touches the
	 * notification, so track updates need this to have run.
	 */
	void startForeground() {
		Notification note = showNotification(title);
		startForeground(NOTIFITIONID, note);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent or no extras, the stored URLs and title stay as they were.
		Bundle b = null;
		if (intent != null) {
			b = intent.getExtras();
		}
		if (b != null) {
			if (b.getString("music") != null && b.getString("music").equals("stop")) {
				// the screens hear the stop broadcast only while they are shown
				if (App.getInstance().getMobileApps() != null && App.getInstance().getMobileApps().getTabRadio() != null) {
					App.getInstance().getMobileApps().getTabRadio().setRadioPaying(false);
				}
				// The stop broadcast goes out from a separate thread, while the Handler below
				// delays teardown by 500 ms.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BaseFragment.mBroadcastStringAction);
						broadcastIntent.putExtra("service", "stop");
						sendBroadcast(broadcastIntent);
					}
				}).start();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing both handlers drops any pending start runnable and the info
						// polling before the service is stopped.
						handler.removeCallbacksAndMessages(null);
						jsonHandler.removeCallbacksAndMessages(null);
						onUnbind(intent);
						stopService(intent);
					}
				}, 500);
			}
			// These also run for stop intents; a stop intent from the notification carries only
			// the "music" extra, so all three become null.
			infoUrl = b.getString("infoUrl");
			streamUrl = b.getString("streamUrl");
			title = b.getString("title");
		}
		// START_NOT_STICKY: if the process is killed, the service is not recreated until it is
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Clearing this makes jsonRunnable skip its next request and stop reposting.
		userSelectedPlaying = false;
		if (callStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			added = false;
		}
		try {
			// stop and release can throw IllegalStateException in some player states; the catch
			// still releases the player.
			if (mediaPlayer != null && getPlayerInstance().isPlaying()) {
				getPlayerInstance().stop();
			}
			if (mediaPlayer != null) {
				getPlayerInstance().release();
				playing = -1;
				mediaPlayer = null;
			}
		} catch (IllegalStateException e) {
			if (getPlayerInstance() != null) {
				getPlayerInstance().release();
			}
		}
		mediaPlayer = null;
		// true also removes the foreground notification.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer completedPlayer) {
		stopSelf();
	}

	/**
	 * Any earlier player is released first, so mediaPlayer holds only one MediaPlayer at a time.
	 */
	void initPlayStream(String link) {
		if (getPlayerInstance() != null) {
			getPlayerInstance().release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			Log.d("test", "initPlayStream");
			getPlayerInstance().reset();
			getPlayerInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
			getPlayerInstance().setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
					LOG.print("onInfo");
					showMobileDataDialog();
					return false;
				}
			});
			getPlayerInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
					LOG.print("setOnErrorListener");
					return stopOnError();
				}
			});
			getPlayerInstance().setDataSource(link);
			// Runs when prepareAsync finishes. On non-Wi-Fi with autoplay off, it shows the data
			// dialog now and again when the stream completes; otherwise it starts playback.
			getPlayerInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					boolean autoPlay = AppPreferences.getBooleanPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO);
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (!mWifi.isConnected() && autoPlay == false) {
						getPlayerInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								showDialog();
							}
						});
						showDialog();
					} else {
						startRadio();
					}
				}
			});
			// prepareAsync returns at once; playback starts only from the prepared callback or a
			// dialog button.
			getPlayerInstance().prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopOnError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopOnError();
		} catch (IOException e) {
			e.printStackTrace();
			stopOnError();
		}
	}

	/**
	 * Called from the prepared callback or a dialog button, so the player is already prepared.
	 */
	void startRadio() {
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook pause the stream; returning to idle resumes it, so playback
				// continues after a call ends.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					//Incoming call: Pause music
					mediaPlayer.pause();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					//Not in call: Play music
					mediaPlayer.start();
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					//A call is dialing, active or on hold
					mediaPlayer.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		getPlayerInstance().start();
		// Only the first registration is kept in callStateListener, so onDestroy can unregister
		// it.
		if (added == false && mgr != null) {
			added = true;
			callStateListener = phoneStateListener;
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		mediaPlayer.start();
		playing = 1;
		userSelectedPlaying = true;
		// Any pending poll is removed before a new one is posted 100 ms later, so repeated calls
		// keep a single polling chain.
		jsonHandler.removeCallbacks(jsonRunnable);
		jsonHandler.postDelayed(jsonRunnable, 100);
	}

	/**
	 * Offers the same three choices as the dialog in showMobileDataDialog, and is likewise built
	 * only once per service instance because of the null check.
	 */
	void showDialog() {
		Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setTitle(vocabulary.get("other_radio_data_dialog_title")).setMessage(vocabulary.get("other_radio_data_dialog_message")).setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startRadio();
					AppPreferences.setPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO, "true");
					dialog.dismiss();
				}
			}).setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startRadio();
					dialog.dismiss();
				}
			}).setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendBroadcast(new Intent(BaseFragment.mBroadcastStringAction).putExtra("service", "stop"));
					stopSelf();
					dialog.dismiss();
				}
			}).create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}

	NotificationCompat.Builder mBuilder;
	RemoteViews mContentView;

	/**
	 * The song parameter is not read; the text comes from the title field, which is why onResponse
	 * assigns title before calling updateNotification.
	 */
	private Notification showNotification(String song) {
		// a fresh request code each time so the pending intents are not reused
		int requestID = (int) System.currentTimeMillis();
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification body opens MainActivity with a "music" extra of "1".
		notificationIntent.putExtra("music", "1");
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent notificationIntent2 = new Intent(getApplicationContext(), BackgroundAudioService.class);
		notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent2.putExtra("music", "stop");
		// requestID + 1 keeps the close button's pending intent apart from the body's.
		PendingIntent contentIntent2 = PendingIntent.getService(this, requestID + 1, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.play_button);
		mContentView = new RemoteViews(getPackageName(), R.layout.mp3_notification);
		mContentView.setTextViewText(R.id.title, getString(R.string.app_name));
		mContentView.setTextViewText(R.id.song, title);
		// The close image sends the stop command handled in onStartCommand.
		mContentView.setOnClickPendingIntent(R.id.close_image, contentIntent2);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContent(mContentView);
		return mBuilder.build();
	}

	@Override
	public void onResponse(JSONObject json) {
		try {
			// Only keys present in the reply overwrite the static fields, so missing keys keep
			// their previous values; any parse error is dropped by the empty catch.
			if (json.has("artist")) {
				artist = json.getString("artist");
			}
			if (json.has("img")) {
				img = json.getString("img");
			}
			if (json.has("song")) {
				song = json.getString("song");
			}
			if (json.has("timestamp")) {
				timestamp = json.getString("timestamp");
			}
			// mContentView is set only after showNotification has run, so replies that come
			// earlier update only the static fields.
			if (mContentView != null) {
				AppPreferences.setPreferences(this, AppPreferences.Pref.SONG, song);
				title = song;
				updateNotification(song);
				// Sends artist, img and song from a background thread to receivers of
				// BaseFragment's action.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BaseFragment.mBroadcastStringAction);
						broadcastIntent.putExtra("artist", artist);
						broadcastIntent.putExtra("img", img);
						broadcastIntent.putExtra("song", song);
						sendBroadcast(broadcastIntent);
					}
				}).start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Posting with the same NOTIFITIONID replaces the foreground notification in place instead of
	 * adding a new one.
	 */
	private void updateNotification(String song) {
		Notification notification = showNotification(song);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFITIONID, notification);
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
