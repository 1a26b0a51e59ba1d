/*
 * Shows an asset image chosen by the incoming page id. Each press of the load button runs a
 * simulated two-phase count to 100 on a background thread, which posts every step to the main
 * thread and then reveals a next button. The next button forwards the same page id to
 * PortalStartActivity, going through the interstitial ad first when one is held. Interstitial and
 * banner requests share the personalization flag read from preferences, and the menu can rewrite
 * that flag through a consent form. proceedAfterAd and finish share launchNextActivity to decide
 * whether a closed ad leads forward or closes the activity.
 */
package com.evvito.super_portals_mod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Like PortalStartActivity, but each press of the load button runs the count in two phases. The
 * next button then opens PortalStartActivity with the same pageId after an interstitial ad.
 */
public class PortalLoadActivity extends AppCompatActivity {

    /**
     * Same file name as in PortalStartActivity, so a consent choice saved in either activity is
     * read by both.
     */
    public static final String PREFS_NAME = "jzyafbpiuvx54z";
    /**
     * Key of the stored personalization flag; when it is absent, onCreate reads it as true.
     */
    private static final String PERSONALIZED_ADS_KEY = "Xa9prsh3rojx";

    // Ad variables
    private boolean personalizedAds;
    /**
     * Holds a loaded interstitial until it appears. Null means none is ready: onResume then
     * requests one, and showAdThenProceed and finish skip the ad.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    // Variant
    String variant = "2";

    /**
     * Page id from the launching intent; it picks the image and is forwarded unchanged to
     * PortalStartActivity.
     */
    String pageId;
    private Button loadButton;
    private Intent nextIntent;
    private Button nextButton;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * loading thread run on the main thread, where views may be touched.
     */
    private Handler uiHandler = new Handler();
    /**
     * Current count from 0 to 100. The loading thread increments it, and runnables posted to the
     * main thread reset it to 0.
     */
    private int progress = 0;
    private ConsentForm consentForm;
    /**
     * Set only by the next button and cleared by finish(). It decides whether proceedAfterAd opens
     * nextIntent or closes this activity.
     */
    private boolean launchNextActivity;

