/*
 * Holds one Telldus client's fields for Gson serialization, together with an OAuth service built
 * from the Options keys and an access token that is set separately.
 */
package se.evvadex.locale.telldus;

import com.google.gson.Gson;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class Client{
    
    private String id, uuid, name;
    private int online, editable, extensions;
    private String version, type;

    private OAuthService service = new ServiceBuilder().provider(TelldusApi.class).apiKey(Options.PUBLIC_KEY).apiSecret(Options.PRIVATE_KEY)
		.callback("localhost").build();
    private Token accessToken;

    public Client() {}
    
    /**
     *	Copy Client
     */
    public Client(Client source) {
	// Only the data fields are copied; the new object gets its own service from the field
	// initializer and no access token.
	this();

	id = source.id;
	uuid = source.uuid;
	name = source.name;
	online = source.online;
	editable = source.editable;
	extensions = source.extensions;
	version = source.version;
	type = source.type;
    }

    public String getId(){
	return id;
    }

    public String getName(){
	return name;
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
	// Unset fields print as "null", so a fresh Client gives "null:null".
	return name+":"+type;
    }
}
