package io.influx.library.influxweb;

import java.io.Serializable;

/**
 * The page ShowWebContentActivity shows: its url and, if set, the title to show for it.
 */
public class WebParams implements Serializable {
	private static final long serialVersionUID = 2906182713582261347L;
	private String url;
	private String title;

	public WebParams(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
