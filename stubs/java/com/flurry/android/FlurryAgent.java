// Stand-in for Flurry's FlurryAgent: analytics records nothing remote.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
