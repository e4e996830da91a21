/*
 * Runs the on-line table. onCreate registers this activity with the shared TcpClient, asks the
 * server for the chosen game's state in the background and shows the on-line game view. updateGame
 * turns the reply into four hands and moves the state to the deal phase. A main loop thread
 * watches the phase in the shared OnLineGameState every 200 ms: it waits while other code changes
 * the phase, drives the local player's turn and, once the finish flag is set, hands the state to
 * the application and opens SummaryActivity. onActivityResult adds the cards captured on another
 * screen to the local player. A second thread requests garbage collection every second until the
 * activity is destroyed.
 */
package app.telralio;

import static app.telralio.GameState.Brother;
import static app.telralio.GameState.FaseDistribuzione;
import static app.telralio.GameState.FaseGiocoCartaGiocataMyself;
import static app.telralio.GameState.FaseGiocoMyself;
import static app.telralio.GameState.FaseGiocoPresaMyself;
import static app.telralio.GameState.FaseGiocoPresaMyselfFinish;
import static app.telralio.GameState.FaseGiocoWaitForDecision;
import static app.telralio.GameState.FaseSceltaGiocatori;
import static app.telralio.GameState.FaseStatica;
import static app.telralio.GameState.Myself;
import static app.telralio.GameState.OpponentEst;
import static app.telralio.GameState.OpponentOvest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class OnLineTelralioActivity extends Activity 
{
	
	/**
	 * The state is shared by the UI-thread callbacks and the main loop, which use its phase value
	 * to hand control back and forth.
	 */
	OnLineGameState m_xGameState;
			
	boolean m_bPaused = false;
	private boolean m_bScopa;
	
	public boolean[] carteInTavolaPresence;
	public Carta[] carteInTavolaValues;
	
	GameView m_xGameView;
	OnLineGameView m_xOnLineGameView;
	myApplication _app;
	Thread _mainLoopThread;
	TcpClient tcpClient;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        _app = ((myApplication)getApplication());        
                
        //carica stato di gioco
        m_xGameState = new OnLineGameState();
        
        tcpClient = _app._tcpClient;
        
        // Window features must be requested before any call to setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        System.gc();
        
        carteInTavolaPresence = new boolean[11];
        carteInTavolaValues = new Carta[11];
      
        Bundle ex = getIntent().getExtras();
        String strOnlineGameId = ex.getString("onlineGameId");
        
        // the other seats' names; the table waits until updateGame applies the server's deal
        m_xGameState.setTelralioActivity(this);
        // FaseSceltaGiocatori keeps the main loop waiting until updateGame changes the phase.
        m_xGameState.setFaseGioco(FaseSceltaGiocatori);
        tcpClient.setTelralioActivity(this);
        // asked off the UI thread: the reply reaches updateGame through the client
        new Thread()
        {
        	public void run()
        	{
        		tcpClient.getStatoPartita(strOnlineGameId);
        	}
        }.start();
        
        TelralioDbHelper mDbHelper = new TelralioDbHelper(getApplicationContext());
        mDbHelper.getReadableDatabase();
        mDbHelper.close();
        
        m_xGameView = new GameView(this);
        _app.setGameView(m_xGameView);
        // setGameView above loads the table's background; the table itself is the on-line view
        m_xOnLineGameView = new OnLineGameView(this);
        setContentView(m_xOnLineGameView);
        m_xOnLineGameView.setParent(this);
        
        Thread cleanerThread = new Thread()
        {
        	public void run()
        	{
        		super.run();
        		// ends with its activity
        		while(!isDestroyed())
        		{
        			// Garbage collection is requested about once a second for as long as the
        			// activity lives.
        			System.gc();
        			try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
					}
    			}
        	}
        };

        cleanerThread.start();
        
 		class MainLoopThread extends Thread
 	    {
 	        /**
 	         * The parent is used to reach the application and to build the summary Intent.
 	         */
 	        Activity _parent;
 	        public void setParentActivity(Activity parent)
 	        {
 	        	_parent = parent;
 	        }
 	        
 	        @Override
 	        public void run()
 	        {
 	        	super.run();
 	        	
 	        	// A pause of 500 ms follows each of the local player's moves.
 	        	int sleepDuration = 500;
 	        	// DbLoader is constructed on the first of the local player's turns and not again
 	        	// on later turns; only the finish branch constructs it once more.
 	        	boolean bSavedGame = false;
 	        	
 	        	// the loop ends with its activity
 	        	while(!isDestroyed())
 	        	{
 	 		        try
 					{
 	        			// In the player-choice and deal phases the loop only waits for other code
 	        			// to change the phase.
 	        			if(m_xGameState.getFaseGioco() == FaseSceltaGiocatori)
 	        			{
 	        				// attendi il termine del precedente turno
 	        				Thread.sleep(200);
 	        				continue;	        				
 	        			}
 	        			else if(m_xGameState.getFaseGioco() == FaseDistribuzione)
 	        			{
 	        				//attendi il termine del precedente turno
 	        				Thread.sleep(200);
 	        				continue;
 	        			}
 	        			else if(m_xGameState.getFinishFlag())
        				{
        					new DbLoader();
        					
        					// The finished state is stored in the application before
        					// SummaryActivity starts; return then ends this thread.
        					myApplication app = (myApplication)_parent.getApplication(); 
	 	        			app.setOnLineGameState(m_xGameState);
	 	        			
	 	        			Intent gameSummaryIntent = new Intent(_parent, SummaryActivity.class);
	 	        	        startActivity(gameSummaryIntent);
	 	        	        
	 	        	        OnLineTelralioActivity.this.finish();
	 	        	        System.gc();
        					return;        	    
        				}
 		        	    else 
 		        	    {
 	        	    		// An empty hand for the seat whose turn it is sets the finish flag,
 	        	    		// and the next pass takes the finish branch. A null list is not
 	        	    		// treated as empty.
 	        	    		List<Carta> carte = m_xGameState.getCarteOpponent(m_xGameState.getTurno());
 	        	    		if(carte != null && carte.size() == 0)
	 	        	    	{
 	        	    			// partita conclusa, uscita
 	        	    			m_xGameState.setFinishFlag(true);
 	        	    			continue;
	 	        	    	}
	 		        	    if(m_xGameState.getFaseGioco() == FaseGiocoWaitForDecision)
	 		        	    {
	 		        	    	// attendi la scelta se catturare o no
	 		        	    	Thread.sleep(200);
	 		        	    	continue;
	 		        	    }
	 		        	    else if(m_xGameState.getFaseGioco() == FaseGiocoPresaMyselfFinish)
	 		        	    {
	 		        	    	// After the local capture has been handled, the phase goes back to
	 		        	    	// static so that a turn can begin.
	 		        	    	m_xGameState.setFaseGioco(FaseStatica);
	 		        	    	continue;
	 		        	    }
 		 		        	else if(m_xGameState.getTurno() == Myself && m_xGameState.getLastPlayerGiocata() != Myself)
 		 		        	{
 		 		        		if(!bSavedGame)
						        {
	 		 		        		new DbLoader();
	 		 		        		bSavedGame = true;
						        }
 		 		        		// sospendi il thread fino ad un suo comando
 		 		        		if(m_xGameState.getFaseGioco() != FaseStatica)
 		 		        		{
 		 		        			Thread.sleep(200);
 		 		        			continue;
 		 		        		}
	 		 		        	
 		 		        		// FaseGiocoMyself hands the move to the view; the loop then polls
 		 		        		// until the phase becomes FaseGiocoCartaGiocataMyself.
 		 		        		m_xGameState.setLastPlayerGiocata(Myself);
 		 		        		m_xGameState.setFaseGioco(FaseGiocoMyself);
 		 		        		
 		 		        		// attendi sul ritorno dei dati dall'altra activity
 		 		        		while(m_xGameState.getFaseGioco() != FaseGiocoCartaGiocataMyself)
		 		        		{
 		 		       				Thread.sleep(200);
		 		        		}
	        	    			
	        					// The card is removed from the hand only after the phase has
	        					// returned to static, that is once the hand update has finished.
	        					Carta c = m_xGameState.getCartaGiocata();
	        					
	        					// avanza turno
	        					m_xGameState.avanzaTurno();
	        					
	        					// sospendi il thread fino a quando la mano non viene aggiornata
 		 		        		while(m_xGameState.getFaseGioco() != FaseStatica)
		 		        		{
 		 		       				Thread.sleep(200);
		 		        		}
	        					
 		 		       			m_xGameState.m_CartePlayer.remove(c);
 		 		       			
 		 		        		Thread.sleep(sleepDuration);
 		 		        	}
 		 		        	else if((m_xGameState.getTurno() == OpponentEst && m_xGameState.getLastPlayerGiocata() != OpponentEst)
 		 		        			|| (m_xGameState.getTurno() == OpponentOvest && m_xGameState.getLastPlayerGiocata() != OpponentOvest)) // turno is other
 		 		        	{
 		 		        		// nessuna azione
 		 		        	}
 		 		        	else if(m_xGameState.getTurno() == Brother) // turno is brother
 		 		        	{
 		 		        	}
 		 		       }
 	 		       
 				}
 		        catch (Exception e) { e.printStackTrace(); }
	 		}
 	        		 
 	    }
 	        
 	}
 		
 	// The loop starts last, after the view and the state request are in place; exceptions inside a
 	// pass are printed and the loop goes on.
 	MainLoopThread mainLoopThread = new MainLoopThread();
    _mainLoopThread = mainLoopThread;
    mainLoopThread.setParentActivity(this);
 	mainLoopThread.start();     
    
    }
    
    /**
     * Applies the server's state, "OK <turno>" then ten cards a seat from Myself on in the game's
     * order, and starts the deal; a KO reply leaves the state as it is.
     */
    public void updateGame(String msg)
    {
    	if (!msg.startsWith("OK"))
    		return;
    	// The card at index i of seat s is token 2 + s*10 + i. For example, seat 2 card 5 is token
    	// 27, and a full reply has 42 tokens.
    	String[] words = msg.split(" ");
    	for (int seat = 0; seat < 4; seat++)
    	{
    		ArrayList<Carta> hand = new ArrayList<Carta>();
    		for (int i = 0; i < 10; i++)
    			hand.add(new Carta(words[2 + seat * 10 + i]));
    		if (seat == Myself)
    			m_xGameState.setCartePlayer(hand);
    		else
    			m_xGameState.setCarteOpponent(seat, hand);
    	}
    	// Token 1 is parsed as the turn; a non-numeric token throws NumberFormatException.
    	m_xGameState.setTurno(Integer.parseInt(words[1]));
    	m_xGameState.setFaseGioco(FaseStatica);
    	// The phase ends as FaseDistribuzione, which the main loop keeps waiting on.
    	m_xGameState.setFaseGioco(FaseDistribuzione);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only request code 1 is handled; the result code is not checked.
    	switch(requestCode)
    	{
    		case 1:
    			// a capture left with back returns no cards
    			if (data == null)
    				break;
    			Bundle b = data.getExtras();
    			ArrayList<Carta> carteDaPrendere = new ArrayList<Carta>();
    			
    			// "Carte" holds two ints per card, so [a, b, c, d] builds Carta(a, b) and Carta(c,
    			// d).
    			int[] intValues = b.getIntArray("Carte");
    			for(int i=0; i<intValues.length; i+=2)
    				carteDaPrendere.add(new Carta(intValues[i], intValues[i+1]));    			
    			_carteDaPrendere = carteDaPrendere;    		
    			
    			// Each card is added to the local player's captures, and the last capture is
    			// marked as the local player's.
    			for(int j=0; j<_carteDaPrendere.size(); j++)
    			{
    				m_xGameState.addCartaPresa(Myself, _carteDaPrendere.get(j));
    				m_xGameState.setUltimaPresa(Myself);
    			}
    			// The phase is set before the turn advances, so the main loop sees the capture
    			// phase at the same time as the new turn.
    			m_xGameState.setFaseGioco(FaseGiocoPresaMyself);
    			m_xGameState.avanzaTurno();
    			
    			super.onActivityResult(requestCode, resultCode, data); 
    			break;
    	}
    	
    	
    }
    
    /**
     * Holds the cards of the most recent capture returned to onActivityResult.
     */
    ArrayList<Carta> _carteDaPrendere = new ArrayList<Carta>();
    
    public OnLineGameState getGameState()
    {
    	return m_xGameState;
    }
    
    public void setGameState(OnLineGameState xGameState)
    {
    	m_xGameState = xGameState;
    }
    
    /**
     * Pairs the partners: Myself with Brother and OpponentEst with OpponentOvest; any other value
     * gives -1.
     */
    int getBrother(int p)
    {
    	if(p == Myself)
    		return Brother;
		else if(p == Brother)
			return Myself;
		else if(p == OpponentEst)
			return OpponentOvest;
		else if(p == OpponentOvest)
			return OpponentEst;
		return -1;
    }
    
    /**
     * Seats go round in the order Myself, OpponentEst, Brother, OpponentOvest, then back to
     * Myself; any other value gives -1.
     */
    int getNextPlayer(int p)
    {
    	if(p == Myself)
    		return OpponentEst;
    	else if(p == OpponentEst)
    		return Brother;
		else if(p == Brother)
			return OpponentOvest;
		else if(p == OpponentOvest)
			return Myself;
		return -1;
    }
    
    /**
     * Returns a card of value val, preferring the Denari suit and otherwise taking the first match
     * in list order. For example, with a 7 of another suit followed by the 7 of Denari and val 7,
     * it returns the Denari card; with no match it returns null.
     */
    Carta checkCard(ArrayList<Carta> carte, int val)
    {
		ArrayList<Carta> giocabili = new ArrayList<Carta>();
		for(int i=0; i<carte.size(); i++)
		{
			if(carte.get(i).getValore() == val)
				giocabili.add(carte.get(i));
		}
		
		for(int i=0; i<giocabili.size(); i++)
		{
			if(giocabili.get(i).getSeme() == Carta.Denari)
			{
				return giocabili.get(i);
			}
		}
		
		if(giocabili.size() > 0)
		{
			return giocabili.get(0);
		}
		return null;
    }
    
    /**
     * Returns true when some capture in the list contains every card of presa, which is a subset
     * test rather than an equality test. For example, [[A, B, C]] with presa [A, C] gives true; an
     * empty presa gives true whenever the list is not empty.
     */
    boolean checkPresence(ArrayList<ArrayList<Carta>> listaPrese, ArrayList<Carta> presa)
    {
    	for(int i=0; i<listaPrese.size(); i++)
		{				
			ArrayList<Carta> presaTemp = listaPrese.get(i);
			boolean b = true;
		
			// The inner loop stops at the first card that is missing from the capture being
			// checked.
			for(int j=0; j<presa.size() && b; j++)
			{
				if(!(presaTemp.contains(presa.get(j))))
					b = false;				
			}
			if(b)
			{
				return true;
			}				
		}
    	return false;
    }
    
}
