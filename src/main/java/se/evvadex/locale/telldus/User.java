/*
 * Holds a Telldus user's first name, last name and email for Gson serialization, next to an OAuth
 * service built from the Options keys and an access token that is set separately.
 */
package se.evvadex.locale.telldus;

import com.google.gson.Gson;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class User{
    
    public String firstname, lastname, email;
    
    private OAuthService service = new ServiceBuilder().provider(TelldusApi.class).apiKey(Options.PUBLIC_KEY).apiSecret(Options.PRIVATE_KEY)
		.callback("localhost").build();
    private Token accessToken;

    public User() {}
    
    /**
     *	Copy User
     */
    public User(User source) {
	// Only the name and email fields are copied; the token stays null until setAccessToken is
	// called.
	this();
	
	firstname = source.firstname;
	lastname = source.lastname;
	email = source.email;
    }

    public String serialize(){
	Gson gson = new Gson();
	return gson.toJson(this);
    }
    
    public void setAccessToken(Token accessToken) {
	this.accessToken = accessToken;
    }
    
    public Token getAccessToken() {
	return accessToken;
    }

    @Override
    public String toString(){
	return email;
    }
    
}
