/*
 * Represents one Telldus device and sends it commands through the Telldus Live JSON API. Each
 * command checks the needed capability bits in methods, builds a POST to the device endpoint with
 * the id as a body parameter, signs it with the stored access token and sends it; when the bits
 * are absent, nothing is sent.
 */
package se.evvadex.locale.telldus;

import com.google.gson.Gson;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class Device{
    public String id, name, statevalue, type, client, clientName;
    public int state, methods, online, editable;
    
    /**
     * Read once when the object is built, so a later change of the telldus.address property does
     * not reach existing devices.
     */
    private final String TELLDUS_ADDR = Options.address()+"/json";
    
    private OAuthService service = new ServiceBuilder().provider(TelldusApi.class).apiKey(Options.PUBLIC_KEY).apiSecret(Options.PRIVATE_KEY).build();
    private Token accessToken;

    public Device() {}
    
    /**
     *	Copy Device
     */
    public Device(Device source) {
	this();

	id = source.id;
	name = source.name;
	state = source.state;
	statevalue = source.statevalue;
	methods = source.methods;
	type = source.type;
	client = source.client;
	clientName = source.clientName;
	online = source.online;
	editable = source.editable;
    }

    public boolean isSwitch() {
	// Bits 1 and 2 must both be set: methods 3 counts as a switch, methods 1 alone does not.
	return (((methods & 1) > 0) && ((methods & 2) > 0));
    }

    public boolean isBlind() {
	// All three of bits 128, 256 and 512 must be set, as in methods 896.
	return (((methods & 128) > 0) && ((methods & 256) > 0) && ((methods & 512) > 0));
    }

    public boolean isDimmer() {
	return ((methods & 16) > 0);
    }
    
    public boolean isBell() {
	return ((methods & 4) > 0);
    }
    
    public void bell(){
	if(isBell()){
	    OAuthRequest request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/bell");
	    request.addBodyParameter("id", id);
	    // Signing uses whatever token setAccessToken stored; the copy constructor does not carry
	    // it over, so each new object needs it set.
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }
    
    public void up(){
	if(isBlind()){
	    OAuthRequest request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/up");
	    request.addBodyParameter("id", id);
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }
    
    public void down(){
	if(isBlind()){
	    OAuthRequest request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/down");
	    request.addBodyParameter("id", id);
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }
    
    public void stop(){
	if(isBlind()){
	    OAuthRequest request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/stop");
	    request.addBodyParameter("id", id);
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }    

    public void setState(boolean on){
	if(isSwitch()) {
	    OAuthRequest request;
	    if(on)
		request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/turnOn");
	    else
		request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/turnOff");
	    request.addBodyParameter("id", id);
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }

    public void dim(int value){
	// Levels outside 0 to 255 are dropped without a request.
	if(isDimmer() && value >= 0 && value <= 255) {
	    OAuthRequest request = new OAuthRequest(Verb.POST, TELLDUS_ADDR+"/device/dim");
	    request.addBodyParameter("id", id);
	    request.addBodyParameter("level", String.valueOf(value));
	    service.signRequest(getAccessToken(), request);
	    request.send();
	}
    }
	
    public void dimPercent(int value)
    {
	// Scales a percentage to the 0 to 255 level: 40 gives 102 and 100 gives 255, while 101 rounds
	// to 258 and -1 to -3, which dim rejects.
	dim((int) Math.round(value * 2.55));
    }
    
    public void setAccessToken(Token accessToken) {
	this.accessToken = accessToken;
    }
    
    public Token getAccessToken() {
	return accessToken;
    }
	
    public String serialize(){
	Gson gson = new Gson();
	return gson.toJson(this);
    }

    @Override
    public String toString() {
	return name+":"+id+":"+type+":"+clientName+":"+methods+":"+state+":"+statevalue;
    }
	
}
