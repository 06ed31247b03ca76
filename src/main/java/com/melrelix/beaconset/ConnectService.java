package com.melrelix.beaconset;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The service that MinewBeaconManager.startService binds; its binder hands it out. */
public class ConnectService extends Service {

	private final IBinder binder = new ConnectBinder();

	public class ConnectBinder extends Binder {
		public ConnectService getService() {
			return ConnectService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
