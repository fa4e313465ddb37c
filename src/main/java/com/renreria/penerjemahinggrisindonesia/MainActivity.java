/*
 * Runs a two-language translator screen: text that is typed, pasted, shared in from another app or
 * dictated is trimmed, capped and sent as a GET request, and the JSON array reply is joined into
 * the output box and saved to a history database off the main thread. updateLanguages reads the
 * direction from the primary label and sets the codes and locales that translation, dictation and
 * speech share. Most user actions end in showInterstitialAd, which advances a counter kept in
 * preferences and shows a preloaded ad at thresholds taken from remote config. Nearly every step
 * catches its own exceptions and reports them to analytics and a toast.
 */
package com.renreria.penerjemahinggrisindonesia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kobakei.ratethisapp.RateThisApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Obtained in onCreate; readClipboardText reads from it and clickCopy writes to it.
     */
    public ClipboardManager clipboardManager;

    public TextView inputText, outputText;

    /**
     * Language codes in the current direction, set by updateLanguages. They are lowercased for the
     * request URL and stored as they are in history rows and event names.
     */
    public String sourceLanguage;
    public String targetLanguage;

    /**
     * Working copy of the input that the steps pass along. trimInputText or readClipboardText fill
     * it, translateText caps it, doTranslation encodes it, and the history and favorite rows store
     * it.
     */
    public String translatableText;

    /**
     * Read from string resources in onCreate; updateLanguages pairs them with the country codes to
     * build locales.
     */
    public String primaryLanguageCode;
    public String secondaryLanguageCode;

    /**
     * inputLocale sets the dictation language and the voice for the input box; outputLocale sets
     * the voice for the output box.
     */
    public Locale inputLocale, outputLocale;

    public ArrayList<String> translationList;
    /**
     * Rebuilt on each call to showTTSInstallDialog.
     */
    public AlertDialog.Builder ttsDialogBuilder;

    /**
     * When true, hides the banner, skips the interstitial and keeps the reading card hidden. Every
     * ad check tests it first.
     */
    public boolean adsRemoved = false;

    public AppEventsLogger facebookLogger;
    public AdView bannerAd;

    public String primaryCountryCode;
    public String secondaryCountryCode;

    /**
     * The speech engine's package is used in three ways: to test whether it is installed, to bind
     * the TextToSpeech instance to it, and to open its store page.
     */
    public String ttsPackageName = "com.google.android.tts";
    public TextToSpeech tts;

    /**
     * Shows an outline heart while isFavorite is false and a filled heart once the result has been
     * saved as a favorite.
     */
    public ImageView favoriteIcon;

    /**
     * Starts false and becomes true in onCreate only when the engine package is installed. When it
     * is false, speakText shows the install dialog instead of speaking.
     */
    public boolean ttsAvailable = false;
    /**
     * Reset after each new translation and each clear, so each result is stored as a favorite at
     * most once.
     */
    public boolean isFavorite = false;

    public FirebaseAnalytics firebaseAnalytics;
    public FirebaseRemoteConfig remoteConfig;

    /**
     * Private to this activity; it holds the "TotalOpsVar" counter that showInterstitialAd
     * advances and resets.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * In-memory copy of the counter, updated each time the stored value is written.
     */
    public int opsCount = 0;
    /**
     * An ad is allowed once the number of whole days since first install is greater than this.
     * Remote config replaces the default.
     */
    public int daysBeforeAds = 30;
    /**
     * Used as the modulus for interstitial spacing: with 5, operations 5, 10, 15 qualify. The
     * default, 999, makes an ad rare unless remote config lowers it.
     */
    public int opsBeforeAd = 999;
    /**
     * Serves both as the input box's length filter and as the cut-off in translateText.
     */
    public int maxTextLength = 499;

    public boolean showBannerAds = false;
    public boolean showInterstitialAds = false;
    public boolean showReadingTextAd = false;

    /**
     * Static and computed only by setAdVisibility from the install age; the banner, the
     * interstitial and the reading card all require it.
     */
    public static boolean showAds;

    /**
     * The text of primaryLanguageLabel alone decides the direction: updateLanguages and
     * clickSwapLanguage compare it with the primary language's long name.
     */
    public TextView primaryLanguageLabel, secondaryLanguageLabel;

    public AppBarConfiguration appBarConfig;

    /**
     * Null when no ad is loaded. onAdLoaded sets it, and the dismiss or failed-show callbacks
     * clear it so that the next loadInterstitialAd call requests a fresh one.
     */
    public InterstitialAd interstitialAd;

    /**
     * Last result of isInternetConnected; it is cleared to false at the start of each check.
     */
    public boolean internetConnected;

    /**
     * Card shown while text is being read aloud, if reading ads are enabled. It is hidden in
     * onCreate and when the close button is tapped.
     */
    public CardView adsCard;
    public AdView customDialogAd;

    public TranslationHistoryDatabase historyDatabase;

    public Context activityContext;

    /**
     * Rebuilt from empty on each successful reply and shown in the output box.
     */
    public String translatedText = "";

    /**
     * Sets translatableText to the trimmed text of the clip's first item. If the clipboard has no
     * clip or no plain text, it leaves the field empty and shows a toast.
     */
    public void readClipboardText() {

        Log.d("MYAPP227", "START: getTextFromClipBoard");

        try {

            // Cleared first so that a missing clip or a failed read leaves an empty string;
            // translateText then reports that input is required.
            translatableText = "";

            if (!clipboardManager.hasPrimaryClip()) {
                showToast(getString(R.string.nodatainclipboard));
            } else if (!clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                showToast(getString(R.string.nodatainclipboard));
            } else {
                // Only the clip's first item is used; any further items are ignored.
                translatableText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().trim();
            }

        } catch (Exception e) {
            logErrorEvent("getTextFromClipBoard_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: getTextFromClipBoard");
    }

    /**
     * Ignores the engine's init status; onCreate decides availability from the package check
     * alone.
     */
    @Override
    public void onInit(int status) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 100 is the request code clickMic passes to startActivityForResult.
            case 100: {
                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // The first recognition result is appended after a space and ended with a
                    // period, then trimmed. For example, an empty box plus "hello" gives " hello."
                    // and then "hello."; a box holding "hi." gives "hi. hello.".
                    inputText.append(" " + thingsYouSaid.get(0) + ".");
                    inputText.setText(inputText.getText().toString().trim());

                    // Dictated text is translated at once, with no button press.
                    translateText();

                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before remote config is applied, because applyRemoteConfigValues
        // sets a filter on inputText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The toolbar acts as the action bar but shows no title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inputText = findViewById(R.id.txtInput);
        outputText = findViewById(R.id.txtOutput);

        final Button translateButton = findViewById(R.id.btnTranslate);
        final Button pasteAndTranslateButton = findViewById(R.id.btnPasteAndTranslate);
        final ImageView micIcon = findViewById(R.id.imgMic);
        final ImageView speakerInputIcon = findViewById(R.id.imgSpeakerInputText);
        final ImageView copyInputIcon = findViewById(R.id.imgCopyInputBox);
        final ImageView clearInputIcon = findViewById(R.id.imgClearText);
        final ImageView speakerOutputIcon = findViewById(R.id.imgSpeakerOutputText);
        final ImageView shareIcon = findViewById(R.id.imgShare);
        final ImageView whatsAppIcon = findViewById(R.id.imgWhatsApp);
        final ImageView facebookIcon = findViewById(R.id.imgFacebook);
        final ImageView copyOutputIcon = findViewById(R.id.imgCopy);
        favoriteIcon = findViewById(R.id.imgFav);
        final ImageView clearOutputIcon = findViewById(R.id.imgClearTextO);
        final ImageView swapIcon = findViewById(R.id.imgSwap);
        primaryLanguageLabel = findViewById(R.id.txtPrimaryLanguage);
        secondaryLanguageLabel = findViewById(R.id.txtSecondaryLanguage);
        final Button closeReadingTextButton = findViewById(R.id.btnCloseReadingText);

        // activityContext is assigned before Firebase and the loggers, which take it.
        activityContext = this;

        Log.d("MYAPP227", "START: initializeFirebaseAndLoadRemoteConfig");

        try {

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            remoteConfig = FirebaseRemoteConfig.getInstance();

            // A builder with no options keeps the library's default fetch settings.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();

            remoteConfig.setConfigSettingsAsync(configSettings);
            // XML defaults give getLong and getBoolean values before any fetch has completed.
            remoteConfig.setDefaultsAsync(R.xml.defaults_remote_config);

            Log.d("MYAPP227", "START: fetchAndSetRemoteConfig");

            try {

                // Applies the values available now, then again once the fetch completes. The
                // listener is tied to this activity. setAdVisibility below reads daysBeforeAds
                // once, so a later change to that value does not alter showAds until the activity
                // is created again.
                applyRemoteConfigValues();

                remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> applyRemoteConfigValues());

            } catch (Exception e) {
                logErrorEvent("fetchAndSetRemoteConfig_Ex", e);
                logException(e);
            }

            Log.d("MYAPP227", "FINISH: fetchAndSetRemoteConfig");

        } catch (Exception e) {
            logErrorEvent("initializeFirebaseAndLoadRemoteConfig_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: initializeFirebaseAndLoadRemoteConfig");

        Log.d("MYAPP227", "START: initializeFBLogger");

        try {
            // The SDK is initialized before the logger is created from activityContext.
            FacebookSdk.sdkInitialize(getApplicationContext());
            facebookLogger = AppEventsLogger.newLogger(activityContext);
        } catch (Exception e) {
            logErrorEvent("initializeFBLogger_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: initializeFBLogger");

        Log.d("MYAPP227", "START: initializeAdsAndSetDefaultAdVisibility");

        try {

            // Ads are requested right away with an empty completion callback, so loading does not
            // wait for initialization to report back.
            MobileAds.initialize(this, initializationStatus -> {
            });

            bannerAd = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);

            customDialogAd = findViewById(R.id.adViewCustomDialog);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            customDialogAd.loadAd(adRequest2);

            // Preloads the first interstitial so one may be ready by the time an operation reaches
            // the threshold.
            loadInterstitialAd();

            // Computes showAds from the install age before updateBannerAdVisibility reads it.
            setAdVisibility();

        } catch (Exception e) {
            logErrorEvent("initializeAdsAndSetDefaultAdVisibility_Ex", e);
            logException(e);
        }
        Log.d("MYAPP227", "FINISH: initializeAdsAndSetDefaultAdVisibility");
        updateBannerAdVisibility();

        Log.d("MYAPP227", "START: initializeRateThisAppAndSetDefaultConfig");

        try {
            // Records this launch with the library; the rate dialog appears only when the
            // library's criteria in the Config are met.
            RateThisApp.onCreate(this);
            RateThisApp.Config builder = new RateThisApp.Config(3, 20);
            builder.setTitle(R.string.ratetitle);
            builder.setMessage(R.string.ratemessae);
            builder.setYesButtonText(R.string.rateyesbutton);
            builder.setNoButtonText(R.string.ratenobutton);
            builder.setCancelButtonText(R.string.ratecancel);
            RateThisApp.init(builder);
            RateThisApp.showRateDialogIfNeeded(this);
        } catch (Exception e) {
            logErrorEvent("initializeRateThisAppAndSetDefaultConfig_Ex", e);
            logException(e);
        }
        Log.d("MYAPP227", "FINISH: initializeRateThisAppAndSetDefaultConfig");

        Log.d("MYAPP227", "START: initializeSharedPreference");

        try {
            preferences = getPreferences(Context.MODE_PRIVATE);
            // Restores the persisted operation count into memory.
            opsCount = preferences.getInt("TotalOpsVar", 0);
        } catch (Exception e) {
            logErrorEvent("initializeSharedPreference_Ex", e);
            logException(e);
        }
        Log.d("MYAPP227", "FINISH: initializeSharedPreference");

        Log.d("MYAPP227", "START: initializeNavigationBar");

        try {

            NavigationView navigationView = findViewById(R.id.nav_view);
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            // All listed destinations are top level, so the toolbar shows the drawer toggle for
            // them instead of an Up arrow.
            AppBarConfiguration.Builder builder = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_share, R.id.nav_rateus, R.id.nav_demo, R.id.nav_feedback, R.id.nav_history, R.id.nav_privacypolicy);
            builder.setOpenableLayout(drawerLayout);
            appBarConfig = builder.build();
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
            NavigationUI.setupWithNavController(navigationView, navController);
            // Replaces the item listener that setupWithNavController installed, so drawer items
            // run the actions below instead of navigating. Home and history only return true and
            // close nothing here.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.nav_share) {
                        clickShareApp();
                    } else if (id == R.id.nav_rateus) {
                        clickRateUs();
                    } else if (id == R.id.nav_demo) {
                        clickDemo();
                    } else if (id == R.id.nav_feedback) {
                        clickFeedback();
                    } else if (id == R.id.nav_privacypolicy) {
                        clickPrivacyPolicy();
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            logErrorEvent("initializeNavigationBar_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: initializeNavigationBar");

        try {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Exception e) {
            logErrorEvent("initializeClipboard_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "START: initializeTTS");

        try {

            // ttsAvailable is false at this point, so only the package check counts. The engine is
            // bound to that package, and an empty string is then passed through speakText, which
            // cannot show the reading card because the text is empty.
            if (ttsAvailable || isPackageInstalled(ttsPackageName, activityContext)) {
                ttsAvailable = true;
                tts = new TextToSpeech(this, this, ttsPackageName);
                speakText("", outputLocale);
            }

        } catch (Exception e) {
            logErrorEvent("initializeTTS_Ex", e);
            logException(e);
        }
        Log.d("MYAPP227", "FINISH: initializeTTS");

        Log.d("MYAPP227", "START: setDefaultLanguage");

        try {

            primaryLanguageCode = getString(R.string.primaryLanguageShortCode);
            primaryCountryCode = getString(R.string.primaryLanguageCountryCode);
            secondaryLanguageCode = getString(R.string.secondaryLanguageShortCode);
            secondaryCountryCode = getString(R.string.secondaryLanguageCountryCode);

            // Labels start in the primary-to-secondary direction, which updateLanguages on the
            // line after this block turns into codes and locales.
            primaryLanguageLabel.setText(getString(R.string.primaryLanguageLongName));
            secondaryLanguageLabel.setText(getString(R.string.secondaryLanguageLongName));


        } catch (Exception e) {
            logErrorEvent("setDefaultLanguage_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: setDefaultLanguage");

        // Must follow the label setup, because it reads the labels' text.
        updateLanguages();

        try {

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only a plain-text ACTION_SEND is handled; its text replaces the input and is
            // translated at once. historyDatabase, assigned below, is first needed in
            // doTranslation's reply callback.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        logEvent("onSharedIntent");
                        inputText.setText(sharedText);
                        translateText();
                    }
                }
            }
        } catch (Exception e) {
            logErrorEvent("onSharedIntent_Ex", e);
            logException(e);
        }

        // Called again so the banner reflects any state that has changed since the first call.
        updateBannerAdVisibility();
        historyDatabase = TranslationHistoryDatabase.getInstance(activityContext);

        adsCard = findViewById(R.id.card_ads);
        // The reading card stays hidden until speakText shows it.
        adsCard.setVisibility(View.GONE);

        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTranslate();
            }
        });

        pasteAndTranslateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPasteAndTranslate();
            }
        });

        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMic();
            }
        });

        speakerInputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSpeakerInputText();
            }
        });

        copyInputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the trimmed box text; the second argument only selects the analytics
                // event name.
                clickCopy(inputText.getText().toString().trim(), "Input");
            }
        });

        clearInputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearText("Input");
            }
        });

        speakerOutputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSpeakerOutputText();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShareToOtherApps();
            }
        });

        whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShareContentToWhatsApp();
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShareContentToMessenger();
            }
        });

        copyOutputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCopy(outputText.getText().toString().trim(), "Output");
            }
        });

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFavorite();
            }
        });

        swapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSwapLanguage();
            }
        });

        clearOutputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearText("Output");
            }
        });

        closeReadingTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCloseReadingText();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The speech engine's service connection is released with the screen.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfig) || super.onSupportNavigateUp();
    }

    /**
     * Hides the reading card, then calls speakText with empty text. If speech is playing, that
     * call stops it; otherwise the engine speaks nothing.
     */
    public void clickCloseReadingText() {

        Log.d("MYAPP227", "START: clickCloseReadingText **********");

        adsCard.setVisibility(View.GONE);

        speakText("", outputLocale);

        Log.d("MYAPP227", "FINISH: clickCloseReadingText **********");

    }

    /**
     * Builds the request and sends it asynchronously, so the method returns (and logs FINISH)
     * before any reply arrives. The output box, history row and interstitial are handled in the
     * reply callback.
     */
    public void doTranslation() {

        Log.d("MYAPP227", "START: DoTranslation");

        // Stops any ongoing speech so it does not continue over a new result.
        stopTts();

        try {

            String uriEncodedFromText = null;

            showToast(getString(R.string.tranlating));

            // Re-derives the codes from the labels so that a swap made since the last call is
            // reflected in the URL.
            updateLanguages();

            try {
                // Form-encodes the text: "good day" becomes "good+day" and "&" becomes "%26", so
                // the text stays a single q value. UTF-8 is always supported in Java.
                uriEncodedFromText = URLEncoder.encode(translatableText, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                logException(e);
            }

            // The base URL can be replaced through the "translateUrl" system property. For
            // example, codes "XX" and "YY" produce sl=xx&tl=yy, followed by dt=t and the encoded
            // text.
            String urlAddress = System.getProperty("translateUrl", "https://translate.googleapis.com/translate_a/single") + "?client=gtx&sl=" + sourceLanguage.toLowerCase() + "&tl=" + targetLanguage.toLowerCase() + "&dt=t&q=" + uriEncodedFromText;

            AsyncHttpClient client = new AsyncHttpClient();

            // Times out after 15000 ms; the failure handlers then show the retry toast.
            client.setTimeout(15000);

            client.get(activityContext, urlAddress, null, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    // Cleared before parsing so that a malformed reply leaves the output empty
                    // instead of showing the previous result.
                    translatedText = "";
                    outputText.setText("");

                    try {

                        translationList = new ArrayList<>();
                        // The reply's first element is a list of segments, and each segment's
                        // first string is one translated piece. Pieces are joined with newlines:
                        // segments "A" and "B" give "A\nB\n".
                        JSONArray jarray = response.getJSONArray(0);

                        for (int i = 0; i < jarray.length(); i++) {
                            translatedText += jarray.getJSONArray(i).getString(0) + "\n";
                        }

                        outputText.setText(translatedText);
                        // Runs after setText because the history row reads its output text from
                        // the box.
                        insertIntoTranslationHistory();
                        favoriteIcon.setImageResource(R.drawable.ic_heart_outline);
                        isFavorite = false;
                        // The event name joins the two codes with no separator, for example
                        // "Translate_XXYY".
                        logEvent("Translate_" + sourceLanguage + targetLanguage);
                        updateBannerAdVisibility();
                        showInterstitialAd();

                    } catch (JSONException e) {

                        logErrorEvent("DoTranslation_JSONException_Ex", e);
                        logException(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Called when the failure body is a string rather than JSON.
                    showToastMessage(MainActivity.this, getString(R.string.erroroccuredpleasetryagain));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                    // Called when the failure body is a JSON array.
                    showToastMessage(MainActivity.this, getString(R.string.erroroccuredpleasetryagain));
                }
            });

        } catch (Exception e) {
            logErrorEvent("DoTranslation_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: DoTranslation");

    }

    /**
     * Shows the exception's message and description in a toast and writes the stack trace to
     * logcat; nothing is sent to analytics here.
     */
    public void logException(Exception ex) {
        showToast(ex.getMessage() + " :: " + ex.toString());
        String message = "********** EXCEPTION ********** :: " + ex.toString();
        Log.d("MYAPP227", message + "::" + Log.getStackTraceString(ex));
    }

    /**
     * Reports true only when the mobile or Wi-Fi network is in the CONNECTED state. Other
     * transports count as offline, and any exception leaves the result false.
     */
    public boolean isInternetConnected() {

        Log.d("MYAPP227", "START: isInternetConnected");

        try {

            internetConnected = false;

            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Devices without a mobile radio return no mobile network info
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                internetConnected = true;
            }

        } catch (Exception e) {
            logErrorEvent("isInternetConnected_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: isInternetConnected");

        return internetConnected;

    }

    /**
     * Starts a load only when no ad is held. Because the field is set only in onAdLoaded, a call
     * made while a load is still pending starts another request.
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getString(R.string.interstitial_ad_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d("MYAPP227", "onAdFailedToLoad ::" + loadAdError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.d("MYAPP227", "onAdLoaded");

                            // Right after show(), showInterstitialAd calls this loader while the
                            // reference is still set, so no load starts then. The reference is
                            // cleared on dismissal, and the next operation then loads a new ad.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                }
                            });
                        }
                    });

        }
    }

    /**
     * Sends the event to Firebase first and then to the Facebook logger. The inner try keeps a
     * Facebook failure from being reported twice; if firebaseAnalytics is null, the outer catch
     * runs and Facebook gets nothing.
     */
    public void logEvent(String eventName) {
        try {
            firebaseAnalytics.logEvent(eventName, null);
            try {
                facebookLogger.logEvent(eventName, null);
            } catch (Exception e) {
                logException(e);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sends the exception's toString as an event parameter. If that call throws, for example
     * because analytics never initialized, the error falls back to a toast through logException.
     */
    public void logErrorEvent(String eventName, Exception ex) {
        try {
            Log.d("MYAPP227", String.valueOf(ex.getMessage()));
            Bundle bundle = new Bundle();
            bundle.putString("Exception String", ex.toString());
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception innerEx) {
            logException(innerEx);
        }
    }

    /**
     * Calls stop rather than shutdown, so the same engine can speak again later; failures go only
     * to analytics.
     */
    public void stopTts() {

        Log.d("MYAPP227", "START: releaseTts");

        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            logErrorEvent("releaseTts_Ex", e);
        }

        Log.d("MYAPP227", "FINISH: releaseTts");

    }

    /**
     * Request code 1. The user's answer arrives asynchronously, so the calling method does not
     * continue on this click.
     */
    public void requestPermission(String permission) {

        Log.d("MYAPP227", "START: requestPermission");

        try {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } catch (Exception e) {
            logErrorEvent("requestPermission_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: requestPermission");

    }

    /**
     * Trims the box, removes each non-overlapping pair of spaces, and writes the result back. For
     * example, "a  b" gives "ab", and "a   b" gives "a b".
     */
    public void trimInputText() {

        Log.d("MYAPP227", "START: sanitizeTextToBeTranslated");

        try {
            translatableText = inputText.getText().toString().trim();
            translatableText = translatableText.replace("  ", "");
            inputText.setText(translatableText);
        } catch (Exception e) {
            logErrorEvent("sanitizeTextToBeTranslated_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: sanitizeTextToBeTranslated");

    }

    public void setAdVisibility() {

        Log.d("MYAPP227", "START: setAdVisibilityAsPerNumberOfDaysToShowAds");

        // Reset first so that any failure below leaves ads off.
        showAds = false;

        try {

            PackageManager packageManager = activityContext.getPackageManager();

            Date currentDate = new Date();
            // The first install time is kept across updates, so updating the app does not restart
            // the waiting period.
            Date installDate = new Date(packageManager.getPackageInfo(this.getPackageName(), 0).firstInstallTime);

            long diff = currentDate.getTime() - installDate.getTime();

            // Whole days since first install, truncated. For example, 30 days and 23 hours gives 30,
            // which is not greater than the default 30, so ads start from day 31.
            int days = (int) (diff / DateUtils.DAY_IN_MILLIS);

            if (days > daysBeforeAds) {
                showAds = true;
            }

        } catch (Exception e) {
            logErrorEvent("setAdVisibilityAsPerNumberOfDaysToShowAds_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: setAdVisibilityAsPerNumberOfDaysToShowAds");
    }

    /**
     * If the primary label shows the primary long name, the direction is primary to secondary;
     * otherwise it is reversed. The language part of each locale is lowercased.
     */
    public void updateLanguages() {

        Log.d("MYAPP227", "START: setLanguageAndLocale");

        try {

            if (primaryLanguageLabel.getText().toString().equals(getString(R.string.primaryLanguageLongName))) {
                inputLocale = new Locale(primaryLanguageCode.toLowerCase(), primaryCountryCode);
                outputLocale = new Locale(secondaryLanguageCode.toLowerCase(), secondaryCountryCode);

                sourceLanguage = primaryLanguageCode;
                targetLanguage = secondaryLanguageCode;

            } else {

                inputLocale = new Locale(secondaryLanguageCode.toLowerCase(), secondaryCountryCode);
                outputLocale = new Locale(primaryLanguageCode.toLowerCase(), primaryCountryCode);

                sourceLanguage = secondaryLanguageCode;
                targetLanguage = primaryLanguageCode;
            }

        } catch (Exception e) {
            logErrorEvent("setLanguageAndLocale_Ex", e);
            logException(e);
        }
        Log.d("MYAPP227", "FINISH: setLanguageAndLocale");
    }

    /**
     * commit writes to disk synchronously on the calling thread; its boolean result is not
     * checked.
     */
    public void saveNumberOfOps(int count) {

        Log.d("MYAPP227", "START: setNumberOfOpsInSharedPreference");

        try {
            preferencesEditor = preferences.edit();
            preferencesEditor.putInt("TotalOpsVar", count);
            preferencesEditor.commit();
        } catch (Exception e) {
            logErrorEvent("setNumberOfOpsInSharedPreference_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: setNumberOfOpsInSharedPreference");

    }

    /**
     * Clears both boxes whatever the source; the source only changes the event names. It also
     * resets the favorite state and counts as an operation for ads.
     */
    public void clickClearText(String source) {

        Log.d("MYAPP227", "START: clickClearText **********");

        try {

            logEvent("ClearText" + source);

            stopTts();

            inputText.setText("");
            outputText.setText("");

            favoriteIcon.setImageResource(R.drawable.ic_heart_outline);
            isFavorite = false;

            showInterstitialAd();

        } catch (Exception e) {
            logErrorEvent("clickClearText_Ex" + source, e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickClearText **********");
    }

    public void clickTranslate() {

        Log.d("MYAPP227", "START: clickTranslate **********");

        try {
            logEvent("Translate");
            translateText();
        } catch (Exception e) {
            logErrorEvent("clickTranslate_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickTranslate **********");

    }

    /**
     * Hides the keyboard, trims the input, makes sure the text is not empty and is within the
     * length limit, checks connectivity, and then hands off to doTranslation. Each failure ends
     * with a toast.
     */
    public void translateText() {

        try {
            Log.d("MYAPP227", "START: hideKeyBoard");
            View view = MainActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            Log.d("MYAPP227", "FINISH: hideKeyBoard");
        } catch (Exception e) {
            logErrorEvent("hideKeyBoard_Ex", e);
            logException(e);
        }

        trimInputText();

        try {

            Log.d("MYAPP227", "START: checkPermissionForInternet");

            // INTERNET is a normal permission granted at install when it is declared, so the
            // request is normally not reached.
            boolean permissionToInternet = checkPermission(Manifest.permission.INTERNET);
            if (!permissionToInternet) {
                requestPermission(Manifest.permission.INTERNET);
            }

            Log.d("MYAPP227", "FINISH: checkPermissionForInternet");

            if (translatableText.length() > 0) {

                // Cuts the text to the limit. For example, 600 characters with a limit of 499
                // keeps the first 499, and the box is updated to show exactly what is sent.
                if (translatableText.length() > maxTextLength) {
                    translatableText = translatableText.substring(0, maxTextLength);
                }

                inputText.setText(translatableText);

                boolean hasInternet = isInternetConnected();

                if (hasInternet) {
                    doTranslation();
                } else {
                    showToast(getString(R.string.nointernet));
                }

            } else {
                showToast(getString(R.string.mandatoryinputtext));
            }

        } catch (Exception e) {
            logErrorEvent("translateText_Ex", e);
            logException(e);
        }
    }

    /**
     * Builds a history row with a favorite flag of "" from the current codes, input and trimmed
     * output, then inserts it on AsyncTask's background executor so the database call stays off
     * the main thread.
     */
    private void insertIntoTranslationHistory() {

        Log.d("MYAPP227", "START: insertIntoTranslationHistory");

        try {

            // The row is filled in full before the Runnable is queued, so later changes to the
            // fields do not alter what gets inserted.
            final TranslationHistory translationHistory = new TranslationHistory();
            translationHistory.setDateTime(new Date().toString());
            translationHistory.setInputLanguage(sourceLanguage);
            translationHistory.setOutputLanguage(targetLanguage);
            translationHistory.setInputText(translatableText);
            translationHistory.setOutputText(outputText.getText().toString().trim());
            translationHistory.setFavorite("");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    historyDatabase.translationHistoryDao().insertTranslationHistory(translationHistory);
                }
            });

        } catch (Exception e) {
            logErrorEvent("insertIntoTranslationHistory_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: insertIntoTranslationHistory");

    }

    /**
     * Reads thresholds and flags from remote config and reapplies the input length filter.
     * onCreate calls it once immediately and again when the fetch completes.
     */
    public void applyRemoteConfigValues() {

        // The filter is applied with the current limit before anything is read, so a failed read
        // still leaves a limit on the box.
        inputText.setFilters(new InputFilter[]{new android.text.InputFilter.LengthFilter(maxTextLength)});

        try {
            daysBeforeAds = (int) remoteConfig.getLong("numberOfDaysToShowAds");
            opsBeforeAd = (int) remoteConfig.getLong("totalOpsToShowAd");
            // Casting getLong to int keeps only the low 32 bits of out-of-range values.
            maxTextLength = (int) remoteConfig.getLong("textBoxMaxLength");

            showBannerAds = remoteConfig.getBoolean("showBannerAds");
            showInterstitialAds = remoteConfig.getBoolean("showInterstitialAds");
            showReadingTextAd = remoteConfig.getBoolean("showReadingTextAd");

            inputText.setFilters(new InputFilter[]{new android.text.InputFilter.LengthFilter(maxTextLength)});

        } catch (Exception e) {
            logErrorEvent("setRemoteConfigValues_Ex", e);
            logException(e);
        }

    }

    /**
     * Animates the swap, exchanges the label texts and hints, and re-derives the direction. Both
     * boxes keep their text and nothing is retranslated. The swap counts as an ad operation.
     */
    public void clickSwapLanguage() {

        Log.d("MYAPP227", "START: clickSwapLanguage **********");

        logEvent("SwapLanguage");

        Log.d("MYAPP227", "START: rotateSwapButton");

        try {

            ImageView imgSwap = findViewById(R.id.imgSwap);
            Animation clockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
            imgSwap.startAnimation(clockwiseAnimation);

            Animation lefttoRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
            Animation righttoLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);

            primaryLanguageLabel.startAnimation(righttoLeftAnimation);
            secondaryLanguageLabel.startAnimation(lefttoRightAnimation);

            // The branch depends on which long name the primary label shows now: the first swap
            // changes it from primary to secondary, and the next swap changes it back.
            if (primaryLanguageLabel.getText().toString().equals(getString(R.string.primaryLanguageLongName))) {

                primaryLanguageLabel.setText(getString(R.string.secondaryLanguageLongName));
                secondaryLanguageLabel.setText(getString(R.string.primaryLanguageLongName));

                inputText.setHint(getString(R.string.inputtexthintSecondaryLanguage));
                outputText.setHint(getString(R.string.outputtexthintSecondaryLangauge));

            } else {

                primaryLanguageLabel.setText(getString(R.string.primaryLanguageLongName));
                secondaryLanguageLabel.setText(getString(R.string.secondaryLanguageLongName));

                inputText.setHint(getString(R.string.inputtexthintPrimaryLanguage));
                outputText.setHint(getString(R.string.outputtexthintPrimaryLangauge));

            }

            // Needed because direction comes only from the label text just changed.
            updateLanguages();

            showInterstitialAd();

        } catch (Exception e) {
            logErrorEvent("rotateSwapButton_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: rotateSwapButton");

        Log.d("MYAPP227", "FINISH: clickSwapLanguage **********");

    }

    public void clickMic() {

        Log.d("MYAPP227", "START: clickMic **********");

        try {

            // Without permission, the request is made and dictation does not start on this tap,
            // because hasPermission was read before the request; the user must tap again after
            // granting.
            boolean hasPermission = checkPermission(Manifest.permission.RECORD_AUDIO);
            if (!hasPermission) {
                requestPermission(Manifest.permission.RECORD_AUDIO);
            }

            if (hasPermission) {

                logEvent("Mic_" + inputLocale.getLanguage());

                // Builds a language tag from the input locale: language "xx" with country "yy"
                // gives "xx-YY".
                String ISOCode = inputLocale.getLanguage().toLowerCase() + "-" + inputLocale.getCountry().toUpperCase();

                Intent voiceInput = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE, ISOCode);
                voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, ISOCode);
                voiceInput.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, ISOCode);

                try {
                    // Request code 100 is the one onActivityResult handles. If no recognizer app
                    // is installed, the tap does nothing.
                    startActivityForResult(voiceInput, 100);
                } catch (ActivityNotFoundException e) {
                    // Do Nothing
                }
            }

        } catch (Exception e) {
            logErrorEvent("clickMic_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickMic **********");

    }

    public void updateBannerAdVisibility() {

        Log.d("MYAPP227", "START: showBannerAd");

        // The banner is shown only when ads have not been removed, remote config enables banners,
        // and the install is old enough. Otherwise it is GONE, so it takes no space.
        if (!adsRemoved && showBannerAds && showAds) {
            bannerAd.setVisibility(View.VISIBLE);
            Log.d("MYAPP227", "Showing BannerAd");
        } else {
            bannerAd.setVisibility(View.GONE);
            Log.d("MYAPP227", "Not Showing BannerAd");
        }

        Log.d("MYAPP227", "FINISH: showBannerAd");
    }

    /**
     * Counts one operation, then shows a loaded interstitial when the count is a multiple of
     * opsBeforeAd, and then tops up the preload. Clear, copy, favorite, swap, share and each
     * successful translation call it.
     */
    public void showInterstitialAd() {

        Log.d("MYAPP227", "START: showInterstitialAd");

        Log.d("MYAPP227", "START: incrementNumberOfOps");

        try {
            // Counts from the stored value, not opsCount. If getNumberOfOps fails and returns -1,
            // the total becomes 0, which also satisfies the modulus test.
            int totalNumberOfOps = getNumberOfOps() + 1;

            opsCount = totalNumberOfOps;

            saveNumberOfOps(totalNumberOfOps);
        } catch (Exception e) {
            logErrorEvent("incrementNumberOfOps_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: incrementNumberOfOps");

        try {
            // The flags are checked first with short-circuit evaluation, so the modulus runs only
            // when ads are allowed. A zero opsBeforeAd makes it throw ArithmeticException, and the
            // outer catch then skips the ad and the reload.
            if (!adsRemoved && showInterstitialAds && showAds && opsCount % opsBeforeAd == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);

                    Log.d("MYAPP227", "START: resetNumberOfOps");

                    try {
                        // Reset only when an ad was shown. With a threshold of 5 and no ad loaded
                        // at count 5, counting continues and the next chance comes at 10.
                        opsCount = 0;

                        saveNumberOfOps(0);
                    } catch (Exception e) {
                        logErrorEvent("resetNumberOfOps_Ex", e);
                        logException(e);
                    }

                    Log.d("MYAPP227", "FINISH: resetNumberOfOps");

                    Log.d("MYAPP227", "Showing InterstitialAd");
                } else {
                    Log.d("MYAPP227", "Not Showing InterstitialAd. The interstitial wasn't loaded yet.");
                }
            }

            loadInterstitialAd();

        } catch (Exception e) {
            logErrorEvent("showInterstitialAd_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: showInterstitialAd");

    }

    public int getNumberOfOps() {

        Log.d("MYAPP227", "START: getNumberOfOps");

        // Returns -1 when preferences cannot be read; showInterstitialAd's increment turns that
        // into 0.
        int totalOps = -1;

        try {
            totalOps = preferences.getInt("TotalOpsVar", 0);
        } catch (Exception e) {
            totalOps = -1;
            logErrorEvent("getNumberOfOps_Ex", e);
        }

        Log.d("MYAPP227", "FINISH: getNumberOfOps::" + totalOps);

        return totalOps;
    }

    /**
     * Returns true only for PERMISSION_GRANTED. Denial and errors both return false.
     */
    public boolean checkPermission(String permission) {

        Log.d("MYAPP227", "START: checkPermission");

        try {
            int check = ContextCompat.checkSelfPermission(this, permission);
            if (check == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            logErrorEvent("checkPermission_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: checkPermission");

        return false;
    }

    public String getAppShareUrl() {
        // The package name is appended straight after the store URL resource, followed by a
        // referrer whose utm parameters are percent-encoded so they stay inside one query value.
        return getString(R.string.playStoreUrl) + getPackageName()
                + "&referrer=utm_source%3DInAppShare%26utm_medium%3DInAppShare%26utm_term%3DInAppShare";
    }

    public void clickCopy(String clipData, String source) {

        Log.d("MYAPP227", "START: clickCopy **********");

        logEvent("Copy" + source);

        Log.d("MYAPP227", "START: copyToClipBoard");

        try {

            showToast(getString(R.string.copytoclipboardmessage));
            // The copied text is used both as the clip's label and as its content.
            ClipData clip = ClipData.newPlainText(clipData, clipData);
            clipboardManager.setPrimaryClip(clip);

            showInterstitialAd();

        } catch (Exception e) {
            // Logs the failure as a plain event named after the source, rather than through
            // logErrorEvent.
            logEvent("copyToClipBoard_Ex" + source);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: copyToClipBoard");

        Log.d("MYAPP227", "FINISH: clickCopy **********");
    }

    /**
     * Reads the clipboard into translatableText and shows it in the box. trimInputText then
     * rereads and cleans the box, and translateText trims it once more before checking its length.
     */
    public void clickPasteAndTranslate() {

        Log.d("MYAPP227", "START: clickPasteAndTranslate **********");

        try {
            logEvent("PasteAndTranslate");
            readClipboardText();
            inputText.setText(translatableText);
            trimInputText();
            translateText();
        } catch (Exception e) {
            logErrorEvent("clickPasteAndTranslate_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickPasteAndTranslate **********");

    }

    /**
     * Does nothing except log an event when the output is empty. Otherwise it stores the current
     * result as a second history row flagged "Y", but only once per result. Repeated taps still
     * show the success toast and count as operations.
     */
    public void clickFavorite() {

        Log.d("MYAPP227", "START: clickFavorite **********");

        logEvent("Favorite");

        String outputTextString = outputText.getText().toString().trim();

        if (outputTextString.length() > 0) {

            if (!isFavorite) {

                Log.d("MYAPP227", "START: insertIntoFavorites");

                try {

                    final TranslationHistory translationHistory = new TranslationHistory();
                    translationHistory.setDateTime(new Date().toString());
                    translationHistory.setInputLanguage(sourceLanguage);
                    translationHistory.setOutputLanguage(targetLanguage);
                    translationHistory.setInputText(translatableText);
                    translationHistory.setOutputText(outputText.getText().toString().trim());
                    translationHistory.setFavorite("Y");

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            historyDatabase.translationHistoryDao().insertTranslationHistory(translationHistory);
                        }
                    });

                    // The icon and flag are set right after the insert is queued, without waiting
                    // for it to finish.
                    favoriteIcon.setImageResource(R.drawable.ic_heart);
                    isFavorite = true;

                } catch (Exception e) {
                    logErrorEvent("insertIntoFavorites_Ex", e);
                    logException(e);
                }

                Log.d("MYAPP227", "FINISH: insertIntoFavorites");

            }

            showToast(getString(R.string.add_fav_success));

            showInterstitialAd();
        }

        Log.d("MYAPP227", "FINISH: clickFavorite **********");

    }

    public void clickSpeakerInputText() {

        Log.d("MYAPP227", "START: clickSpeakerInputText **********");

        try {
            logEvent("SpeakerInput");
            showToast(getString(R.string.readingmessage));
            // speakText acts as a toggle: a tap while speech is playing stops it instead of
            // reading the input.
            speakText(inputText.getText().toString(), inputLocale);
        } catch (Exception e) {
            logErrorEvent("clickSpeakerInputText_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickSpeakerInputText **********");

    }

    public void clickSpeakerOutputText() {

        Log.d("MYAPP227", "START: clickSpeakerOutputText **********");

        try {
            logEvent("SpeakerOutput");
            showToast(getString(R.string.readingmessage));
            speakText(outputText.getText().toString(), outputLocale);
        } catch (Exception e) {
            logErrorEvent("clickSpeakerOutputText_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickSpeakerOutputText **********");

    }

    public void clickShareToOtherApps() {

        Log.d("MYAPP227", "START: clickShareContentToOtherApps **********");

        try {

            logEvent("ShareContentToOtherApps");

            Log.d("MYAPP227", "START: shareContentToOtherApps");

            try {
                // An empty package name lets the chooser list every app that accepts plain text.
                shareToApp(outputText.getText().toString(), "");
            } catch (Exception e) {
                logErrorEvent("shareContentToOtherApps_Ex", e);
                logException(e);
            }

            Log.d("MYAPP227", "FINISH: shareContentToOtherApps");

        } catch (Exception e) {
            logErrorEvent("clickShareContentToOtherApps_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickShareToOtherApps **********");

    }

    public void clickShareContentToWhatsApp() {

        Log.d("MYAPP227", "START: clickShareContentToWhatsApp **********");

        try {

            logEvent("ShareContentToWhatsApp");

            Log.d("MYAPP227", "START: shareContentToWhatsApp");

            try {
                // Restricting the package sends the share only to that app.
                shareToApp(outputText.getText().toString(), "com.whatsapp");
            } catch (Exception e) {
                logErrorEvent("shareContentToWhatsApp_Ex", e);
                logException(e);
            }

            Log.d("MYAPP227", "FINISH: shareContentToWhatsApp");

        } catch (Exception e) {
            logErrorEvent("clickWhatsApp_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickShareContentToWhatsApp **********");

    }

    public void clickShareContentToMessenger() {

        Log.d("MYAPP227", "START: clickShareContentToMessenger **********");

        try {

            logEvent("ShareContentToMessenger");

            Log.d("MYAPP227", "START: shareContentToMessenger");

            try {
                shareToApp(outputText.getText().toString(), "com.facebook.orca");
            } catch (Exception e) {
                logErrorEvent("shareContentToMessenger_Ex", e);
                logException(e);
            }

            Log.d("MYAPP227", "FINISH: shareContentToMessenger");

        } catch (Exception e) {
            logErrorEvent("clickFacebook_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: clickShareContentToMessenger **********");

    }

    public void clickShareApp() {

        Log.d("MYAPP227", "START: clickShareApp **********");

        logEvent("ShareApp");

        Log.d("MYAPP227", "START: shareApp");

        try {
            // Shares a message resource plus the store link through a chooser with an empty title.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharemessage) + "\n\n" + getAppShareUrl());
            startActivity(Intent.createChooser(shareIntent, ""));
        } catch (Exception e) {
            logErrorEvent("shareApp_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: shareApp");

        Log.d("MYAPP227", "FINISH: clickShareApp **********");

    }

    public void clickRateUs() {

        Log.d("MYAPP227", "START: clickRateUs **********");

        logEvent("RateUs");

        Log.d("MYAPP227", "START: rateUs");

        try {
            // Tries the store's market scheme first and falls back to the web store URL when no
            // app handles that scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppShareUrl())));
        } catch (Exception e) {
            logErrorEvent("rateUs_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: rateUs");

        Log.d("MYAPP227", "FINISH: clickRateUs **********");

    }

    public void clickDemo() {

        Log.d("MYAPP227", "START: clickDemo **********");

        logEvent("Demo");

        Log.d("MYAPP227", "START: demo");

        try {
            // Opens the URL from a string resource with whatever app handles ACTION_VIEW.
            String url = getString(R.string.youtubeDemoUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
        } catch (Exception e) {
            logErrorEvent("demo_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: demo");

        Log.d("MYAPP227", "FINISH: clickDemo **********");

    }

    public void clickFeedback() {

        Log.d("MYAPP227", "START: clickFeedback **********");

        logEvent("Feedback");

        Log.d("MYAPP227", "START: feedback");

        try {
            String url = getString(R.string.feedbackUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
        } catch (Exception e) {
            logErrorEvent("feedback_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: feedback");

        Log.d("MYAPP227", "FINISH: clickDemo **********");

    }

    public void clickPrivacyPolicy() {

        Log.d("MYAPP227", "START: clickPrivacyPolicy **********");

        logEvent("PrivacyPolicy");

        Log.d("MYAPP227", "START: privacyPolicy");

        try {
            Uri uri = Uri.parse(getString(R.string.privacyPolicyUrl));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            logErrorEvent("privacyPolicy_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: privacyPolicy");

        Log.d("MYAPP227", "FINISH: clickPrivacyPolicy **********");

    }

    /**
     * Shares the given text, optionally limited to one app. An ad operation is counted before the
     * chooser opens.
     */
    public void shareToApp(String text, String packageName) {
        try {

            Log.d("MYAPP227", "START: isContentExistsForSharing");
            boolean hasContent = false;


            try {

                // Only the output box decides whether there is anything to share, whatever
                // text holds.
                if (outputText.getText().toString().trim().length() < 1) {
                    showToast(getString(R.string.nodatatoshare));
                } else {
                    hasContent = true;
                }

            } catch (Exception e) {
                logErrorEvent("isContentExistsForSharing_Ex", e);
                logException(e);
            }
            Log.d("MYAPP227", "START: isContentExistsForSharing");

            if (hasContent) {

                showInterstitialAd();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                if (packageName.length() > 0) {
                    shareIntent.setPackage(packageName);
                }
                startActivity(Intent.createChooser(shareIntent, null));

            }
        } catch (Exception e) {
            logErrorEvent("shareToApp_Ex", e);
            logException(e);
        }
    }

    /**
     * Returns false only when the package manager reports the name as not found; any other
     * exception passes up to the caller.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showToast(String message) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * When an engine is available, a call during playback stops the speech; otherwise the text is
     * spoken in the given locale and replaces anything queued. Without an engine, the install
     * dialog appears. The reading card opens only for non-empty text when ads are allowed.
     */
    public void speakText(String text, Locale locale) {

        Log.d("MYAPP227", "START: speakText");

        try {

            if (ttsAvailable) {

                if (tts != null && tts.isSpeaking()) {
                    stopTts();
                } else {
                    tts.setLanguage(locale);
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);

                    // The empty-text check keeps the silent calls from onCreate and
                    // clickCloseReadingText from showing the card.
                    if (!text.isEmpty() && !adsRemoved && showAds && showReadingTextAd) {
                        adsCard.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                showTTSInstallDialog();
            }

        } catch (Exception e) {
            logErrorEvent("speakText_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: speakText");
    }

    public void showTTSInstallDialog() {

        Log.d("MYAPP227", "START: showTTSInstallationDialog");

        try {

            ttsDialogBuilder = new AlertDialog.Builder(activityContext);
            ttsDialogBuilder.setMessage(R.string.google_tts_install);

            // The dialog cannot be dismissed without choosing. "Yes" closes this activity and then
            // opens the engine's store page; "No" only closes the dialog.
            ttsDialogBuilder.setMessage(R.string.google_tts_install).setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            openGoogleTTSAppStoreURL();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });

            AlertDialog alert = ttsDialogBuilder.create();

            alert.show();

        } catch (Exception e) {
            logErrorEvent("showTTSInstallationDialog_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: showTTSInstallationDialog");

    }

    public void openGoogleTTSAppStoreURL() {

        Log.d("MYAPP227", "START: openGoogleTTSAppStoreURL");

        try {
            // Same fallback as clickRateUs: the market scheme first, then the store URL resource
            // with the engine package appended.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ttsPackageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playStoreUrl) + ttsPackageName)));
        } catch (Exception e) {
            logErrorEvent("openGoogleTTSAppStoreURL_Ex", e);
            logException(e);
        }

        Log.d("MYAPP227", "FINISH: rateUs");

    }

    /**
     * Static so that the request handler's anonymous class can pass MainActivity.this; it uses the
     * application context, as showToast does.
     */
    public static void showToastMessage(MainActivity activity, String message)
    {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
