/*
 * Decides whether ads may be personalized before the main screen opens. onCreate shows a layout
 * and asks the consent library for the user's status. Outside the region where consent is
 * required, ads are personalized; inside it, a stored PERSONALIZED or NON_PERSONALIZED status
 * picks the mode, and UNKNOWN shows the consent form. Each handled outcome, including lookup and
 * form errors, ends in initializeAds. That method initializes Mobile Ads, saves the choice to
 * shared preferences, starts MainActivity and finishes this activity.
 */
package com.evvito.super_portals_mod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentGateActivity extends AppCompatActivity {

    /**
     * Same file name and key values as MainActivity's constants; they must stay equal or
     * MainActivity will not see the flag stored here.
     */
    public static final String PREFS_NAME = "jzyafbpiuvx54z";
    private static final String PERSONALIZED_KEY = "Xa9prsh3rojx";
    /**
     * Kept in a field because the listener's onConsentFormLoaded calls show on it; it is assigned
     * before load is called, so it is set by the time that callback runs.
     */
    private ConsentForm consentForm;

    /**
     * Requests the current consent status for the one publisher id from resources. The result
     * arrives asynchronously in one of the two listener methods.
     */
    private void loadConsentInfo(){

        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.mlde9gvau)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // A true result means consent must be asked for or respected; a false result skips
                // the stored status and goes straight to personalized ads.
                if (consentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    // Only these three statuses have a branch.
                    switch (consentStatus) {


                        case NON_PERSONALIZED:
                            initializeAds(false);
                            break;

                        case PERSONALIZED:
                            initializeAds(true);
                            break;

                        case UNKNOWN:
                            loadConsentForm();
                            break;

                    }
                } else {
                    initializeAds(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the status lookup fails, ads fall back to non-personalized, and the user
                // still reaches MainActivity.
                initializeAds(false);
            }
        });


    }


    /**
     * Final step of every handled path. The stored flag is what MainActivity reads in its onCreate
     * to build its ad requests.
     */
    private void initializeAds(final boolean personalizedAds) {




        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // commit writes synchronously, so the flag is on disk before MainActivity starts
                // and reads it.
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_KEY,personalizedAds).commit();
                Intent intent = new Intent(ConsentGateActivity.this,MainActivity.class);
                startActivity(intent);
                // Finishing removes this gate from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtfxetmcw29n);

        loadConsentInfo();



    }

    private void loadConsentForm() {
        // If the resource string is not a valid URL, privacyUrl stays null and is passed to the
        // builder as null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Ati5lhtdddzazuc));
        } catch (MalformedURLException e) {
        }
        // The form offers both the personalized and the non-personalized option. The listener
        // turns the user's answer into an initializeAds call.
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
                        // A form dismissed without a choice reports UNKNOWN and, like a form
                        // error, moves on with non-personalized ads.
                        if (!consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            initializeAds(false);
                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            initializeAds(true);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        initializeAds(false);
                    }
                })
                .withNonPersonalizedAdsOption()
                
                .build();

        // Loading is asynchronous; the form is shown only from onConsentFormLoaded.
        consentForm.load();

    }

}
