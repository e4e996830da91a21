/*
 * Builds the login screen in code: a title, login and password fields, and two image buttons. It
 * fills both fields from the username and password rows of the conf table when the screen is
 * created, and again when any started activity returns. The login button puts a new TcpClient on
 * the application object, starts it, and calls connect on a worker thread. Back on the UI thread,
 * _bConnect decides whether to show a "no connection" toast or open the room activity. The
 * register button opens the registration activity for a result.
 */
package app.telralio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class OnLineLoginActivity extends Activity
{
	EditText loginEditText;
	EditText passwordEditText;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Display d = getWindowManager().getDefaultDisplay();
		// The summary layout only lasts until the final setContentView swaps in mainLayout. The
		// decor background set next stays.
		setContentView(R.layout.summary);
		View v = getWindow().getDecorView();
		v.setBackgroundResource(R.drawable.sfondogioco);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView titleView = new TextView(this);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView.setTextSize(30);
		titleView.setText("ACCEDI");
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		mainLayout.addView(titleView);
		mainLayout.addView(new SpacerView(this, 1, 10));
		
		TextView loginLabel = new TextView(this);
		loginLabel.setText("Login:");
		loginLabel.setTextColor(Color.WHITE);
		loginLabel.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
		loginEditText = new EditText(this);
		loginEditText.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.addView(loginLabel);
		mainLayout.addView(loginEditText);
		mainLayout.addView(new SpacerView(this, 1, 10));
		
		TextView passwordLabel = new TextView(this);
		passwordLabel.setText("Password:");
		passwordLabel.setTextColor(Color.WHITE);
		passwordLabel.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
		passwordEditText = new EditText(this);
		passwordEditText.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mainLayout.addView(passwordLabel);
		mainLayout.addView(passwordEditText);
		mainLayout.addView(new SpacerView(this, 1, 10));
		
		// Both buttons use the scale factor that fits the login image to half the display width.
		// On a 720-pixel display, a 480 by 120 image gets coeff 0.75 and becomes 360 by 90.
		int dim = (int) (d.getWidth() * 0.5);
		Bitmap xAccediBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accedi);
		float coeff = ((float) dim) / xAccediBitmap.getWidth();
		xAccediBitmap = Bitmap.createScaledBitmap(xAccediBitmap, (int)(xAccediBitmap.getWidth()*coeff), (int)(xAccediBitmap.getHeight()*coeff), false);
		final AppiusButton accediButton = new AppiusButton(this, xAccediBitmap);
		mainLayout.addView(accediButton);
		accediButton.setPadding(0, 0, 0, 10);
		accediButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v )
			{
				accediButton.rollOver();
				final String username = loginEditText.getText().toString();
				final String password = passwordEditText.getText().toString();

				
				// Each click creates and starts a new TcpClient and stores it in the application,
				// replacing whatever client was held there before.
				final myApplication app = (myApplication) getApplication();
				
				app._tcpClient = new TcpClient();
				app._tcpClient.start();
				
				// the login runs off the UI thread, its answer is shown on it
				new Thread()
				{
					public void run()
					{
						app._tcpClient.connect( username, password);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// This check runs only after connect has returned on the worker
								// thread, so it sees that call's outcome.
								if ( !app._tcpClient._bConnect )
								{
									Toast.makeText(getApplicationContext(), "Nessuna connessione", Toast.LENGTH_LONG).show();
								}
								else
								{
									Intent roomIntent = new Intent(getApplicationContext(), OnLineRoomActivity.class);
									startActivity(roomIntent);

								}
							}
						});
					}
				}.start();
		    }
		});
		mainLayout.addView(new SpacerView(this, 1, 10));
		Bitmap xRegistratiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.registrati);
		// The register image reuses the login button's coeff rather than fitting its own width. A
		// 400 by 100 image becomes 300 by 75 when coeff is 0.75.
		xRegistratiBitmap = Bitmap.createScaledBitmap(xRegistratiBitmap, (int)(xRegistratiBitmap.getWidth()*coeff), (int)(xRegistratiBitmap.getHeight()*coeff), false);
		final AppiusButton registratiButton = new AppiusButton(this, xRegistratiBitmap);
		mainLayout.addView(registratiButton);
		registratiButton.setPadding(0, 0, 0, 10);
		registratiButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v )
			{
				registratiButton.rollOver();
				
			    Intent intent = new Intent(getApplicationContext(), OnLineRegistratiActivity.class);
			    // Request code 1 is not checked when the result comes back. onActivityResult
			    // reloads the fields for any returning activity.
			    startActivityForResult(intent,1);
		    }
		});
		
        TelralioDbHelper dbHelper = new TelralioDbHelper(getApplicationContext());
        SQLiteDatabase dbr = dbHelper.getReadableDatabase();

		// If several rows match, the loop leaves the last value in the field. With no row, the
		// field stays empty.
		Cursor c = dbr.rawQuery("select value from conf where param = 'username'", null);
		while ( c.moveToNext())
		{
			loginEditText.setText(c.getString(0));
		}
		c.close();
		c = dbr.rawQuery("select value from conf where param = 'password'", null);
		while ( c.moveToNext())
		{
			passwordEditText.setText(c.getString(0));
		}
		c.close();
		dbHelper.close();
		setContentView(mainLayout);
	}

    /**
     * Runs the same conf reads as onCreate, whatever the request or result code. Details saved by
     * the registration activity in that table show up in the form when it returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        TelralioDbHelper dbHelper = new TelralioDbHelper(getApplicationContext());
        SQLiteDatabase dbr = dbHelper.getReadableDatabase();

		Cursor c = dbr.rawQuery("select value from conf where param = 'username'", null);
		while ( c.moveToNext())
		{
			loginEditText.setText(c.getString(0));
		}
		c.close();
		c = dbr.rawQuery("select value from conf where param = 'password'", null);
		while ( c.moveToNext())
		{
			passwordEditText.setText(c.getString(0));
		}
		c.close();
		dbHelper.close();

            
    }

}
