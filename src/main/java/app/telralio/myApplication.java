/*
 * Application-wide holder shared by the activities. It keeps references to the current deck, game
 * state, online game state and game view, plus bitmaps scaled to the display. Setters and getters
 * only store and return references. The bitmaps are decoded on first request and then reused.
 */
package app.telralio;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;

public class myApplication extends Application {
	TcpClient _tcpClient;
    public Bitmap brotherBitmap;
    public Bitmap opponentOvestBitmap;
    public Bitmap opponentEstBitmap;
    public Bitmap buongiocoBitmap;
    public Bitmap voloBitmap;
    public Bitmap bussoBitmap;
    public Bitmap striscioBitmap;
    public Bitmap cartaBackBitmap;
    public Bitmap freeSeatBitmap;
    public Bitmap userUnknowBitmap;
    private Bitmap _tappeto = null;
	MazzoCarte m_mazzoCarte;
	GameState m_xGameState;
	GameView m_xGameView;
	OnLineGameState m_xOnLineGameState;
	
	/**
	 * Set through setGraphitInit; nothing in this class sets it back to false.
	 */
	boolean _bGraphicInit = false;
    /**
     * Set by the intro screen from the stored "noAdsVersion" setting.
     */
    public boolean _noAdsVersion = false;
    
	public void setGraphitInit()
	{
		_bGraphicInit = true;
	}

	public boolean getGraphitInit()
	{
		return _bGraphicInit;
	}

    @Override
    public void onCreate() {
    }
	
    public void setMazzoCarte(MazzoCarte m)
    {
    	m_mazzoCarte = m;
    }
    
    public GameView getGameView()
    {
    	return m_xGameView;
    }
    public void setGameView(GameView xGameView)
    {
    	m_xGameView = xGameView;

        // The view's context must be an Activity, or this cast throws ClassCastException.
        Activity context = (Activity) m_xGameView.getContext();
        Display _display = context.getWindowManager().getDefaultDisplay();
        
    	// The background is scaled to the full display only once. Later calls keep the first
    	// bitmap even if the display size has changed.
    	if (_tappeto == null)
    	{
    		_tappeto = BitmapFactory.decodeResource(getResources(), R.drawable.sfondogioco);
    		_tappeto = Bitmap.createScaledBitmap(_tappeto, _display.getWidth(), _display.getHeight(), false);

    	}
    }
    
    
    
	Bitmap getUserUnknownBitmap(Activity context) {
        Display _display = context.getWindowManager().getDefaultDisplay();
        
		if (userUnknowBitmap == null)
		{
	
	        // The side of the square is 0.9 of the display width divided by 6, for example 108 px
	        // on a 720 px wide display.
	        int dim = (int) (_display.getWidth() * 0.9 / 6.0);

	        userUnknowBitmap = BitmapFactory.decodeResource(getResources(),
	                R.drawable.unknown);
	        userUnknowBitmap = Bitmap.createScaledBitmap(userUnknowBitmap, dim, dim, false);
		}
		
        
        return userUnknowBitmap;
	}

	Bitmap getFreeSeatBitmap(Activity context) {
        Display _display = context.getWindowManager().getDefaultDisplay();
        
		if (freeSeatBitmap == null)
		{
	        int dim = (int) (_display.getWidth() * 0.9 / 6.0);
	        freeSeatBitmap = BitmapFactory.decodeResource(getResources(),
	                R.drawable.free_seat);
	        // Uses the same square size as the unknown-user bitmap, so both images fill the same
	        // slot.
	        freeSeatBitmap = Bitmap.createScaledBitmap(freeSeatBitmap, dim, dim, false);
		}
		
        
        return freeSeatBitmap;
	}

    public MazzoCarte getMazzoCarte()
    {
    	return m_mazzoCarte;
    }
    
    public void setOnLineGameState(OnLineGameState xGameState)
    {
    	m_xOnLineGameState = xGameState;
    }
    
    public void setGameState(GameState xGameState)
    {
    	m_xGameState = xGameState;
    }

    public GameState getGameState()
    {
    	return m_xGameState;
    }

    /**
     * Returns null until setGameView has been called at least once.
     */
    public Bitmap getSfondoBitmap() {
        return _tappeto;
    }
    
}
