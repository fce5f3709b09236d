package se.evvadex.locale.telldus;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Reads the signed-in user's profile and devices from Telldus Live. Every User and Device it
 * returns carries the access token.
 */
public class Telldus{

    /**
     *	The service reports only the methods asked for: those Device tests
     */
    private static final int SUPPORTED_METHODS = 1 | 2 | 4 | 16 | 128 | 256 | 512;

    private OAuthService service;
    private Token accessToken;

    public Telldus(String publicKey, String privateKey, Token accessToken) {
	service = new ServiceBuilder().provider(TelldusApi.class).apiKey(publicKey).apiSecret(privateKey).build();
	this.accessToken = accessToken;
    }

    public User getUser(){
	User user = new Gson().fromJson(get("/user/profile"), User.class);
	user.setAccessToken(accessToken);
	return user;
    }

    public DeviceList getDevices(){
	DeviceList devices = new Gson().fromJson(get("/devices/list?supportedMethods="+SUPPORTED_METHODS), DeviceList.class);
	for(Device d: devices.asList())
	    d.setAccessToken(accessToken);
	return devices;
    }

    private String get(String path){
	OAuthRequest request = new OAuthRequest(Verb.GET, Options.address()+"/json"+path);
	service.signRequest(accessToken, request);
	return request.send().getBody();
    }

    /**
     *	The service's answer {"device":[...]}
     */
    public static class DeviceList{
	private List<Device> device = new ArrayList<Device>();

	public List<Device> asList(){
	    return device;
	}
    }
}
