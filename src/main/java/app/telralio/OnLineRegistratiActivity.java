/*
 * Builds a registration form entirely in code: a mail address used as the user name, a password
 * typed twice, a terms checkbox whose red link opens the conditions screen, and an image button. A
 * click on the button runs the checks in a fixed order and shows a toast for the first one that
 * fails. When every check passes, it sends the name and password as query parameters to a web
 * endpoint on a background thread. An exact "OK" reply stores both values in the local conf table
 * and closes the screen; any other reply is shown as a toast.
 */
package app.telralio;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class OnLineRegistratiActivity extends Activity
{
    /**
     * The three input fields are kept as members so that the button listener reads their current
     * text at click time.
     */
    EditText loginEditText;
    EditText passwordEditText;
    EditText confermaPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        // The display width sizes the layout: each label and field takes 70% of it and the button
        // image 50%.
        Display d = getWindowManager().getDefaultDisplay();     

        // This layout is replaced by mainLayout at the end of onCreate, but the decor view keeps
        // the background set below.
        this.setContentView(R.layout.summary);          

        View view = this.getWindow().getDecorView();
        view.setBackgroundResource(R.drawable.sfondogioco);
        

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // Titolo
        TextView titoloTextView = new TextView(this);
        titoloTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        titoloTextView.setTextSize(30);
        titoloTextView.setText("REGISTRATI");
        titoloTextView.setGravity(Gravity.CENTER);
        titoloTextView.setTextColor(Color.WHITE);
        mainLayout.addView(titoloTextView);
        
        mainLayout.addView(new SpacerView(this, 1,10));
        
        TextView loginTextView = new TextView(this);
        loginTextView.setText("Indirizzo Mail:");
        loginTextView.setTextColor(Color.WHITE);
        // For example, on a display 1080 px wide, each label and field is (int)(1080*0.7) = 756 px
        // wide.
        loginTextView.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT));
        loginEditText = new EditText(this);
        loginEditText.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT));
        mainLayout.addView(loginTextView);
        mainLayout.addView(loginEditText);
        
        mainLayout.addView(new SpacerView(this, 1,10));
        
        TextView passwordTextView = new TextView(this);
        passwordTextView.setText("Password:");
        passwordTextView.setTextColor(Color.WHITE);
        passwordTextView.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT)); 
        passwordEditText = new EditText(this);
        passwordEditText.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT));
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mainLayout.addView(passwordTextView);
        mainLayout.addView(passwordEditText);
        
        mainLayout.addView(new SpacerView(this, 1,10));
        
        TextView confermaPasswordTextView = new TextView(this);
        confermaPasswordTextView.setText("Conferma Password:");
        confermaPasswordTextView.setTextColor(Color.WHITE);
        confermaPasswordTextView.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT));
        confermaPasswordEditText = new EditText(this);
        confermaPasswordEditText.setLayoutParams(new ViewGroup.LayoutParams((int)(d.getWidth()*0.7), LayoutParams.WRAP_CONTENT));
        confermaPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        // A LinearLayout is horizontal by default, so the checkbox and the underlined link sit
        // side by side on one row.
        LinearLayout condizioniLayout  = new LinearLayout(this);
        condizioniLayout.setGravity(Gravity.CENTER);
        
        final CheckBox confermaCondizioniCheck = new CheckBox(this);
        confermaCondizioniCheck.setText("Accetto le ");
        condizioniLayout.addView(confermaCondizioniCheck);
        TextView condizioniText = new TextView(this);
        condizioniText.setTextColor(Color.rgb(255, 20, 20));
        condizioniText.setText("condizioni del servizio");
        condizioniText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        condizioniLayout.addView(condizioniText);
        
        // Opening the conditions screen does not tick the checkbox; the user still has to tick it
        // here.
        condizioniText.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View arg0) 
        	{
        		Intent condizioniIntent = new Intent(getApplicationContext(), OnLineCondizioniActivity.class);              	    	 
        	    startActivity(condizioniIntent); 
    		}	    	 
        }); 
        
        // The confirmation views are added only now, after the terms row was built, so they still
        // appear above that row and below the password field.
        mainLayout.addView(confermaPasswordTextView);
        mainLayout.addView(confermaPasswordEditText);
        mainLayout.addView(condizioniLayout);
        
        mainLayout.addView(new SpacerView(this, 1,10));
        
        int dim = (int)(d.getWidth()*0.5);
        Bitmap xRegistratiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.registrati);
        // Scales the image so its width becomes half the display width while keeping its aspect
        // ratio: on a 1080 px display dim is 540, so a 300×100 image gets coeff 1.8 and becomes
        // 540×180.
        float coeff = (float)dim/(float)xRegistratiBitmap.getWidth();
        xRegistratiBitmap = Bitmap.createScaledBitmap(xRegistratiBitmap, (int)(xRegistratiBitmap.getWidth()*coeff), (int)(xRegistratiBitmap.getHeight()*coeff), false);
        
        final AppiusButton registratiButton = new AppiusButton(this, xRegistratiBitmap);
        mainLayout.addView(registratiButton);
        registratiButton.setPadding(0, 0, 0, 10);
        
        registratiButton.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View arg0) 
	    	{    
				registratiButton.rollOver();
				
				String strUsername = loginEditText.getText().toString();
				String strPassword = passwordEditText.getText().toString();
				String strConfermaPassword = confermaPasswordEditText.getText().toString();
				
				// Only the first failing check reports. For example, "abc" passes the empty check
				// and then stops at the minimum length of 5. Lengths count UTF-16 chars. The
				// password has no length rule of its own, so two empty passwords match and pass.
				if(strUsername.compareTo("") == 0)
				{
					Toast.makeText(getApplicationContext(), "Inserisci il nome utente", Toast.LENGTH_LONG).show();				
				}
				else if(strUsername.length() < 5)
				{
					Toast.makeText(getApplicationContext(), "Il nome utente deve contenere almeno 5 caratteri", Toast.LENGTH_LONG).show();
				}
				else if(strUsername.length() > 20)
				{
					Toast.makeText(getApplicationContext(), "Nome utente troppo lungo", Toast.LENGTH_LONG).show();
				}
				else if(strPassword.compareTo(strConfermaPassword) != 0)
				{
					Toast.makeText(getApplicationContext(), "Le password non corrispondono", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The terms checkbox is checked only after the name and password checks have
					// all passed.
					if(!confermaCondizioniCheck.isChecked())
					{
						Toast.makeText(getApplicationContext(), "Devi leggere e accettare le condizioni del servizio", Toast.LENGTH_LONG).show();						
					}
					else
					{
						// The placeholders are replaced one after another: first the host, then
						// the user name, then the password.
						String strUrl = "http://www.telralio-server.example/telralio/register.php?user=$$user$$&pass=$$pass$$";
						// -Dtelralio.web=HOST[:PORT] points the registration at another server
						strUrl = strUrl.replace("www.telralio-server.example", System.getProperty("telralio.web", "www.telralio-server.example"));
						// Uri.encode percent-encodes reserved characters, so a value such as "a&b"
						// becomes "a%26b" and cannot split the query into extra parameters.
						strUrl = strUrl.replace("$$user$$", Uri.encode(strUsername));
						strUrl = strUrl.replace("$$pass$$", Uri.encode(strPassword));
											
						// strUrl is reassigned above, so a final copy is needed before the
						// anonymous thread can capture it.
						final String strUrlFinal = strUrl;
						// the request runs off the UI thread, its answer is shown on it
						new Thread()
						{
							public void run()
							{
								final String strResult = UrlExecution.exec(strUrlFinal);
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										String result = strResult;
						
										// A null result is reported as a missing connection. Any
										// reply other than exactly "OK" is shown with every "KO "
										// removed, so "KO Utente esistente" shows "Utente
										// esistente".
										if(result == null)
											Toast.makeText(getApplicationContext(), "Connessione assente", Toast.LENGTH_LONG).show();
										else if(result.compareTo("OK") != 0)
										{
											result = result.replace("KO ", "");
											Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
										}
										else
										{
											Toast.makeText(getApplicationContext(), "Registrazione completata", Toast.LENGTH_LONG).show();
							
											// The old username and password rows are deleted
											// before the inserts, so conf ends up with one row of
											// each. The values are bound through the ?
											// placeholders rather than pasted into the SQL.
											TelralioDbHelper mDbHelper = new TelralioDbHelper(getApplicationContext());
											SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
							
											String[] args0 = {"username", strUsername};
											mDb.execSQL("delete from conf where param = 'username'");
											mDb.execSQL("delete from conf where param = 'password'");
							
											mDb.execSQL("insert into conf values (?, ?)", args0);
											String[] args1 = {"password", strPassword};
											mDb.execSQL("insert into conf values (?, ?)", args1);
											mDbHelper.close();
							
											// The screen closes only on success; on any failure it
											// stays open so the user can edit the form and retry.
											OnLineRegistratiActivity.this.finish();
										}
									}
								});
							}
						}.start();
					}
				}
			}
	    });
	    
        // Replaces the placeholder layout set near the start of onCreate with the form built
        // above.
        this.setContentView(mainLayout);
    }
}
