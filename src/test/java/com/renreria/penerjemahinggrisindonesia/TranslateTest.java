/*
 * Robolectric tests of translating through MainActivity, run against a local HTTP server that
 * TranslateServer starts once for the class on a free port. The server's URL reaches the app
 * through the translateUrl system property. One test points that property at a failing path and
 * restores it in finally. Each translation types text, clears the output, clicks translate and
 * then waits through StartApp.awaitResponse. Stored history is read with raw SQL through the Room
 * database's open helper. The cases cover typed, pasted, shared and spoken input, the swapped
 * direction, empty, overlong, failing and offline input, and favourites.
 */
package com.renreria.penerjemahinggrisindonesia;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Translating, against the translate stand-in in stubs/, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * Shared by every test in the class: started before the first and stopped after the last.
     */
    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back from the server's
        // address.
        server = translate.TranslateServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single";
        // The app takes its translate endpoint from this property. The error test shows that
        // changing it between translations takes effect.
        System.setProperty("translateUrl", url);
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static MainActivity translate(MainActivity activity, String text) throws Exception {
        activity.inputText.setText(text);
        // Clearing the output matters because awaitResponse treats a non-empty output as the end
        // of a translation, so leftover text would end the wait early.
        activity.outputText.setText("");
        // Only toasts counted after this point can end the wait.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnTranslate).performClick();
        StartApp.awaitResponse(activity, toasts);
        return activity;
    }

    /** Reads the stored history rows of an input: output and favourite marker of each, waiting for a background insert. */
    private static String[][] history(MainActivity activity, String input, int count) throws InterruptedException {
        // Polls every 20 ms for up to 5 s because the insert runs in the background. After the
        // deadline it returns whatever rows exist, so too few rows fail the assertion rather than
        // hang.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            // Raw SQL through the open helper, because the DAO declares only an insert. ORDER BY
            // id gives insertion order.
            try (Cursor cursor = activity.historyDatabase.getOpenHelper().getReadableDatabase()
                    .query("SELECT outputText, favorite FROM TranslationHistory WHERE inputText = ? ORDER BY id", new Object[]{input})) {
                if (cursor.getCount() >= count || System.currentTimeMillis() > end) {
                    String[][] rows = new String[cursor.getCount()][];
                    // The cursor starts before its first row, so moveToNext fills rows from index
                    // 0.
                    for (int i = 0; cursor.moveToNext(); i++) {
                        rows[i] = new String[]{cursor.getString(0), cursor.getString(1)};
                    }
                    return rows;
                }
            }
        }
    }

    @Test
    public void translatesTypedTextAndStoresIt() throws Exception {
        MainActivity activity = translate((MainActivity) StartApp.launch(null), "  Good  morning. I eat rice ");
        assertEquals("Goodmorning. I eat rice", activity.inputText.getText().toString());
        // The output has one line per sentence, each ending in a newline. The history row holds
        // the same text without the final newline, with an empty favourite marker.
        assertEquals("Goodmorning.\nSaya makan nasi\n", activity.outputText.getText().toString());
        assertArrayEquals(new String[][]{{"Goodmorning.\nSaya makan nasi", ""}}, history(activity, "Goodmorning. I eat rice", 1));
    }

    @Test
    public void translateReportsEmptyInputOfflineAndServerErrorsAndCutsLongText() throws Exception {
        // Whitespace-only input counts as empty and produces exactly one toast, the
        // mandatory-input message.
        MainActivity activity = translate((MainActivity) StartApp.launch(null), "   ");
        assertEquals(activity.getString(R.string.mandatoryinputtext), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        char[] longText = new char[600];
        Arrays.fill(longText, 'x');
        // The length filter cuts 600 x's to 499 in the input box, and those 499 come back followed
        // by a newline.
        translate(activity, new String(longText));
        assertEquals(new String(longText, 0, 499) + "\n", activity.outputText.getText().toString());

        // A path that fails on the server yields the error toast. finally restores the URL even if
        // translate throws, so later tests get the working endpoint.
        System.setProperty("translateUrl", url.replace("single", "missing"));
        try {
            translate(activity, "dog");
        } finally {
            System.setProperty("translateUrl", url);
        }
        assertEquals(activity.getString(R.string.erroroccuredpleasetryagain), ShadowToast.getTextOfLatestToast());

        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both mobile and wifi network info cleared, translating toasts the no-internet
        // message. It runs last because it is not restored.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        translate(activity, "cat");
        assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastesAndTranslatesTheClipboard() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // With an empty clipboard, paste-and-translate only toasts the no-data message.
        activity.findViewById(R.id.btnPasteAndTranslate).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.nodatainclipboard)));

        // The spaces around the clip are trimmed before it becomes the input.
        activity.clipboardManager.setPrimaryClip(ClipData.newPlainText("text", " big dog "));
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnPasteAndTranslate).performClick();
        StartApp.awaitResponse(activity, toasts);
        assertEquals("big dog", activity.inputText.getText().toString());
        assertEquals("besar anjing\n", activity.outputText.getText().toString());
    }

    @Test
    public void translatesTextSharedFromAnotherApp() throws Exception {
        // StartApp.launch gives this send intent the launcher component. The shared text lands in
        // the input box and is translated without a click.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "my friend");
        MainActivity activity = (MainActivity) StartApp.launch(send);
        StartApp.awaitResponse(activity, 0);
        assertEquals("my friend", activity.inputText.getText().toString());
        assertEquals("my teman\n", activity.outputText.getText().toString());
    }

    @Test
    public void voiceInputAsksForTheMicrophoneThenTranslatesWhatWasSaid() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // Without the record-audio permission the mic only requests it. That request is the only
        // activity started, so no recognizer starts yet.
        activity.findViewById(R.id.imgMic).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once the permission is granted, the mic starts speech recognition in the source
        // language's tag, which is en-US while English is the source.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.imgMic).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("en-US", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        activity.inputText.setText("hello");
        activity.outputText.setText("");
        int toasts = ShadowToast.shownToastCount();
        // The first result is added to the existing input after a space and a full stop is
        // appended: "hello" plus "good night" gives "hello good night.". The second alternative is
        // ignored, and the text is translated without a click.
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("good night", "good knight"))));
        StartApp.awaitResponse(activity, toasts);
        assertEquals("hello good night.", activity.inputText.getText().toString());
        assertEquals("halo baik malam.\n", activity.outputText.getText().toString());

        // After a swap the recognizer language becomes id-ID.
        activity.findViewById(R.id.imgSwap).performClick();
        activity.findViewById(R.id.imgMic).performClick();
        assertEquals("id-ID", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void swapTranslatesTheOtherWay() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // Swap exchanges the two labels and switches the input hint to the secondary-language
        // text.
        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals("Indonesian", activity.primaryLanguageLabel.getText().toString());
        assertEquals("English", activity.secondaryLanguageLabel.getText().toString());
        assertEquals(activity.getString(R.string.inputtexthintSecondaryLanguage), activity.inputText.getHint().toString());
        translate(activity, "Saya makan nasi");
        // After the swap, sourceLanguage holds the Indonesian code "id".
        assertEquals("id", activity.sourceLanguage);
        assertEquals("I eat rice\n", activity.outputText.getText().toString());

        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals("English", activity.primaryLanguageLabel.getText().toString());
        // A label holding its own copy of the name still counts as that language.
        activity.primaryLanguageLabel.setText(new StringBuilder("English"));
        // With that label, translating still goes from English to Indonesian, and the next swap
        // still flips the labels.
        translate(activity, "I eat rice");
        assertEquals("Saya makan nasi\n", activity.outputText.getText().toString());
        activity.findViewById(R.id.imgSwap).performClick();
        assertEquals("Indonesian", activity.primaryLanguageLabel.getText().toString());
    }

    @Test
    public void favouriteStoresTheTranslationOnce() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch(null);
        // With nothing translated, tapping the heart does nothing: no toast, and the icon stays an
        // outline.
        activity.favoriteIcon.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(R.drawable.ic_heart_outline, shadowOf(activity.favoriteIcon.getDrawable()).getCreatedFromResId());

        translate(activity, "red cat");
        // The translation already stored a row with an empty marker. Two taps leave the heart
        // filled and add exactly one more row marked "Y", so a repeated tap stores no duplicate.
        activity.favoriteIcon.performClick();
        activity.favoriteIcon.performClick();
        assertEquals(R.drawable.ic_heart, shadowOf(activity.favoriteIcon.getDrawable()).getCreatedFromResId());
        assertArrayEquals(new String[][]{{"merah kucing", ""}, {"merah kucing", "Y"}}, history(activity, "red cat", 2));
    }
}
