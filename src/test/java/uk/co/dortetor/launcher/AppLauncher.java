package uk.co.dortetor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.dortetor.Host;

/**
 * Starts the app as a tap on its icon would: the API stand-in on this machine, then the manifest's launcher
 * activity under Robolectric, following each activity it starts; prints each screen's title and visible texts.
 * Not part of the test suite (surefire's default includes skip the name). Run:
 *   mvn -q test -Dtest=AppLauncher [-Dlauncher.png=target/screens]
 * With launcher.png set, each screen is also drawn to a PNG there (needs Robolectric's native graphics:
 * -Drobolectric.graphicsMode=NATIVE, which the pinned native runtime has for x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        intent.setClassName(app, found.get(0).activityInfo.name);
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Activity activity = Host.launch(intent);
            Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            dump(root);
            save(root, screen + "-" + activity.getClass().getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent().getClassName().equals(activity.getClass().getName())) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Prints the visible texts of the view tree. */
    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        String dir = System.getProperty("launcher.png");
        if (dir == null || root.getWidth() == 0) {
            return;
        }
        File out = new File(dir, name + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  (drawn to " + out.getAbsolutePath() + ")");
    }
}
