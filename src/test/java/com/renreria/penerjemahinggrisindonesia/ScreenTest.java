/*
 * Robolectric tests of MainActivity's behaviour apart from translating, with each test starting
 * the app through StartApp.launch as its launcher intent would. They cover the first screen and
 * its defaults, reading aloud, copy, share and clear, the drawer links, the banner and the
 * operations counter, the rate dialog and the toolbar. State is arranged before launch through the
 * package manager shadow (install time, an installed speech engine, resolvable activities) and
 * through SharedPreferences. Results are read from the activity's fields, the intents it starts,
 * toasts and dialogs. After a dialog button click the main looper is idled, so queued dismiss and
 * start work runs before the assertions.
 */
package com.renreria.penerjemahinggrisindonesia;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen does besides translating, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Milliseconds in one day. Because it is a long, days * DAY stays a long: 31 days is
     * 2,678,400,000 ms, which is above Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Moves this package's firstInstallTime back by the given days. It has to run before launch,
     * because the banner test expects the activity to read install age when it starts.
     */
    private static void setInstalledDaysAgo(long days) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = System.currentTimeMillis() - days * DAY;
    }

    /** Makes web links resolvable, so that a link that nothing handles (a market link) fails as on a device. */
    private static void handleOnlyWebLinks(Context context) {
        // A made-up browser component with an ACTION_VIEW / DEFAULT / https filter, so only https
        // view intents resolve to something.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // nothing resolves. The market link therefore fails, and the activity's fallback to the
        // https store page is exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Unwraps a chooser to the intent it carries and asserts that the inner intent is a plain-text
     * ACTION_SEND. Any other shape fails the calling test.
     */
    private static Intent sharedIntent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void startShowsTheScreenWithRemoteConfigDefaults() throws Exception {
        // Three operations are stored under TotalOpsVar before launch. The test then expects
        // opsCount to start at 3, so the counter is read from this preferences file at startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("TotalOpsVar", 3).commit();
        MainActivity activity = (MainActivity) StartApp.launch(null);
        assertEquals("English", activity.primaryLanguageLabel.getText().toString());
        assertEquals("Indonesian", activity.secondaryLanguageLabel.getText().toString());
        // Each view listed here must be on screen after launch, and any ImageView among them must
        // have a drawable set.
        int[] shown = {R.id.toolbar, R.id.txtInput, R.id.txtOutput, R.id.btnTranslate, R.id.btnPasteAndTranslate, R.id.imgMic,
                R.id.imgSpeakerInputText, R.id.imgCopyInputBox, R.id.imgClearText, R.id.imgSpeakerOutputText, R.id.imgShare,
                R.id.imgWhatsApp, R.id.imgFacebook, R.id.imgCopy, R.id.imgFav, R.id.imgClearTextO, R.id.imgSwap};
        for (int id : shown) {
            // The resource entry name is the assertion message, so a failure names the view.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
            if (activity.findViewById(id) instanceof ImageView) {
                assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
            }
        }
        // The reading-aloud card starts hidden; the read-aloud test shows it becoming visible once
        // speech starts.
        assertEquals(View.GONE, activity.adsCard.getVisibility());
        // These views only need to exist in the layout; they may be hidden at start.
        for (int id : new int[]{R.id.drawer_layout, R.id.nav_view, R.id.nav_host_fragment, R.id.btnCloseReadingText, R.id.adViewCustomDialog, R.id.adView}) {
            assertNotNull(activity.findViewById(id));
        }
        // The input's first filter must be a 499-character length filter. TranslateTest relies on
        // this when it expects 600 characters to come back cut to 499.
        assertEquals(499, ((InputFilter.LengthFilter) activity.inputText.getFilters()[0]).getMax());
        // Five operations between interstitials is the value the test name ties to the remote
        // config defaults.
        assertEquals(5, activity.opsBeforeAd);
        assertEquals(3, activity.opsCount);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A TTS engine that speaks until it is stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking while the last spoken text is non-empty and stop() has not been
            // called. A second tap on a speaker icon therefore finds the engine busy, and the test
            // expects it to stop.
            return !isStopped() && getLastSpokenText() != null && !getLastSpokenText().isEmpty();
        }
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void readsAloudWithTheEngineAndStopsOnSecondTapOrClose() throws Exception {
        // Installing a package under the engine's package name is what lets read-aloud go ahead.
        // The next test, which installs nothing, gets the install dialog instead.
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // The shadow of the activity's tts field records the last spoken text, the current
        // language and the stop state.
        ShadowTextToSpeech tts = shadowOf(activity.tts);

        activity.inputText.setText("Good morning");
        activity.findViewById(R.id.imgSpeakerInputText).performClick();
        assertEquals("Good morning", tts.getLastSpokenText());
        // The input side speaks as en-US and the output side below as id-ID, matching the default
        // English-to-Indonesian direction.
        assertEquals(new Locale("en", "US"), tts.getCurrentLanguage());
        assertEquals(View.VISIBLE, activity.adsCard.getVisibility());
        // A second tap while still speaking stops the engine rather than speaking again.
        activity.findViewById(R.id.imgSpeakerInputText).performClick();
        assertTrue(tts.isStopped());

        activity.outputText.setText("Selamat pagi");
        activity.findViewById(R.id.imgSpeakerOutputText).performClick();
        assertEquals(new Locale("id", "ID"), tts.getCurrentLanguage());
        // The card's close button both hides the card and stops speech.
        activity.findViewById(R.id.btnCloseReadingText).performClick();
        assertEquals(View.GONE, activity.adsCard.getVisibility());
        assertTrue(tts.isStopped());
    }

    @Test
    public void readAloudWithoutTheEngineOffersItsInstall() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // No engine package is installed, so tapping a speaker opens the install dialog instead of
        // speaking.
        activity.findViewById(R.id.imgSpeakerOutputText).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismiss queued by the negative button before isShowing is checked. That
        // button starts no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.imgSpeakerOutputText).performClick();
        // The positive button both finishes the activity and starts the engine's market link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.google.android.tts", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once only https links resolve, opening the engine's store page falls back from the
        // market link to the web page.
        handleOnlyWebLinks(activity);
        activity.openGoogleTTSAppStoreURL();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.tts", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void copiesClearsAndSharesTheTexts() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // With an empty output box, share only toasts the no-data message and starts nothing.
        activity.findViewById(R.id.imgShare).performClick();
        assertEquals(activity.getString(R.string.nodatatoshare), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.inputText.setText("Good morning");
        activity.outputText.setText("Selamat pagi");
        // The input-box copy icon puts the input on the clipboard and toasts; the output copy icon
        // below copies the output instead.
        activity.findViewById(R.id.imgCopyInputBox).performClick();
        assertEquals("Good morning", activity.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copytoclipboardmessage), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imgCopy).performClick();
        assertEquals("Selamat pagi", activity.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());

        // Each icon starts a chooser around a plain-text send of the output text. The generic
        // share sets no package, while the other two target the package at the same index.
        int[] icons = {R.id.imgShare, R.id.imgWhatsApp, R.id.imgFacebook};
        String[] packages = {null, "com.whatsapp", "com.facebook.orca"};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            Intent send = sharedIntent(shadowOf(activity).getNextStartedActivity());
            assertEquals("Selamat pagi", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(packages[i], send.getPackage());
        }

        // Marking a favourite first checks that clearing also resets the heart to its outline and
        // isFavorite to false.
        activity.favoriteIcon.performClick();
        // The output box's clear icon empties both text boxes.
        activity.findViewById(R.id.imgClearTextO).performClick();
        assertEquals("", activity.inputText.getText().toString());
        assertEquals("", activity.outputText.getText().toString());
        assertEquals(R.drawable.ic_heart_outline, shadowOf(activity.favoriteIcon.getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFavorite);
    }

    @Test
    public void drawerItemsOpenTheirLinks() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Web store page of this package, used both in the share text and as the rate-us fallback.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The share text is the share message, a blank line, the store link and a URL-encoded
        // referrer. Since %3D is = and %26 is &, the referrer decodes to
        // utm_source=InAppShare&utm_medium=InAppShare&utm_term=InAppShare.
        assertEquals(activity.getString(R.string.sharemessage) + "\n\n" + store + "&referrer=utm_source%3DInAppShare%26utm_medium%3DInAppShare%26utm_term%3DInAppShare",
                sharedIntent(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        // Each drawer item starts an ACTION_VIEW on the link at the same index; rate-us first
        // tries the market scheme.
        int[] items = {R.id.nav_rateus, R.id.nav_demo, R.id.nav_feedback, R.id.nav_privacypolicy};
        String[] links = {"market://details?id=" + activity.getPackageName(), activity.getString(R.string.youtubeDemoUrl),
                activity.getString(R.string.feedbackUrl), activity.getString(R.string.privacyPolicyUrl)};
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        // With market links unresolvable, rate-us falls back to the web store page and appends a
        // referrer.
        handleOnlyWebLinks(activity);
        navigationView.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(store + "&referrer="));
    }

    @Test
    public void bannerFollowsInstallAgeAndInterstitialFollowsTheOpsCounter() throws Exception {
        // Installed 10 days ago the banner stays gone, while at 31 days it is visible. The age
        // threshold lies between the two.
        setInstalledDaysAgo(10);
        assertEquals(View.GONE, ((MainActivity) StartApp.launch(null)).bannerAd.getVisibility());

        setInstalledDaysAgo(31);
        MainActivity activity = (MainActivity) StartApp.launch(null);
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
        // Each copy counts as one operation and is written to preferences at once, so the stored
        // counter reads 1 to 4.
        for (int i = 1; i <= 4; i++) {
            activity.findViewById(R.id.imgCopy).performClick();
            assertEquals(i, activity.preferences.getInt("TotalOpsVar", -1));
        }
        // The loaded interstitial is kept so the test can show a different object replaces it
        // after it is shown.
        InterstitialAd loaded = activity.interstitialAd;
        // A swap is the fifth operation and reaches the limit of 5. The counter resets to 0 and
        // interstitialAd is a new object afterwards.
        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals(0, activity.preferences.getInt("TotalOpsVar", -1));
        assertNotSame(loaded, activity.interstitialAd);

        for (int i = 1; i <= 4; i++) {
            activity.findViewById(R.id.imgCopy).performClick();
        }
        // With no interstitial loaded, the fifth operation is counted instead of resetting, so the
        // counter reads 5.
        activity.interstitialAd = null;
        activity.findViewById(R.id.imgClearText).performClick();
        assertEquals(5, activity.preferences.getInt("TotalOpsVar", -1));
    }

    @Test
    public void rateDialogShowsOnTheTwentiethLaunchAndItsButtonsWork() throws Exception {
        // Launches 1 to 19 show no dialog; only the twentieth shows the rate dialog.
        for (int i = 1; i < 20; i++) {
            StartApp.launch(null);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        MainActivity activity = (MainActivity) StartApp.launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ratetitle), shadowOf(dialog).getTitle().toString());
        // After the neutral button, the next launch shows no dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // reset clears the recorded latest dialog, so the next null check sees only dialogs from
        // the following launch.
        ShadowAlertDialog.reset();
        StartApp.launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving install_date three days back in the RateThisApp preferences makes the next launch
        // show the dialog again.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit().putLong("install_date", System.currentTimeMillis() - 3 * DAY).commit();
        activity = (MainActivity) StartApp.launch(null);
        // The positive button opens this package's market link, and afterwards a launch shows no
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        StartApp.launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionsMenuInflatesAndNavigateUpOpensTheDrawer() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.onCreateOptionsMenu(toolbar.getMenu()));
        // A one-element array lets the anonymous listener record the latest drawer state.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        assertTrue(activity.onSupportNavigateUp());
        // Settling rather than idle shows that navigate-up started opening the drawer.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
    }
}
