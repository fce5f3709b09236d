/*
 * Handles the plugin host's FIRE_SETTING broadcast: it scrubs the extras, then on a new thread
 * reads type and device from the settings bundle, loads that DeviceDB through TelldusDataSource
 * and sends it a switch, dim, bell or blind command. Any failure there, such as a null bundle or a
 * missing type, ends in the catch that prints the stack trace.
 */
package se.evvadex.locale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import se.evvadex.locale.bundle.BundleScrubber;
import se.evvadex.locale.telldus.db.DeviceDB;
import se.evvadex.locale.telldus.db.TelldusDataSource;
import se.evvadex.locale.ui.BlindActivity;
import se.evvadex.locale.ui.SwitchActivity;

public final class FireReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if(!"com.soldevo.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }
        // Extras that fail to unparcel are cleared, so the lookup below yields null instead of
        // throwing.
        BundleScrubber.scrub(intent);
		
		final Bundle bundle = intent.getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);
		
        // The lookup and the device call run off the thread that called onReceive; nothing waits
        // for this thread, so onReceive returns at once.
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

			    // A state matching neither SWITCH_ON nor SWITCH_OFF sends nothing.
			    if(state == SwitchActivity.SWITCH_ON)
				device.setState(true);
			    else if(state ==  SwitchActivity.SWITCH_OFF)
				device.setState(false);
			} else if(type.equals("dim")){
			    int level = bundle.getInt("level");
			    long id = bundle.getLong("device");

			    TelldusDataSource data = new TelldusDataSource(context);
			    data.open();
			    DeviceDB device = data.getDevice(id);
			    data.close();

			    // The stored level is a percentage; dimPercent scales it to the 0 to 255 range.
			    device.dimPercent(level);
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

			    // Values other than the three SWITCH constants fall through without a call.
			    switch(value){
				case BlindActivity.SWITCH_UP:
				    device.up();
				    break;
				case BlindActivity.SWITCH_DOWN:
				    device.down();
				    break;
				case BlindActivity.SWITCH_STOP:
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
