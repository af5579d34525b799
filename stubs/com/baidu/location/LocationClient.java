// Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by any registry):
// start() takes Android's last known fix, GPS first, else network, and hands it to each
// registered listener; with no fix no listener is called.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (fix == null || !started) {
				return;
			}
			listener.onReceiveLocation(new BDLocation(fix));
		}
	}

	public void stop() {
		started = false;
	}
}
