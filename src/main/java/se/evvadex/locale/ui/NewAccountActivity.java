/*
 * Signs a user in through OAuth inside a WebView and hands the resulting access token back to the
 * calling activity. onCreate builds a Scribe service for the Telldus provider and fetches a
 * request token on a worker thread. It then switches to the UI thread to install a WebViewClient
 * and load the authorization page. When the WebView starts a URL carrying oauth_verifier, a second
 * worker thread exchanges it for an access token, and the UI thread sets the result and finishes.
 * Network calls stay on worker threads, while view and result calls go through runOnUiThread.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;

import org.scribe.builder.ServiceBuilder;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import se.evvadex.locale.R;
import se.evvadex.locale.telldus.Options;
import se.evvadex.locale.telldus.TelldusApi;

/**
 * Runs the OAuth sign-in in a WebView. It returns the access token and secret as "accessToken" and
 * "accessTokenSecret" with RESULT_OK, or RESULT_ERROR if the authorization page cannot be loaded or
 * the token exchange fails.
 */
public class NewAccountActivity extends Activity {
	
	/**
	 * Result code for every failure path, next to Activity.RESULT_OK on success; callers must
	 * check for this value.
	 */
	public static final int RESULT_ERROR = 7331;

	private static final String API_KEY = Options.PUBLIC_KEY;
	private static final String API_SECRET = Options.PRIVATE_KEY;

	private OAuthService service = null;
	private Token accessToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.new_account);

		final WebView authenticationView = (WebView)findViewById(R.id.web_view);

		// The callback is where the provider redirects after the user grants access; the verifier
		// is read from that redirect's query string in onPageStarted, so the callback page itself
		// need not load.
		final OAuthService service = new ServiceBuilder()
		.provider(TelldusApi.class)
		.apiKey(API_KEY)
		.apiSecret(API_SECRET)
		.callback("localhost")
		.build();

		// Connect on another thread to avoid network on UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				Token tempToken = null;
				try {
					// If this throws, requestToken stays null and is still handed to the UI thread
					// below.
					tempToken = service.getRequestToken();
				} catch (OAuthException e) {
					e.printStackTrace();
				}
				// Copied into a final local so the anonymous Runnables below can capture it.
				final Token requestToken = tempToken;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						authenticationView.setWebViewClient(new WebViewClient(){
							
							@Override
							public void onReceivedError(WebView view, int errorcode, String description, String failureurl) {
								
								Log.d("onReceivedError", "onReceivedError");
								// A failed load of the callback is expected; the token exchange ends the activity.
								if(Uri.parse(failureurl).getQueryParameter("oauth_verifier") == null) {
									setResult(RESULT_ERROR, new Intent());
									finish();
								}
							}
							
							// Runs for each navigation, including redirects, so the callback
							// redirect is caught here as it starts.
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {

								try {
									Uri uri = Uri.parse(url);
									uri.getQueryParameter("oauth_token");
									final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
									// Only the callback redirect carries oauth_verifier; the
									// ordinary pages of the sign-in flow pass through untouched.
									if(oauthVerifier != null){
										
										new Thread(new Runnable() {
											@Override
											public void run() {
												Verifier v = new Verifier(oauthVerifier);
												Token token = null;
												try {
													// A blocking network call, hence the separate
													// thread; it needs the same service and request
													// token that built the authorization URL.
													token = service.getAccessToken(requestToken, v);
												} catch (OAuthException e) {
													e.printStackTrace();
												}
												// null when the exchange failed
												final Token accessToken = token;
												
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(accessToken == null) {
															setResult(RESULT_ERROR, new Intent());
															finish();
															return;
														}
														authenticationView.setVisibility(View.GONE);

														Intent resultIntent = new Intent();
														resultIntent.putExtra("accessToken", accessToken.getToken());
														resultIntent.putExtra("accessTokenSecret", accessToken.getSecret());
														setResult(Activity.RESULT_OK, resultIntent);
														finish();
													}
												});
											}
										}).start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
						// Clears stored cookies so the provider shows a fresh login instead of
						// reusing an earlier session.
						CookieManager.getInstance().removeAllCookie();
						
						authenticationView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						authenticationView.getSettings().setJavaScriptEnabled(true);
						
						try {
							// If building or loading the URL throws, the activity finishes at once
							// with RESULT_ERROR.
							authenticationView.loadUrl(service.getAuthorizationUrl(requestToken));
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("authenticationView.loadUrl", "failed");
							Intent resultIntent = new Intent();
							setResult(RESULT_ERROR, resultIntent);
							finish();
						}
					}
				});
			}
		}).start();
	}

}
