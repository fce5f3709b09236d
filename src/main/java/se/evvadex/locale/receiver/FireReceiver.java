package se.evvadex.locale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import se.evvadex.locale.bundle.BundleScrubber;
import se.evvadex.locale.telldus.db.DeviceDB;
import se.evvadex.locale.telldus.db.TelldusDataSource;

public final class FireReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
        if(!"com.soldevo.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }
        BundleScrubber.scrub(intent);
		
		final Bundle bundle = intent.getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);
		
        new Thread(new Runnable() {
	    @Override
	    public void run() {
		    try{
			String type = bundle.getString("type", null);
			
			if(type.equals("switch")){
			    int state = bundle.getInt("state");
			    long id = bundle.getLong("device");

			    TelldusDataSource data = new TelldusDataSource(context);
			    data.open();
			    DeviceDB device = data.getDevice(id);
			    data.close();

			    if(state == 0)
				device.setState(true);
			    else if(state ==  1)
				device.setState(false);
			} else if(type.equals("dim")){
			    int state = bundle.getInt("level");
			    long id = bundle.getLong("device");

			    TelldusDataSource data = new TelldusDataSource(context);
			    data.open();
			    DeviceDB device = data.getDevice(id);
			    data.close();

			    device.dimPercent(state);
			} else if(type.equals("bell")){
			    long id = bundle.getLong("device");

			    TelldusDataSource data = new TelldusDataSource(context);
			    data.open();
			    DeviceDB device = data.getDevice(id);
			    data.close();

			    device.bell();
			} else if(type.equals("blind")){
			    long id = bundle.getLong("device");
			    int value = bundle.getInt("state");

			    TelldusDataSource data = new TelldusDataSource(context);
			    data.open();
			    DeviceDB device = data.getDevice(id);
			    data.close();

			    switch(value){
				case 0:
				    device.up();
				    break;
				case 1:
				    device.down();
				    break;
				case 2:
				    device.stop();
				    break;
			    }
			}
		    } catch(Exception e){
			e.printStackTrace();
		    }
	    }
		}).start();
	  
	}
	
    
}
