/*
 * Builds the game's start menu in code: a column of image buttons scaled to the screen width, a
 * checkbox and a three-way difficulty choice, anchored to the bottom-left of a full-screen window.
 * onCreate reads the saved no-ads flag and difficulty from the app's settings store. The start
 * button writes the chosen level back to the conf table and passes level and checkbox state to the
 * game activity as intent extras. Other buttons open the online login, character and deck screens.
 * A successful result for request code 1001 stores the no-ads flag and restarts this screen so
 * onCreate reads it again.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** Questa classe serve a gestire l'intro */
public class TelralioIntro extends Activity {

    /**
     * The radio group and its buttons are fields because the start button's listener reads which
     * one is checked at click time, long after onCreate has returned.
     */
    RadioGroup xRadioGroup;
    RadioButton xBeginner;
    RadioButton xNormal;
    RadioButton xExpert;
    /**
     * Read by the start listener to fill the "bongioco" extra passed to the game activity.
     */
    CheckBox xBuongiocoCheck;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
	protected void onResume() {
			super.onResume();
			// An interstitial is requested from the ad library on every resume. All three
			// callbacks have empty bodies, so this screen does nothing different whether an ad is
			// found, missing or closed.
			Presage.getInstance().adToServe("interstitial", new IADHandler() {

				public void onAdNotFound() {
                }


				public void onAdFound() {
                }


				public void onAdClosed() {
                }

			});
    	}


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad library gets its context and is started before anything else, so it is already
        // running when onResume asks it for an ad.
        Presage.getInstance().setContext(this.getBaseContext());
		//Tell Presage to start its activity
		Presage.getInstance().start();
    	
		myApplication app = ((myApplication) getApplication());
		// The comparison is exact and case-sensitive, so any stored value other than "true" turns
		// the flag off. The flag is kept on the Application object so other screens can read it.
		String strCheck = Common.getParamFromDb(getApplicationContext(), "noAdsVersion");

    	if (strCheck.compareTo("true") == 0)
    	{
    		app._noAdsVersion = true;
    	}
    	else
    	{
    		app._noAdsVersion = false;
    	}

		{
			Common.sendAnalyticsView(this, "INTRO");		
		}
    	
        // requestWindowFeature has to run before setContentView, which is only called at the end
        // of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = this.getWindow().getDecorView();
        view.setBackgroundResource(R.drawable.sfondotresette);
        
        Display d = getWindowManager().getDefaultDisplay();
        
        RelativeLayout xRelativeLayout = new RelativeLayout(this);
        
