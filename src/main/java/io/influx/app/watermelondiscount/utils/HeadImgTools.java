/*
 * Helps obtain a profile image. intentToCamera builds a capture Intent that writes to a temp file
 * on external storage, and intentCropImg points a caller-supplied Intent at that same file for a
 * square crop. getImgBitmap decodes that file, and Save writes a bitmap as JPEG into a folder the
 * constructor creates. The temp URI is set only in intentToCamera, so that must run before the
 * crop or decode methods on the same instance.
 */
package io.influx.app.watermelondiscount.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HeadImgTools {

	Context context;
	
	String path;
	
	String fileimgName;
	
	public HeadImgTools(Context context) {

		this.context = context;
		
		// When external storage is not mounted, path and fileimgName stay null, and Save relies on
		// them.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
		    path = Environment.getExternalStorageDirectory().getPath()
		    		 +File.separator+"oneimg";
		    
			fileimgName = path
					      + File.separator + "headimg.jpg";
			File file = new File(path);
			// mkdir creates only the last folder, and its result is not checked.
			if(!file.exists()){
				file.mkdir();
			}
        }
	}

	/**
     * 保存方法
     */
	public void Save(Bitmap img) {

    	File file = new File(fileimgName);
    	FileOutputStream fos = null;  
    	// The old file is removed first so the new JPEG replaces it.
    	if(file.exists()){
    		file.delete();
    	}
        try {
             fos = new FileOutputStream(fileimgName);
             // Quality 100 is the highest JPEG setting.
             img.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件
             System.out.println("HeadImg save success!");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			// fos stays null if opening failed, leaving nothing to flush or close.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
    }
	
	Uri uri_temp_headimg;
	
	public Intent intentToCamera(){
		
		String temp_headimg = Environment.getExternalStorageDirectory().getPath()
								 + File.separator + "temphead.jpg";
		// Kept in a field so the crop and decode methods use the same file.
		uri_temp_headimg = Uri.fromFile(new File(temp_headimg));
		// 调用系统的拍照功能
		Intent inToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		inToCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				uri_temp_headimg);
		
		return inToCamera;
	}
	
	public Intent intentCropImg(Intent in, int outputX, int outputY){
		
		// The passed Intent is changed in place and returned, not copied.
		Intent inCropImg = in;
        inCropImg.setDataAndType(uri_temp_headimg, "image/*");
		inCropImg.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		inCropImg.putExtra("aspectX", 1);
		inCropImg.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		inCropImg.putExtra("outputX", outputX);
		inCropImg.putExtra("outputY", outputY);
		inCropImg.putExtra("scale", true);
		inCropImg.putExtra(MediaStore.EXTRA_OUTPUT, uri_temp_headimg);
		// With return-data false, the crop result is asked to go to the EXTRA_OUTPUT URI,
		// overwriting the camera temp file.
		inCropImg.putExtra("return-data", false);
		inCropImg.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		inCropImg.putExtra("noFaceDetection", true); // no face detection

		return inCropImg;
	}
    
	public Bitmap getImgBitmap(){

        // 从文件中获取图片
        Bitmap b_headimg = null;
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri_temp_headimg);
			b_headimg = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
		return b_headimg;
	}

	public void getImgFromGallery(){
				
		
	}
}
