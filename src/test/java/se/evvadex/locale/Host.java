package se.evvadex.locale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import se.evvadex.locale.ui.AccountActivity;
import se.evvadex.locale.ui.EditActivity;
import se.evvadex.locale.ui.NewAccountActivity;
import standin.TelldusLive;

/**
 * Plays the parts of the host, the system and the WebView around the plug-in's activities, for the
 * tests and the start example.
 */
public final class Host {

    /** Starts the Telldus Live stand-in and points the plug-in's address setting at it. */
    public static TelldusLive startTelldusLive() throws Exception {
        TelldusLive live = TelldusLive.start();
        System.setProperty("telldus.address", live.address());
        return live;
    }

    /** Runs the main thread's tasks until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity that {@code from} last started for a result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startRequested(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Class<T> type = (Class<T>) Class.forName(request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the result of a finished activity back to the activity that started it. */
    public static void returnResult(Activity to, Activity finished) {
        waitFor(finished::isFinishing);
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Does the WebView's part of the sign-in: fetches the authorization page that the activity
     * loaded, without following its redirect, and hands the redirect to the WebViewClient.
     */
    public static void authorize(NewAccountActivity signIn) throws Exception {
        WebView web = signIn.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        waitFor(signIn::isFinishing);
    }

    /**
     * Signs in from the sign-in screen that the account screen opened, and waits for the stored
     * account, which the list gets only on the main thread.
     */
    public static void addAccount(AccountActivity accounts) throws Exception {
        NewAccountActivity signIn = startRequested(accounts);
        authorize(signIn);
        ListView list = accounts.findViewById(R.id.lst_accounts);
        int before = list.getCount();
        returnResult(accounts, signIn);
        // Once the worker has posted to the main thread, and before that runs, the list is unchanged.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        if (list.getAdapter().getCount() != before) {
            throw new AssertionError("the accounts list changed off the main thread");
        }
        waitFor(() -> list.getCount() == before + 1);
    }

    /** Starts the edit screen as the host does: with its edit action, resolved through the manifest. */
    public static ActivityController<EditActivity> openEditScreen() {
        Intent edit = new Intent("com.soldevo.locale.intent.action.EDIT_SETTING").setPackage("se.evvadex.locale");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(edit, 0);
        edit.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(EditActivity.class, edit).setup();
    }

    /** Manage accounts, sign in, and back to the edit screen. */
    public static void addAccountFromEditScreen(EditActivity edit) throws Exception {
        edit.findViewById(R.id.btn_manage_accounts).performClick();
        AccountActivity accounts = startRequested(edit);
        addAccount(accounts);
        accounts.finish();
        returnResult(edit, accounts);
    }

    /** Taps the edit screen's row of the named device and returns the device screen it opened. */
    public static <T extends Activity> T pick(EditActivity edit, String name) throws Exception {
        ListView list = edit.findViewById(R.id.lst_devices);
        int position = shown(list, R.id.lbl_name).indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
        return startRequested(edit);
    }

    /** Taps Save on a device screen and hands its result back to the edit screen. */
    public static void save(EditActivity edit, Activity device) {
        device.findViewById(R.id.btn_save).performClick();
        returnResult(edit, device);
    }

    /** Broadcasts the host's fire action with the bundle that the edit screen returned. */
    public static void fire(Bundle bundle) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soldevo.locale.intent.action.FIRE_SETTING")
                .setPackage("se.evvadex.locale").putExtra("com.soldevo.locale.intent.extra.BUNDLE", bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the label {@code labelId} in the list's rows, as shown. */
    public static List<String> shown(ListView list, int labelId) {
        List<String> texts = new ArrayList<String>();
        if (list.getVisibility() == View.VISIBLE) {
            waitFor(() -> !list.isLayoutRequested());
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString());
            }
        }
        return texts;
    }

    private Host() {
    }
}
