package se.evvadex.locale.telldus;

public class Options {
    
    /**
	*	The private key for telldus
	**/
    public static final String PRIVATE_KEY = "TELLDUS_PRIVATE_KEY_PLACEHOLDER";
     /**
	*	The public key for telldus
	**/
    public static final String PUBLIC_KEY = "TELLDUS_PUBLIC_KEY_PLACEHOLDER"; 
    /**
	*	The Telldus Live address; the system property telldus.address points it elsewhere
	**/
    public static String address() {
	return System.getProperty("telldus.address", "https://api.telldus.com");
    }
	
}
