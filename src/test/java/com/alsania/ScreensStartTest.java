/*
 * Builds a table of Intent extras per screen in a static block, keyed by full class name. The one
 * test logs in through LoadingActivity until HomeActivity shows. It then reads every activity in
 * the manifest, starts each in a fresh host with its extras and lets it run briefly. Any Throwable
 * is recorded with the first app stack frame, and the test fails with the full list.
 */
package com.alsania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alsania.data.PropItem;
import com.alsania.data.UserLevelInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every screen of the manifest starts from an Intent, with the extras its callers give, for a logged-in user. */
@RunWith(AppRunner.class)
public class ScreensStartTest {
    /**
     * Keys are full class names, matching ActivityInfo.name; a screen without an entry gets a bare
     * Intent.
     */
    private static final Map<String, Bundle> EXTRAS = new HashMap<>();

    private static void extras(String screen, Object... pairs) {
        Bundle b = new Bundle();
        // pairs alternates key and value, so its length must be even: an odd count reads past the
        // end at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            // Integer values go in as ints; anything that is not an Integer, Boolean or String
            // must be Serializable, or the cast throws.
            if (v instanceof Integer) {
                b.putInt((String) pairs[i], (Integer) v);
            } else if (v instanceof Boolean) {
                b.putBoolean((String) pairs[i], (Boolean) v);
            } else if (v instanceof String) {
                b.putString((String) pairs[i], (String) v);
            } else {
                b.putSerializable((String) pairs[i], (java.io.Serializable) v);
            }
        }
        // Adds the package prefix, e.g. "relation.RelationPraseActivity" becomes
        // "com.alsania.ui.relation.RelationPraseActivity".
        EXTRAS.put("com.alsania.ui." + screen, b);
    }

    static {
        String page = "http://127.0.0.1/page.html";
        extras("CardActivity", "id", 10002);
        extras("ContributionActivity", "id", 10002);
        extras("ProfileActivity", "id", 10001);
        extras("relation.RelationPraseActivity", "id", 10002);
        extras("ConvertActivity", "jsonArray", "[]", "money", 100, "jewel", 100);
        extras("NewConvertActivity", "jsonArray", "[]", "jsonArray_goldingot", "[]");
        extras("EditActivity", "title", "昵称", "context", "", "hint", "", "editnum", 10);
        extras("FindActivity", "className", "com.alsania.fragment.MyFollowFragment", "title", "好友动态", "type", 2);
        extras("FragmentContainerActivity", "className", SettingFragment.class.getName());
        extras("HtmlDisplayActivity", "url", page);
        extras("HtmlProductsActivity", "url", page);
        extras("HtmlX5DisplayActivity", "url", page);
        extras("ServiceCenterActivity", "title", "客服中心", "url", page);
        extras("LiveStopActivity", "isMaster", false);
        extras("StorePropDetialActivity", "prop", new PropItem(1, "prop", "", 1, 10, 1, 0));
        extras("activity.MyPhotoActivity", "pageInfo", new UserPageInfo());
        UserLevelInfo level = new UserLevelInfo();
        level.setImage("star_3.png");
        // The same object is passed under both keys.
        extras("activity.UserLevelActivity", "wealthInfo", level, "starInfo", level);
        extras("notificationbox.ChatActivity", "fuid", 10002, "favatar", "", "fnickname", "小雨");
        extras("notificationbox.ChatServiceCenterActivity", "fuid", 10002);
        extras("photo.AddPhotoCommentActivity", "pid", 1, "fuid", 10002);
        extras("takepicture.PictrueUploadActivity", "picPath", "");
        extras("takepicture.PictureAcitivityPreview", "picPath", "");
    }

    @Test
    public void everyScreenStarts() throws Exception {
        // Stored before LoadingActivity starts, since the run below waits for it to reach
        // HomeActivity.
        AppPreferences.saveMsgRuleShown(false);
        AppPreferences.saveMsgPermissionsShown(true);
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, "13800000001", "abc123456");
        AppHost host = new AppHost();
        host.start(LoadingActivity.class);
        // Fails the test if HomeActivity is not current within 15000 ms.
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : screens) {
            // A new host per screen, closed in finally, so a screen that throws leaves nothing
            // running for the next one.
            AppHost screenHost = new AppHost();
            try {
                // A manifest entry that is not an Activity throws here and is recorded like any
                // other failure.
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
                Bundle extras = EXTRAS.get(info.name);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                screenHost.start(cls, intent);
                // The condition never holds, so this just runs the screen for 200 ms.
                screenHost.runUntil(() -> false, 200);
            } catch (Throwable e) {
                // Catches Throwable, not Exception, so errors are collected too and the loop goes
                // on.
                failed.add(info.name + ": " + e + " at " + firstAppFrame(e));
            } finally {
                screenHost.closeAll();
            }
        }
        // The message lists one failure per line; the list is empty when every screen starts.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /**
     * Returns the first stack frame in a com.alsania class, or "" when there is none, to point at
     * the app code that failed.
     */
    private static String firstAppFrame(Throwable e) {
        for (StackTraceElement f : e.getStackTrace()) {
            if (f.getClassName().startsWith("com.alsania")) {
                return f.toString();
            }
        }
        return "";
    }
}
