/*
 * Checks that the fire broadcast turns a saved bundle into the right command on the TelldusLive
 * service. Before each test one account is signed in, which stores the service's devices.
 * setting() then builds bundles in the edit screen's shape around those stored rows, and Host.fire
 * delivers them. The service is stopped after each test.
 */
package se.evvadex.locale.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.evvadex.locale.Host;
import se.evvadex.locale.bundle.PluginBundleManager;
import se.evvadex.locale.telldus.db.TelldusDataSource;
import se.evvadex.locale.ui.AccountActivity;
import standin.TelldusLive;

@RunWith(RobolectricTestRunner.class)
public class FireReceiverTest {

    private TelldusLive live;

    @Before
    public void signIn() throws Exception {
        live = Host.startTelldusLive();
        Host.addAccount(Robolectric.buildActivity(AccountActivity.class).setup().get());
    }

    @After
    public void stopTelldusLive() {
        live.stop();
    }

    /** A bundle as the edit screen returns it, for the stored device with that Telldus id. */
    private static Bundle setting(String type, String key, int value, String deviceId) {
        TelldusDataSource data = new TelldusDataSource(RuntimeEnvironment.getApplication());
        data.open();
        // generateBundle supplies the plug-in's base keys. The type, the value and the device's
        // database id are then added, as the device screens return them.
        Bundle bundle = PluginBundleManager.generateBundle(RuntimeEnvironment.getApplication(), type);
        bundle.putString("type", type);
        bundle.putInt(key, value);
        // Maps the Telldus id to the stored row's id. An id that is not stored gives null here,
        // and the call fails.
        bundle.putLong("device", data.getDeviceFromDeviceID(deviceId).getId());
        data.close();
        return bundle;
    }

    @Test
    public void fireSendsTheChosenCommandToTheDevice() {
        // Each row holds the type, extra key, value, Telldus device id, the command the service
        // should log, and the state it should then report. A dim level of 100 is expected to reach
        // the service as level 255.
        Object[][] cases = {
            { "switch", "state", 0, "101", "turnOn 101", 1 },
            { "switch", "state", 1, "101", "turnOff 101", 2 },
            { "dim", "level", 100, "102", "dim 102 level 255", 16 },
            { "bell", "state", 0, "103", "bell 103", 4 },
            { "blind", "state", 0, "104", "up 104", 128 },
            { "blind", "state", 1, "104", "down 104", 256 },
            { "blind", "state", 2, "104", "stop 104", 512 },
        };
        for (Object[] c : cases) {
            Host.fire(setting((String) c[0], (String) c[1], (Integer) c[2], (String) c[3]));
            Host.waitFor(() -> live.commands.contains(c[4]));
            // The state is read from the service's own device, so the test checks the effect and
            // not just the command text.
            assertEquals(c[5], live.device((String) c[3]).state);
            // Emptied so each case starts with no logged commands.
            live.commands.clear();
        }
    }

    @Test
    public void anotherActionChangesNothing() throws Exception {
        Bundle bell = setting("bell", "state", 0, "103");
        // Sent straight to FireReceiver with a query action rather than the fire action, and no
        // bell command may follow from it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soldevo.locale.intent.action.QUERY_CONDITION")
                .setClass(RuntimeEnvironment.getApplication(), FireReceiver.class)
                .putExtra("com.soldevo.locale.intent.extra.BUNDLE", bell));
        // The fire that follows acts as a marker. Once its command is logged and 300 ms more have
        // passed, any bell command from the query would also have arrived.
        Host.fire(setting("switch", "state", 0, "101"));
        Host.waitFor(() -> !live.commands.isEmpty());
        Thread.sleep(300);

        assertEquals(Arrays.asList("turnOn 101"), live.commands);
    }
}
