/*
 * Keeps the list of stored accounts, lets the user add one through NewAccountActivity, and removes
 * one after a confirmation dialog. onCreate loads the users from storage into the accounts list,
 * which AccountsArrayAdapter shares and shows by email. When the add screen returns OK for request
 * code 0, it carries an access token pair. A worker thread uses that pair to fetch the user and
 * devices, stores the token, the user and each device, and then posts the new UserDB into the list
 * on the UI thread. Removal deletes the user's token from storage and drops the entry from the
 * same list.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.scribe.model.Token;

import se.evvadex.locale.R;
import se.evvadex.locale.telldus.Device;
import se.evvadex.locale.telldus.Options;
import se.evvadex.locale.telldus.Telldus;
import se.evvadex.locale.telldus.User;
import se.evvadex.locale.telldus.db.TelldusDataSource;
import se.evvadex.locale.telldus.db.UserDB;

public class AccountActivity extends Activity {
	
	private Button btnAddAccount;
	private ListView lstAccounts;
	private AccountsArrayAdapter accountAdapter;
	/**
	 * Backing list handed to the adapter by reference, so adding or removing here changes what the
	 * list view shows once notifyDataSetChanged runs. Only UI-thread code modifies it.
	 */
	private  List<UserDB> accounts = new ArrayList<UserDB>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.accounts);

		Crashlytics.start(this);
		
		btnAddAccount = (Button)findViewById(R.id.btn_add_account);
		btnAddAccount.setOnClickListener(addAccount);
		
		lstAccounts = (ListView)findViewById(R.id.lst_accounts);
		
		// Each use opens a data source, does one read or write batch, and closes it again; the
		// other methods follow the same pattern.
		TelldusDataSource dataSource = new TelldusDataSource(this);
		dataSource.open();
		List<UserDB> users = dataSource.getAllUsers();
		dataSource.close();
		
		// With no stored accounts the add screen opens at once, but the empty list is still bound
		// below, so an account returned later is appended to it.
		if(users.size() == 0)
			startAddAccountActivity();
		
		for(UserDB u : users)
			accounts.add(u);
    	
    	accountAdapter = new AccountsArrayAdapter(this, accounts);
    	lstAccounts.setAdapter(accountAdapter);
    	lstAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Captured as final so both dialog callbacks act on the row that was tapped.
            	final UserDB user = accountAdapter.getItem(position);
            	AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AccountActivity.this);
                myAlertDialog.setTitle("Remove Account");
                myAlertDialog.setMessage("Remove "+user.getEmail()+"?");
                myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    	TelldusDataSource dataSource = new TelldusDataSource(AccountActivity.this);
                		dataSource.open();
                		// Storage removal is keyed by the account's token.
                		dataSource.deleteToken(user.getToken());
                		dataSource.close();
                		// Removes the same object from the shared list; the refresh then drops its
                		// row.
                		accounts.remove(user);
                		accountAdapter.notifyDataSetChanged();
                    }
                });
                myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface arg0, int arg1) {
                	}
                });
                myAlertDialog.show();
            }
        });
	}
	
	View.OnClickListener addAccount = new View.OnClickListener() {
        public void onClick(View v) {
        	startAddAccountActivity();
        }
    };
	
	/**
	 * Request code 0 is the value onActivityResult checks to recognise this screen's result.
	 */
	public void startAddAccountActivity() {
    	Intent intent = new Intent(this, NewAccountActivity.class);
		startActivityForResult(intent, 0);
	}
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both conditions must hold, so an OK from any other request code is ignored here.
    	if(resultCode == RESULT_OK && requestCode == 0) {
    		// A missing extra yields null for that part of the token.
    		final String accessToken = data.getExtras().getString("accessToken", null);
	        final String accessTokenSecret = data.getExtras().getString("accessTokenSecret", null);
	        
			// The account and device lookups and the database writes run on a worker thread. Only
			// the list change and the adapter refresh are posted back to the UI thread.
			new Thread(new Runnable() {
				public void run() {
					Token token = new Token(accessToken, accessTokenSecret);
					// The client is built from the app's key pair plus the user's token; getUser
					// and getDevices then fetch remotely, which is why this block runs off the UI
					// thread.
					Telldus telldus = new Telldus(Options.PUBLIC_KEY, Options.PRIVATE_KEY, token);
					User user = telldus.getUser();
					Telldus.DeviceList devices = telldus.getDevices();
					
					List<Device> deviceList = devices.asList();
					
					TelldusDataSource dataSource = new TelldusDataSource(AccountActivity.this);
					dataSource.open();
					
					// Storage writes happen in order: the token, then the user, then every device
					// in the returned list.
					dataSource.createToken(token);
					final UserDB userDB = dataSource.createUser(user);
					for(Device d: deviceList) {
						dataSource.createDevice(d);
					}
					dataSource.close();
					
					runOnUiThread(new Runnable() {
						public void run() {
							accounts.add(userDB);
							accountAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
		else if(resultCode == NewAccountActivity.RESULT_ERROR) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AccountActivity.this);
            myAlertDialog.setTitle(getResources().getString(R.string.error_dialog_title));
            myAlertDialog.setMessage(getResources().getString(R.string.error_dialog_message));
            myAlertDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            myAlertDialog.show();
		}
    }
    
	public class AccountsArrayAdapter extends ArrayAdapter<UserDB> {
		private final Context context;
		private final List<UserDB> values;
	
		public AccountsArrayAdapter(Context context, List<UserDB> values) {
			// Passing values to super makes the adapter's count and items come from the same
			// shared list.
			super(context, R.layout.list_item, values);
			this.context = context;
			this.values = values;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_item, parent, false);
			
			TextView textView = (TextView) rowView.findViewById(R.id.lbl_account);
			
			textView.setText(values.get(position).getEmail());
			return rowView;
		}
		
		@Override
		public UserDB getItem(int position) {
			return values.get(position);
		}
	}

}
