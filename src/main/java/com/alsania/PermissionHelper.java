package com.alsania;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mifeng.ui.R;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.ArrayList;

/**
 * Runtime permissions: asking for them, and telling the user what a refusal costs.
 */
public class PermissionHelper {

    /**
     * Answer of one request: onGranted once every permission is held, otherwise onDenied with the
     * first one refused.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    /**
     * Asks for the permissions not yet held; the host hands its onRequestPermissionsResult to
     * handleResult. Permissions already held are answered at once, without a system dialog.
     */
    public static class PermissionRequester {
        private static final int REQUEST_CODE = 1001;

        private final Activity activity;
        private PermissionCallback callback;

        public PermissionRequester(Activity activity) {
            this.activity = activity;
        }

        public void requestPermissions(String[] permissions, PermissionCallback callback) {
            ask(null, permissions, callback);
        }

        /**
         * The fragment asks, so its own onRequestPermissionsResult receives the answer.
         */
        public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
            ask(fragment, permissions, callback);
        }

        private void ask(Fragment fragment, String[] permissions, PermissionCallback callback) {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    // The install permission is given on its own settings page, not by a dialog.
                    if (isInstallPermission(permission)) {
                        callback.onDenied(permission);
                        return;
                    }
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                callback.onGranted();
                return;
            }
            this.callback = callback;
            String[] asked = missing.toArray(new String[0]);
            if (fragment != null) {
                fragment.requestPermissions(asked, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
            }
        }

        /**
         * Returns true when the result belonged to this requester and was passed to its callback.
         */
        public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return false;
            }
            PermissionCallback answer = callback;
            callback = null;
            // An interrupted request comes back empty and counts as refused.
            if (grantResults.length == 0) {
                answer.onDenied(permissions.length > 0 ? permissions[0] : null);
                return true;
            }
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    answer.onDenied(permissions[i]);
                    return true;
                }
            }
            answer.onGranted();
            return true;
        }

        public boolean hasCameraPermission() {
            return isGranted(Manifest.permission.CAMERA);
        }

        public boolean hasRecordAudioPermission() {
            return isGranted(Manifest.permission.RECORD_AUDIO);
        }

        private boolean isGranted(String permission) {
            if (isInstallPermission(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return activity.getPackageManager().canRequestPackageInstalls();
            }
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }

        private static boolean isInstallPermission(String permission) {
            return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission);
        }
    }

    /**
     * Explains a refused permission and leads to the settings page where it can be turned on.
     */
    public static class PermissionDenialNotifier {
        /**
         * Request code of the install-permission settings page; BaseActivity checks the install
         * again when it comes back.
         */
        private static final int REQUEST_INSTALL_SETTINGS = 9;

        private final Activity activity;

        public PermissionDenialNotifier(Activity activity) {
            this.activity = activity;
        }

        /**
         * For a runtime permission: the app's settings page holds its switch.
         */
        public void show(String permission) {
            showSettingsPrompt(activity, nameOf(permission), false);
        }

        /**
         * For the install permission, named by its display name: its own settings page is opened
         * for a result.
         */
        public void showDialog(Activity activity, String name) {
            showSettingsPrompt(activity, name, true);
        }

        private static void showSettingsPrompt(final Activity activity, String name, final boolean install) {
            String message = "缺少" + name + "，该功能无法使用。请前往设置开启" + name + "。";
            Utils.showCustomDialog(activity, "权限申请", message,
                    "取消", activity.getResources().getColor(R.color.custom_dialog_negative),
                    "去设置", activity.getResources().getColor(R.color.custom_dialog_positive),
                    new UserActionListener() {
                        @Override
                        public void userAction(boolean positive) {
                            if (!positive) {
                                return;
                            }
                            if (install && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, REQUEST_INSTALL_SETTINGS);
                            } else {
                                openAppSettings(activity);
                            }
                        }
                    }, true);
        }

        /** Request code of the app's settings page, which answers RESULT_CANCELED when the user leaves it. */
        public static final int APP_SETTINGS_REQUEST = 10000;

        public static void openAppSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            if (context instanceof Activity) {
                // the screen re-reads the grants when the user comes back
                ((Activity) context).startActivityForResult(intent, APP_SETTINGS_REQUEST);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        private static String nameOf(String permission) {
            if (permission == null) {
                return "权限";
            }
            switch (permission) {
                case Manifest.permission.CAMERA:
                    return "相机权限";
                case Manifest.permission.RECORD_AUDIO:
                    return "麦克风权限";
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return "存储权限";
                case Manifest.permission.READ_PHONE_STATE:
                    return "电话权限";
                default:
                    return "权限";
            }
        }
    }
}
