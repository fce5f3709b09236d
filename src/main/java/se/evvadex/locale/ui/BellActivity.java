/*
 * Shows the name of one stored device and lets the user confirm it as a bell action. The device's
 * database id comes in the "device" extra. Save hands back type "bell" with the row's id, and
 * Cancel hands back RESULT_CANCELED with an empty intent.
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

/**
 * Shows one bell. Save returns "type" and "device" extras with RESULT_OK.
 */
public class BellActivity extends Activity {

	public ImageButton btnSave;
	public ImageButton btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.bell_layout);

		// Needs a "device" extra. getExtras() is used without a check, and a missing long reads as
		// 0.
		final long deviceId = getIntent().getExtras().getLong("device");

		// The data source is opened for this one lookup and closed before the returned row is
		// used.
		TelldusDataSource dataSource = new TelldusDataSource(this);
		dataSource.open();
		final DeviceDB device = dataSource.getDevice(deviceId);
		dataSource.close();

		TextView lblDevice = (TextView)findViewById(R.id.lbl_device);
		lblDevice.setText(device.getName());

		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancel);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("type", "bell");
				// Sends the stored row's own id, so the caller gets a database id and can resolve
				// it with getDevice.
				resultIntent.putExtra("device", device.getId());

				setResult(Activity.RESULT_OK, resultIntent);
				finish();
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

}
