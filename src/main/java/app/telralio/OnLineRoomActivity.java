/*
 * Lists the on-line games. A background thread asks the shared TcpClient for the game list every 4
 * seconds and parses each reply into groups of one game id and four player names. It then updates
 * the widgets of games it already shows, adds widgets for new ids and removes those whose id is no
 * longer listed, posting every view change to the UI thread. Tapping a game asks the server for
 * that game's state, opens OnLineTelralioActivity with the game id and closes this screen. Polling
 * stops after onDestroy clears bThreadStart.
 */
package app.telralio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OnLineRoomActivity extends Activity
{
	/**
	 * The list and the map hold the same game ids and are added to and removed from together. Only
	 * the polling thread reads or changes them.
	 */
	ArrayList<String> _gamesList = new ArrayList<String>();
	HashMap<String, OnLineGameWidget> _wigetsMap = new HashMap<String, OnLineGameWidget>();
	
	Context _context;
	TcpClient tcpClient;
	
	/**
	 * The field is volatile so that the polling thread sees the false written by onDestroy on the
	 * UI thread. The flag is tested only at the top of the loop, so one poll already under way
	 * still completes.
	 */
	volatile boolean bThreadStart = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        // The activity is stored because inside the polling thread's anonymous class this refers
        // to the thread, not to a Context.
        _context = this;
        
        myApplication app = ((myApplication)getApplication());
        // The client is owned by the application, so this screen and the game screen share one
        // connection.
        tcpClient = app._tcpClient;
        
        this.setContentView(R.layout.summary);     
        View view = getWindow().getDecorView();
        view.setBackgroundResource(R.drawable.sfondogioco);
        

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // Titolo
        final TextView titoloTextView = new TextView(this);
        titoloTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        titoloTextView.setTextSize(30);
        titoloTextView.setText("PARTITE");
        titoloTextView.setGravity(Gravity.CENTER);
        titoloTextView.setTextColor(Color.WHITE);
        mainLayout.addView(titoloTextView);
 
        //aggiungi una partita
        final TextView aggiungiPartitaTextView = new TextView(this);
        
        aggiungiPartitaTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        aggiungiPartitaTextView.setTextSize(30);
        aggiungiPartitaTextView.setText("Nuova Partita");
        // A null family name gives the default typeface in italic.
        aggiungiPartitaTextView.setTypeface(Typeface.create((String)null, Typeface.ITALIC));
        aggiungiPartitaTextView.setGravity(Gravity.CENTER);
        aggiungiPartitaTextView.setTextColor(Color.WHITE);
        mainLayout.addView(aggiungiPartitaTextView);
      
    	// Game widgets are added to the vertical layout inside the scroll view, so a long list can
    	// be scrolled.
    	final ScrollView gamesScroller = new ScrollView(this);
    	final LinearLayout xScrollerLayout = new LinearLayout(this);
    	xScrollerLayout.setOrientation(LinearLayout.VERTICAL);
        xScrollerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        gamesScroller.addView(xScrollerLayout);

        
        Thread updateGameListThread = new Thread()
        {
        	public void run()
        	{
        		super.run();
        		while(bThreadStart) 	// per uscire dal thread dovra' diventare false
        		{
	        		final String strListaPartite = tcpClient.getListaPartite();
	        	   	// The first token is skipped and the rest is read in groups of five. For
	        	   	// example, "X 7 a b c d 9 e f g h" gives game 7 with a, b, c, d and game 9
	        	   	// with e, f, g, h.
	        	   	String[] splittedPartite = strListaPartite.split(" ");
	        	   	
	        	   	ArrayList<String> partiteList = new ArrayList<String>();
	        	   	
	        		for(int i=1; i<splittedPartite.length; i+=5)
	        		{
	        			// A trailing incomplete group is ignored: with 8 tokens, i=1 needs at
	        			// least 6 tokens and is read, while i=6 needs 11 and is skipped.
	        			if(splittedPartite.length >= i+5)
	        			{
		        		   	final String gameId = splittedPartite[i];
		        		   	final String name1 = splittedPartite[i+1];
		        		   	final String name2 = splittedPartite[i+2];
		        		   	final String name3 = splittedPartite[i+3];
		        		   	final String name4 = splittedPartite[i+4];
		        		   	
		        		   	// partiteList holds every id seen in this poll; the removal pass below
		        		   	// compares the map against it.
		        		   	partiteList.add(gameId);
		        		   	
		        		    // se la partita è già in lista aggiornala
		        	   		boolean bPresent = false;
		        	   		for(String g: _gamesList)
			        		{
				        	   	if(g.compareTo(gameId) == 0)
				        	   	{
				        	   		bPresent = true;
				        	   		break;
				        	   	}
				        	}
				        	
				        	// A known game has its names updated on the UI thread. A new game's
				        	// widget is created and registered here, but it is attached to the
				        	// scroller only on the UI thread.
				        	final OnLineGameWidget gameWidget;
				        	if(bPresent)
				        	{
				        		gameWidget = _wigetsMap.get(gameId);
				        		Runnable mainThreadRunnable = new Runnable() 
		    	        		{
		    	        			final OnLineGameWidget widget = gameWidget;
								 	public void run() 
		    	        			{
								 		widget.updatePlayers(name1, name2, name3, name4);
								    }
								};
						    	runOnUiThread(mainThreadRunnable);	    	
				        	}
				        	else  // altrimenti aggiungila 
				        	{
				        		gameWidget = new OnLineGameWidget(_context, gameId, name1, name2, name3, name4);
				        		_wigetsMap.put(gameId, gameWidget);
				        		_gamesList.add(gameId);
				        		// not yet on screen: the poller may set it
				        		gameWidget.setPadding(0, 15 ,0 ,0);
				        		
					    		Runnable mainThreadRunnable = new Runnable() 
	    	        			{
	    	        				final OnLineGameWidget widget = gameWidget;
								 	public void run() 
	    	        				{
								 		xScrollerLayout.addView(widget);
								    }
								};
						    	runOnUiThread(mainThreadRunnable);
				        	}
				    		
				    		// The listener is set again on every poll; each call replaces the
				    		// previous listener with one bound to the same gameId.
				    		gameWidget.setOnClickListener(new OnClickListener()
				    	    {
				    			@Override
				    			public void onClick(View arg0) 
				    	    	{    
				    				// the server is asked off the UI thread, the table opens after its reply
				    				new Thread()
				    				{
				    					public void run()
				    					{
				    						// The reply is not used here; the game screen asks for
				    						// the same state again in its own onCreate.
				    						tcpClient.getStatoPartita(gameId);
				    						
				    						final Bundle b = new Bundle();
				    						// OnLineTelralioActivity reads the game id from the
				    						// "onlineGameId" extra.
				    						b.putString("onlineGameId", gameId);
				    						
				    						final Intent onlineGameIntent = new Intent(getApplicationContext(), OnLineTelralioActivity.class);
				    						onlineGameIntent.putExtras(b);
				    						runOnUiThread(new Runnable()
				    						{
				    							public void run()
				    							{
				    								startActivity(onlineGameIntent);
				    								
				    								// finish leads to onDestroy, which clears
				    								// bThreadStart and so ends polling for this screen.
				    								OnLineRoomActivity.this.finish();
				    							}
				    						});
				    					}
				    				}.start();
				    	        	
				    	    	}
				    		    	 
				    	    });
        			
	        			}
	        		}
	        		
	        		// se non c'è più qualche partita, va rimossa
	        		final ArrayList<String> toBeRemoved = new ArrayList<String>(); 
	        		// Ids are collected first and removed after the loop, because removing from
	        		// the map while iterating its keySet would throw
	        		// ConcurrentModificationException.
	        		for(String partitaWidget: _wigetsMap.keySet())
	        		{
		        		boolean bPresent = false;
		        	   	for(String partita: partiteList)
		        	   	{
		        	   		if(partitaWidget.compareTo(partita) == 0)
		        	   		{
		        	   			bPresent = true;
		        	   			break;
		        	   		}
		        	   	}
		        	   	
		        	   	if(!bPresent) //non c'è più, rimuoverla
		        	   	{
		        	   		// il widget viene letto prima che la partita sia tolta dalla hashMap
		        	   		Runnable mainThreadRunnable = new Runnable() 
	        				{
    	        				final OnLineGameWidget widget = _wigetsMap.get(partitaWidget);
    	        				
							 	public void run() 
    	        				{
							 		xScrollerLayout.removeView(widget);
							    }
							};
							toBeRemoved.add(partitaWidget);
					    	runOnUiThread(mainThreadRunnable);
					    	
	        	   		}	
	        		}
	        		
	        		// rimuovi dalla hashMap
	        		for(String rm: toBeRemoved)
	        		{
	        			_wigetsMap.remove(rm);
	        			_gamesList.remove(rm);
	        		}
	        			
	    			try
		    		{
		    			// Polls every 4 seconds; an interrupt is ignored and the loop carries on.
		    			Thread.sleep(4000);
		    		} 
		    		catch (InterruptedException e) 
		    		{
		    		}
        		}
        	}
        };
        
        updateGameListThread.start();
      
        mainLayout.addView(gamesScroller);
 
        this.setContentView(mainLayout);
        
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Clearing the flag ends the polling loop after its current pass.
    	bThreadStart = false;
    }


}
