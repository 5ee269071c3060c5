// Stand-in for Tencent XG push's XGPushClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
