// Stand-in for ShareSDK's Platform: a share completes at once (reported on the main thread), there being no remote service.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** The fields the platforms' share parameters are given. */
	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String titleUrl;
		public String imageUrl;
		public String imagePath;
		public int shareType;
	}
}
