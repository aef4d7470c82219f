package com.alsania.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsania.resource.ResourceManager;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;

import java.util.List;

/**
 * Customer service: tells the service-center accounts (a uid range from the resource tables)
 * apart from users, and opens the service page, the service chat or a QQ chat.
 */
public class BlockedUserChecker {

    public interface Listener {
        void onResult(int serviceUid);
    }

    private static BlockedUserChecker instance;

    public static synchronized BlockedUserChecker getInstance() {
        if (instance == null) {
            instance = new BlockedUserChecker();
        }
        return instance;
    }

    public static boolean isServiceCenter(int uid) {
        int minUid = ResourceManager.getServiceCenterMinUid();
        int maxUid = ResourceManager.getServiceCenterMaxUid();
        return minUid > 0 && uid >= minUid && uid <= maxUid;
    }

    /**
     * A service link opens the service page; without one the service chat opens.
     */
    public void open(final Activity activity, String link) {
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(activity, ServiceCenterActivity.class);
            intent.putExtra("title", "客服中心");
            intent.putExtra("url", link);
            activity.startActivity(intent);
            return;
        }
        check(activity, new Listener() {
            @Override
            public void onResult(int serviceUid) {
                if (serviceUid > 0) {
                    Intent intent = new Intent(activity, ChatServiceCenterActivity.class);
                    intent.putExtra("fuid", serviceUid);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "客服暂不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hands the service account to talk to: the first uid of the service-center range (-1 when
     * the resource tables name none).
     */
    public void check(Activity activity, Listener listener) {
        listener.onResult(ResourceManager.getServiceCenterMinUid());
    }

    public void startQQ(Activity activity, String qq) {
        if (isQQInstalled(activity)) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Toast.makeText(activity, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isQQInstalled(Activity activity) {
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if ("com.tencent.qqlite".equalsIgnoreCase(info.packageName)
                        || "com.tencent.mobileqq".equalsIgnoreCase(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
