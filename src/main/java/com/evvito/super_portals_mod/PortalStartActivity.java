/*
 * Shows the page-id-chosen asset image with variant "1". As soon as the activity is created, it
 * runs a single simulated count to 100 on a background thread, then reveals a done label and
 * button. The done button opens MainActivity, going through the interstitial ad first when one is
 * held. Ads follow the personalization flag shared in preferences, which the menu can rewrite
 * through a consent form. launchNextActivity decides whether a closed ad leads forward or closes
 * this activity.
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

public class PortalStartActivity extends AppCompatActivity {

    /**
     * Same file name as PortalLoadActivity's, so both activities read one stored consent choice.
     */
    public static final String PREFS_NAME = "jzyafbpiuvx54z";
    private static final String PERSONALIZED_ADS_KEY = "Xa9prsh3rojx";

    private boolean personalizedAds;
    /**
     * Null whenever no interstitial is ready: before a load finishes, after a load or show
     * failure, and once an ad has appeared. onResume requests a new one on null.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    // Whether the next activity is opened once the ad is done
    private boolean launchNextActivity;

    // Variant
    String variant = "1";
    /**
     * Taken from the launching intent and used only to pick the image; it is not passed on to
     * MainActivity.
     */
    String pageId;

    /**
     * Bound to the main thread at construction, so the loading thread's posts update views there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Count from 0 to 100, incremented by the loading thread and reset to 0 by the final post.
     */
    private int progress = 0;
    private TextView progressText;
    private TextView doneLabel;
    private ProgressBar progressBar;
    private Button doneButton;

    private Intent nextIntent;
    private ConsentForm consentForm;

    /**
     * Requests an interstitial whenever none is held, including after a shown one has nulled the
     * field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Adds the "npa" extra when personalization is off. The banner is requested only from the load
     * callbacks, after the interstitial either loads or fails.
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
                PortalStartActivity.this,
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
                        // Attached before the ad can be shown, so every close or show failure
                        // returns through proceedAfterAd.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceedAfterAd();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared when the ad appears, so the finish() reached after
                                // closing it calls super.finish() rather than showing an ad again.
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
     * Uses the same personalization choice. The view becomes visible only when a banner loads, and
     * is hidden on failure.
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
                bannerAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clakusawdd, menu);
        return true;
    }

    /**
     * Exceptions from the consent form or from the link intents are swallowed. Returns true for
     * every item, known or not.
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
     * Hides the banner, then either shows the held ad, whose callbacks call proceedAfterAd, or
     * calls proceedAfterAd at once.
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
        setContentView(R.layout.cptxfldp);

        bannerAdView = findViewById(R.id.bannerAdView);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Read before the first onResume so the first ad requests use the saved choice. Later
        // consent changes take effect only on a new onCreate.
        personalizedAds = prefs.getBoolean(PERSONALIZED_ADS_KEY, true);

        ImageView imageView = findViewById(R.id.csgzjw21pkzwii);
        Intent intent = getIntent();
        pageId = intent.getStringExtra("hju0bvo7xlkvh");

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For variant "1" and page id "7", the path becomes rmlrrrnt/tw124hpw17.jpg.
        imageView.setImageBitmap(loadAssetBitmap(this, "rmlrrrnt/tw124hpw" + variant + pageId + ".jpg"));

        progressBar = findViewById(R.id.elpz38o9egx);
        progressText = findViewById(R.id.cypnxilolpj2xuw6t);
        doneLabel = findViewById(R.id.Q9kmogu3);
        doneButton = findViewById(R.id.Aceknd09pk7hj);
        // Hidden until the count reaches 100.
        doneButton.setVisibility(View.INVISIBLE);

        // Runs on its own thread so the sleeps do not block the UI. It touches views only through
        // uiHandler posts.
        Runnable simulateLoading = new Runnable() {
            public void run() {
                SystemClock.sleep(971L);
                // After the initial 971 ms, each of the 100 steps pauses 8 to 332 ms, since
                // nextInt(325) yields 0 to 324. That averages 170 ms a step, about 17 s in all.
                while (progress < 100) {
                    Random random = new Random();
                    progress++;
                    SystemClock.sleep(8 + random.nextInt(325));
                    // Reads progress when it runs on the main thread, so it may show a later value
                    // than the step that posted it.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.ge6fg2mnw2muv));
                        }
                    });
                }
                // Reveals the done label and button and resets progress to 0.
                uiHandler.post(new Runnable() {
                    public void run() {
                        doneLabel.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.Vykzh5rszni));
                    }
                });
            }
        };
        progressBar.setVisibility(View.VISIBLE);
        // Started directly from onCreate, with no button to run it again. Each new instance of the
        // activity runs its own count from 0.
        new Thread(simulateLoading).start();
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The intent has no extras. launchNextActivity is set before the ad so that
                // closing the ad opens MainActivity.
                nextIntent = new Intent(PortalStartActivity.this, MainActivity.class);
                launchNextActivity = true;
                showAdThenProceed();
            }
        });
    }

    /**
     * Returns null when the asset cannot be opened or read, or when BitmapFactory cannot decode
     * it.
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
     * With launchNextActivity set, it starts MainActivity and leaves this activity on the back
     * stack. Otherwise it closes this activity through finish().
     */
    private void proceedAfterAd() {
        if (launchNextActivity) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    /**
     * Clears launchNextActivity so an ad shown from here ends in closing. The held ad is shown
     * first. When it closes, proceedAfterAd calls finish() again, the field is now null, and
     * super.finish() runs.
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
                        // consentForm is set by build() before load() starts, so the field is
                        // assigned by the time this callback runs.
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                        // Only the two explicit choices are stored, and commit writes them
                        // synchronously. Other statuses keep the stored flag unchanged.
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
