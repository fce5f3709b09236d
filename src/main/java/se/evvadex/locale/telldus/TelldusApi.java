package se.evvadex.locale.telldus;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

public class TelldusApi extends DefaultApi10a {

    private static final String AUTHORIZE_URL = "https://api.telldus.com/oauth/authorize?oauth_token=%s";
    private static final String OAUTH_URL = "https://api.telldus.com/oauth";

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
