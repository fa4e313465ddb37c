package com.renreria.penerjemahinggrisindonesia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric: resolves the launcher intent from the package
 * manager, launches that activity and prints what its screen shows. With -Dtext=..., that text is
 * typed into the input box and translated first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Resolves the launcher activity from the manifest and launches it as the app is started. */
    public static Activity launch(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest. Without a launcher activity it is null and
        // the next line throws.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // A given intent is aimed at the launcher activity. setup() runs create, start and resume
        // and makes the screen visible.
        return Robolectric.buildActivity(launcher, intent == null ? launchIntent : intent.setComponent(launchIntent.getComponent())).setup().get();
    }

    /**
     * Runs the main looper until a translation started with an empty output box has ended: with
     * output, or with a toast other than "translating".
     */
    public static void awaitResponse(MainActivity activity, int toastsBefore) throws InterruptedException {
        // Polls for up to 10 seconds, every 20 ms. On timeout it returns without failing, and the
        // caller's assertions report it.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only a toast newer than toastsBefore counts. The "translating" toast alone does not
            // end the wait unless output has arrived.
            if (ShadowToast.shownToastCount() > toastsBefore && (activity.outputText.length() > 0
                    || !activity.getString(R.string.tranlating).equals(ShadowToast.getTextOfLatestToast()))) {
                return;
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(null);
        String text = System.getProperty("text");
        if (text != null) {
            ((MainActivity) activity).inputText.setText(text);
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(R.id.btnTranslate).performClick();
            awaitResponse((MainActivity) activity, toasts);
        }
        System.out.println("Started " + activity.getClass().getName() + " (\"" + activity.getTitle() + "\")");
        print(activity.getWindow().getDecorView(), activity);
        System.out.println(ShadowToast.shownToastCount() + " toasts shown, the last: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, Activity activity) {
        // Only ids from the app's own resources (package 0x7f) are named. Generated ids have no
        // resource entry, and looking one up would throw.
        if (view.getId() > 0 && view.getId() >> 24 == 0x7f) {
            String line = activity.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName()
                    + (view.isShown() ? " shown" : " hidden");
            if (view instanceof TextView) {
                line += " text=\"" + ((TextView) view).getText() + "\" hint=\"" + ((TextView) view).getHint() + "\"";
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Hidden children are printed too, marked hidden.
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
