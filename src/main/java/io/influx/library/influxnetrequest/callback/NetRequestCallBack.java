/*
 * Receives a response stream together with its reported length.
 */
package io.influx.library.influxnetrequest.callback;

import java.io.InputStream;

public interface NetRequestCallBack {
	public void execute(InputStream is, long fileLength);
}
