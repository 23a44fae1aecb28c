/*
 * Polls the name of the connected Wi-Fi network on the main thread and shows a system-alert dialog
 * once that name contains "Demo Wifi". onCreate schedules the first check after 5 seconds, and
 * each check reschedules itself every 10 seconds until onDestroy removes the pending callback.
 * getCurrentSsidName returns the network name, or null when Wi-Fi is not connected or the name is
 * empty. getCurrentSsid does a similar lookup and also logs scan results and configured networks.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import cz.nordevio.adamviewer.util.LOG;

import java.util.List;

public class BackgroundService extends Service {
	Handler jsonHandler = new Handler();
	AlertDialog dialog;
	Runnable jsonRunnable = new Runnable() {
		@Override
		public void run() {
			// The "curr: " prefix keeps contains() from failing on a null lookup, since
			// concatenation turns null into "null".
			String msg = "curr: " + getCurrentSsidName(BackgroundService.this);
			if (msg.contains("Demo Wifi")) {
				showDialog();
			}
			// Rescheduled on every run, match or not, so polling continues until onDestroy.
			jsonHandler.postDelayed(jsonRunnable, 10000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		jsonHandler.postDelayed(jsonRunnable, 5000);
		LOG.print("onCreate");
	}

	void showDialog() {
		// Built and shown only once per service instance; later matches see a non-null field and
		// do nothing, even after a dismiss.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setTitle("gratuluji").setMessage("pripojili jste se k siti Demo Wifi").setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setNegativeButton("stormo", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			// A service has no activity window, so the dialog's window is given the system-alert
			// type to appear over other apps.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}

	@Override
	public void onDestroy() {
		jsonHandler.removeCallbacks(jsonRunnable);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public String getCurrentSsid(Context context) {
		NetworkInfo networkInfo;
		String ssid = null;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

			// The SSID is taken only when it is not empty; otherwise ssid stays null.
			if (connectionInfo != null && !connectionInfo.getSSID().equals("")) {
				ssid = connectionInfo.getSSID();
			}

			// get current connection info for the status log
			WifiInfo info = wifiManager.getConnectionInfo();

			// From here on the method only builds log text; the returned ssid is already decided
			// above.
			String textStatus = "";
			String etWifiList = "";
			textStatus += "\n\nWiFi Status: " + info.toString();
			info.getBSSID();
			info.getMacAddress();

			List< ScanResult > results = wifiManager.getScanResults();
			int count = 1;
			for (ScanResult result : results) {
				// Each scan result becomes a numbered block, starting at 1, with name and signal
				// level, then BSSID and capabilities, closed by a rule line.
				etWifiList += count++ + ". " + result.SSID + " : " + result.level + "\n" + result.BSSID + "\n" + result.capabilities + "\n\n=======================\n";
			}
			LOG.print("from SO: \n" + etWifiList);
			List< WifiConfiguration > configs = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration config : configs) {
				textStatus += "\n\n" + config.toString();
			}
			LOG.print("from marakana: \n" + textStatus);
		}
		return ssid;
	}

	public static String getCurrentSsidName(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String ssid = null;
		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			// TextUtils.isEmpty treats both null and "" as empty, so either leaves ssid null.
			if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid;
	}
}
