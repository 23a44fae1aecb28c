/*
 * Starts BackgroundService whenever a broadcast this receiver is registered for arrives; the
 * explicit class set on the intent decides which service runs.
 */
package cz.nordevio.adamviewer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.nordevio.adamviewer.util.LOG;

public class ServiceStarter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.print("onCreate BackgroundService");
		Intent serviceIntent = new Intent("cz.nordevio.adamviewer.service.BackgroundService");
		serviceIntent.setClass(context, BackgroundService.class);
		context.startService(serviceIntent);
	}
}
