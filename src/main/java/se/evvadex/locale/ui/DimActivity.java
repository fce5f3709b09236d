/*
 * Lets the user pick a dim level from 0 to 100 on a CircularSeekBar for a stored device and
 * returns it. The device id comes from the "device" extra, and the device's name is loaded from
 * storage. Each progress change goes through setLevel, which restyles the ring and the label so
 * they grow more opaque, wider and larger as the level rises. Save returns type "dim", the bar's
 * progress and the device id with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import se.evvadex.locale.R;
import se.evvadex.locale.telldus.db.DeviceDB;
import se.evvadex.locale.telldus.db.TelldusDataSource;

public class DimActivity extends Activity {
	
	public CircularSeekBar skbLevel;
	public TextView lblLevel;
	public View louMainView;
	public ImageButton btnSave;
	public ImageButton btnCancel;
	
    public DeviceDB device;
	
	public boolean state = true;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dim_layout);
        
        // get view references
        louMainView = findViewById(R.id.lou_dim_background);
        
        // get intent
        Intent intent = getIntent();   
        long deviceId = intent.getExtras().getLong("device");
        
        // open data source
        TelldusDataSource dataSource = new TelldusDataSource(this);
		dataSource.open();
		DeviceDB device = dataSource.getDevice(deviceId);
		dataSource.close();
		
		// get view references
		lblLevel = (TextView)findViewById(R.id.lbl_level);
		TextView lblDevice = (TextView)findViewById(R.id.lbl_device);
		lblDevice.setText(device.getName());
		skbLevel = (CircularSeekBar)findViewById(R.id.skb_dim);
		// A maximum of 100 lets progress read directly as a percent; setLevel(0) then draws the
		// starting look before any touch.
		skbLevel.setMaxProgress(100);
		setLevel(0);
		
		// listen for progress change
		skbLevel.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
	        public void onProgressChange(CircularSeekBar view, int newProgress) {
	        	// Reads the level back from the view rather than from newProgress.
	        	int level = view.getProgress();
	        	
	        	setLevel(level);
	        }
	    });
		
		// get view references
		btnSave = (ImageButton)findViewById(R.id.btn_save);
		btnCancel = (ImageButton)findViewById(R.id.btn_cancel);
		
		// listen for clicks
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Thread(new Runnable() {
					public void run() {
						Intent resultIntent = new Intent();
			    		resultIntent.putExtra("type", "dim");
			    		resultIntent.putExtra("level", skbLevel.getProgress());
			    		resultIntent.putExtra("device", device.getId());

					    setResult(RESULT_OK, resultIntent);
					    finish();
					}
				}).start();
			}
		});
		
		// listen for clicks
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				Intent resultIntent = new Intent();
			    setResult(RESULT_CANCELED, resultIntent);
			    finish();
			}
		});
    }
    
    public void setLevel(final int level) {
    	// Posted to the UI thread so it works whether it is called from onCreate or from the
    	// listener.
    	runOnUiThread(new Runnable() {
			public void run() {
				// Worked values: at level 0, ring alpha is 50, progress alpha 50, width 10, scale
				// 0.8 and text 18sp. At level 100 they are 150, 250, 40, 1.0 and 38sp. Integer
				// division rounds down, so level 7 gives width 7*30/100+10 = 12 and text 18+7/5 =
				// 19sp.
				skbLevel.setRingBackgroundColor(Color.argb(level+50, 255, 255, 255));
				skbLevel.setProgressColor(Color.argb(level*2+50, 255, 255, 255));
				skbLevel.setBarWidth(level*30/skbLevel.getMaxProgress()+10);
				float scale = 0.8f+level*0.002f;
				skbLevel.setScaleX(scale);
				skbLevel.setScaleY(scale);
				lblLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+level/5);
				lblLevel.setText(level+"%");
			}
		});
	}

}
