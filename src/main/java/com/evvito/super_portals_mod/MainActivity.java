/*
 * Lists six portals and routes each tap to PortalLoadingActivity through an interstitial ad.
 * onCreate reads the personalized flag saved by ConsentGateActivity, then wires each portal's
 * image and button. A tap stores an intent carrying that portal's number in pendingIntent and
 * calls showInterstitialAd. onResume loads an interstitial whenever none is held, showing a
 * loading layout until the load finishes; after that it shows the content and loads the banner.
 * pendingIntent is launched when the ad is dismissed or fails to show, or at once when no ad is
 * held. The options menu can reopen the consent form, which only rewrites the stored flag.
 */
package com.evvito.super_portals_mod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    /**
     * Holds a loaded interstitial only between a successful load and its showing.
     * onAdShowedFullScreenContent clears it, so the next onResume loads a fresh one.
     */
    private InterstitialAd interstitialAd;
    private ConsentForm consentForm;
    /**
     * Set by the most recent portal tap and started by launchPendingIntent. It is null until the
     * first tap.
     */
    private Intent pendingIntent;
    private AdView bannerAd;
    public static final String PREFS_NAME = "jzyafbpiuvx54z";
    /**
     * Must match ConsentGateActivity's key so the flag saved there is read here.
     */
    private static final String PERSONALIZED_KEY = "Xa9prsh3rojx";

    /**
     * Read once in onCreate. The menu's consent form updates preferences but not this field, so a
     * new choice reaches ad requests only when onCreate runs again.
     */
    private boolean personalizedAds;

    @Override
    public void onResume() {
        super.onResume();
        // Example: on first start the field is null, so the loading view shows and a load begins.
        // After an ad is shown it is null again, so coming back from PortalLoadingActivity loads
        // another. A failed load also leaves it null, so the next resume tries again.
        if (interstitialAd == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadInterstitialAd();

        }
    }

    private void loadInterstitialAd(){
        AdRequest adRequest;
        // The "npa" = "1" extra on the AdMob adapter asks for non-personalized ads. Without it the
        // request may serve personalized ads.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // Asynchronous; both callbacks below swap the loading layout for the content, so the
        // screen never stays on loading once the request settles.
        InterstitialAd.load(this, getString(R.string.xd3irh4clso), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        // The callback parameter has the same name as the field, so the field is
                        // set through MainActivity.this.
                        MainActivity.this.interstitialAd = interstitialAd;
                        // The callback is attached before any show call, so dismissal and show
                        // failure both reach launchPendingIntent.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // After the ad closes, the user continues to the portal
                                        // they tapped.
                                        launchPendingIntent();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A failed show still lets the user through.
                                        launchPendingIntent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the field here stops the same ad from being
                                        // shown twice and makes onResume load a new one.
                                        MainActivity.this.interstitialAd = null;
                                    }
                                });
                        // The banner loads only after the interstitial request has settled, on
                        // success or failure.
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        // With no ad held, showInterstitialAd launches the pending intent
                        // directly.
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });

    }




    /**
     * Builds the request the same way as loadInterstitialAd. The banner is shown only when a load
     * succeeds.
     */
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
        

        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAd.setVisibility(View.GONE);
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
        // Handles three menu ids: reopening the consent form, opening one web page, and opening
        // the privacy page.
        int id = item.getItemId();

        switch (id) {
            case R.id.Wubhts0w9k0ml2w: {
                    try {
                        // Any exception from building or loading the form is swallowed, so the
                        // menu tap simply does nothing.
                        loadConsentForm();
                    } catch (Exception e) {

                }
                break;
            }
            case R.id.L7twxbmela0: {
                Uri webpage = Uri.parse(getString(R.string.hzan9qw));

                try {
                    // ACTION_VIEW lets the system pick an app for the URL. If starting it throws,
                    // for example when no app handles it, the exception is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);

                } catch (Exception e) {

                }
                break;
            }
            case R.id.uwwxmbohwj5wm: {
                // The same string resource the consent forms use as their privacy URL.
                Uri webpage = Uri.parse(getString(R.string.Ati5lhtdddzazuc));

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);

                } catch (Exception e) {

                }
                break;
            }
        }

        // Returns true for every item, including ids not matched above.
        return true;
    }

    /**
     * The banner is hidden before navigation. It becomes visible again only after a later banner
     * load succeeds.
     */
    private void showInterstitialAd() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            launchPendingIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Set after super.onCreate but before setContentView, so the inflated layout uses this
            // theme.
            setTheme(R.style.Nwfbxnf4);
        setContentView(R.layout.activity_main);

        bannerAd = findViewById(R.id.bannerAdView);


        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to true when nothing has been stored yet.
        personalizedAds = prefs.getBoolean(PERSONALIZED_KEY, true);

        contentLayout = findViewById(R.id.y40zs9kles);
        loadingLayout = findViewById(R.id.Iqv2n6kbml3odu);


        // Each of the six portals repeats this block with its own view ids and number. The image
        // and the button set the same extra, the portal number as a String such as "1", so the
        // receiver must read it as a String.
        ImageButton portalImage1 = findViewById(R.id.Wet1pgt);
        TextView portalTitle1 = findViewById(R.id.Tahnm5ncu); 
        // Example: a resource value R plus " # 1" gives the title R # 1.
        portalTitle1.setText(getString(R.string.Schnpmvdi) + " # 1");
        portalImage1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "1");
                    showInterstitialAd();

            }
        });
        Button portalButton1 = findViewById(R.id.Nngto3ay6hizngmgz); 
        portalButton1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "1");
                    showInterstitialAd();

            }
        });

        ImageButton portalImage2 = findViewById(R.id.Km7dvt7wj);
        TextView portalTitle2 = findViewById(R.id.Iqfrbzwu3ydf); 
        portalTitle2.setText(getString(R.string.Schnpmvdi) + " # 2");
        portalImage2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "2");
                    showInterstitialAd();

            }
        });
        Button portalButton2 = findViewById(R.id.dtzmyyajvqygubc); 
        portalButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "2");
                    showInterstitialAd();

            }
        });

        ImageButton portalImage3 = findViewById(R.id.rzna5velo19ipkd);
        TextView portalTitle3 = findViewById(R.id.Jteyf4z); 
        portalTitle3.setText(getString(R.string.Schnpmvdi) + " # 3");
        portalImage3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "3");
                    showInterstitialAd();

            }
        });
        Button portalButton3 = findViewById(R.id.Nicdkyh0vuqul); 
        portalButton3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "3");
                    showInterstitialAd();

            }
        });

        ImageButton portalImage4 = findViewById(R.id.Wurmtvtwj);
        TextView portalTitle4 = findViewById(R.id.ru5uriaiss); 
        portalTitle4.setText(getString(R.string.Schnpmvdi) + " # 4");
        portalImage4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "4");
                    showInterstitialAd();

            }
        });
        Button portalButton4 = findViewById(R.id.Fzj9b6mgnd6cpqsm); 
        portalButton4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "4");
                    showInterstitialAd();

            }
        });

        ImageButton portalImage5 = findViewById(R.id.Pl54a28);
        TextView portalTitle5 = findViewById(R.id.Ii8bxp9il6ojs); 
        portalTitle5.setText(getString(R.string.Schnpmvdi) + " # 5");
        portalImage5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "5");
                    showInterstitialAd();

            }
        });
        Button portalButton5 = findViewById(R.id.quooyn9y6pyorw); 
        portalButton5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "5");
                    showInterstitialAd();

            }
        });

        ImageButton portalImage6 = findViewById(R.id.dapqlqni);
        TextView portalTitle6 = findViewById(R.id.Limnnyk3cxlvr4na3); 
        portalTitle6.setText(getString(R.string.Schnpmvdi) + " # 6");
        portalImage6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "6");
                    showInterstitialAd();

            }
        });
        Button portalButton6 = findViewById(R.id.xqygmjqamem); 
        portalButton6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                    pendingIntent = new Intent(MainActivity.this, PortalLoadingActivity.class);
                    pendingIntent.putExtra("hju0bvo7xlkvh", "6");
                    showInterstitialAd();

            }
        });

                   }

    /**
     * Starts the intent set by the last tap without finishing this activity. MainActivity stays on
     * the back stack, and onResume runs again on return.
     */
    private void launchPendingIntent() {
        startActivity(pendingIntent);
    }


    /**
     * Builds the same two-option form as ConsentGateActivity. The outcome is only written to
     * preferences, and ads are not initialized again here.
     */
    private void loadConsentForm() {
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
                        // Consent form loaded successfully.
                        consentForm.show();

                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only the two explicit choices are saved; UNKNOWN or a closed form leaves
                        // the stored flag unchanged.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)){
                            // commit writes synchronously, so the new value is stored before the
                            // next onCreate reads it.
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_KEY,false).commit();

                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_KEY,true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();

    }


}
