/*
 * Robolectric tests that build each screen's activity and check what it shows, starts and stores.
 * Every screen gets an intent carrying a portal number under PORTAL_EXTRA. After setup the main
 * looper is drained, so the ad and consent stubs' posted callbacks have already run. A screen
 * change is checked by popping the next started intent from the shadow; where the chain goes on,
 * the next activity is built from that same intent. Ad choices are read from the banner's stored
 * request by reflection, and counts that run on worker threads are awaited by polling with short
 * sleeps.
 */
package com.evvito.super_portals_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the app does, screen by screen, and the rules it rests on, run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Key of the string extra that carries the portal number between screens. assertStarted checks
     * it on every started intent, and it is null for screens started without one.
     */
    private static final String PORTAL_EXTRA = "hju0bvo7xlkvh";

    // Start and consent.
    @Test
    public void firstStartShowsConsentFormAndAChoiceOpensMainScreen() {
        // Nothing is stored yet on a first start, so the gate opens the consent form, and choose
        // presses its personalized option.
        ConsentGateActivity gate = start(ConsentGateActivity.class, null);
        choose(DialogInterface.BUTTON_POSITIVE);

        assertTrue(gate.isFinishing());
        // A personalized choice adds no AdMobAdapter extras to the banner request, so npa gives
        // null.
        assertNull(npa(startNext(gate, MainActivity.class, null)));
    }

    @Test
    public void nonPersonalizedChoiceIsStoredAndSkipsTheFormNextTime() {
        ConsentGateActivity gate = start(ConsentGateActivity.class, null);
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", npa(startNext(gate, MainActivity.class, null)));

        // The gate's form would be one more entry in ShadowDialog's list, so an unchanged count
        // proves the stored choice skipped it.
        int formsShown = ShadowDialog.getShownDialogs().size();
        ConsentGateActivity again = start(ConsentGateActivity.class, null);
        assertEquals(formsShown, ShadowDialog.getShownDialogs().size());
        assertEquals("1", npa(startNext(again, MainActivity.class, null)));
    }

    @Test
    public void dismissingTheConsentFormMovesOnWithNonPersonalizedAds() {
        ConsentGateActivity gate = start(ConsentGateActivity.class, null);
        // Dialog.cancel delivers its cancel message through a handler, so the stub's UNKNOWN
        // report and the gate's reaction only run on idle.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("1", npa(startNext(gate, MainActivity.class, null)));
    }

    // Main screen.
    @Test
    public void mainScreenWaitsForInterstitialThenShowsSixPortalsAndBanner() {
        // Built by hand with no idle, unlike start(), so the screen can be seen before the posted
        // interstitial load finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        View content = main.findViewById(R.id.y40zs9kles);
        View loading = main.findViewById(R.id.Iqv2n6kbml3odu);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Runs the stubs' posted interstitial and banner loads, after which the content replaces
        // the loading view.
        idle();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerAdView).getVisibility());
        int[] titles = {R.id.Tahnm5ncu, R.id.Iqfrbzwu3ydf, R.id.Jteyf4z, R.id.ru5uriaiss,
                R.id.Ii8bxp9il6ojs, R.id.Limnnyk3cxlvr4na3};
        for (int i = 0; i < titles.length; i++) {
            // The titles count from 1, so the third one reads the Schnpmvdi string followed by " #
            // 3".
            assertEquals(main.getString(R.string.Schnpmvdi) + " # " + (i + 1), text(main, titles[i]));
        }
    }

    // Open a portal, through the interstitial while one is loaded, straight on after it.
    @Test
    public void portalImageAndButtonOpenPortalLoading() {
        MainActivity main = start(MainActivity.class, null);
        // start() already idled, so an interstitial is loaded. The click only asks it to show, and
        // the stub reports the dismissal later, so nothing has started yet.
        main.findViewById(R.id.rzna5velo19ipkd).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        idle();
        // The dismissal callback runs on idle and starts the loading screen for this picture's
        // portal.
        assertStarted(main, PortalLoadingActivity.class, "3");

        // No idle here: the loaded interstitial was used up, so this click starts the screen at
        // once.
        main.findViewById(R.id.xqygmjqamem).performClick();
        assertStarted(main, PortalLoadingActivity.class, "6");
    }

    // Portal loading.
    @Test
    public void portalLoadingCountsThenOpensPortalLoad() {
        PortalLoadingActivity loading = start(PortalLoadingActivity.class, "2");
        // Each portal screen shows an asset picture chosen by its portal number.
        assertPicture(loading, "tw124hpw12.jpg");

        // Recording starts before the click so that every label change of the count is caught.
        List<String> texts = record(loading);
        loading.findViewById(R.id.qsm87smgsm28dh).performClick();
        // The count posts its steps from a worker thread, so a single idle is not enough; this
        // waits until the continue button shows.
        idleUntilShown(loading.findViewById(R.id.Wbhodydvx5q0np9));
        // The label reaches "100" followed by the Ukk62uiq string.
        assertTrue(texts.contains("100" + loading.getString(R.string.Ukk62uiq)));
        assertTrue(texts.contains(loading.getString(R.string.nwjdmmn)));
        assertEquals(loading.getString(R.string.Frr6xm7dmcztmxt), text(loading, R.id.cypnxilolpj2xuw6t));

        loading.findViewById(R.id.Wbhodydvx5q0np9).performClick();
        // Continuing goes through the loaded interstitial, whose dismissal only runs on idle.
        idle();
        assertStarted(loading, PortalLoadActivity.class, "2");
    }

    // Rating prompt, a rating above 3.
    @Test
    public void highRatingOpensStorePage() {
        PortalLoadingActivity loading = start(PortalLoadingActivity.class, "1");
        // The rating prompt is shown when this screen first starts, and rate presses its positive
        // button.
        rate(4);
        Intent store = shadowOf(loading).getNextStartedActivity();
        // A rating above 3 opens this app's store page through a market: URI built from the
        // application id.
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID), store.getData());
    }

    @Test
    public void lowRatingOnlyThanksAndThePromptShowsOnce() {
        PortalLoadingActivity loading = start(PortalLoadingActivity.class, "1");
        // 3 is the boundary: it is not above 3, so only a thank-you toast is shown.
        rate(3);
        assertEquals(loading.getString(R.string.pajh6qb), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loading).getNextStartedActivity());

        start(PortalLoadingActivity.class, "1");
        // Robolectric starts each test with no shown dialogs, so a count of 1 means the second
        // start did not open the prompt again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Portal load.
    @Test
    public void portalLoadCountsThenOpensPortalStart() {
        PortalLoadActivity load = start(PortalLoadActivity.class, "4");
        assertPicture(load, "tw124hpw24.jpg");

        List<String> texts = record(load);
        load.findViewById(R.id.qsm87smgsm28dh).performClick();
        idleUntilShown(load.findViewById(R.id.Wbhodydvx5q0np9));
        assertTrue(texts.contains("100" + load.getString(R.string.v7xqtjnmplz7vug)));
        assertTrue(texts.contains(load.getString(R.string.drdigucrw5n1w)));
        assertEquals(load.getString(R.string.ffggc9rquaipp), text(load, R.id.cypnxilolpj2xuw6t));

        load.findViewById(R.id.Wbhodydvx5q0np9).performClick();
        idle();
        assertStarted(load, PortalStartActivity.class, "4");
    }

    // Portal start, the last portal screen.
    @Test
    public void portalStartCountsByItselfThenReturnsToMain() {
        PortalStartActivity portal = start(PortalStartActivity.class, "5");
        assertPicture(portal, "tw124hpw15.jpg");

        // This screen needs no click; its count starts by itself.
        idleUntilShown(portal.findViewById(R.id.Aceknd09pk7hj));
        assertEquals(View.VISIBLE, portal.findViewById(R.id.Q9kmogu3).getVisibility());
        assertEquals(portal.getString(R.string.Vykzh5rszni), text(portal, R.id.cypnxilolpj2xuw6t));

        portal.findViewById(R.id.Aceknd09pk7hj).performClick();
        idle();
        // Returning to main carries no portal extra, so a null extra is expected.
        assertStarted(portal, MainActivity.class, null);
    }

    // Options menu on the four screens after the gate.
    @Test
    public void menuOpensLinksAndStoresConsentChoice() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class,
                PortalLoadingActivity.class, PortalLoadActivity.class, PortalStartActivity.class)) {
            // Every screen is built with portal "1" so the three portal screens have a number to
            // read.
            Activity activity = start(screen, "1");
            shadowOf(activity).clickMenuItem(R.id.uwwxmbohwj5wm);
            assertEquals(Uri.parse(activity.getString(R.string.Ati5lhtdddzazuc)),
                    shadowOf(activity).getNextStartedActivity().getData());
            shadowOf(activity).clickMenuItem(R.id.L7twxbmela0);
            assertEquals(Uri.parse(activity.getString(R.string.hzan9qw)),
                    shadowOf(activity).getNextStartedActivity().getData());

            // Cleared so that the "1" checked below can only come from this pass's choice, not
            // from a choice an earlier screen in the loop stored.
            activity.getSharedPreferences(ConsentGateActivity.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().clear().commit();
            shadowOf(activity).clickMenuItem(R.id.Wubhts0w9k0ml2w);
            idle();
            choose(DialogInterface.BUTTON_NEGATIVE);
            // The screen name is the assertion message, so a failure tells which screen broke.
            assertEquals(screen.getName(), "1", npa(start(screen, "1")));
        }
    }

    // Leaving a portal screen shows a loaded interstitial first.
    @Test
    public void leavingPortalScreenShowsLoadedInterstitialFirst() {
        for (Class<? extends Activity> screen : Arrays.asList(PortalLoadingActivity.class,
                PortalLoadActivity.class, PortalStartActivity.class)) {
            // start() idled, so an interstitial is loaded on this screen.
            Activity activity = start(screen, "1");
            // Back ends in finish(); Robolectric's own Back skips the screen's finish(), so it is called.
            activity.finish();
            // With an ad loaded, finish() shows the ad instead of closing. The screen only
            // finishes once the stub's dismissal runs on idle.
            assertFalse(screen.getName(), activity.isFinishing());
            idle();
            assertTrue(screen.getName(), activity.isFinishing());

            // Built without idle, so no interstitial has loaded yet and finish() closes at once.
            Activity withoutAd = Robolectric.buildActivity(screen, portalIntent(screen, "1"))
                    .create().start().resume().get();
            withoutAd.finish();
            assertTrue(screen.getName(), withoutAd.isFinishing());

            // A loaded ad that fails to show is not tried again: the screen closes.
            Activity failing = start(screen, "1");
            // Reads, by reflection, the callback the screen set on its loaded stub ad.
            FullScreenContentCallback callback = ReflectionHelpers.getField(
                    ReflectionHelpers.getField(failing, "interstitialAd"), "fullScreenContentCallback");
            ReflectionHelpers.setField(failing, "interstitialAd", new InterstitialAd() {
                @Override
                public void show(Activity activity) {
                    // The failure is reported inside show itself, so the screen is finishing
                    // without any idle.
                    callback.onAdFailedToShowFullScreenContent(new AdError());
                }
            });
            failing.finish();
            assertTrue(screen.getName(), failing.isFinishing());
        }
    }

    private static void idle() {
        // Runs every main-looper task that is due, including tasks those tasks post, such as a
        // stub callback that leads to the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent portalIntent(Class<? extends Activity> screen, String portal) {
        // A null portal stores a null extra, which getStringExtra then gives back as null.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(PORTAL_EXTRA, portal);
    }

    private static <T extends Activity> T start(Class<T> screen, String portal) {
        // setup runs create, start, postCreate, resume and visible; idle then lets the posted ad
        // and consent callbacks bring the screen to its loaded state.
        T activity = Robolectric.buildActivity(screen, portalIntent(screen, portal)).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that {@code from} started, with the intent it was given. */
    private static <T extends Activity> T startNext(Activity from, Class<T> screen, String portal) {
        // The very intent that was started is reused, so the next screen reads the same extras.
        Intent intent = assertStarted(from, screen, portal);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent assertStarted(Activity from, Class<? extends Activity> screen, String portal) {
        // Popping the intent means each start is checked once. If nothing was started the intent
        // is null and the next line throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(portal, intent.getStringExtra(PORTAL_EXTRA));
        return intent;
    }

    /** Picks an option of the consent form that is open. */
    private static void choose(int option) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(option).performClick();
        idle();
    }

    private static void rate(float stars) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.Lfmwtombtgtu)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The "npa" extra of the screen's banner request: "1" asks for non-personalized ads. */
    private static String npa(Activity activity) {
        // The AdView stub keeps the last request it loaded in the field adRequest.
        AdRequest request = ReflectionHelpers.getField(activity.findViewById(R.id.bannerAdView), "adRequest");
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // No AdMobAdapter bundle means a personalized request, reported as null.
        return extras == null ? null : extras.getString("npa");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertPicture(Activity activity, String name) {
        ImageView picture = activity.findViewById(R.id.csgzjw21pkzwii);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        try (InputStream asset = activity.getAssets().open("rmlrrrnt/" + name)) {
            // Only the pixel at (1, 1) is compared, which tells the pictures apart only where they
            // differ at that point.
            assertEquals(BitmapFactory.decodeStream(asset).getPixel(1, 1), shown.getPixel(1, 1));
        } catch (IOException e) {
            // A missing asset becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Every text that the progress label shows from now on. */
    private static List<String> record(Activity activity) {
        List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.cypnxilolpj2xuw6t)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // toString copies the text, since the Editable that is passed can change later.
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Lets the count's worker thread post its steps until {@code view} shows. */
    private static void idleUntilShown(View view) {
        // Polls at most 2000 times with 5 ms sleeps, about 10 seconds. Each pass idles so that the
        // steps the worker posted run.
        for (int i = 0; i < 2000 && view.getVisibility() != View.VISIBLE; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Fails the test if the view is still hidden after the last try.
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
