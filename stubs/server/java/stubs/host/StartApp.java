// The start command (README): brings the stand-in servers up (AppRunner), starts the manifest's
// launcher activity, runs the main looper, and shows each screen it reaches as its visible texts and
// a PNG in target/screens. -Dagree=true accepts the first-launch notes as a user would.
package stubs.host;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<?> launcher = Class.forName(info.activityInfo.name);
        System.out.println("backend stand-in: " + BackendServer.get().baseUrl());
        AppHost host = new AppHost();
        host.start(launcher.asSubclass(android.app.Activity.class), launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        boolean agree = Boolean.getBoolean("agree");
        String shown = "";
        int n = 0;
        long end = System.currentTimeMillis() + Long.getLong("seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            host.runUntil(() -> false, 300);
            if (host.current() == null) {
                break;
            }
            List<String> texts = host.visibleTexts();
            String screen = host.current().getClass().getName() + " " + texts;
            if (!screen.equals(shown)) {
                shown = screen;
                File png = host.screenshot(new File("target/screens", (++n) + "-" + host.current().getClass().getSimpleName() + ".png"));
                System.out.println("== screen " + n + ": " + host.current().getClass().getName() + "  (" + png + ")");
                for (String t : texts) {
                    System.out.println("   " + t);
                }
            }
            if (agree && !(host.click("同意") || host.click("同意并继续") || host.click("我知道了"))) {
                continue;
            }
        }
    }
}
