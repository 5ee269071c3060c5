package io.influx.library.influxshare;

import io.influx.library.influxnetrequest.UrlBuilder;

import java.io.Serializable;

/**
 * What is shared: title, text, link, image (a local path or a URL), the share type for the
 * platforms that take one, the notification's icon and text, and the URL reported to after a
 * completed share.
 */
public class InfluxShareParams implements Serializable {
	private static final long serialVersionUID = -3160723405514929147L;
	private int notiIconId;
	private String notiText;
	private String shareTitle;
	private String shareText;
	private String shareImagePath;
	private String shareImageUrl;
	private int shareType;
	private String shareUrl;
	private UrlBuilder feetbackUrl;

	public void setNotiIconId(int notiIconId) {
		this.notiIconId = notiIconId;
	}

	public void setNotiText(String notiText) {
		this.notiText = notiText;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareImagePath() {
		return shareImagePath;
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public UrlBuilder getFeetbackUrl() {
		return feetbackUrl;
	}

	public void setFeetbackUrl(UrlBuilder feetbackUrl) {
		this.feetbackUrl = feetbackUrl;
	}
}
