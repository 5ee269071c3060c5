package io.influx.library.influxadrotator;

/**
 * One banner of the rotator, as the ad server lists it (filled by Gson).
 */
public class AdBean {
	private String ad_id;
	private String img_url;

	public String getAd_id() {
		return ad_id;
	}

	public String getImg_url() {
		return img_url;
	}
}
