/*
 * Tells the scribe OAuth 1.0a flow where the Telldus request-token, access-token and authorization
 * endpoints are, all under the base from Options.address(), which is read when the object is
 * built.
 */
package se.evvadex.locale.telldus;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

public class TelldusApi extends DefaultApi10a {

    private final String AUTHORIZE_URL = Options.address()+"/oauth/authorize?oauth_token=%s";
    private final String OAUTH_URL = Options.address()+"/oauth";

    @Override
    public String getAccessTokenEndpoint() {
	return OAUTH_URL+"/accessToken";
    }

    @Override
    public String getRequestTokenEndpoint() {
	return OAUTH_URL+"/requestToken";
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
	return String.format(AUTHORIZE_URL, requestToken.getToken());
    }
}
