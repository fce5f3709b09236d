/*
 * Shows a two-state on/off switch for one stored device and returns the chosen state to the
 * caller. onCreate reads the device id from the "device" extra and loads that device from
 * TelldusDataSource to show its name. It then wires three buttons. Tapping the switch flips the
 * shared state field and animates the labels. Save returns type, state and device id with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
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

public class SwitchActivity extends Activity {
	
	/**
	 * Milliseconds used by every animation on this screen.
	 */
	private static final int ANIMATION_DURATION = 600;
	/**
	 * These codes are what the caller receives in the "state" extra, so changing them changes the
	 * result contract.
	 */
	public static final int SWITCH_ON = 0;
	public static final int SWITCH_OFF = 1;

	// UI elements
	public TextView lblOn;
	public TextView lblOff;
	public View btnSwitch;
	public ImageButton btnSave;
	public ImageButton btnCancel;

	/**
	 * Current choice, starting at SWITCH_ON; written by the switch listener and read when saving.
	 */
	public int state = SWITCH_ON;

	public DeviceDB device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.switch_layout);

		// Get extra data provided in input intent
		final Intent intent = getIntent();
		// The caller must supply the device id as a long under "device"; the same id is sent back
		// on save.
		final long deviceId = intent.getExtras().getLong("device");

		TelldusDataSource dataSource = new TelldusDataSource(this);
		// Opened only long enough to read the one device.
		dataSource.open();
		final DeviceDB device = dataSource.getDevice(deviceId);
		dataSource.close();

		TextView lblDevice = (TextView)findViewById(R.id.lbl_device);
		lblDevice.setText(device.getName());

		lblOn = (TextView)findViewById(R.id.lbl_on);
		lblOff = (TextView)findViewById(R.id.lbl_off);

		btnSwitch = findViewById(R.id.btn_switch);

		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancel);

		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between the two codes, and any other value leaves state unchanged; for
				// example, SWITCH_ON (0) becomes SWITCH_OFF (1).
				switch (state) {
				case SWITCH_ON:
					state = SWITCH_OFF;
					break;
				case SWITCH_OFF:
					state = SWITCH_ON;
					break;
				default:
					break;
				}

				// Update the UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// ON restores the button to 0.9 alpha and full scale; OFF dims it to 0.2
						// alpha and 90% scale.
						if(state == SWITCH_ON){
							btnSwitch.animate().alpha(0.9f).scaleX(1).scaleY(1).setDuration(ANIMATION_DURATION);
							toggleTextSelection(lblOn, lblOff);
						}else if(state == SWITCH_OFF){
							btnSwitch.animate().alpha(0.2f).scaleX(0.9f).scaleY(0.9f).setDuration(ANIMATION_DURATION);
							toggleTextSelection(lblOff, lblOn);
						}

						btnSwitch.invalidate();
					}
				});
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Save variables
						Intent resultIntent = new Intent();
						// The caller tells this result apart by type "switch"; state is SWITCH_ON
						// or SWITCH_OFF, and device is the loaded device's id.
						resultIntent.putExtra("type", "switch");
						resultIntent.putExtra("state", state);
						resultIntent.putExtra("device", device.getId());

						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}).start();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		});

	}

	/**
	 * Swaps which label shows. The in label starts 50 px above at 90% scale and slides down to
	 * full size and 0.9 alpha. The out label slides 50 px down, shrinks to 0.9 and fades to 0.
	 */
	public void toggleTextSelection(TextView in, TextView out){
		in.setTranslationY(-50);
		in.setScaleX(0.9f);
		in.setScaleY(0.9f);
		in.animate().alpha(0.9f).translationY(0).scaleX(1).scaleY(1).setDuration(ANIMATION_DURATION);
		out.setTranslationY(0);
		out.animate().alpha(0).translationY(50).scaleX(0.9f).scaleY(0.9f).setDuration(ANIMATION_DURATION);
	}

}
