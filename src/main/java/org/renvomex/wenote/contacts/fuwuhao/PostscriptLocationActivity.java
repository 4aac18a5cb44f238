/*
 * Sends the point storage of the picker screen inherited from PostscriptOnceLocationActivity into
 * the shared myApp.mPostscriptActivity, so the chosen start and destination are kept as fields on
 * that activity rather than carried in a result intent.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;

/**
 * Screen for picking the start point or the destination of a request on the map. The same screen
 * as PostscriptOnceLocationActivity, but the chosen coordinates and list entry are written into
 * myApp.mPostscriptActivity rather than returned as an activity result.
 */
public class PostscriptLocationActivity extends PostscriptOnceLocationActivity {

	@Override
	protected String storedLatitude(boolean start) {
		// The start flag picks the start pair of fields, otherwise the destination pair.
		return start ? myApp.mPostscriptActivity.start_latitude : myApp.mPostscriptActivity.end_latitude;
	}

	@Override
	protected String storedLongitude(boolean start) {
		return start ? myApp.mPostscriptActivity.start_longitude : myApp.mPostscriptActivity.end_longitude;
	}

	@Override
	protected void putPoint(boolean start, String latitude, String longitude) {
		// Latitude and longitude are always written together, so each stored pair stays one point.
		if (start) {
			myApp.mPostscriptActivity.start_latitude = latitude;
			myApp.mPostscriptActivity.start_longitude = longitude;
		} else {
			myApp.mPostscriptActivity.end_latitude = latitude;
			myApp.mPostscriptActivity.end_longitude = longitude;
		}
	}

	@Override
	protected void putAddressInfo(boolean start, SearchAddressInfo addressInfo) {
		if (start) {
			// The list entry is kept beside the coordinates so the request screen can show the
			// chosen place.
			myApp.mPostscriptActivity.start_addressInfo = addressInfo;
		} else {
			myApp.mPostscriptActivity.end_addressInfo = addressInfo;
		}
	}
}
