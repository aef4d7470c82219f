// Stand-in for WeChat, another maker's app that this machine lacks. It is installed as far as the
// served OpenSDK checks: package com.tencent.mm signed with the certificate the SDK compares
// against (read from the SDK), and the SDK version in its meta-data. It takes the share request
// the SDK sends it and answers the app's wxapi.WXEntryActivity through the SDK's own channel.
package stubs.host;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(WeChatApp.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE"))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The share request waiting in WeChat, or null. */
    public static SendMessageToWX.Req shareRequest(AppHost host) {
        Intent request = waiting(host);
        return request == null ? null : new SendMessageToWX.Req(request.getExtras());
    }

    /** The user ends the share in WeChat with this result code (0 sent, -2 cancelled): the app hears it. */
    public static boolean answerShare(AppHost host, int errCode) {
        Intent request = waiting(host);
        if (request == null || !host.answer(request)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = new SendMessageToWX.Req(request.getExtras()).transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp?appid=" + Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        return MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
    }

    private static Intent waiting(AppHost host) {
        for (Intent i : host.externalRequests()) {
            if (i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName())) {
                return i;
            }
        }
        return null;
    }
}
