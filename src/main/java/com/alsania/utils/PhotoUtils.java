package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.mifeng.ui.R;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtils {

    public static void init() {
    }

    public static void release() {
    }

    /**
     * Returns "" for a null URI and null for a rejected path.
     */
    public static String getPathFromUri(Uri uri, Activity context) {
        String path = null;
        if (null == uri) {
            return "";
        } else {
            if (uri.toString().startsWith("content://")) {
                String[] projection = {MediaStore.Images.Media.DATA};
                // managedQuery ties the cursor to the activity's lifecycle, which is why an
                // Activity is required.
                Cursor cursor = context.managedQuery(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
            } else if (uri.toString().startsWith("file://")) {
                path = uri.toString().substring("file://".length());
            } else {
                path = uri.toString();
            }
            // The check ignores case: "IMG.JPG" passes, ".gif" is rejected, and a null path from
            // an empty cursor is rejected too.
            if (path == null || (!path.toLowerCase().endsWith(".jpg") && !path.toLowerCase().endsWith(".png") && !path.toLowerCase().endsWith(".jpeg"))) {
                Utils.showToast(context, ShowSelfApp.getInstance().getString(R.string.photo_error_format));
                path = null;
            }
            return path;
        }
    }

    public static File compressPhoto(Context context, String strPath, int needDegree) {
        File dir = new File(Utils.getStoragePath() + "/temp/photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Named by the current time in milliseconds; the delete only matters if two calls share a
        // millisecond.
        File out = new File(dir, System.currentTimeMillis() + ".jpg");

        if (out.exists()) {
            out.delete();
        }
        int exif_orientation = 0;

        try {
            ExifInterface exif = new ExifInterface(strPath);

            exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, options);
            options.inJustDecodeBounds = false;

            int scaleY = options.outHeight;
            int scaleX = options.outWidth;

            int inSampleSize = 1;// default is 1
            // Takes the larger of round(height/1280) and round(width/720), e.g. 3000 wide by 4000
            // high gives round(3.125)=3 and round(4.17)=4, so 4.
            if (scaleY > 1280f || scaleX > 720F) {
                inSampleSize = Math.round(scaleY / 1280f);
                int inSampleSize2 = Math.round(scaleX / 720f);
                if (inSampleSize < inSampleSize2) {
                    inSampleSize = inSampleSize2;
                }
            }
            if (inSampleSize < 1) {
                inSampleSize = 1;
            } // default is 1
            // The decoder rounds inSampleSize down to a power of two, so 3 acts as 2.
            options.inSampleSize = inSampleSize;

            Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);

            Matrix matrix = new Matrix();

            // -1 means use the EXIF orientation; any other value is an explicit rotation in
            // degrees, so 0 forces none.
            if (needDegree != -1) {
                matrix.setRotate(needDegree);
            } else {
                int degree = Utils.getExifRotationDegrees(exif_orientation);
                matrix.setRotate(degree);
            }

            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream fos = new FileOutputStream(out.getPath());
            try {
                // Quality 100 keeps the most detail; only the downscaling shrinks the file.
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            bitmap.recycle();
            rotated.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after an exception, when the file may be missing or incomplete.
        return out;
    }

    /*****
     * * 压缩图片(质量70),失败时删除输出文件
     *****/
    public static File compressPhotoLowQuality(String strPath, int needDegree) {
        File dir = new File(Utils.getStoragePath() + "/temp/photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        if (out.exists()) {
            out.delete();
        }
        int exif_orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(strPath);
            exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, options);
            options.inJustDecodeBounds = false;
            int scaleY = options.outHeight;
            int scaleX = options.outWidth;
            int inSampleSize = 1;// default is 1
            if (scaleY > 1280f || scaleX > 720F) {
                inSampleSize = Math.round(scaleY / 1280f);
                int inSampleSize2 = Math.round(scaleX / 720f);
                if (inSampleSize < inSampleSize2) {
                    inSampleSize = inSampleSize2;
                }
            }
            if (inSampleSize < 1) {
                inSampleSize = 1;
            } // default is 1
            options.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);
            Matrix matrix = new Matrix();
            if (needDegree != -1) {
                matrix.setRotate(needDegree);
            } else {
                int degree = Utils.getExifRotationDegrees(exif_orientation);
                matrix.setRotate(degree);
            }
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream fos = new FileOutputStream(out.getPath());
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } finally {
                fos.close();
            }
            bitmap.recycle();
            rotated.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Any partial output is removed on failure, so a returned file that exists was written
            // without error.
            if (out.exists()) {
                out.delete();
            }
        }
        return out;
    }
}
