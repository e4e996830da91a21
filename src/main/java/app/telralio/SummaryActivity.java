/*
 * Shows the end-of-round score screen. It takes the shared game state from the application object,
 * recomputes the score, and builds two team columns. Each column shows the player names, the total
 * drawn as one or two rocking digit images, and the partial score. When a team has reached the
 * finish threshold and leads, the screen adds a win or loss image and hides the continue button.
 * Both buttons are attached only four seconds later, by a background thread that posts back to the
 * UI thread.
 */
package app.telralio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SummaryActivity extends Activity {
	
	/**
	 * Taken from the application in onCreate; the new-game confirmation reads its bongioco setting
	 * from here.
	 */
	GameState m_xGameState;
	
	/**
	 * A match ends only when a team is at or above this score and strictly ahead, so 31 to 31
	 * keeps the match going.
	 */
	int iFinishPunteggio = 31;
	boolean bAdError = false;
	
	/**
	 * Kept as a field because continueGame takes its context, and the delayed runnable attaches it
	 * to the layout.
	 */
	AppiusButton continueButton;
	Activity _this;
	
	/**
	 * Starts TelralioActivity with newgame false and newmanche true. It then clears the finish
	 * flag on the application's game state and closes this screen.
	 */
	private void continueGame(){
		
		Intent nuovoRound = new Intent (continueButton.getContext(), TelralioActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("newgame", false);
		extras.putBoolean("newmanche", true);
		nuovoRound.putExtras(extras);
		startActivity(nuovoRound);
		// The cast holds because the button was built with this activity as its context.
		SummaryActivity summ = (SummaryActivity)continueButton.getContext();
		myApplication app = (myApplication)summ.getApplication();
		app.m_xGameState.setFinishFlag(false);
		summ.finish();
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
		Common.sendAnalyticsView(this,"SUMMARY");
		myApplication app = (myApplication)getApplication();
		boolean noAdsVersion = app._noAdsVersion;
		
		Display display = getWindowManager().getDefaultDisplay();         			
		 
        setContentView(R.layout.summary);
        
        // All score getters below read from this object, after the update on the next step.
        m_xGameState = ((myApplication)(getApplication())). getGameState();
        View view = getWindow().getDecorView(); 
		view.setBackgroundResource(R.drawable.sfondogioco);
		
		// Runs before any total or partial is read, so the values shown come after this
		// recomputation.
		m_xGameState.updateCalcoloPunteggio();
		
		LinearLayout leftLayout = (LinearLayout)findViewById(R.id.leftLayout); 
		LinearLayout rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
		
		LinearLayout xTitleLayout = (LinearLayout)findViewById(R.id.mainLayout);

		LayoutParams titleParams = new LinearLayout.LayoutParams(display.getWidth(), (LayoutParams.WRAP_CONTENT));
						

		ImageView xPunteggio = new ImageView(this);
		xPunteggio.setImageResource(R.drawable.punteggio);
		// Index 0 puts the score title first in mainLayout; the win or loss image is later
		// inserted at index 1, just below it.
		xTitleLayout.addView(xPunteggio,0);
		

		

		LinearLayout leftPunteggioLayout = new LinearLayout(this);
		leftPunteggioLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout rightPunteggioLayout = new LinearLayout(this);
		rightPunteggioLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView leftPunteggioImage1 = new ImageView(this);
		ImageView leftPunteggioImage2 = new ImageView(this);

		ImageView rightPunteggioImage1 = new ImageView(this);
		ImageView rightPunteggioImage2 = new ImageView(this);
		
		TextView xNoiTextView = new TextView(this);
		TextView xParzialeLeftTextView = new TextView(this);
		
		TextView xLoroTextView = new TextView(this);
		TextView xParzialeRightTextView = new TextView(this);
		
		// Each digit row gets half the screen width, so the two team columns split the screen.
		LinearLayout.LayoutParams punteggioParams = new LinearLayout.LayoutParams(display.getWidth()/2, (LayoutParams.WRAP_CONTENT));
		
		leftPunteggioLayout.setGravity(Gravity.CENTER);
		// Each column is stacked as team names, then the digit row, then the partial text, in the
		// order of these addView calls.
		leftLayout.addView(xNoiTextView);
		leftPunteggioLayout.setLayoutParams(punteggioParams);
		leftLayout.addView(leftPunteggioLayout );
		
		xNoiTextView.setGravity(Gravity.CENTER);
		leftLayout.addView(xParzialeLeftTextView);
		xParzialeLeftTextView.setGravity(Gravity.CENTER);

		rightPunteggioLayout.setLayoutParams(punteggioParams);
		rightLayout.addView(xLoroTextView);
		rightLayout.addView(rightPunteggioLayout );
		rightPunteggioLayout.setGravity(Gravity.CENTER);
		
		xLoroTextView.setGravity(Gravity.CENTER);
		rightLayout.addView(xParzialeRightTextView);
		xParzialeRightTextView.setGravity(Gravity.CENTER);

		// Visualizzo il punteggio e i parziali
		int iPunteggioNoi = m_xGameState.getPunteggioNoi();
		int iPunteggioLoro = m_xGameState.getPunteggioLoro();
		int iPunteggioParzialeNoi = m_xGameState.getPunteggioParzialeNoi();
		int iPunteggioParzialeLoro = m_xGameState.getPunteggioParzialeLoro();
		
		xParzialeLeftTextView.setText ("Parziale: " + Integer.toString(iPunteggioParzialeNoi)); 

		xParzialeRightTextView.setText ("Parziale: " + Integer.toString(iPunteggioParzialeLoro)); 
		
		xNoiTextView.setText (m_xGameState.getPlayerName(GameState.Myself) + " & " + m_xGameState.getPlayerName(GameState.Brother));
		xLoroTextView.setText (m_xGameState.getPlayerName(GameState.OpponentEst) + " & " + m_xGameState.getPlayerName(GameState.OpponentOvest));
		
		// Each digit needs its own animation object. Pairs start from opposite angles, so the tens
		// and units digits swing against each other between -10 and 10 degrees, reversing every
		// second without end.
		RotateAnimation rotateAnimation1 = new RotateAnimation(-10,10);
		rotateAnimation1.setRepeatMode(Animation.REVERSE);
		rotateAnimation1.setRepeatCount(Animation.INFINITE);
		rotateAnimation1.setDuration(1000);
		
		RotateAnimation rotateAnimation2 = new RotateAnimation(10,-10);
		rotateAnimation2.setRepeatMode(Animation.REVERSE);
		rotateAnimation2.setRepeatCount(Animation.INFINITE);
		rotateAnimation2.setDuration(1000);
		
		RotateAnimation rotateAnimation3 = new RotateAnimation(-10,10);
		rotateAnimation3.setRepeatMode(Animation.REVERSE);
		rotateAnimation3.setRepeatCount(Animation.INFINITE);
		rotateAnimation3.setDuration(1000);
		
		RotateAnimation rotateAnimation4 = new RotateAnimation(10,-10);
		rotateAnimation4.setRepeatMode(Animation.REVERSE);
		rotateAnimation4.setRepeatCount(Animation.INFINITE);
		rotateAnimation4.setDuration(1000);
		
		int cifra;
		// A tens image is added only from 10 up. For example, 27 gives tens 2 and units 7, while 7
		// shows the units image alone.
		if (iPunteggioNoi >= 10)
		{
			cifra = iPunteggioNoi / 10;
			leftPunteggioImage1.setImageResource(getResourceFromNum(cifra));
			leftPunteggioLayout.addView(leftPunteggioImage1);
			// Each digit image is an eighth of the screen width and height, with 3 pixels of
			// padding.
			leftPunteggioImage1.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth()/8, display.getHeight()/8));
			leftPunteggioImage1.setPadding(3, 3, 3, 3);
			leftPunteggioImage1.setAnimation(rotateAnimation1);
			rotateAnimation1.start();
		}
		
		// The units digit is always added, so a score of 0 shows a single zero image.
		cifra = iPunteggioNoi % 10;
		leftPunteggioImage2.setImageResource(getResourceFromNum(cifra));
		leftPunteggioLayout.addView(leftPunteggioImage2);
		leftPunteggioImage2.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth()/8, display.getHeight()/8));
		leftPunteggioImage2.setPadding(3, 3, 3, 3);
		leftPunteggioImage2.setAnimation(rotateAnimation2);
		rotateAnimation2.start();
		
		if (iPunteggioLoro >= 10)
		{
			cifra = iPunteggioLoro / 10;
			rightPunteggioImage1.setImageResource(getResourceFromNum(cifra));
			rightPunteggioLayout.addView(rightPunteggioImage1);
			rightPunteggioImage1.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth()/8, display.getHeight()/8));
			rightPunteggioImage1.setPadding(3, 3, 3, 3);
			rightPunteggioImage1.setAnimation(rotateAnimation3);
			rotateAnimation3.start();
		}
		
		cifra = iPunteggioLoro % 10;
		rightPunteggioImage2.setImageResource(getResourceFromNum(cifra));
		rightPunteggioLayout.addView(rightPunteggioImage2);
		rightPunteggioImage2.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth()/8, display.getHeight()/8));
		rightPunteggioImage2.setPadding(3, 3, 3, 3);
		rightPunteggioImage2.setAnimation(rotateAnimation4);
		rotateAnimation4.start();
		
		
		// Example: 33 against 28 ends the match; 31 against 31 does not, because neither side is
		// strictly ahead.
		boolean bMatchFinish = false;
		if (iPunteggioNoi >= iFinishPunteggio && iPunteggioLoro < iPunteggioNoi)			
			bMatchFinish = true;
		if (iPunteggioLoro >= iFinishPunteggio && iPunteggioNoi < iPunteggioLoro)
			bMatchFinish = true;
		
		if (bMatchFinish)
		{			
			ImageView esitoPartitaImg = new ImageView(this);
			
			// This repeats the first finish test. If it fails, the second test must have set
			// bMatchFinish, so the other team won and the loss image is shown.
			if (iPunteggioNoi >= iFinishPunteggio && iPunteggioLoro < iPunteggioNoi)			
				esitoPartitaImg.setImageResource(R.drawable.vittoria);
			else			
				esitoPartitaImg.setImageResource(R.drawable.sconfitta);
			
			xTitleLayout.addView(esitoPartitaImg,1);
		}
				
		// creo i due bottoni per passare al prossimo giro o iniziare una nuova partita
		
		
		int newBtnSize = (int) (display.getWidth()*0.5); 
		
		// Carico l'immagine dalle risorse
		Bitmap xContinuaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.continua);
		// scalo il bottone a metà schermo mantenendo le proporzioni
		float coeff = (float) newBtnSize
				/ (float) xContinuaBitmap.getWidth();
		// Example: on a 1080-wide display newBtnSize is 540. A 300x120 bitmap gives a coeff of 1.8
		// and becomes 540x216. The new-game bitmap reuses the same coeff, so both buttons keep
		// their proportions and scale alike.
		xContinuaBitmap = Bitmap.createScaledBitmap(
				xContinuaBitmap, (int) (xContinuaBitmap.getWidth() * coeff),
				(int) (xContinuaBitmap.getHeight() * coeff), false);
		

		// Both buttons share these params: half the screen width less 15 pixels, so they fit side
		// by side.
		LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams( display.getWidth()/2-15, (LayoutParams.WRAP_CONTENT));
		
		continueButton = new AppiusButton(this, xContinuaBitmap);
		continueButton.setPadding(10, 20, 5, 0);
		continueButton.setLayoutParams(continueParams);
		// Both branches call continueGame, so the ads flag does not change behaviour here.
		// rollOver runs after the new activity has been requested.
		continueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {										
				
				myApplication app = (myApplication)(getApplication());
				boolean bNoAdsVersion = app._noAdsVersion;
				if (bNoAdsVersion)
				{
					continueGame();
				}
				else
				{
					continueGame();
				}
				continueButton.rollOver();
			}			
		}); 
		// INVISIBLE keeps the button's space in the layout, so the new-game button stays in the
		// same place once a match is over.
		if (bMatchFinish)
			continueButton.setVisibility(View.INVISIBLE);

		// Caricom l'immagine per il bottone di nuova partita
		Bitmap xNewGameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.start);
		// scalo con lo stesso coefficiente del bottone continua
		xNewGameBitmap = Bitmap.createScaledBitmap(
				xNewGameBitmap, (int) (xNewGameBitmap.getWidth() * coeff),
				(int) (xNewGameBitmap.getHeight() * coeff), false);
		
		// Final so the click listener and the dialog callback below can reference it.
		final AppiusButton newGameButton = new AppiusButton(this, xNewGameBitmap);
		newGameButton.setPadding(5, 20, 10, 0);
		newGameButton.setLayoutParams(continueParams);
		newGameButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				newGameButton.rollOver();
				
				// chiedo conferma
				new AlertDialog.Builder(v.getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Conferma")
				.setMessage("Avviare una nuova partita?")
				.setPositiveButton("Si",
						new DialogInterface.OnClickListener() {

							// Yes starts TelralioActivity as a new game, carrying the current
							// bongioco value, and closes this screen; No only dismisses the
							// dialog.
							public void onClick(DialogInterface dialog,
									int which) {

								Intent newActivity = new Intent(
										newGameButton.getContext(), TelralioActivity.class);

								Bundle extras = new Bundle();
								extras.putBoolean("newgame", true);
								extras.putBoolean("bongioco", m_xGameState.getBongioco());
								newActivity.putExtras(extras);

								startActivity(newActivity);
								finish();
							}
						}).setNegativeButton("No", null).show();

			}
		});
	
		// add buttons to the layout after a delay
		new Thread(){
	    	// Delays showing the buttons by four seconds. An interrupt is swallowed, so the
	    	// buttons are then added early instead of never.
	    	public void run(){
	    		try { 
	    			Thread.sleep(4000);
	    		} catch(InterruptedException ex){
	    			
	    		}
	    		
	    		// Views may only be changed on the UI thread, so the additions are posted there
	    		// rather than made from this background thread.
	    		Runnable notifier = new Runnable() {
	    			   public void run() {	    				   
	    			  // continueButton is added first, so it sits to the left of newGameButton.
	    			  LinearLayout continuaLayout = (LinearLayout)findViewById(R.id.continuaLayout);
	    			  continuaLayout.addView(continueButton); 	    					
	    			  continuaLayout.addView(newGameButton);
	    			   }
	    			};
	    		runOnUiThread(notifier); 
	    		super.run();
	    	}			  
	    }.start();    
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Maps a digit from 0 to 9 to its image resource, and any other value to -1. Callers pass
	 * score % 10, or score / 10 once the score is at least 10.
	 */
	int getResourceFromNum(int num)
	{
		return (		
				num == 0? R.drawable.num0 :
				num == 1? R.drawable.num1 :
				num == 2? R.drawable.num2 :
				num == 3? R.drawable.num3 :
				num == 4? R.drawable.num4 :
				num == 5? R.drawable.num5 :
				num == 6? R.drawable.num6 :
				num == 7? R.drawable.num7 :
				num == 8? R.drawable.num8 :
				num == 9? R.drawable.num9 : -1
				);				
	}
	
	
}