    /**
     * Requests an interstitial whenever none is held. The field is nulled once an ad appears, so
     * coming back here after an ad loads a fresh one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Adds the "npa" extra when personalization is off, then loads the interstitial. The banner is
     * requested only from the load callbacks, whether the interstitial loaded or failed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(
                PortalLoadActivity.this,
                getString(R.string.xd3irh4clso),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Attached right after loading, before the ad can be shown, so every close
                        // or show failure comes back through proceedAfterAd.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceedAfterAd();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears. A shown interstitial is not
                                // reused, and a null field lets the finish() that follows its
                                // closing call super.finish().
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Dropped as well, so finish() does not retry an ad that failed.
                                interstitialAd = null;
                                proceedAfterAd();
                            }
                        });
                        loadBannerAd();
                    }
                }
        );
    }

    /**
     * Uses the same personalization choice as the interstitial. The listener shows the banner view
     * when a banner loads and hides it on failure.
     */
    private void loadBannerAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest bannerRequest = builder.build();
        bannerAdView.loadAd(bannerRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // code to execute on ad failure
                bannerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // code to execute on ad load
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clakusawdd, menu);
        return true;
    }

    /**
     * Handles three items: the consent form, and two links opened by whichever app takes
     * ACTION_VIEW for their string resources. Exceptions are swallowed so a missing handler does
     * not crash the screen. Returns true for every item, known or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.Wubhts0w9k0ml2w) {
            try {
                showConsentForm();
            } catch (Exception ex) {
            }
        } else if (id == R.id.uwwxmbohwj5wm) {
            Uri uri = Uri.parse(getString(R.string.Ati5lhtdddzazuc));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
            }
        } else if (id == R.id.L7twxbmela0) {
            Uri uri = Uri.parse(getString(R.string.hzan9qw));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
            }
        }
        return true;
    }

    /**
     * Hides the banner, then shows the held interstitial, whose callbacks call proceedAfterAd.
     * Without an ad, proceedAfterAd runs at once, so both paths end the same way.
     */
    private void showAdThenProceed() {
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedAfterAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nnaghzzxr9vl);

        bannerAdView = findViewById(R.id.bannerAdView);

        // Load ad preference
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Read before the first onResume so the first ad requests honour the saved choice. A
        // consent change made later is picked up only when onCreate runs again.
        personalizedAds = prefs.getBoolean(PERSONALIZED_ADS_KEY, true);

        ImageView imageView = findViewById(R.id.csgzjw21pkzwii);
        Intent intent = getIntent();
        pageId = intent.getStringExtra("hju0bvo7xlkvh");
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The path is the fixed prefix, then variant, then pageId, then ".jpg". For variant "2"
        // and page id "7" that gives rmlrrrnt/tw124hpw27.jpg.
        imageView.setImageBitmap(loadAssetBitmap(this, "rmlrrrnt/tw124hpw" + variant + pageId + ".jpg"));

        progressBar = findViewById(R.id.elpz38o9egx);
        progressText = findViewById(R.id.cypnxilolpj2xuw6t);
        loadButton = findViewById(R.id.qsm87smgsm28dh);
        nextButton = findViewById(R.id.Wbhodydvx5q0np9);
        // Stays hidden until the second phase of the count ends.
        nextButton.setVisibility(View.INVISIBLE);

        // Runs on its own thread so the sleeps do not block the UI. It touches views only through
        // uiHandler posts.
        Runnable simulateLoading = new Runnable() {
            public void run() {
                SystemClock.sleep(971L);
                // Phase one does 100 steps after the initial 971 ms. Each step pauses 8 to 347 ms,
                // since nextInt(340) yields 0 to 339. That averages 177.5 ms a step, about 17.8 s
                // in all.
                while (progress < 100) {
                    Random random = new Random();
                    progress++;
                    SystemClock.sleep(8 + random.nextInt(340));
                    // The posted runnable reads progress when it runs, not when it was posted, so
                    // the bar may show a later value than the step that posted it.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.v7xqtjnmplz7vug));
                        }
                    });
                }
                // This reset runs on the main thread, and the second loop needs progress back at
                // 0. The 1233 ms sleep that follows leaves time for this post to run first.
                uiHandler.post(new Runnable() {
                    public void run() {
                        progress = 0;
                        progressText.setText(getString(R.string.drdigucrw5n1w));
                    }
                });
                SystemClock.sleep(1233L);
                // Phase two also does 100 steps, with shorter pauses of 5 to 211 ms. That averages
                // 108 ms a step, about 10.8 s, shown with a different text suffix.
                while (progress < 100) {
                    Random random = new Random();
                    progress++;
                    SystemClock.sleep(5 + random.nextInt(207));
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.Lfx8elec));
                        }
                    });
                }
                // Reveals the next button and resets progress so a later run starts again from 0.
                uiHandler.post(new Runnable() {
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.ffggc9rquaipp));
                    }
                });
            }
        };

        // Disabling the load button keeps a second loading thread from starting while one runs.
        // Only the next button enables it again.
        loadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadButton.setEnabled(false);
                new Thread(simulateLoading).start();
            }
        });

        // Restores the idle screen so that returning to this activity shows the load button ready.
        // The intent carries pageId under the same extra key this activity read.
        // launchNextActivity is set before the ad so that its closing leads forward.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadButton.setEnabled(true);
                progress = 0;
                progressBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                progressText.setText("");
                nextIntent = new Intent(PortalLoadActivity.this, PortalStartActivity.class);
                launchNextActivity = true;
                nextIntent.putExtra("hju0bvo7xlkvh", pageId);
                showAdThenProceed();
            }
        });
    }

    /**
     * Opens a file from the assets and decodes it. Returns null when opening or reading throws
     * IOException, or when BitmapFactory cannot decode the data.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs after an ad closes or fails to show, or at once when none is held. With
     * launchNextActivity set, it starts nextIntent and this activity stays on the back stack.
     * Otherwise it calls finish().
     */
    private void proceedAfterAd() {
        if (launchNextActivity) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    /**
     * Clears launchNextActivity so an ad shown from here ends in closing, not forwarding. Example:
     * finish() shows the held ad, the ad's show callback nulls the field, and closing the ad calls
     * proceedAfterAd, which calls finish() again. The field is now null, so super.finish() closes
     * the activity.
     */
    @Override
    public void finish() {
        bannerAdView.setVisibility(View.GONE);
        launchNextActivity = false;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed URL leaves privacyUrl null, and the form is still built with it.
            privacyUrl = new URL(getString(R.string.Ati5lhtdddzazuc));
        } catch (MalformedURLException e) {
            // skip
        }
        ConsentForm.Builder consentBuilder = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The consentForm field is already assigned here, because build() stores
                        // it before load() is called.
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                        // Only the two explicit choices are saved, and commit writes them
                        // synchronously. Any other status leaves the stored flag unchanged.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            prefs.edit().putBoolean(PERSONALIZED_ADS_KEY, false).commit();
                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            prefs.edit().putBoolean(PERSONALIZED_ADS_KEY, true).commit();
                        }
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                }).withNonPersonalizedAdsOption();
        consentForm = consentBuilder.build();
        consentForm.load();
    }
}
