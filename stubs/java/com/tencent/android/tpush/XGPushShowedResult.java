// Stand-in for Tencent XG push's XGPushShowedResult.
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private final String content;
	private final String activity;

	public XGPushShowedResult(String content, String activity) {
		this.content = content;
		this.activity = activity;
	}

	public String getContent() {
		return content;
	}

	public String getActivity() {
		return activity;
	}
}
