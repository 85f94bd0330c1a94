/*
 * Runs the main_menu screen under Robolectric. It checks the device lines, that the scan button
 * starts MainActivity only after the interstitial's close callback runs on the main thread, and
 * the two options-menu dialogs. The log dialog shows the "ScanDate" entry of the "j" preferences
 * and clears it. The info dialog refreshes memory figures on a real-time timer that must stop when
 * either the dialog or the screen closes. Each test gets a fresh screen from openMainMenu, and
 * closeMainMenu destroys it unless the test already has.
 */
package com.soltatia.ctech.soltatia2016forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private ActivityController<main_menu> controller;
    private main_menu activity;

    @Before
    public void openMainMenu() {
        controller = Robolectric.buildActivity(main_menu.class).setup();
        activity = controller.get();
    }

    /** Closing the menu stops the info dialog's timer, so that it posts nothing into later tests. */
    @After
    public void closeMainMenu() {
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The action bar's own options menu, as a user opens it. */
    private Menu optionsMenu() {
        // Running queued main-thread work first lets the action bar fill its menu before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The action bar is a support Toolbar found under appcompat's action_bar id, and its menu
        // is the one a user sees.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private Dialog openFromMenu(int itemId) {
        // performIdentifierAction returns true only when the item was handled; the newest dialog
        // is then expected to be showing.
        assertTrue(optionsMenu().performIdentifierAction(itemId, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsTheDeviceLinesUnderTheActionBar() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("OS Version: " + System.getProperty("os.version"), text(R.id.textView_OsVersion));
        assertEquals("SDk Version: " + Build.VERSION.SDK_INT, text(R.id.textView_Sdk));
        assertEquals("Device Name: " + Build.DEVICE, text(R.id.textView_Device));
        assertEquals("Device Model: " + Build.MODEL, text(R.id.textView_Model));
        assertEquals("Product: " + Build.PRODUCT, text(R.id.textView_Product));
    }

    @Test
    public void scanButtonOpensTheScanScreenWhenTheAdCloses() {
        activity.findViewById(R.id.button_scan).performClick();
        // The click shows the interstitial, whose close callback is only posted, so no activity
        // has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling runs the posted onAdClosed, which is what starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logDialogShowsTheLogClearsItAndCloses() {
        // commit() writes synchronously, so the dialog reads this value when it opens.
        activity.getSharedPreferences("j", Context.MODE_PRIVATE).edit()
                .putString("ScanDate", "\nfirst line\nsecond line").commit();

        Dialog dialog = openFromMenu(R.id.history_log_dialog);
        assertEquals("\nfirst line\nsecond line",
                ((TextView) dialog.findViewById(R.id.info_dialog_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_clear_btn).performClick();
        // A null default proves the entry was set to an empty string rather than removed.
        assertEquals("", activity.getSharedPreferences("j", Context.MODE_PRIVATE).getString("ScanDate", null));
        assertTrue(ShadowToast.showedToast("All Logs Cleaned."));
        assertFalse(dialog.isShowing());

        dialog = openFromMenu(R.id.history_log_dialog);
        // The second button closes the dialog as well.
        dialog.findViewById(R.id.b).performClick();
        assertFalse(dialog.isShowing());
    }

    private void setAvailableMemory(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Only availMem is set; totalMem keeps the default of zero.
        memory.availMem = bytes;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Lets the info dialog's timer run for a second and returns the dialog's text. */
    private static String infoAfterASecond(Dialog dialog) throws InterruptedException {
        // A real sleep is needed because the dialog's timer counts wall-clock time, and idle()
        // then runs what it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(R.id.info_dialog_tv)).getText().toString();
    }

    @Test
    public void infoDialogShowsTheHeaderAndMemoryAndBackCloses() throws InterruptedException {
        // 2147483648 bytes is 2097152 k (divided by 1024) and 2048 M (divided by 1048576), as
        // asserted below.
        setAvailableMemory(2147483648L);
        Dialog dialog = openFromMenu(R.id.info_dialog);
        String info = infoAfterASecond(dialog);
        assertTrue(info, info.startsWith(activity.getString(R.string.app_name_dialog)));
        assertTrue(info, info.contains(activity.getString(R.string.cg)));
        assertTrue(info, info.contains(activity.getString(R.string.licensed) + "\n\n===System Information==="));
        assertTrue(info, info.contains("Total Available Memory :2097152k\nTotal Available Memory :2048M"));
        // lowMemory is never set here, so it keeps its default of false.
        assertTrue(info, info.contains("In low memory situation:false"));

        dialog.findViewById(R.id.info_dialog_back_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void infoDialogStopsRefreshingWhenItOrItsScreenCloses() throws InterruptedException {
        setAvailableMemory(2147483648L);
        Dialog dialog = openFromMenu(R.id.info_dialog);
        dialog.onBackPressed();
        // Idling runs the dismiss work that the back press queued.
        shadowOf(Looper.getMainLooper()).idle();
        // 1073741824 bytes would show as 1024M if the refresh were still running.
        setAvailableMemory(1073741824L);
        assertFalse(infoAfterASecond(dialog).contains("1024M"));

        setAvailableMemory(2147483648L);
        dialog = openFromMenu(R.id.info_dialog);
        // The dialog is left open while its screen is destroyed, so the timer must stop through
        // the screen's teardown.
        controller.destroy();
        setAvailableMemory(1073741824L);
        assertFalse(infoAfterASecond(dialog).contains("1024M"));
    }

    @Test
    public void optionsMenuHoldsBothItemsAndPassesOthersOn() {
        Menu menu = optionsMenu();
        assertEquals(2, menu.size());
        assertTrue(menu.findItem(R.id.history_log_dialog) != null && menu.findItem(R.id.info_dialog) != null);
        // An item id the menu does not know must be passed on, and the method returns false for
        // it.
        assertFalse(activity.onOptionsItemSelected(menu.add(Menu.NONE, 1, Menu.NONE, "other")));
    }
}
