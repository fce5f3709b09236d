/*
 * Runs the whole plug-in flow once against the TelldusLive service and prints each step. It shows
 * the edit screen before sign-in, the stored account, the listed devices, a saved switch with its
 * result bundle, and the command the service receives when that bundle is fired. Each step uses
 * what the previous one produced, so the calls run in the order a host would make them.
 */
package se.evvadex.locale;

import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import se.evvadex.locale.telldus.db.TelldusDataSource;
import se.evvadex.locale.telldus.db.UserDB;
import se.evvadex.locale.ui.EditActivity;
import se.evvadex.locale.ui.SwitchActivity;
import standin.TelldusLive;

/**
 * The start example, outside the test run (mvn -q test -Dtest=HostExample): plays the host's part
 * against the Telldus Live stand-in and prints what comes back at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        TelldusLive live = Host.startTelldusLive();
        System.out.println("Telldus Live stand-in at " + live.address());

        // Before any account exists the device list prints empty, because Host.shown returns
        // nothing for a hidden list.
        ActivityController<EditActivity> controller = Host.openEditScreen();
        EditActivity edit = controller.get();
        ListView devices = edit.findViewById(R.id.lst_devices);
        System.out.println("Host opens the edit screen: devices " + Host.shown(devices, R.id.lbl_name));

        Host.addAccountFromEditScreen(edit);
        TelldusDataSource data = new TelldusDataSource(edit);
        data.open();
        for (UserDB user : data.getAllUsers()) {
            System.out.println("Manage accounts, signed in: stored " + user.getEmail() + " with access token "
                    + user.getToken().getToken().getToken());
        }
        data.close();
        System.out.println("Back on the edit screen: devices " + Host.shown(devices, R.id.lbl_name));

        // Takes the first shown row. This needs at least one device, and because pick's result is
        // typed as SwitchActivity, that row must open the switch screen or the cast fails.
        String name = Host.shown(devices, R.id.lbl_name).get(0);
        SwitchActivity screen = Host.pick(edit, name);
        // One tap flips the switch screen's state before Save.
        screen.findViewById(R.id.btn_switch).performClick();
        System.out.println("Picked " + name + ", flipped the switch to " + (screen.state == SwitchActivity.SWITCH_ON ? "On" : "Off") + ", Save");
        Host.save(edit, screen);

        Bundle bundle = shadowOf(edit).getResultIntent().getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
        System.out.println("Edit screen result " + shadowOf(edit).getResultCode() + ", blurb \""
                + shadowOf(edit).getResultIntent().getStringExtra("com.soldevo.locale.intent.extra.BLURB") + "\"");
        for (String key : bundle.keySet()) {
            System.out.println("  bundle " + key + " = " + bundle.get(key));
        }
        // Paused as a host leaves the edit screen, which also ends the screen's device updater.
        controller.pause();

        Host.fire(bundle);
        // The command can reach the service after the broadcast returns, so this polls until the
        // service has logged it.
        Host.waitFor(() -> !live.commands.isEmpty());
        // Prints the first device in the service's list, which shows the new state only if it is
        // the device just picked.
        TelldusLive.Device device = live.devices.get(0);
        System.out.println("Fired: Telldus Live received \"" + live.commands.get(0) + "\"; " + device.name + " state is now " + device.state);
        live.stop();
    }
}
