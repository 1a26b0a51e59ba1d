/*
 * Shows a portal's loading screen: an asset image picked by the portal id from the launching
 * intent, a banner ad, and a start button that runs a two-stage simulated progress bar on a
 * background thread, posting each step to the main thread through a Handler. When both stages
 * finish, the next button appears; pressing it sets launchNext and shows a loaded interstitial,
 * and proceedAfterAd opens PortalLoadActivity with the same portal id once the ad is dismissed or
 * fails. finish() reuses the same ad path with launchNext cleared, so dismissing the ad closes the
 * activity instead. Ad requests follow a stored consent flag that the options-menu consent form
 * rewrites.
 */
package com.evvito.super_portals_mod;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class PortalLoadingActivity extends AppCompatActivity {



    /**
     * Key in the RATE_PREFERENCES file; once true, showRatingDialog never builds the dialog again.
     */
    private static final String RATED_KEY = "Ibirsvwqhmi3";

    /**
     * Key in the ADS_PREFS_NAME file holding the personalized-ads choice; onCreate reads it with a
     * default of true, so ads stay personalized until the consent form stores NON_PERSONALIZED.
     */
    private static final String adsConsentKey = "Xa9prsh3rojx";
    public static final String ADS_PREFS_NAME = "jzyafbpiuvx54z";

    public static final String RATE_PREFERENCES = "hhydsdfcn";
    private ProgressBar progressBar;
    private TextView progressText;
    private Button nextButton;
    /**
     * Built by the next button and consumed by proceedAfterAd, which only starts it while
     * launchNext is true.
     */
    private Intent nextIntent;
    /**
     * Fixed part of the asset path; with portalId "7" the image path becomes
     * "rmlrrrnt/tw124hpw17.jpg".
     */
    String imageSet = "1";
    String portalId;
    private AdView bannerAdView;
    /**
     * Launch time in whole seconds since the epoch, compared in onCreate against a number from a
     * string resource.
     */
    long startTime;
    /**
     * Non-null only from a successful load until the ad is shown or fails to show, which lets
     * showInterstitialAd, finish() and onResume tell whether an ad is ready.
     */
    private InterstitialAd interstitialAd;
    private Button startButton;
    /**
     * Created with the activity on the main thread, so runnables posted from the loader thread run
     * on the UI thread where the views can be touched.
     */
    private Handler uiHandler = new Handler();
    /**
     * Incremented by the loader thread and read or reset to 0 by runnables posted to the UI
     * thread.
     */
    private int progress = 0;
    /**
     * Chooses the path in proceedAfterAd: true opens the next screen, false ends this activity.
     */
    private boolean launchNext;
    private ConsentForm consentForm;
    private boolean personalizedAds;

    @Override
    public void onResume() {
        super.onResume();
        // An ad is cleared once shown, so returning from the ad or from the next screen requests a
        // fresh one.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        // The "npa" extra set to "1" in the AdMob adapter bundle asks for non-personalized ads;
        // the flag is only read in onCreate, so a new consent choice applies on the next creation.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        InterstitialAd.load(this, getString(R.string.xd3irh4clso), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // The banner is requested whether or not the interstitial loads, so it
                        // always waits for this callback.
                        interstitialAd = null;
                        loadBannerAd();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        PortalLoadingActivity.this.interstitialAd = interstitialAd;
                        PortalLoadingActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Resumes whichever path launchNext selected before the ad was
                                // shown.
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as it appears, so the finish() call reached
                                // through proceedAfterAd falls through to super.finish() instead
                                // of showing it again.
                                PortalLoadingActivity.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Dropped as well, so finish() does not retry an ad that failed.
                                PortalLoadingActivity.this.interstitialAd = null;
                                proceedAfterAd();
                            }
                        });
                        loadBannerAd();
                    }
                });
    }

    private void loadBannerAd() {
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

        // On failure the banner is hidden so it takes no layout space; on success it becomes
        // visible.
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clakusawdd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the consent form; any exception while building it is ignored and the item
            // still counts as handled.
            case R.id.Wubhts0w9k0ml2w:
                try {
                    showConsentForm();
                } catch (Exception e) {

                }

                return true;
            case R.id.uwwxmbohwj5wm:
                // Opens the policy page from a string resource in whatever app handles
                // ACTION_VIEW; if none does, the exception is ignored.
                Uri policyUri = Uri.parse(getString(R.string.Ati5lhtdddzazuc));
                Intent policyIntent = new Intent(Intent.ACTION_VIEW, policyUri);
                try {
                    startActivity(policyIntent);
                } catch (Exception e) {

                }

                return true;

            case R.id.L7twxbmela0:
                Uri eulaUri = Uri.parse(getString(R.string.hzan9qw));
                Intent eulaIntent = new Intent(Intent.ACTION_VIEW, eulaUri);
                try {
                    startActivity(eulaIntent);
                } catch (Exception e) {

                }

                return true;


        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * Hides the banner before the fullscreen ad; with no ad loaded it moves on through
     * proceedAfterAd at once.
     */
    private void showInterstitialAd() {
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(PortalLoadingActivity.this);
        } else {
            proceedAfterAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pjoqgl9u8ffqbndd);

        bannerAdView=findViewById(R.id.bannerAdView);

        SharedPreferences adsPrefs = getSharedPreferences(ADS_PREFS_NAME, MODE_PRIVATE);
        personalizedAds = adsPrefs.getBoolean(adsConsentKey, true);

        ImageView loadImage = findViewById(R.id.csgzjw21pkzwii);

        // If the extra is missing, portalId is null and the path contains "null"; loadAssetBitmap
        // then returns null and the view shows no image.
        portalId = getIntent().getStringExtra("hju0bvo7xlkvh");
        loadImage.setAdjustViewBounds(true);
        loadImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadImage.setImageBitmap(loadAssetBitmap(this, "rmlrrrnt/tw124hpw" + imageSet + portalId + ".jpg"));
        startTime = (System.currentTimeMillis() / 1000);
        progressBar = findViewById(R.id.elpz38o9egx);
        progressText = findViewById(R.id.cypnxilolpj2xuw6t);
        startButton = findViewById(R.id.qsm87smgsm28dh);

        nextButton = findViewById(R.id.Wbhodydvx5q0np9);
        nextButton.setVisibility(View.INVISIBLE);


        // Long.parseLong throws NumberFormatException if the resource is not a whole number; the
        // dialog itself only appears if it was never rated.
        if (startTime > Long.parseLong(getString(R.string.hot0v948bne))) {
            showRatingDialog();
        }

        Runnable loader = new Runnable() {

            @Override
            public void run() {
                // Simulated progress in two stages with random delays
                SystemClock.sleep(971);
                // First stage: 100 steps, each sleeping nextInt(345)+8, so 8 to 352 ms, after an
                // initial 971 ms pause; a posted runnable reads progress when it runs, so it can
                // show a later value than the one just reached.
                while (progress < 100) {
                    Random random = new Random();
                    progress++;

                    SystemClock.sleep(random.nextInt(345) + 8);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.Ukk62uiq));
                        }
                    });

                }
                // Resetting progress to 0 lets the second loop count again from 0 to 100.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress = 0;
                        progressText.setText(getString(R.string.nwjdmmn));
                    }
                });
                SystemClock.sleep(1233);
                // Second stage is faster: each step sleeps nextInt(198)+5, so 5 to 202 ms.
                while (progress < 100) {
                    Random random = new Random();
                    progress++;
                    SystemClock.sleep(random.nextInt(198) + 5);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.M4blrwoz));

                        }
                    });
                }

                // Last step on the UI thread: reveals the next button and clears progress.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.Frr6xm7dmcztmxt));
                    }
                });
            }
        };



        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabled so a second click cannot start another loader thread; only the next
                // button enables it again.
                startButton.setEnabled(false);
                Thread loadThread = new Thread(loader);
                loadThread.start();

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startButton.setEnabled(true);

                // Puts the screen back to its pre-start state so returning from the next activity
                // shows a fresh start button.
                progress = 0;
                progressBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                progressText.setText("");
                nextIntent = new Intent(PortalLoadingActivity.this, PortalLoadActivity.class);
                // Must be set before showInterstitialAd so that dismissing the ad opens the next
                // screen rather than finishing.
                launchNext = true;
                // Forwards the portal id under the same extra key this activity read it from.
                nextIntent.putExtra("hju0bvo7xlkvh", portalId);
                showInterstitialAd();


            }
        });
    }

    private void showRatingDialog() {
        SharedPreferences ratePreferences = getSharedPreferences(RATE_PREFERENCES, MODE_PRIVATE);
        Boolean hasRated = ratePreferences.getBoolean(RATED_KEY, false);
        // The flag is written after the show call, even when building the dialog threw, so the
        // prompt is attempted at most once.
        if (!hasRated) {
            try {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PortalLoadingActivity.this);
                View layout = inflater.inflate(R.layout.tguldjgd, null);
                final RatingBar ratingBar = layout.findViewById(R.id.Lfmwtombtgtu);

                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.yqzf9epp73w), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A rating of 3 or less only shows a toast; 4 or more opens the store
                        // listing through a market: URI, falling back to the web URL when no app
                        // handles market links.
                        if (ratingBar.getRating() <= 3) {

                            Toast.makeText(PortalLoadingActivity.this, getString(R.string.pajh6qb), Toast.LENGTH_LONG).show();

                        } else {

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        }

                    }
                });
                builder.setView(layout);
                builder.setTitle(getString(R.string.vjqrwxpq));
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commit() writes synchronously, so the flag is on disk before the method returns.
            ratePreferences.edit().putBoolean(RATED_KEY, true).commit();
        }

    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String imagePath) {
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();

        try {
            InputStream stream = assets.open(imagePath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Called after the interstitial is dismissed or fails to show, or directly when none is
     * loaded; it does not finish this activity when starting the next one.
     */
    private void proceedAfterAd() {
        if (launchNext) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    /**
     * Clears launchNext so the ad's dismissal comes back here through proceedAfterAd; by then
     * interstitialAd is null and super.finish() runs.
     */
    @Override
    public void finish (){
        bannerAdView.setVisibility(View.GONE);
        launchNext = false;
        if (interstitialAd != null) {
            interstitialAd.show(PortalLoadingActivity.this);
        } else {
            super.finish();
        }
    }
    private void showConsentForm() {
        // Stays null if the resource is not a valid URL, and the form is built with that null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Ati5lhtdddzazuc));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form loads asynchronously, so it is shown only from this callback.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String error) {
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Only PERSONALIZED and NON_PERSONALIZED change the stored flag; any other
                        // status leaves it as it was.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            getSharedPreferences(ADS_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(adsConsentKey, false).commit();
                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(ADS_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(adsConsentKey, true).commit();
                        }


                    }
                })
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
}