        LinearLayout xLinearLayout = new LinearLayout(this);
        xLinearLayout.setOrientation(LinearLayout.VERTICAL);
        xLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL |
        						Gravity.BOTTOM);

        
        // The left padding is a tenth of the display width, for example 72 px on a 720 px wide
        // screen.
        xLinearLayout.setPadding((int)
				(d.getWidth() * 0.1), 
				0, 
				0, 
				0);
        
        Bitmap xStartBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.start);
        // The start image is scaled to half the display width. With a 720 px display and a 400 px
        // wide image, dim is 360 and coeff is 0.9. Every other menu image reuses this same coeff,
        // so the images keep their sizes relative to the start image instead of each being
        // stretched to 360 px.
        int dim = (int) (d.getWidth() * 0.5);
        float coeff = ((float) dim / (float) xStartBitmap.getWidth());

        // Filtering is off, so the scaling uses nearest-neighbour sampling.
        xStartBitmap = Bitmap.createScaledBitmap(xStartBitmap, (int) (xStartBitmap.getWidth() * coeff),
                (int) (xStartBitmap.getHeight() * coeff), false);

        final AppiusButton startButton = new AppiusButton(this, xStartBitmap);
        xRelativeLayout.addView(xLinearLayout);
        xRelativeLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        
        startButton.setPadding(0, 0, 0, 10);
        xLinearLayout.addView(startButton);
        
        
        Bitmap xOnlineBitmap = BitmapFactory.decodeResource(getResources(),
                 R.drawable.giocoonline);

        xOnlineBitmap = Bitmap.createScaledBitmap(xOnlineBitmap, (int) (xOnlineBitmap.getWidth() * coeff),
        		(int) (xOnlineBitmap.getHeight() * coeff), false);

        final AppiusButton onlineButton = new AppiusButton(this, xOnlineBitmap);
        xRelativeLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        
        onlineButton.setPadding(0, 0, 0, 10);
        onlineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	onlineButton.rollOver();
                Intent openStartingPoint0 = new Intent(
                		getApplicationContext(), OnLineLoginActivity.class);
                TelralioIntro.this.startActivity(openStartingPoint0);
            }
        });
        xLinearLayout.addView(onlineButton);
        
        
        
        Bitmap xPersonaggiBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sceltapersonaggi);

        xPersonaggiBitmap = Bitmap.createScaledBitmap(xPersonaggiBitmap, (int) (xPersonaggiBitmap.getWidth() * coeff),
        		(int) (xPersonaggiBitmap.getHeight() * coeff), false);

        final AppiusButton sceltaPersonaggiButton = new AppiusButton(this, xPersonaggiBitmap);
        
        sceltaPersonaggiButton.setPadding(0, 0, 0, 10);
        
        xLinearLayout.addView(sceltaPersonaggiButton);

        Bitmap xCarteBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sceltacarte);

        xCarteBitmap = Bitmap.createScaledBitmap(xCarteBitmap, (int) (xCarteBitmap.getWidth() * coeff),
        		(int) (xCarteBitmap.getHeight() * coeff), false);

        Bitmap xBillingNoAdsBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.noads);
        
        xBillingNoAdsBitmap = Bitmap.createScaledBitmap(xBillingNoAdsBitmap, 
        		(int) (xBillingNoAdsBitmap.getWidth() * coeff),
        		(int) (xBillingNoAdsBitmap.getHeight() * coeff), 
        		false);

        final AppiusButton sceltaCarteButton = new AppiusButton(this, xCarteBitmap);
        sceltaCarteButton.setPadding(0, 0, 0, 10);
        xLinearLayout.addView(sceltaCarteButton);

        // The checkbox starts checked each time the screen is created. Its state is not restored
        // from the settings store.
        xBuongiocoCheck = new CheckBox(this);
    	xBuongiocoCheck.setText("Bongioco Abilitato");
    	xBuongiocoCheck.setTextColor(Color.WHITE);

    	xBuongiocoCheck.setChecked(true);
    	
    	xLinearLayout.addView(xBuongiocoCheck);
    	
    	

        xRadioGroup = new RadioGroup(this);
        
        xBeginner = new RadioButton(this);
        xNormal = new RadioButton(this);
        xExpert = new RadioButton(this);
        
        xBeginner.setTextColor(Color.WHITE);
        xNormal.setTextColor(Color.WHITE);
        xExpert.setTextColor(Color.WHITE);
        
        
        xBeginner.setText("Principiante");
        xNormal.setText("Normale");
        xExpert.setText("Esperto");
    	
        xRadioGroup.addView(xBeginner);
        xRadioGroup.addView(xNormal);
        xRadioGroup.addView(xExpert);
        

    	// Normale is the fallback when conf has no gameLevel row. If there are several rows, the
    	// loop keeps the last one. A non-numeric value makes parseInt throw NumberFormatException.
    	int iLevel = GameState.LevelNormale;
    	TelralioDbHelper mDbHelper = new TelralioDbHelper(getApplicationContext());
        SQLiteDatabase db2 = mDbHelper.getReadableDatabase();
        
    	Cursor cursor3 =
    		db2.rawQuery("select value from conf where param = 'gameLevel'", null);
            
        while (cursor3.moveToNext()) {
        	iLevel = Integer.parseInt(cursor3.getString(0));
        }     
        cursor3.close();
        mDbHelper.close();
        
        // If the stored level matches none of the three constants, no radio button is checked.
        if (iLevel == GameState.LevelPrincipiante)
    	{
        	xRadioGroup.check(xBeginner.getId());
    	}
        else if (iLevel == GameState.LevelNormale)
    	{
        	xRadioGroup.check(xNormal.getId());
    	}
        else if (iLevel == GameState.LevelEsperto)
    	{

        	xRadioGroup.check(xExpert.getId());
    	}

        
        xLinearLayout.addView(xRadioGroup);
        
        startButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startButton.rollOver();
	            Intent openStartingPoint2 = new Intent(v.getContext(), TelralioActivity.class);
	            Bundle b = new Bundle();
	            b.putBoolean("newgame", true);
	            
	            // If no radio button is checked, the level stays Normale.
	            int iLevel = GameState.LevelNormale;
	            if (xRadioGroup.getCheckedRadioButtonId() == xBeginner.getId())
				{
					iLevel = GameState.LevelPrincipiante;
				}
	            else if (xRadioGroup.getCheckedRadioButtonId() == xNormal.getId())
				{
					iLevel = GameState.LevelNormale;
				}
	            else if (xRadioGroup.getCheckedRadioButtonId() == xExpert.getId())
				{
					iLevel = GameState.LevelEsperto;
				}

	            b.putInt("level", iLevel);
	            b.putBoolean("bongioco", xBuongiocoCheck.isChecked());
	            
            	TelralioDbHelper mDbHelper = new TelralioDbHelper(getApplicationContext());
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                // Deleting before inserting keeps at most one gameLevel row, and that row is what
                // onCreate reads on the next launch. The level is bound as a string parameter.
                db.execSQL("delete from conf where param = 'gameLevel'");
               
                db.execSQL("insert into conf values ('gameLevel', ?)", 
                		new String[] {Integer.toString(iLevel)});
                mDbHelper.close();

	            openStartingPoint2.putExtras(b);
	            // The game activity receives newgame=true, the level as an int and the checkbox
	            // state as bongioco.
	            startActivity(openStartingPoint2);	//apro il TelralioActivity
			}
		
		});
    	
    	sceltaPersonaggiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	sceltaPersonaggiButton.rollOver();
                Intent openStartingPoint3 = new Intent(v.getContext(), SceltaPersonaggiActivity.class);
                Bundle b = new Bundle();
                startActivity(openStartingPoint3);
            }

        });
    	
    	sceltaCarteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	sceltaCarteButton.rollOver();
                Intent openStartingPoint4 = new Intent(v.getContext(), SceltaMazzoActivity.class);
                Bundle b = new Bundle();
                
                startActivity(openStartingPoint4);
            }

        });
    	
        this.setContentView(xRelativeLayout);
        super.onCreate(savedInstanceState);
    }
	
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 1001 is handled, and the extras are read only after that match.
		if (requestCode == 1001) {           
		      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		         String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		         String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		         
		         if (resultCode == 	Activity.RESULT_OK ) {
		            try {
		               // If the purchase JSON is malformed or has no productId, JSONException is
		               // thrown and printed, and the flag is not stored.
		               JSONObject jo = new JSONObject(purchaseData);
		               String sku = jo.getString("productId");
		               
		               String strValue = "true";
		            	
		               // Persists "true" so that the next onCreate sets _noAdsVersion on the
		               // application.
		               Common.setParamIntoDb(
		            		   getApplicationContext(),
		            		   "noAdsVersion", strValue);

		               // A fresh instance of this screen is started and the current one finished,
		               // so onCreate runs again and picks up the new flag.
		               Intent startNewProgram = new Intent(getApplicationContext(), TelralioIntro.class);
		               startActivity(startNewProgram);
		               finish();


		       }
		            catch (JSONException e) {
		               e.printStackTrace();
		            }

		         }
		}
	}

}
