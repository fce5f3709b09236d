/*
 * Lets the user pick a blind command (up, down or stop) for a stored device and hands it back to
 * the caller. The device id arrives in the "device" extra, and the device's name is loaded from
 * storage for the header. Each tap on the blind view moves state one step around its cycle and
 * animates the view's vertical scale and label to match. Save returns type "blind", the state and
 * the device id with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import se.evvadex.locale.R;
import se.evvadex.locale.telldus.db.DeviceDB;
import se.evvadex.locale.telldus.db.TelldusDataSource;

public class BlindActivity extends Activity {
	
	/**
	 * Milliseconds for each scale animation.
	 */
	private final static int ANIMATION_DURATION = 600;
	
	/**
	 * Values sent in the result's "state" extra; EditActivity turns them into the words "up",
	 * "down" or "stop".
	 */
	public final static int SWITCH_UP = 0;		
	public final static int SWITCH_DOWN = 1;		
	public final static int SWITCH_STOP = 2;		
	
	public TextView lblBlind;
	public View btnBlind;
	public ImageButton btnSave;
	public ImageButton btnCancel;
	
    public DeviceDB device;
	
	/**
	 * Starts as SWITCH_DOWN, but the view and label keep their layout defaults until the first
	 * tap.
	 */
	public int state = SWITCH_DOWN;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.blind_layout);
        
        Crashlytics.start(this);
        
        // get intent
        Intent intent = getIntent();   
        long deviceId = intent.getExtras().getLong("device");
        
        // open data source
        TelldusDataSource dataSource = new TelldusDataSource(this);
		dataSource.open();
		DeviceDB device = dataSource.getDevice(deviceId);
		dataSource.close();
		
		// handle device name
		TextView lblDevice = (TextView)findViewById(R.id.lbl_device);
		lblDevice.setText(device.getName());
		
		// get view references
		lblBlind = (TextView)findViewById(R.id.lbl_blind);
		btnBlind = findViewById(R.id.btn_blind);
		btnSave = (ImageButton)findViewById(R.id.btn_save);
		btnCancel = (ImageButton)findViewById(R.id.btn_cancel);
		
		// listen for clicks
		btnBlind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Cycle from the initial DOWN: the first tap gives UP (scale 0.2), the second STOP
				// (0.5), the third DOWN again (1.0).
				switch(state) {
					case SWITCH_DOWN:
						state = SWITCH_UP;
						break;
					case SWITCH_STOP:
						 state = SWITCH_DOWN;
						 break;
					case SWITCH_UP:
						state = SWITCH_STOP;
						break;
				}
				// update ui
				runOnUiThread(new Runnable() {
					public void run() {
						if(state == SWITCH_UP) {
							btnBlind.animate().scaleY(0.2f).setDuration(BlindActivity.ANIMATION_DURATION);
							lblBlind.setText(getResources().getText(R.string.up));
						}
						else if(state == SWITCH_DOWN) {
							btnBlind.animate().scaleY(1.0f).setDuration(BlindActivity.ANIMATION_DURATION);
							lblBlind.setText(getResources().getText(R.string.down));
						}
						else if(state == SWITCH_STOP) {
							btnBlind.animate().scaleY(0.5f).setDuration(BlindActivity.ANIMATION_DURATION);
							lblBlind.setText(getResources().getText(R.string.stop));
						}
						btnBlind.invalidate();
					}
				});
			}
		});
		
		// listen for clicks
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent resultIntent = new Intent();
	    		resultIntent.putExtra("type", "blind");
	    		resultIntent.putExtra("state", state);
	    		resultIntent.putExtra("device", device.getId());

			    setResult(RESULT_OK, resultIntent);
			    finish();
			}
		});
		
		// listen for clicks
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				Intent resultIntent = new Intent();
			    // Returns an empty intent with RESULT_CANCELED, so the caller's OK-only branch
			    // takes no action.
			    setResult(RESULT_CANCELED, resultIntent);
			    finish();
			}
		});
    }

}
