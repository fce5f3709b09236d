/*
 * Configuration screen for a plugin host. It lists stored devices of the supported kinds and opens
 * the matching editor for a tapped device. When that editor returns OK, its result becomes a
 * message and bundle that finish() hands back to the host. A DevicesUpdater thread, run from
 * onCreate and onResume until onPause stops and joins it, calls deviceUpdate every 30 seconds and
 * posts updateDevices to rebuild the list. Returning from AccountActivity also reloads the list.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import se.evvadex.locale.R;
import se.evvadex.locale.bundle.BundleScrubber;
import se.evvadex.locale.bundle.PluginBundleManager;
import se.evvadex.locale.telldus.db.DeviceDB;
import se.evvadex.locale.telldus.db.TelldusDataSource;

public final class EditActivity extends Activity {
	
	/**
	 * Request codes that onActivityResult uses to tell the account screen from the device editors.
	 */
	public static final int REQUEST_ACCOUNT = 0;
	public static final int REQUEST_DEVICE = 1;
	
	/**
	 * Milliseconds between background refresh cycles, so 30 seconds.
	 */
	private static final long UPDATE_TIME = 30000;
	
	private Button btnManageAccounts;
	private TextView lblNoDevices;
    private ListView lstDevices;
    private DeviceArrayAdapter deviceAdapter;
    private List<DeviceDB> devices = new ArrayList<DeviceDB>();
    private DevicesUpdater deviceUpdater = null;
    
    /**
     * Extras from the last editor that returned OK; while it is null, finish sets no result.
     */
    private Bundle deviceBundle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // handle crashes
        Crashlytics.start(this);
        
        // check bundle
        BundleScrubber.scrub(getIntent());
        // Both the intent and the host bundle it carries are scrubbed before use.
        final Bundle localeBundle = getIntent().getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        
        // set layout
        setContentView(R.layout.main);
        
        btnManageAccounts = (Button)findViewById(R.id.btn_manage_accounts);
        btnManageAccounts.setOnClickListener(gotoAccountsListener);
        lblNoDevices = (TextView)findViewById(R.id.lbl_no_devices);
        
        lstDevices = (ListView)findViewById(R.id.lst_devices);
        lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try {
            		// Uses the same monitor as the refresh paths. Kinds are tested in order
            		// (blind, dimmer, bell, switch), so a device matching several kinds opens the
            		// first match.
            		synchronized(deviceAdapter){
            			DeviceDB device = deviceAdapter.getItem(position);
                		if(device.isBlind()) {
                			Intent intent = new Intent(EditActivity.this, BlindActivity.class);
            				intent.putExtra("device", device.getId());
            				startActivityForResult(intent, REQUEST_DEVICE);
                		}
                		else if(device.isDimmer()) {
                			Intent intent = new Intent(EditActivity.this, DimActivity.class);
            				intent.putExtra("device", device.getId());
            				startActivityForResult(intent, REQUEST_DEVICE);
                		}
                		else if(device.isBell()) {
            				Intent intent = new Intent(EditActivity.this, BellActivity.class);
            				intent.putExtra("device", device.getId());
            				startActivityForResult(intent, REQUEST_DEVICE);
                		}
                		else if(device.isSwitch()) {
                			Intent intent = new Intent(EditActivity.this, SwitchActivity.class);
            				intent.putExtra("device", device.getId());
            				startActivityForResult(intent, REQUEST_DEVICE);
                		}
            		}
            	} catch(Exception e) {}
            }
        });
        
        // The adapter must exist before updateDevices, which fills it through add.
        deviceAdapter = new DeviceArrayAdapter(this, devices);
        
        updateDevices();
        lstDevices.setAdapter(deviceAdapter);
        
        // create updater
        deviceUpdater = new DevicesUpdater();
        deviceUpdater.start();
    }
    
    View.OnClickListener gotoAccountsListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(EditActivity.this, AccountActivity.class);
			startActivityForResult(intent, REQUEST_ACCOUNT);
        }
    };
    
	/**
	 * Reads all devices from storage, keeps only switches, dimmers, bells and blinds, and shows
	 * the "no devices" label in place of the list when none remain. It touches views, so it runs
	 * on the UI thread; the updater posts it there.
	 */
	public void updateDevices() {
		TelldusDataSource dataSource = new TelldusDataSource(this);
		dataSource.open();
		List<DeviceDB> devices = dataSource.getAllDevices();
		dataSource.close();
		
		// clear and add go through the adapter, which changes the devices field it was built on.
		deviceAdapter.clear();
		
		for(DeviceDB d: devices) {
			if(d.isSwitch() || d.isDimmer() || d.isBell() || d.isBlind())
				deviceAdapter.add(d);
		}
		
		if(deviceAdapter.getCount() == 0) {
			lstDevices.setVisibility(View.GONE);
			lblNoDevices.setVisibility(View.VISIBLE);
		}
		else {
			lstDevices.setVisibility(View.VISIBLE);
			lblNoDevices.setVisibility(View.GONE);
		}
		lstDevices.invalidate();
	}
	
	@Override
	public void onResume() {
		// the updater started in onCreate may still be running
		if(deviceUpdater == null || !deviceUpdater.isAlive()) {
			deviceUpdater = new DevicesUpdater();
	        deviceUpdater.start();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Clears the loop flag, interrupts the sleep and waits for the thread to exit before the
		// pause goes on.
		deviceUpdater.killJoin();
		super.onPause();
	}
	
	@Override
	public void finish() {
		if(deviceBundle != null) {
			TelldusDataSource dataSource = new TelldusDataSource(this);
			dataSource.open();
			DeviceDB device = dataSource.getDevice(deviceBundle.getLong("device"));
			dataSource.close();
			
			String message = "";
			// The type picks the message format; for example, "dim" with level 40 for a device
			// named Lamp gives "Dim Lamp to 40%".
			String requestType = deviceBundle.getString("type", null);
            if(requestType.equals("switch")) {
            	int state = deviceBundle.getInt("state");
            	// SWITCH_ON reads "On"; any other value reads "Off".
            	message = "Switch "+device.getName()+" "+(state == SwitchActivity.SWITCH_ON ? "On" : "Off");
            }
            else if(requestType.equals("dim")) {
            	int level = deviceBundle.getInt("level");
            	message = "Dim "+device.getName()+" to "+level+"%";
            }
            else if(requestType.equals("bell")) {
            	message = "Bell "+device.getName();
            }
            else if(requestType.equals("blind")) {
            	int state = deviceBundle.getInt("state");
            	String command = "";
            	// A state outside the three constants leaves command empty, giving "Blind <name> "
            	// with nothing after the space.
            	switch(state) {
	            	case BlindActivity.SWITCH_UP:
	            		command = "up";
	            		break;
	            	case BlindActivity.SWITCH_DOWN:
	            		command = "down";
	            		break;
	            	case BlindActivity.SWITCH_STOP:
	            		command = "stop";
	            		break;
            	}
            	message = "Blind "+device.getName()+" "+command;
            }
			
			// An empty message, as with an unrecognised type, sets no result here, so the screen
			// closes with the platform default of RESULT_CANCELED.
			if(message.length() > 0) {
				// put the message and the device settings in a bundle
		        final Intent resultIntent = new Intent();
		        final Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(), message);
		        // The editor's own extras (type, state or level, and device) are copied in beside
		        // the generated message.
		        resultBundle.putAll(deviceBundle);
		        resultIntent.putExtra("com.soldevo.locale.intent.extra.BUNDLE", resultBundle);

		        // Generate and add the blurb to the intent.
		        final String blurb = generateBlurb(getApplicationContext(), message);
		        resultIntent.putExtra("com.soldevo.locale.intent.extra.BLURB", blurb);
		        
		        setResult(RESULT_OK, resultIntent);
			}
		}
		super.finish();
	}

    /* default */
    static String generateBlurb(final Context context, final String message) {

        // Worked: with a maximum of 60, a 75-character message is cut to its first 60 characters,
        // and shorter ones pass through unchanged.
        final int maxBlurbLength = context.getResources().getInteger(
                R.integer.soldevo_locale_maximum_blurb_length);

        if (message.length() > maxBlurbLength) {
            return message.substring(0, maxBlurbLength);
        }

        return message;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any return from the account screen reloads the list, whatever the result code, since
    	// accounts and their devices may have changed.
    	if(requestCode == REQUEST_ACCOUNT) {
    		runOnUiThread(new Runnable() {
    			public void run() {
    				synchronized(deviceAdapter) {
    					updateDevices();
    					lstDevices.invalidate();
    				}
    			}
    		});
    	} else if(requestCode == REQUEST_DEVICE && resultCode == RESULT_OK) {
    		// Keeps the editor's extras and ends this screen at once, so finish() builds the host
    		// result from them.
    		deviceBundle = data.getExtras();
    		finish();
    	}
    }
    
    public class DeviceArrayAdapter extends ArrayAdapter<DeviceDB> {
		  private final Context context;
		  private final List<DeviceDB> values;
	
		  public DeviceArrayAdapter(Context context, List<DeviceDB> values) {
		    super(context, R.layout.device_item, values);
		    this.context = context;
		    this.values = values;
		  }
	
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    DeviceDB deviceDB = values.get(position);
			View rowView = inflater.inflate(R.layout.device_item, parent, false);

		    if(deviceDB.isBlind()) {
		    	ImageView image = (ImageView) rowView.findViewById(R.id.img_device);
		    	image.setImageResource(R.drawable.ic_blind);
			}
	    	else if(deviceDB.isDimmer()) {
	    		ImageView image = (ImageView) rowView.findViewById(R.id.img_device);
	    		image.setImageResource(R.drawable.ic_dim);
	    	}
	    	else if(deviceDB.isBell()) {
	    		ImageView image = (ImageView) rowView.findViewById(R.id.img_device);
	    		image.setImageResource(R.drawable.ic_bell);
	    	}
		    
		    TextView textView = (TextView) rowView.findViewById(R.id.lbl_name);
		    textView.setText(values.get(position).getName());
		    return rowView;
		  }
		  
		  @Override
		  public DeviceDB getItem(int position) {
			  return values.get(position);
		  }
	}
    
    class DevicesUpdater extends Thread {
    	
    	/**
    	 * Cleared by kill or killJoin. The loop checks it once per cycle, so kill alone lets the
    	 * current sleep run out first.
    	 */
    	private boolean running;
    	
    	public DevicesUpdater() {
    		running = true;
    	}
    	
    	@Override
    	public void run() {
    		while(running) {
    			try {
	    			TelldusDataSource dataSource = new TelldusDataSource(EditActivity.this);
    				dataSource.open();
    				// Calls deviceUpdate on a fresh data source, then posts a list rebuild to the
    				// UI thread.
    				dataSource.deviceUpdate();
    				dataSource.close();
    				
    				runOnUiThread(new Runnable() {
	        			public void run() {
	        				synchronized(deviceAdapter) {
	        					updateDevices();
	        				}
	        			}
	        		});
    				
    			} catch(Exception e) {
    			}
    			try{
    				// An interrupt from killJoin cuts this sleep short; the loop then sees running
    				// as false and exits.
    				Thread.sleep(UPDATE_TIME);
    			} catch(Exception e) {}
    		}
    	}
    	
    	public void kill() {
    		running = false;
    	}
    	
    	public void killJoin() {
    		running = false;
    		this.interrupt();
    		try {
    			this.join();
    		} catch(Exception e) {}
    	}
    }
}
