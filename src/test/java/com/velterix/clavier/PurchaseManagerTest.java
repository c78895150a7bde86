/*
 * Checks the contribute purchase flow on the PurchaseManager that MainActivity holds. It covers
 * readiness enabling the drawer item, a click that ends unpaid, a refused result whose signature
 * fails, a completed contribution that thanks the user and is kept, and the once-a-day count of
 * days used together with its place in the report. CONTRIBUTE is the purchase data given to the
 * result and purchase callbacks.
 */
package com.velterix.clavier;

import static com.velterix.clavier.TestApp.idle;
import static com.velterix.clavier.TestApp.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.synth.PurchaseManager;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    static final String CONTRIBUTE = "{\"productId\":\"contribute\",\"purchaseToken\":\"t\",\"purchaseState\":0}";
    static final String KEY = "YOUR_LICENSE_PUBLIC_KEY_PLACEHOLDER";

    MainActivity activity;
    PurchaseManager helper;

    @Before
    public void start() {
        activity = TestApp.start().get();
        helper = activity.billingHelper;
    }

    boolean contributeEnabled() {
        return activity.navigationView.getMenu().findItem(R.id.navigation_contribute).isEnabled();
    }

    @Test
    public void contributeOffersThePurchaseOnceBillingIsReadyAndGooglePlayLeavesItUnpaid() throws Exception {
        // Waits up to 500 rounds of 10 ms, calling idle each round, until the helper reports
        // pending. The contribute item is then expected to be enabled.
        for (int i = 0; i < 500 && !helper.pending; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(contributeEnabled());
        activity.showSection(R.id.navigation_contribute);
        idle();
        // In the test the purchase does not complete, so busy must be false again and nothing may
        // be recorded as paid.
        section(activity).getView().findViewById(R.id.contribute_button).performClick();
        idle();
        assertFalse(helper.busy);
        assertFalse(helper.contributed);
        assertEquals("false", helper.readPref("contribute", "false"));
    }

    @Test
    public void aPurchaseResultWhoseSignatureFailsIsRefused() {
        // busy is set first, so the test can see the failed result clear it.
        helper.busy = true;
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", CONTRIBUTE).putExtra("INAPP_DATA_SIGNATURE", "forged");
        // The result carries a success code and the purchase data, but the signature check fails,
        // so no contribution is recorded.
        activity.onActivityResult(32459, Activity.RESULT_OK, data);
        idle();
        assertFalse("the error ends the purchase", helper.busy);
        assertFalse(helper.contributed);
        assertEquals("false", helper.readPref("contribute", "false"));
    }

    @Test
    public void aCompletedContributionThanksTheUserAndIsRemembered() {
        helper.onProductPurchased("contribute", new TransactionDetails(new PurchaseInfo(CONTRIBUTE, "signed")));
        idle();
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for contributing!", org.robolectric.Shadows.shadowOf(thanks).getMessage());
        // A new PurchaseManager on the same activity reads contributed as true, so the purchase is
        // kept beyond the helper instance.
        assertTrue(new PurchaseManager(activity, KEY).contributed);
    }

    @Test
    public void daysOfUseCountOnceADayAndGoIntoTheReport() {
        // The first start counted one day.
        assertEquals(1, helper.readIntPref("daysUsed", 0));
        new PurchaseManager(activity, KEY);
        assertEquals("the same day counts once", 1, helper.readIntPref("daysUsed", 0));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7, so today % 7 + 1 is always a different day: Saturday, 7,
        // gives 1, and Tuesday, 3, gives 4. The next construction therefore sees a new day.
        helper.writePref("dayOfWeek", Integer.toString(today % 7 + 1));
        new PurchaseManager(activity, KEY);
        assertEquals(2, helper.readIntPref("daysUsed", 0));
        // The report is separated by a comma and a space. Fields 0, 1, 3 and 4 are checked, and
        // field 4 holds the days count of 2 just reached.
        String[] report = helper.buildReport("x").split(", ");
        assertEquals("1", report[0]);
        assertEquals("x", report[1]);
        assertEquals("1337", report[3]);
        assertEquals("2", report[4]);
    }
}
