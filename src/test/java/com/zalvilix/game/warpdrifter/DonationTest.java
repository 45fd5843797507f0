/*
 * Exercises MainActivity's donation flow by taking its InAppDonationController out with reflection
 * and calling the controller's purchase listener directly, as the billing library would. Each test
 * builds the activity, delivers a response code with optional purchases through deliver, and then
 * checks the "options" preferences, the acknowledgement log line, toasts, the donation dialog and
 * any activity started. The purchase helper sets purchaseState, so both the purchased path and the
 * pending path can be reached. Because deliver idles the main looper, the controller's posted work
 * has run before anything is asserted.
 */
package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Donations. Billing here answers unavailable, so a purchase reaches the controller only from
 * these tests, as the billing library delivers it: real Purchase objects, parsed from Play's
 * purchase JSON, handed to the listener's onPurchasesUpdated.
 */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    @Before
    public void host() {
        // Runs before each test, ahead of building any activity.
        Host.prepare();
    }

    /** Play's purchase JSON: purchaseState 0 is purchased, 4 is pending. */
    private static Purchase purchase(String sku, int purchaseState) throws Exception {
        // The token is built from the sku, so each purchase in one delivery gets its own token,
        // and acknowledged starts false.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zalvilix.game.warpdrifter\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-" + sku
                + "\",\"acknowledged\":false}", "signature");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible lets the private field be read.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static InAppDonationController controller(MainActivity activity) throws Exception {
        return (InAppDonationController) field(activity, "inAppDonationController");
    }

    private static void deliver(MainActivity activity, int code, List<Purchase> purchases) throws Exception {
        // The BillingResult carries only the response code, and purchases may be null, as the
        // error-code test passes them. The 100 ms idle lets toasts, dialog dismissal and activity
        // starts posted to the main looper happen before the caller asserts.
        controller(activity).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
        Host.idle(100);
    }

    private static boolean acknowledged() {
        // Acknowledgement shows only as the "Purchase Acknowledged" message under the
        // syncGooglePlayCode tag, so this is true once any purchase delivered so far in the test
        // was acknowledged.
        return ShadowLog.getLogsForTag("syncGooglePlayCode").stream().anyMatch(l -> l.msg.equals("Purchase Acknowledged"));
    }

    @Test
    public void donateDialogThenNewPurchaseReopensMenuWithDonorTitle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button donate = activity.findViewById(R.id.donation_button);
        assertEquals("Donate", donate.getText().toString());

        donate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button captain = dialog.findViewById(R.id.donation_level_three);
        assertEquals("Captain", captain.getText().toString());
        // No prices have loaded (billing unavailable): a level tap tells of the connection.
        captain.performClick();
        Host.idle(100);
        assertEquals(activity.getString(R.string.donate_connection_error), ShadowToast.getTextOfLatestToast());

        // Two purchased levels arrive in one delivery: both flags are stored, the dialog closes
        // and MainActivity is started again with donation "3", the highest new level.
        deliver(activity, BillingResponseCode.OK,
                Arrays.asList(purchase("donation_level_1", 0), purchase("donation_level_3", 0)));
        SharedPreferences options = activity.getSharedPreferences("options", Context.MODE_PRIVATE);
        assertTrue(options.getBoolean("donation_level_1", false));
        assertTrue(options.getBoolean("donation_level_3", false));
        assertTrue(acknowledged());
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // activities started by the second delivery.
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("3", reopen.getStringExtra("donation"));
        // Levels already stored are not new: no second reopening.
        deliver(activity, BillingResponseCode.OK, Arrays.asList(purchase("donation_level_3", 0)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Building the menu from the captured intent shows the level-three title on both the
        // donate button and the donor title.
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class, reopen).setup();
        assertEquals("Captain", ((Button) menu.get().findViewById(R.id.donation_button)).getText().toString());
        assertEquals("Captain", ((TextView) menu.get().findViewById(R.id.playerdonortitle_TV)).getText().toString());

        // With billing unavailable the new controller's client stays DISCONNECTED, and destroying
        // the activity moves it to CLOSED.
        BillingClient client = (BillingClient) field(controller(menu.get()), "mBillingClient");
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());
        menu.destroy();
        assertEquals(BillingClient.ConnectionState.CLOSED, client.getConnectionState());
    }

    @Test
    public void errorCodesShowTheirToastsAndCancelOrOwnershipShowNone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Codes and messages pair by index: the two unavailable codes share one message, as do
        // ERROR and DEVELOPER_ERROR, and SERVICE_TIMEOUT reuses the connection error shown for a
        // level tap before prices load.
        int[] codes = {BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.SERVICE_TIMEOUT,
                BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE,
                BillingResponseCode.ERROR, BillingResponseCode.DEVELOPER_ERROR};
        int[] messages = {R.string.item_unavailable, R.string.donate_connection_error,
                R.string.donation_service_unavailable, R.string.donation_service_unavailable,
                R.string.donation_service_error, R.string.donation_service_error};
        for (int i = 0; i < codes.length; i++) {
            deliver(activity, codes[i], null);
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // Cancel and ownership codes are checked by the toast count, since the latest toast would
        // still read the last error message even if no new toast were shown.
        int shown = ShadowToast.shownToastCount();
        for (int code : new int[] {BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingResponseCode.ITEM_NOT_OWNED}) {
            deliver(activity, code, null);
        }
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void pendingPurchaseWritesNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is opened first so the pending delivery can be seen to leave it showing, with
        // nothing stored, acknowledged or restarted.
        activity.findViewById(R.id.donation_button).performClick();
        deliver(activity, BillingResponseCode.OK, Arrays.asList(purchase("donation_level_4", 4)));

        assertFalse(activity.getSharedPreferences("options", Context.MODE_PRIVATE).contains("donation_level_4"));
        assertFalse(acknowledged());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
