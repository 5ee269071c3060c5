/*
 * Handles a response by copying the received stream into the file given at construction.
 * fileLength is ignored, and nothing is written when the file or stream is null.
 */
package io.influx.library.influxnetrequest.callback.impl;

import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxnetrequest.callback.NetRequestCallBack;

import java.io.File;
import java.io.InputStream;

public class FileDownLoadCallBack implements NetRequestCallBack {
private File file;
public FileDownLoadCallBack(File file){
	this.file=file;
}
	@Override
	public void execute(InputStream is, long fileLength) {
		if(file!=null&&is!=null)
		FileUtils.writeToFile(file,is);
	}

}
