package com.autonavi.gelocator.api;

import android.content.Context;

/**
 * Stand-in for the location SDK's LocationManagerProxy, which is not available here. It keeps
 * the calls MyService makes and reports no location.
 */
public class LocationManagerProxy {
	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void destroy() {
	}
}
