package com.alsania.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alsania.data.UserInfo;
import com.alsania.service.RequestTask;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;

/** Steps of the profile tests: signing a seeded account in, as the start does. */
public class SignedIn {
    /** Logs in through the app's account login (10000) without showing the start screens. */
    public static UserInfo as(String mobile) {
        storeAccount(mobile);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("account", mobile);
        params.put("password", "abc123456");
        new RequestTask(RuntimeEnvironment.getApplication(), null, new TaskRequest(10000, params)).run();
        return AppPreferences.loadLoginInfo(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its first screen with the account stored, agreeing to the first-launch notes. */
    public static HomeActivity startApp(AppHost host, String mobile) {
        storeAccount(mobile);
        host.start(LoadingActivity.class);
        boolean home = host.runUntil(() -> {
            host.click("同意");
            host.click("我知道了");
            return host.current() instanceof HomeActivity;
        }, 20000);
        if (!home) {
            throw new AssertionError("not home: " + host.current() + " " + host.visibleTexts());
        }
        return (HomeActivity) host.current();
    }

    /** A picture in the device's gallery (a JPEG of this size). */
    public static File galleryPhoto(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The time a user takes between two taps (the app drops taps closer than half a second). */
    public static void pause(AppHost host) {
        host.runUntil(() -> false, 600);
    }

    /** Whether the backend got a request holding part after the first asked ones. */
    public static boolean servedSince(int asked, String part) {
        List<String> log = BackendServer.get().log();
        return log.subList(asked, log.size()).stream().anyMatch(l -> l.contains(part));
    }

    /** Taps the view with this id on the activity. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void storeAccount(String mobile) {
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, mobile, "abc123456");
    }
}
