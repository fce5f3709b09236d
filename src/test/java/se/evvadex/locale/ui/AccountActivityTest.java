/*
 * Exercises sign-in and account management against the TelldusLive service, which starts fresh
 * before each test and stops after it. The tests cover the token the sign-in returns, storing an
 * account with its devices, a rejected verifier, a failed sign-in shown as an error dialog, and
 * removing an account only after confirmation. Stored state is checked through TelldusDataSource,
 * opened and closed around each read.
 */
package se.evvadex.locale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.scribe.model.Token;

import se.evvadex.locale.Host;
import se.evvadex.locale.R;
import se.evvadex.locale.telldus.Options;
import se.evvadex.locale.telldus.Telldus;
import se.evvadex.locale.telldus.db.TelldusDataSource;
import standin.TelldusLive;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private TelldusLive live;

    @Before
    public void startTelldusLive() throws Exception {
        live = Host.startTelldusLive();
    }

    @After
    public void stopTelldusLive() {
        live.stop();
    }

    @Test
    public void signInReturnsAnAccessTokenTheServiceIssued() throws Exception {
        // Built on its own, without the account screen, so only its result intent is examined.
        NewAccountActivity signIn = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        Host.authorize(signIn);

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The token is rebuilt from the two result extras and used for a real profile request. A
        // matching email shows that the service issued it.
        Token token = new Token(shadowOf(signIn).getResultIntent().getStringExtra("accessToken"),
                shadowOf(signIn).getResultIntent().getStringExtra("accessTokenSecret"));
        assertEquals(live.account.get("email"), new Telldus(Options.PUBLIC_KEY, Options.PRIVATE_KEY, token).getUser().email);
    }

    @Test
    public void withNoAccountTheSignInOpensAndItsAccountIsStored() throws Exception {
        // With no stored account, the account screen opens the sign-in itself, and Host.addAccount
        // picks that up.
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Host.addAccount(accounts);

        assertEquals(Arrays.asList("ada.lind@example.com"), Host.shown(accounts.findViewById(R.id.lst_accounts), R.id.lbl_account));
        TelldusDataSource data = new TelldusDataSource(RuntimeEnvironment.getApplication());
        data.open();
        assertEquals("Lind", data.getAllUsers().get(0).getUser().lastname);
        // Every device the service lists is stored along with the account.
        assertEquals(live.devices.size(), data.getAllDevices().size());
        data.close();
    }

    @Test
    public void aRejectedVerifierEndsTheSignInWithAnError() throws Exception {
        NewAccountActivity signIn = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        WebView web = signIn.findViewById(R.id.web_view);
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Feeds the client a redirect whose oauth_verifier the service never issued, so the token
        // exchange fails and the activity finishes with RESULT_ERROR.
        shadowOf(web).getWebViewClient().onPageStarted(web, "localhost?oauth_verifier=wrong", null);
        Host.waitFor(signIn::isFinishing);
        assertEquals(NewAccountActivity.RESULT_ERROR, shadowOf(signIn).getResultCode());
    }

    @Test
    public void aFailedSignInShowsTheErrorDialog() throws Exception {
        // Stopping the service first makes the sign-in fail by itself, so no page has to be
        // driven.
        live.stop();
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        NewAccountActivity signIn = Host.startRequested(accounts);
        // Delivers the error result to the account screen, which answers with the dialog checked
        // below.
        Host.returnResult(accounts, signIn);

        assertEquals(NewAccountActivity.RESULT_ERROR, shadowOf(signIn).getResultCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(accounts.getString(R.string.error_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(accounts.getString(R.string.error_dialog_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void removingAnAccountAsksFirstThenDeletesItWithItsDevices() throws Exception {
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Host.addAccount(accounts);
        ListView list = accounts.findViewById(R.id.lst_accounts);
        TelldusDataSource data = new TelldusDataSource(RuntimeEnvironment.getApplication());

        // Tapping a row asks before removing anything. The negative button must leave the one
        // stored account in place.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove ada.lind@example.com?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the dismissal before the store is read.
        Host.waitFor(() -> !dialog.isShowing());
        data.open();
        assertEquals(1, data.getAllUsers().size());
        data.close();

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The positive button removes the account, and the list then shows nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Collections.emptyList(), Host.shown(list, R.id.lbl_account));
        data.open();
        assertTrue(data.getAllUsers().isEmpty());
        // The account's devices are deleted along with it.
        assertTrue(data.getAllDevices().isEmpty());
        data.close();
    }
}
