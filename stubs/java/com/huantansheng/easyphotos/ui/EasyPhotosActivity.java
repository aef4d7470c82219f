// Stand-in for EasyPhotos' album screen com.huantansheng.easyphotos.ui.EasyPhotosActivity (not
// served): it lets the user pick through the system picker and hands back the picked files as Photo
// entries under EasyPhotos.RESULT_PHOTOS. Content without a file path is copied to the cache first.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_COUNT = "easyphotos_count";
    public static final String EXTRA_VIDEO = "easyphotos_video";
    private static final int PICK = 1;

    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        if (savedInstanceState != null) {
            return;
        }
        boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        // The library shows its own album grid, but this stub hands the picking to the system
        // document picker and only maps what that picker returns.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (video) {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType("image/*");
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // The system picker sets no upper limit on picks, so this loop keeps only the first
            // count items. For example, five picks with count 3 yield three Photo entries.
            for (int i = 0; i < clip.getItemCount() && uris.size() < count; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Photo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            Photo photo = toPhoto(uri);
            if (photo != null) {
                photos.add(photo);
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos);
        setResult(RESULT_OK, result);
        finish();
    }

    private Photo toPhoto(Uri uri) {
        ContentResolver resolver = getContentResolver();
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return new Photo(uri, file.getAbsolutePath(), typeOf(file.getName()), file.length());
        }
        String type = resolver.getType(uri);
        String name = null;
        String path = null;
        long size = 0;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (col >= 0) {
                    name = cursor.getString(col);
                }
                col = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (col >= 0) {
                    size = cursor.getLong(col);
                }
                col = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (col >= 0) {
                    path = cursor.getString(col);
                }
            }
        } catch (RuntimeException e) {
            // Some providers refuse the query; the content is copied below.
        }
        // When no readable file path comes back, the content is copied into the cache's easyphotos
        // folder, and that copy's path and size are what the caller receives.
        if (path == null || !new File(path).canRead()) {
            File copy = copyToCache(uri, name != null ? name : uri.getLastPathSegment());
            if (copy == null) {
                return null;
            }
            path = copy.getAbsolutePath();
            size = copy.length();
        }
        if (type == null) {
            type = typeOf(path);
        }
        return new Photo(uri, path, type, size);
    }

    private File copyToCache(Uri uri, String name) {
        File dir = new File(getCacheDir(), "easyphotos");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        }
    }

    private static String typeOf(String fileName) {
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(fileName.replace(' ', '_'));
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null ? type : "";
    }
}
