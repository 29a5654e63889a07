package com.yn.oblerex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Boots the app under Robolectric the way the Android launcher would: the Application class
 * named in src/main/AndroidManifest.xml (com.yn.oblerex.app.OblerexApplication), then the
 * activity whose intent-filter there declares action MAIN and category LAUNCHER
 * (com.yn.oblerex.activity.splash.SplashActivity), or -Dlaunch.activity=fully.qualified.Name, and
 * follows a screen that finishes at once to the one it starts (the splash to login or main).
 * Prints the view tree and writes a PNG to target/screenshots/launch.png. Not picked up by plain
 * `mvn test` (the name does not match surefire's default includes); run it with
 *   mvn -q test -Dtest=AppLauncher
 * or, with the build already done (mvn test-compile),
 *   mvn -q exec:java -Dexec.mainClass=com.yn.oblerex.AppLauncher -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric leaves non-daemon threads behind: exit explicitly (exec:java would wait forever)
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        long t0 = System.nanoTime();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            name = launcherActivity(app);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // A screen that hands over at once (the splash) is followed to the one the user sees next.
        for (Intent next; a.isFinishing() && (next = Shadows.shadowOf(a).getNextStartedActivity()) != null; ) {
            name = next.getComponent().getClassName();
            a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup().visible().get();
            ShadowLooper.idleMainLooper();
        }
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        System.out.println("launched " + name + " in " + (System.nanoTime() - t0) / 1000000 + " ms, window " + w + "x" + h);
        dump(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * The activity the manifest marks as the launcher entry (intent-filter with action MAIN and
     * category LAUNCHER). Robolectric fills the PackageManager from the manifest compiled into
     * the resource APK, so this is the manifest's own answer, with the full class name.
     */
    private static String launcherActivity(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity with MAIN/LAUNCHER intent-filter in "
                    + "src/main/AndroidManifest.xml; pass -Dlaunch.activity=fully.qualified.Name");
        }
        return found.get(0).activityInfo.name;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
