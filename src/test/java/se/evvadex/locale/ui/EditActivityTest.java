/*
 * Tests the edit screen that the host opens: its device list, the background updater that keeps
 * the list in step with the service, each device screen's result, cancel, and the blurb limit.
 * Each test starts the TelldusLive service. editWithAccount opens the screen and signs in through
 * it, and result() checks what the screen handed back to the host. The screen is paused after each
 * test so that its updater ends before the service stops.
 */
package se.evvadex.locale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.evvadex.locale.Host;
import se.evvadex.locale.R;
import se.evvadex.locale.bundle.PluginBundleManager;
import se.evvadex.locale.telldus.db.TelldusDataSource;
import standin.TelldusLive;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private TelldusLive live;
    private ActivityController<EditActivity> edit;

    @Before
    public void startTelldusLive() throws Exception {
        live = Host.startTelldusLive();
    }

    @After
    public void stop() {
        // Pausing ends the edit screen's updater.
        if (edit != null) {
            // edit is null only when a test never opened the edit screen.
            edit.pause();
        }
        live.stop();
    }

    /**
     * Opens the edit screen and adds one account through Manage accounts, as a user would.
     */
    private EditActivity editWithAccount() throws Exception {
        edit = Host.openEditScreen();
        Host.addAccountFromEditScreen(edit.get());
        return edit.get();
    }

    private static int icon(ListView list, int row) {
        ImageView image = list.getChildAt(row).findViewById(R.id.img_device);
        // Returns 0 for a row with no drawable, and otherwise the resource id the drawable was
        // made from, so rows can be compared by icon.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The edit screen's result: its blurb, and the bundle with the message and the device screen's extras. */
    private static Bundle result(EditActivity activity, String blurb, String type, String device) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The blurb is the text the host shows for the setting. The bundle carries the device
        // screen's extras plus the base keys.
        assertEquals(blurb, shadowOf(activity).getResultIntent().getStringExtra("com.soldevo.locale.intent.extra.BLURB"));
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
        assertEquals(type, bundle.getString("type"));
        // The bundle's version code is expected to be 1.
        assertEquals(1, bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE));
        // Only the start of the message is checked against the blurb.
        assertTrue(bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE).startsWith(blurb));
        TelldusDataSource data = new TelldusDataSource(activity);
        data.open();
        // The "device" long is a database id. It is resolved back to a name to show that the right
        // device was saved.
        assertEquals(device, data.getDevice(bundle.getLong("device")).getName());
        data.close();
        return bundle;
    }

    @Test
    public void listsTheSupportedDevicesWithTheirIconsOnceAnAccountIsAdded() throws Exception {
        edit = Host.openEditScreen();
        ListView list = edit.get().findViewById(R.id.lst_devices);
        // With no account, the no-devices label shows and the list is hidden.
        assertEquals(View.VISIBLE, edit.get().findViewById(R.id.lbl_no_devices).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        Host.addAccountFromEditScreen(edit.get());

        assertEquals(View.GONE, edit.get().findViewById(R.id.lbl_no_devices).getVisibility());
        // The rows follow the service's order, and these four names are the ones the service lists
        // after sign-in.
        assertEquals(Arrays.asList("Hall lamp", "Sofa light", "Door bell", "Bedroom blind"), Host.shown(list, R.id.lbl_name));
        // The first row, a switch, has no icon, while the dim, bell and blind rows each get their
        // own drawable.
        assertEquals(Arrays.asList(0, R.drawable.ic_dim, R.drawable.ic_bell, R.drawable.ic_blind),
                Arrays.asList(icon(list, 0), icon(list, 1), icon(list, 2), icon(list, 3)));
    }

    @Test
    public void theUpdaterFollowsTheServiceAtOnce() throws Exception {
        // The account is stored before the edit screen exists. The service then changes behind it:
        // 101 is renamed, 103 removed and 106 added.
        Host.addAccount(Robolectric.buildActivity(AccountActivity.class).setup().get());
        live.device("101").name = "Porch lamp";
        live.devices.remove(live.device("103"));
        TelldusLive.Device garage = new TelldusLive.Device();
        garage.id = "106";
        garage.name = "Garage";
        garage.methods = 3;
        live.devices.add(garage);

        edit = Host.openEditScreen();
        ListView list = edit.get().findViewById(R.id.lst_devices);
        // Opening the screen starts the updater, which brings in all three changes without any
        // tap.
        Host.waitFor(() -> Host.shown(list, R.id.lbl_name).equals(Arrays.asList("Porch lamp", "Sofa light", "Bedroom blind", "Garage")));
        TelldusDataSource data = new TelldusDataSource(RuntimeEnvironment.getApplication());
        data.open();
        // The removed device is also deleted from the store, not just left out of the list.
        assertNull(data.getDeviceFromDeviceID("103"));
        data.close();
    }

    @Test
    public void aPauseBeforeTheUpdaterRunsStillEndsIt() throws Exception {
        edit = Host.openEditScreen();
        // A second updater, created outside the screen's lifecycle.
        EditActivity.DevicesUpdater updater = edit.get().new DevicesUpdater();
        // Killed before it starts, yet the thread must still end by itself within the 5 s join.
        updater.killJoin();
        updater.start();
        updater.join(5000);
        assertFalse(updater.isAlive());
    }

    @Test
    public void switchScreenFlipsAndSaves() throws Exception {
        EditActivity activity = editWithAccount();
        SwitchActivity screen = Host.pick(activity, "Hall lamp");
        assertEquals("Hall lamp", text(screen, R.id.lbl_device));
        // One tap takes the switch from its starting state to Off.
        screen.findViewById(R.id.btn_switch).performClick();
        Host.save(activity, screen);

        assertEquals(SwitchActivity.SWITCH_OFF, result(activity, "Switch Hall lamp Off", "switch", "Hall lamp").getInt("state"));
    }

    @Test
    public void dimScreenTakesTheLevelFromATouchOnTheRing() throws Exception {
        EditActivity activity = editWithAccount();
        DimActivity screen = Host.pick(activity, "Sofa light");
        View ring = screen.findViewById(R.id.skb_dim);
        // A touch at the middle of the right edge is a quarter turn from the top.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.getWidth(), ring.getHeight() / 2f, 0));
        // The touch at (width, height / 2) lies 90 degrees from the top, a quarter of the ring,
        // which the label shows as 25%.
        assertEquals("25%", text(screen, R.id.lbl_level));
        Host.save(activity, screen);

        // The saved level is that percentage, 25.
        assertEquals(25, result(activity, "Dim Sofa light to 25%", "dim", "Sofa light").getInt("level"));
    }

    @Test
    public void bellScreenSaves() throws Exception {
        EditActivity activity = editWithAccount();
        BellActivity screen = Host.pick(activity, "Door bell");
        assertEquals("Door bell", text(screen, R.id.lbl_device));
        Host.save(activity, screen);

        result(activity, "Bell Door bell", "bell", "Door bell");
    }

    @Test
    public void blindScreenStepsFromDownToUpToStop() throws Exception {
        EditActivity activity = editWithAccount();
        BlindActivity screen = Host.pick(activity, "Bedroom blind");
        // The blind screen starts at down, and each tap steps to the next of down, up and stop.
        assertEquals("down", text(screen, R.id.lbl_blind));
        screen.findViewById(R.id.btn_blind).performClick();
        assertEquals("up", text(screen, R.id.lbl_blind));
        screen.findViewById(R.id.btn_blind).performClick();
        assertEquals("stop", text(screen, R.id.lbl_blind));
        Host.save(activity, screen);

        // Saving after two taps stores SWITCH_STOP.
        assertEquals(BlindActivity.SWITCH_STOP, result(activity, "Blind Bedroom blind stop", "blind", "Bedroom blind").getInt("state"));
    }

    @Test
    public void cancelKeepsTheEditScreenOpenWithNoResult() throws Exception {
        EditActivity activity = editWithAccount();
        SwitchActivity screen = Host.pick(activity, "Hall lamp");
        // Cancel returns RESULT_CANCELED, so the edit screen stays open and sets no result of its
        // own.
        screen.findViewById(R.id.btn_cancel).performClick();
        Host.returnResult(activity, screen);

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void aLongBlurbIsCutToTheHostsMaximum() throws Exception {
        // Renamed before sign-in, so the stored name is this long one.
        live.device("103").name = "Door bell at the back entrance of the old stone house by the lake";
        EditActivity activity = editWithAccount();
        String name = live.device("103").name;
        Host.save(activity, Host.pick(activity, name));

        // "Bell " plus the name is longer than 60 characters, so the blurb is cut to its first 60.
        result(activity, ("Bell " + name).substring(0, 60), "bell", name);
    }
}
