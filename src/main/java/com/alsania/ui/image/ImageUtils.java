/*
 * Rewrites an image file as a smaller, upright JPEG in a temp photos folder under
 * Utils.getStoragePath(). Both compress methods follow the same steps. They read the EXIF
 * orientation and decode only the bounds to learn the size. They pick a whole-number sample size
 * from a target box, decode the downsampled bitmap and rotate it by getRotationDegrees. They write
 * it at quality 70 to a file named by the current millisecond time. compressToFile targets a
 * 200-pixel box and returns the File, while compressToPath targets 1280 high by 720 wide and
 * returns the path string.
 */
package com.alsania.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	/**
	 * 按指定尺寸压缩图片
	 */
	public static File compressToFile(String filePath) {
		File f = new File(Utils.getStoragePath() + "/temp/photos");
		if (!f.exists()) {
			f.mkdirs();
		}
		File path = new File(f, System.currentTimeMillis()+".jpg");
		// Two calls in the same millisecond produce the same name, so a file left from that
		// instant is deleted before writing.
		if (path.exists()) {
			path.delete();
		}
		// Any failure, including a null bitmap from an undecodable file, is caught and printed,
		// and the path is still returned even when nothing was written there.
		try{
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
			// allocating pixels; the flag must be cleared so the second decode returns a real
			// bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath,options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;
			int w = options.outWidth;
			int t = 200;
			int beScale = 1;//be=1表示不缩放
			if (h > t || w > t) {//如果宽或者高大于200,则计算缩放比例
				// Example: 1000 high by 600 wide gives be=5 and we=3, so the scale is 5;
				// BitmapFactory rounds non-power-of-two sample sizes down, so 4 is applied. Sizes
				// are the stored ones, before EXIF rotation.
				int be = Math.round((float) h/(float)t);
				int we = Math.round((float) w/(float)t);
				beScale = be>we?be:we;
			}
			if(beScale<1) beScale=1;
			options.inSampleSize = beScale;//设置缩放比例
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);//重新读入图片
			Matrix matrix = new Matrix();
			matrix.setRotate(getRotationDegrees(orientation));
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream fos = new FileOutputStream(path.getPath());
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} finally {
				fos.close();
			}
			bitmap.recycle();
			rotated.recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
		return path;
	}

	public static String compressToPath(String filePath) {
		File f = new File(Utils.getStoragePath() + "/temp/photos");
		if (!f.exists()) {
			f.mkdirs();
		}
		File path = new File(f, System.currentTimeMillis()+".jpg");
		if (path.exists()) {
			path.delete();
		}
		try{
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath,options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;
			int w = options.outWidth;
			int t = 1280;
			int t2 = 720;
			int beScale = 1;//be=1表示不缩放
			if (h > t || w > t2) {//如果高大于1280或者宽大于720,则计算缩放比例
				// Example: 4000 high by 3000 wide gives be=round(3.125)=3 and we=round(4.17)=4, so
				// the scale is 4; 1300 by 500 gives 1 and 1, so no downsampling happens.
				int be = Math.round((float) h/(float)t);
				int we = Math.round((float) w/(float)t2);
				beScale = be>we?be:we;
			}
			if(beScale<1) beScale=1;
			options.inSampleSize = beScale;//设置缩放比例
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);//重新读入图片
			Matrix matrix = new Matrix();
			matrix.setRotate(getRotationDegrees(orientation));
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream fos = new FileOutputStream(path.getPath());
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} finally {
				fos.close();
			}
			bitmap.recycle();
			rotated.recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
		return path.getPath();
	}

	/**
	 * Maps the EXIF orientation tag to degrees for Matrix.setRotate; mirrored orientations and
	 * unknown values all give 0, so such images are only resampled, never flipped.
	 */
	public static int getRotationDegrees(final int orientation){
		int rotationDegrees = 0;
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotationDegrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotationDegrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotationDegrees = 270;
				break;
			default:
				break;
		}
		return rotationDegrees;
	}

}
