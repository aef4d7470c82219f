// Stand-in for the device's own apps that the app calls by intent (the camera, the gallery and the
// image cropper, which are no part of the app): each answers the app's waiting request the way the
// real one does when the user has taken, picked or cropped a picture.
package stubs.host;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceApps {
    private static final String CROP = "com.android.camera.action.CROP";

    /** The camera takes photo: the picture is written where the app asked (EXTRA_OUTPUT). */
    public static boolean takePhoto(AppHost host, File photo) throws IOException {
        Intent request = waiting(host, MediaStore.ACTION_IMAGE_CAPTURE);
        if (request == null) {
            return false;
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = new FileInputStream(photo);
             OutputStream out = open(output)) {
            copy(in, out);
        }
        return host.answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
    }

    /** The gallery picks photo: answered with the picture's uri. */
    public static boolean pick(AppHost host, File photo) {
        return host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * The cropper cuts the middle of the picture to the asked aspect (aspectX:aspectY), scales it to
     * outputX by outputY and writes it as JPEG where the app asked (EXTRA_OUTPUT).
     */
    public static boolean crop(AppHost host) throws IOException {
        Intent request = waiting(host, CROP);
        if (request == null) {
            return false;
        }
        Bitmap source;
        try (InputStream in = resolver().openInputStream(request.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        int ax = Math.max(1, request.getIntExtra("aspectX", 1));
        int ay = Math.max(1, request.getIntExtra("aspectY", 1));
        int w = source.getWidth();
        int h = source.getHeight();
        if (w * ay > h * ax) {
            w = h * ax / ay;
        } else {
            h = w * ay / ax;
        }
        Bitmap middle = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        Bitmap scaled = Bitmap.createScaledBitmap(middle, request.getIntExtra("outputX", w), request.getIntExtra("outputY", h), true);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = open(output)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return host.answer(CROP, Activity.RESULT_OK, new Intent().setData(output));
    }

    private static Intent waiting(AppHost host, String action) {
        for (Intent i : host.externalRequests()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Where the app asked the picture to go: a file, or a content uri of a provider. */
    private static OutputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return resolver().openOutputStream(uri);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
