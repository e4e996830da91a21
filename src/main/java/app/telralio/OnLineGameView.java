/*
 * Draws a four-player card table on a SurfaceView and turns touches into card choices. setParent
 * hands the view its activity, then initVars sizes everything from the display, loads the bitmaps
 * or reuses those cached on the application object, and fills the table-slot coordinates.
 * surfaceCreated starts an OnLineUpdateScreenThread on the holder and surfaceDestroyed stops and
 * joins it. onDraw re-reads the game state from the activity on every call and draws by phase:
 * animated phases place cards by linear interpolation on step counters, change phase when a
 * counter reaches its end, and write the state back with setGameState. onDraw records each drawn
 * hand card in _cardsRects and onTouchEvent hit-tests those rectangles, playing the selected card
 * when the finger is released above the hand.
 */
package app.telralio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback, so the surface lifecycle decides when the drawing thread
 * runs, not the constructor.
 */
class OnLineGameView extends SurfaceView implements SurfaceHolder.Callback {

    Display _display = null;
    /**
     * Display size read once in initVars; card sizes, portraits, the hand band and the table slots
     * are all derived from these two values.
     */
    int _DisplayHeight;
    int _DisplayWidth;
	/**
	 * Top-left corners of the east, west and partner portraits, each a square of side iPersonDim.
	 */
	int iEstXCoord, iOvestXCoord,iBrotherXCoord;
    int iEstYCoord, iOvestYCoord,iBrotherYCoord;
    /**
     * _iCoordYUserArea is the top of the player's hand band (four fifths of display height);
     * iPersonDim is a third of display width.
     */
    int _iCoordYUserArea, iPersonDim;
    /**
     * Card-back positions beside each portrait; they are the starting points of the play
     * animations and the targets of the capture animations for those players.
     */
    int iEstCardXCoord, iOvestCardXCoord,iBrotherCardXCoord;
    int iEstCardYCoord, iOvestCardYCoord,iBrotherCardYCoord;
    int iCoordYUserCards;
    /**
     * Capture target for the player: bottom centre of the screen, so taken cards slide down to the
     * bottom edge.
     */
    int iMyselfCardXCoord, iMyselfCardYCoord;
    /**
     * Endpoints of the animation being drawn, written through the setters by onDraw just before
     * they are read in the same branch.
     */
    int _sourceCardX, _sourceCardY;
    int _destCardX, _destCardY;
    int currCardPos;
    MazzoCarte _mazzoCarte = null;
    /**
     * Final x of up to ten hand cards for the deal animation; with a 480 px wide display, card 3
     * ends at 480*3/12+10 = 130.
     */
    int []iCoordXUSerCards = new int[10];
    /**
     * Every card of the deal animation starts from this point near the top-left corner.
     */
    int iXInitialiPos = 10;
    int iYInitialiPos = 10;
  
    
    /**
     * These references are stored on the application object after the first load, so later views
     * share the same bitmap objects.
     */
    Bitmap cartaBackBitmap = null;
    Bitmap opponentOvestBitmap = null;
    Bitmap opponentEstBitmap = null;
    Bitmap brotherBitmap = null;
    Bitmap _tappeto = null;
    Bitmap buongiocoBitmap = null;
    Bitmap bussoBitmap = null;
    Bitmap striscioBitmap = null;
    Bitmap voloBitmap = null;
    /**
     * Card size in pixels, a seventh of display height and a seventh of display width.
     */
    int _CartaHeight, _CartaWidth;
    
    int iIndexCartaDaPrendere= 0;
    /**
     * Frame counter for the four capture animations, running 0 to 30; unlike the other step
     * counters, onDraw advances this one itself.
     */
    int iStepCartaDaPrendere= 0;

    private OnLineTelralioActivity m_parent;

    /**
     * Drawing thread; it is replaced by a new instance in surfaceCreated.
     */
    public OnLineUpdateScreenThread m_xThread;
    OnLineGameState _gameState;
    /**
     * How long, in milliseconds, each player's buongioco display stays up; _timerBuongioco holds
     * its start time, with -1 meaning no display is timing.
     */
    int _waitTimeBuongioco = 4000;
    long _timerBuongioco = -1;
    /**
     * Screen rectangles of the hand cards, added in drawing order on each frame that draws the
     * hand; the card equal to getCartaGiocata is skipped.
     */
    ArrayList<Rect> _cardsRects = new ArrayList<Rect>();
    ArrayList<Integer> _sceltaYCoordinates = new ArrayList<Integer>();
    /**
     * Index of the touched hand card, or -1 when no card is selected.
     */
    int _selectedCardIndex = -1;
    int _playerDichiarazione= 0;
    /**
     * Message bitmap (busso, striscio or volo) chosen by checkDichiarazione and shown during
     * FaseDichiarazione.
     */
    Bitmap  _messaggioDichiarazioneBitmap = null;

    /**
     * Becomes true when the buongioco sequence ends, or when dealing ends without buongioco; no
     * code in this class sets it back to false.
     */
    boolean _bAuthorization = false;
	OnLineGameView gv;
    public OnLineGameView(Context context) {
		super(context);
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed run.
        getHolder().addCallback(this);
        gv = this;
        // A thread exists from construction so that setParent can pass the activity to it before
        // any surface exists.
        m_xThread = new OnLineUpdateScreenThread(getHolder(), this);
    }


    // Utilizzato dall'application per reinizializzare dte app
    public void clearBitmaps() {
        // Needs initVars to have run, because these fields start null. Only five bitmaps are
        // recycled here; the busso, striscio and volo bitmaps and the background are left alone.
        cartaBackBitmap.recycle();
        opponentOvestBitmap.recycle();
        opponentEstBitmap.recycle();
        brotherBitmap.recycle();
        buongiocoBitmap.recycle();
    }


    ///////////////////////////////////////
    //
    // Imposta il parent e crea i bitmap
    /////////////////////////////////////
    public void setParent(OnLineTelralioActivity tac) {
    	// The parent must be set before initVars, which reads the display, the application object
    	// and the game state through it.
    	m_parent = tac;
    	initVars();
    	m_xThread.setParent(m_parent);
 	}

    
    boolean getAuthorization() {
    	return _bAuthorization;
    }
    
    ///////////////////////////
    //
    // Ottiene la risorsa a partire dal nome
    //
    ///////////////////////////
    private int getResourceFromName(String name) {
    	   // Matches a fixed list of seven names without regard to case and returns the matching
    	   // portrait drawable id, or -1 if no name matches.
    	   if (name.compareToIgnoreCase("Gigi") == 0 ) {
    		   return R.drawable.gigi;}
    	   else if (name.compareToIgnoreCase("Fausto") == 0) {
    		   return R.drawable.coppi;}
    	   else if (name.compareToIgnoreCase("Sandro") == 0) {
    		   return R.drawable.pertini;}
    	   else if (name.compareToIgnoreCase("Che") == 0) {
    		   return R.drawable.guevara;}
    	   else if (name.compareToIgnoreCase("Tazio") == 0) {
    		   return R.drawable.nuvolari;}
    	   else if (name.compareToIgnoreCase("Frank") == 0) {
    		   return R.drawable.frank;}
    	   else if (name.compareToIgnoreCase("Einstein") == 0) {
    		   return R.drawable.einstein;}
    	   else 
    		   return -1;
    }

    //////////////////
    // Inizializza le variabili
    ///////////////////
     private void initVars () {
         // Requests a collection before the allocations below; the LEAK log lines report total
         // heap in kilobytes at each checkpoint.
         System.gc();
         _display = m_parent.getWindowManager().getDefaultDisplay();
         Runtime rt = Runtime.getRuntime();
		 Log.v ("inizio init LEAK",Long.toString(rt.totalMemory()/1000));
		 _DisplayHeight = _display.getHeight();
		 _DisplayWidth = _display.getWidth();
		 // With an 800x480 display, a card is 800/7 = 114 px high and 480/7 = 68 px wide.
		 _CartaHeight= (_DisplayHeight/7);
		 _CartaWidth= (_DisplayWidth/7);
		 Log.v ("check 1 LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));
		 myApplication app = ((myApplication) m_parent.getApplication());
		 // On the first initialization the card deck is built at the current card size and stored
		 // on the application; later calls reuse it, so card images keep the size from the first
		 // display measured.
		 if (!app.getGraphitInit()) {
		     _mazzoCarte = new MazzoCarte(getContext(),_CartaWidth,_CartaHeight);
		     ((myApplication) m_parent.getApplication()).setMazzoCarte(_mazzoCarte);
		 } else {
			 _mazzoCarte = app.getMazzoCarte();
		 }      
		 Log.v ("check 2 LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));
		 // With the 800x480 example, iPersonDim is 160 and the hand band starts at 800/5*4 = 640.
		 iPersonDim = _DisplayWidth/3;
		 _iCoordYUserArea = _DisplayHeight/5*4;
		 
		 // Only the next line is the loop body; the assignments after it run once.
		 for (int i=0;i<10;i++)
	            iCoordXUSerCards[i] = (_DisplayWidth*i)/12 + 10;
             iCoordYUserCards = _iCoordYUserArea+10;
	         iOvestXCoord = 10;
	         // Integer steps first, then a double division: 640/5*4 = 512, and 512/2.1 truncates
	         // to 243, which puts the side portraits around the middle of the table area.
	         iOvestYCoord = (int)(_iCoordYUserArea/5*4/2.1);
	         // East portrait is right-aligned with a 10 px margin: 480-160-10 = 310.
	         iEstXCoord = _DisplayWidth - iPersonDim - 10;
	         iEstYCoord = (int) (_iCoordYUserArea/5*4/2.1);
	         iBrotherXCoord = _DisplayWidth/3;	   
	         iBrotherYCoord = 10;
	         // How far a card back overlaps its portrait; 160/3.5 truncates to 45, so the
	         // partner's card back sits at (160+160-45, 10+160-45) = (275, 125).
	         int shiftPerson = (int) (iPersonDim / 3.5);
	         iMyselfCardXCoord = _DisplayWidth/2;
	         iMyselfCardYCoord = _DisplayHeight;
	         iBrotherCardXCoord = iBrotherXCoord + iPersonDim - shiftPerson;
	         iBrotherCardYCoord = iBrotherYCoord + iPersonDim - shiftPerson;
	         // East's card back goes to the left edge of its portrait, offset by half the overlap
	         // (310-22 = 288), while the partner's and west's go past the right edge.
	         iEstCardXCoord = iEstXCoord - shiftPerson / 2;
	         iEstCardYCoord= iEstYCoord + iPersonDim - shiftPerson;
	         iOvestCardXCoord = iOvestXCoord + iPersonDim - shiftPerson;
	         iOvestCardYCoord = iOvestYCoord + iPersonDim - shiftPerson;
	         _gameState = m_parent.getGameState();
		 Log.v ("check 3 LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));

	         // The bitmaps are decoded and scaled only on the first initialization; the scaled
	         // bitmap replaces the decoded reference in the same field.
	         if (!app.getGraphitInit()) {
	             if (cartaBackBitmap != null) {
	              	 cartaBackBitmap.recycle();
	             }
	 	     cartaBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.carta_back, null);
	 	     cartaBackBitmap = Bitmap.createScaledBitmap(cartaBackBitmap, _CartaWidth,_CartaHeight, false);
                    // Ottiene le risorse immagine opponente Est/Ovest/Brother
                 	if (opponentOvestBitmap != null) {
                   		 opponentOvestBitmap.recycle();
                 	}
                 	// Portraits are picked by the player names stored in the game state and scaled
                 	// to iPersonDim squares.
                 	opponentOvestBitmap = BitmapFactory.decodeResource(getResources(),getResourceFromName(_gameState.getOpponentOvestName()), null);
                 	opponentOvestBitmap = Bitmap.createScaledBitmap(opponentOvestBitmap, iPersonDim,iPersonDim, false);
					 
					 Log.v ("check 4 LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));

                 	if (opponentEstBitmap != null) {
                  		 opponentEstBitmap.recycle();
                 	}
                 	opponentEstBitmap = BitmapFactory.decodeResource(getResources(),getResourceFromName(_gameState.getOpponentEstName()), null);
                 	opponentEstBitmap = Bitmap.createScaledBitmap(opponentEstBitmap, iPersonDim,iPersonDim, false);
					Log.v ("check 4a LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));

					if (brotherBitmap != null) {
                   		 brotherBitmap.recycle();
                 	}
                 	brotherBitmap = BitmapFactory.decodeResource(getResources(),getResourceFromName(_gameState.getBrotherName()), null);
                 	brotherBitmap = Bitmap.createScaledBitmap(brotherBitmap, iPersonDim,iPersonDim, false);
					Log.v ("check 4b LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));

				    if (buongiocoBitmap != null) {
	              		buongiocoBitmap.recycle();
	             	} 
				     buongiocoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.buongioco,null);
	             	// Buongioco banner is 70% of display width with a 3:1 aspect; at 480 px wide
	             	// that is 336x112.
	             	buongiocoBitmap = Bitmap.createScaledBitmap(buongiocoBitmap, (int) (_DisplayWidth*0.7),(int) (_DisplayWidth*0.7/3),false);
	     	     bussoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.busso);
	             // Busso, striscio and volo messages span the full display width at a third of
	             // that in height, 480x160 in the example.
	             bussoBitmap = Bitmap.createScaledBitmap(bussoBitmap, _display.getWidth(),_display.getWidth()/3, false);
	             striscioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.striscio);
				 striscioBitmap = Bitmap.createScaledBitmap(striscioBitmap, _display.getWidth(),_display.getWidth()/3, false);
	             voloBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volo);
				 voloBitmap = Bitmap.createScaledBitmap(voloBitmap, _display.getWidth(),_display.getWidth()/3, false);
		 		 
				 // Caching the references and setting the flag makes later initVars calls take the
				 // reuse branch below.
				 app.cartaBackBitmap = cartaBackBitmap;
	 		     app.opponentOvestBitmap = opponentOvestBitmap;
	 		     app.opponentEstBitmap = opponentEstBitmap;
	 		     app.brotherBitmap = brotherBitmap;
	 		     app.buongiocoBitmap = buongiocoBitmap;
				 app.bussoBitmap = bussoBitmap;
				 app.striscioBitmap = striscioBitmap;
				 app.voloBitmap = voloBitmap;
				 app.setGraphitInit();
	         } else {
	        	 // Reuse path: all eight bitmaps come from the application cache and nothing is
	        	 // decoded.
	        	 cartaBackBitmap = app.cartaBackBitmap;
	 		     opponentOvestBitmap = app.opponentOvestBitmap;
	 		     opponentEstBitmap = app.opponentEstBitmap;
	 		     brotherBitmap = app.brotherBitmap;
	 		     buongiocoBitmap = app.buongiocoBitmap;
				 bussoBitmap = app.bussoBitmap;
				 striscioBitmap = app.striscioBitmap;
				 voloBitmap = app.voloBitmap;
				 
	         }
			 Log.v ("check 4ac LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));
	 		 // tappeto di sfondo
			 _tappeto =  app.getSfondoBitmap();
			 
			 Log.v ("check 5 LEAK",Long.toString((Runtime.getRuntime().totalMemory())/1000));
			 // Must come after the layout values above, which it reads (_iCoordYUserArea,
			 // _CartaHeight, _DisplayWidth).
			 initBoardCardPosition();
			 Runtime rt2 = Runtime.getRuntime();
			 Log.v ("fine init LEAK",Long.toString(rt2.totalMemory()/1000));
     }
     
     ///////////
     //
     //  Override del metodo OnDraw della surfaceview
     //
     //////////
    @Override 
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
        	// A new Paint with bitmap filtering is made on every call; some drawBitmap calls below
        	// pass null instead and so draw without it.
        	Paint paint = new Paint();
                paint.setFilterBitmap(true);
                
        	// Re-read on every call so changes the activity makes to the game state show up in the
        	// next frame.
        	_gameState = m_parent.getGameState();
		    // Background first: it covers the whole previous frame before anything else is drawn.
		    canvas.drawBitmap( _tappeto, 0, 0, paint);
		    paint.setTextSize(30);
            paint.setColor(Color.GREEN);

            // Choosing a capture: each possible capture is drawn as a row and the method returns,
            // so nothing else appears; onTouchEvent uses the same row geometry to map a touch to a
            // row.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoWaitForDecision) {
               canvas.drawText("Scegli la presa", _display.getWidth()/5, 10, paint);
               ArrayList <ArrayList<Carta>> presePossibili = m_parent.m_xGameState._presePossibili;
               for (int i=0; i<presePossibili.size(); i++) {
                   // Row i starts at i*(h + h/4); with a card height of 114 this is 0, 142, 284
                   // and so on.
                   int yCoord = i*(_CartaHeight + _CartaHeight/4);
                   for (int j=0; j<presePossibili.get(i).size(); j++) {
                     // Cards in a row step by a card width and a quarter; with width 68, card j
                     // starts at 13 + 85*j.
                     int xCoord = _CartaWidth/5+(_CartaWidth + _CartaWidth/4)*j;
                     Carta c = presePossibili.get(i).get(j);
                     Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
                     canvas.drawBitmap(bitmapCarta,xCoord,yCoord,paint);
                   } //for j

               } // for i
               return;
            }

            
        	// Disegna gli opponenti
            if ((_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoMyself) && 
            		(_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoBrother) &&
                     (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentEst) &&
                        (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentOvest)) {
             	 canvas.drawBitmap( brotherBitmap, iBrotherXCoord, iBrotherYCoord, paint);
             	 canvas.drawBitmap( opponentEstBitmap, iEstXCoord, iEstYCoord, paint);
                 canvas.drawBitmap( opponentOvestBitmap, iOvestXCoord, iOvestYCoord, paint);
                 // Disegna le carte degli opponenti
                 canvas.drawBitmap( cartaBackBitmap, iBrotherCardXCoord, iBrotherCardYCoord, paint);
                 canvas.drawBitmap( cartaBackBitmap, iEstCardXCoord, iEstCardYCoord, paint);
                 canvas.drawBitmap( cartaBackBitmap, iOvestCardXCoord, iOvestCardYCoord, paint);
             }
          
             //Disegna le carte del giocatore
             _cardsRects.clear();
             // The hand is hidden while dealing, where the deal animation draws it, and while the
             // other three players show buongioco.
             if ((_gameState.getFaseGioco() != GameState.FaseDistribuzione) &&
                      (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoBrother) &&
                      (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentEst) &&
                      (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentOvest)) {
                   List<Carta> cartePlayer = _gameState.getCartePlayer();
                   for (int i=0;i<cartePlayer.size();i++) {
                       Carta c = _gameState.getCartePlayer().get(i);
                       if ( c != _gameState.getCartaGiocata()) {
                           // Left margin from a quarter of the free width, clamped at 0. Example,
                           // width 480, card 68, five cards: shift = (480-340)/4 = 35, and card 2
                           // goes at 35+10+480*2*0.9/5 = 217.
                           int shift =  (_DisplayWidth - _CartaWidth * cartePlayer.size()) / 4;
                           if (shift < 0)
                               shift = 0;
                           int posX = (int) (shift + 10 + _DisplayWidth * i * 0.9 / cartePlayer.size());

                           int posY = iCoordYUserCards;
                           // The selected card is skipped here and drawn after the loop, so it
                           // ends up on top of its neighbours.
                           if (_selectedCardIndex != i)
                               canvas.drawBitmap( _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false), posX, posY, paint);
                           // A rectangle is added for every card other than the played one,
                           // including the selected card that was skipped when drawing.
                           Rect rect = new Rect(posX,posY,posX + _CartaWidth, posY + _CartaHeight);
                           _cardsRects.add(rect);
                           m_parent.setGameState(_gameState);
                       }
                    }
                   // Redraws the selected card with getCarta's last argument true, raised by a
                   // fifth of a card height (about 22 px for a 114 px card).
                   if (_selectedCardIndex != -1) {
                       Carta c = _gameState.getCartePlayer().get(_selectedCardIndex);
                       if ( c != _gameState.getCartaGiocata()) {
                           int shift = ( _DisplayWidth - _CartaWidth * cartePlayer.size())/4;
                           if (shift < 0)
                               shift = 0;

                           int posX = (int) (shift + 10 + _selectedCardIndex * _DisplayWidth * 0.9 / cartePlayer.size());

                           int posY = iCoordYUserCards;
                           canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), true), posX, posY - (int) ((_CartaHeight * 1.2 - _CartaHeight)), paint);
                       }

                   }
             } 
             // Supplies the current time in milliseconds for the buongioco timers.
             Calendar   calendar   =   Calendar.getInstance(); 

            // Buongioco runs Myself, then OpponentEst, Brother, OpponentOvest, then FaseStatica. A
            // player with combinations holds the screen until their timer expires; a player
            // without them is passed in the same call, falling through to the next check.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoMyself) {
           	 ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.Myself);
           	 if (bg.size() > 0) {
           		 if (_timerBuongioco == -1) {
           			 _timerBuongioco = calendar.getTimeInMillis();
           		 }
                    
           		 // Own buongioco layout: banner at the top, and each combination row adds a card
           		 // height plus 3 px before it is drawn, so row 0 starts that far below the
           		 // banner's bottom.
           		 int h = 10;
           		 int xBeginCoord;
           		 xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
           		 canvas.drawBitmap( buongiocoBitmap, xBeginCoord, h, paint);
           		 h += buongiocoBitmap.getHeight();
           		 for (int i=0; i<bg.size(); i++) {
           			 xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
                       
           			 h += _mazzoCarte.getCartaHeight() + 3;
           			 for (Carta c : bg.get(i)) {
           				 Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
           				 canvas.drawBitmap(bitmapCarta, xBeginCoord,h,paint);
           				 xBeginCoord += bitmapCarta.getWidth() + 10;
           			 } //for
           		 } //for
           		 // The timer starts on the first frame that shows combinations; once more than
           		 // 4000 ms have passed the phase advances and the timer goes back to -1, so the
           		 // next player's display times from its own first frame.
           		 if (calendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
           			 _gameState.setFaseGioco(GameState.FaseStatica);
           			 // Each transition here goes through FaseStatica before the target phase, as
           			 // elsewhere in this file.
           			 _gameState.setFaseGioco(GameState.FaseGiocoBuongiocoOpponentEst);
           			 _timerBuongioco = -1;
           		 }
           		 m_parent.setGameState(_gameState);
           		 return;
           	 } else {
           		 _gameState.setFaseGioco(GameState.FaseStatica);
           		 _gameState.setFaseGioco(
                                GameState.FaseGiocoBuongiocoOpponentEst);
           	 }
            }
            if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoOpponentEst) {
           	 ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.OpponentEst);
           	 if (bg.size() > 0) {
           		 if (_timerBuongioco == -1) {
           			 _timerBuongioco = calendar.getTimeInMillis();
           		 }
           		 // Opponent displays put the banner at a quarter of display height and redraw the
           		 // player's portrait, because normal portrait drawing is off in these phases.
           		 canvas.drawBitmap( buongiocoBitmap, (_DisplayWidth - buongiocoBitmap.getWidth())/2,_display.getHeight()/4, paint);
           		 canvas.drawBitmap( opponentEstBitmap, iEstXCoord, iEstYCoord, paint);
           		 int h = _display.getHeight()/4 + buongiocoBitmap.getHeight();
           		 int xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
           		 for (int i=0; i<bg.size(); i++) {
           			 xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
                        
           			 h += _mazzoCarte.getCartaHeight() + 3;
           			 for (Carta c : bg.get(i)) {
           				 Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
           				 canvas.drawBitmap(bitmapCarta, xBeginCoord,h,paint);
           				 xBeginCoord += bitmapCarta.getWidth() + 10;
           			 } //for
           		 } //for
           		 if (calendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
           			 _gameState.setFaseGioco(GameState.FaseStatica);
           			 _gameState.setFaseGioco(
                                GameState.FaseGiocoBuongiocoBrother);
           			 _timerBuongioco = -1;
                    }
           		 m_parent.setGameState(_gameState);
                    return;
           	 } else {
                    _gameState.setFaseGioco(GameState.FaseStatica);
                    _gameState.setFaseGioco(
                                GameState.FaseGiocoBuongiocoBrother);
           	 }
                
            }
            // Partner's buongioco, laid out like east's; on expiry or when empty it hands over to
            // west.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoBrother) {
           	 ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.Brother);
           	 if (bg.size() > 0) {
           		 if (_timerBuongioco == -1) {
           			 _timerBuongioco = calendar.getTimeInMillis();
           		 }
           		 canvas.drawBitmap( buongiocoBitmap, (_DisplayWidth - buongiocoBitmap.getWidth())/2,_display.getHeight()/4, paint);
           		 canvas.drawBitmap( brotherBitmap, iBrotherXCoord, iBrotherYCoord, paint);
           		 int h = _display.getHeight()/4 + buongiocoBitmap.getHeight();
           		 int xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
           		 for (int i=0; i<bg.size(); i++) {
           			 xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
                        
           			 h += _mazzoCarte.getCartaHeight() + 3;
           			 for (Carta c : bg.get(i)) {
           				 Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
           				 canvas.drawBitmap(bitmapCarta, xBeginCoord,h,paint);
           				 xBeginCoord += bitmapCarta.getWidth() + 10;
           			 } //for
           		 } //for
           		 if (calendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
           			 _gameState.setFaseGioco(GameState.FaseStatica);
           			 _gameState.setFaseGioco(
                                GameState.FaseGiocoBuongiocoOpponentOvest);
           			 _timerBuongioco = -1;
                    }
           		 m_parent.setGameState(_gameState);
                    return;
           	 } else {
                    _gameState.setFaseGioco(GameState.FaseStatica);
                    _gameState.setFaseGioco(
                                GameState.FaseGiocoBuongiocoOpponentOvest);
           	 }
                
            }
            // Last step of the sequence: it ends in FaseStatica rather than naming another player.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoOpponentOvest) {
           	 ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.OpponentOvest);
           	 if (bg.size() > 0) {
           		 if (_timerBuongioco == -1) {
           			 _timerBuongioco = calendar.getTimeInMillis();
           		 }
           		 canvas.drawBitmap( buongiocoBitmap, (_DisplayWidth - buongiocoBitmap.getWidth())/2,_display.getHeight()/4, paint);
           		 canvas.drawBitmap( opponentOvestBitmap, iOvestXCoord, iOvestYCoord, paint);
           		 int h = _display.getHeight()/4 + buongiocoBitmap.getHeight();
           		 int xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
           		 for (int i=0; i<bg.size(); i++) {
           			 xBeginCoord = (_DisplayWidth - buongiocoBitmap.getWidth())/2;
                        
           			 h += _mazzoCarte.getCartaHeight() + 3;
           			 for (Carta c : bg.get(i)) {
           				 Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
           				 canvas.drawBitmap(bitmapCarta, xBeginCoord,h,paint);
           				 xBeginCoord += bitmapCarta.getWidth() + 10;
           			 } //for
           		 } //for
           		 if (calendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
           			 _gameState.setFaseGioco(GameState.FaseStatica);
           			 _timerBuongioco = -1;
           		 }
           		 // Set on every frame of west's display, before the timer expires, as well as when
           		 // west has no combinations.
           		 _bAuthorization = true;
           		 m_parent.setGameState(_gameState);
                    return;
           	 } else {
           		 _gameState.setFaseGioco(GameState.FaseStatica);
           		 _bAuthorization = true;
           	 }
                
            }

             // Static table cards: a slot is drawn only while its presence flag is set, and slot
             // indexes are the player constants used by the play branches below.
             for (int slot=0;slot<4;slot++) {
           	 if (m_parent.carteInTavolaPresence[slot] == true) {
           		 Carta c = m_parent.carteInTavolaValues[slot];
           		 canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(),c.getSeme(),false),getPositionCartaInTavoloX(slot), getPositionCartaInTavoloY(slot),paint);
           		 m_parent.setGameState(_gameState);
           	 }
             }
             // Deal animation: card j moves from (10,10) toward (iCoordXUSerCards[j],
             // iCoordYUserCards) in 30 steps. At step 15 card 3 is at x = 10 + 120*15/30 = 70.
             // This method only reads m_iStepDistribuzione and never advances it.
             if (_gameState.getFaseGioco() == GameState.FaseDistribuzione) {
           	 List<Carta> cartePlayer = _gameState.getCartePlayer();
           	 for (int j=0;j<cartePlayer.size();j++) {
           		 Carta c = _gameState.getCartePlayer().get(j);
           		 int posX =  (int) (iXInitialiPos + ((double) (iCoordXUSerCards[j] - iXInitialiPos)*_gameState.m_iStepDistribuzione/30.0));
           		 int posY =  (int) (iYInitialiPos + ((double) (iCoordYUserCards - iYInitialiPos)*_gameState.m_iStepDistribuzione/30.0));
           		 canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(),c.getSeme(),false),posX , posY, null);
           	 }
           	 // When the deal finishes, the buongioco sequence starts if getBongioco reports one;
           	 // otherwise authorization is granted at once.
           	 if (_gameState.m_iStepDistribuzione >= 30) {
           		 _gameState.setFaseGioco(GameState.FaseStatica);
           		 if (_gameState.getBongioco()) {
           			 _gameState.setFaseGioco(GameState.FaseGiocoBuongiocoMyself);
           		 } else {
                        _bAuthorization = true;
           		 }
           	 }
           	 m_parent.setGameState(_gameState);
                
             }
             
             // The remaining phases are skipped entirely while the state is FaseStatica.
             if (_gameState.getFaseGioco() != GameState.FaseStatica) {
            	 if (_gameState.getFaseGioco() == GameState.FaseGiocoMyself) {
	            		 // Indica all'utente di scegliere la carta
                       int posY = iCoordYUserCards;
	        	    	 Paint p = new Paint();
	        	    	 p.setColor(Color.RED);
	        	    	 p.setTextSize(_display.getWidth()/20);
		        	 // Prompt above the hand; with height 800 and the hand at y 650, it is drawn
		        	 // at 650 - 66 = 584.
		        	 canvas.drawText("Tocca a te", _display.getWidth()/3, posY-_display.getHeight()/12, p);
                       
            	 }
                // Shows the message picked by checkDichiarazione, centred vertically; once
                // m_iStepDichiarazione reaches 30 it is reset to 0 and the state goes back to
                // FaseStatica.
                if (_gameState.getFaseGioco() == GameState.FaseDichiarazione) {
					
                    canvas.drawBitmap(_messaggioDichiarazioneBitmap, 0,_display.getHeight()/2 - _messaggioDichiarazioneBitmap.getHeight()/2, null);
                    if (_gameState.m_iStepDichiarazione >= 30) {
                        _gameState.m_iStepDichiarazione = 0;
                        _gameState.setFaseGioco(GameState.FaseStatica);

                    }

                  }

				 // Own play animation: the card moves from its hand position at the bottom edge to
				 // the Myself slot in 15 steps, and the method returns so nothing later is drawn
				 // this frame.
				 if (_gameState.getFaseGioco() == GameState.FaseGiocoCartaGiocataMyself) {
            	 
            	     	Carta c = _gameState.getCartaGiocata();
            	     	int destX = getPositionCartaInTavoloX(GameState.Myself); 
            	     	int destY = getPositionCartaInTavoloY(GameState.Myself);
                        setDestCardX(destX);
                        setDestCardY(destY);
                        // The slot value is set at once but the presence flag only at the end, so
                        // the static slot loop above does not draw a second copy while the card is
                        // moving.
                        m_parent.carteInTavolaValues[GameState.Myself] = c;
            	     	int cardPosX = 0;
            	     	for (int slot=0; slot<_gameState.getCartePlayer().size();slot++) {
            	     		if (_gameState.getCartePlayer().get(slot) == c) {
            	     			 // Start x uses the hand spacing without the shift margin, plus 1;
            	     			 // the last matching hand position wins.
            	     			 cardPosX = (int) (10 + _DisplayWidth * slot * 0.9 / _gameState.getCartePlayer().size() + 1);
            	     		}
            	     	}
            	     	int posX =  (int) (cardPosX + ((double) (getDestCardX() - cardPosX)*_gameState.m_iStepGiocoMyself/15.0));
                     int posY =  (int) (_DisplayHeight + ((double) (getDestCardY() - _DisplayHeight)*_gameState.m_iStepGiocoMyself/15.0));
                     canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                        // At the end of the animation the declaration check decides between
                        // FaseDichiarazione and FaseStatica, and the step counter is reset for the
                        // next play.
                        if (_gameState.m_iStepGiocoMyself >= 15) {
            	     		if (checkDichiarazione(GameState.Myself) == false)
            	     			_gameState.setFaseGioco(GameState.FaseStatica);
                            else
                                _gameState.setFaseGioco(GameState.FaseDichiarazione);
            	     		_gameState.m_iStepGiocoMyself = 0;
            	     		m_parent.carteInTavolaPresence[GameState.Myself] = true;
            	     	}
            	     	m_parent.setGameState(_gameState);
                        return;
             }  //if
             // East's play moves from east's card back to east's slot in 15 steps of
             // m_iStepGiocoOpponentEst, read but not advanced here.
             if (_gameState.getFaseGioco() == GameState.FaseGiocoOpponentEst) {
            	     	
                    	Carta c = _gameState.getCartaGiocata();
                    	int destX = getPositionCartaInTavoloX(GameState.OpponentEst); 
                    	int destY = getPositionCartaInTavoloY(GameState.OpponentEst);
                        setDestCardX(destX);
                        setDestCardY(destY);
                    	m_parent.carteInTavolaValues[GameState.OpponentEst] = c;
                     	int posX =  (int) (iEstCardXCoord + ((double) (getDestCardX() - iEstCardXCoord)*_gameState.m_iStepGiocoOpponentEst/15.0));
                     	int posY =  (int) (iEstCardYCoord + ((double) (getDestCardY() - iEstCardYCoord)*_gameState.m_iStepGiocoOpponentEst/15.0));
                     	canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                     	if (_gameState.m_iStepGiocoOpponentEst >= 15) {
                     		// Here the presence flag is set before the declaration check;
                     		// checkDichiarazione reads the slot value, not the flag, so the order
                     		// does not change its result.
                     		m_parent.carteInTavolaPresence[GameState.OpponentEst] = true;
                     		if (checkDichiarazione(GameState.OpponentEst) == false)
                     			_gameState.setFaseGioco(GameState.FaseStatica);
                            else
                                  _gameState.setFaseGioco(GameState.FaseDichiarazione);
                     		_gameState.m_iStepGiocoOpponentEst = 0;
                     	}
                     	m_parent.setGameState(_gameState);
                     	return;
             }  //if
             
             // West's play follows the same pattern from west's card back.
             if (_gameState.getFaseGioco() == GameState.FaseGiocoOpponentOvest) {
            	     	
             			Carta c = _gameState.getCartaGiocata();
             			int destX = getPositionCartaInTavoloX(GameState.OpponentOvest); 
             			int destY = getPositionCartaInTavoloY(GameState.OpponentOvest);
                        setDestCardX(destX);
                        setDestCardY(destY);
             			m_parent.carteInTavolaValues[GameState.OpponentOvest] = c;
                     	int posX =  (int) (iOvestCardXCoord + ((double) (getDestCardX() - iOvestCardXCoord)*_gameState.m_iStepGiocoOpponentOvest/15.0));
                     	int posY =  (int) (iOvestCardYCoord + ((double) (getDestCardY() - iOvestCardYCoord)*_gameState.m_iStepGiocoOpponentOvest/15.0));
                     	canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                     	if (_gameState.m_iStepGiocoOpponentOvest >= 15) {
                     		m_parent.carteInTavolaPresence[GameState.OpponentOvest] = true;
                     		if (checkDichiarazione(GameState.OpponentOvest) == false)
                     			_gameState.setFaseGioco(GameState.FaseStatica);
                            else
                                _gameState.setFaseGioco(GameState.FaseDichiarazione);
                     		_gameState.m_iStepGiocoOpponentOvest = 0;
                     	}
                     	m_parent.setGameState(_gameState);
                     	return;
             } //if
             
             // Partner's play follows the same pattern from the partner's card back.
             if (_gameState.getFaseGioco() == GameState.FaseGiocoBrother) {
            	     				    	
             			Carta c = _gameState.getCartaGiocata();
             			int destX = getPositionCartaInTavoloX(GameState.Brother);
             			int destY = getPositionCartaInTavoloY(GameState.Brother);
                        setDestCardX(destX);
                        setDestCardY(destY);
             			m_parent.carteInTavolaValues[GameState.Brother] = c;
                     	int posX =  (int) (iBrotherCardXCoord + ((double) (getDestCardX() - iBrotherCardXCoord)*_gameState.m_iStepGiocoOpponentBrother/15.0));
                     	int posY =  (int) (iBrotherCardYCoord + ((double) (getDestCardY() - iBrotherCardYCoord)*_gameState.m_iStepGiocoOpponentBrother/15.0));
                     	canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                        if (_gameState.m_iStepGiocoOpponentBrother >= 15) {
                     		if (checkDichiarazione(GameState.Brother) == false)
                     			_gameState.setFaseGioco(GameState.FaseStatica);
                            else
                                _gameState.setFaseGioco(GameState.FaseDichiarazione);
                     		
                     		_gameState.m_iStepGiocoOpponentBrother = 0;
                     		m_parent.carteInTavolaPresence[GameState.Brother] = true;
                     	}
                     	m_parent.setGameState(_gameState);
                     	return;
             } //if
             
            // Capture animations move the cards of all four slots together from their table
            // positions to the taker's point over 30 calls of onDraw; e.g. at step 15 each card is
            // halfway. Presence flags are cleared so the static loop stops drawing them.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaOpponentOvest) {
                setDestCardX(iOvestCardXCoord);
                setDestCardY(iOvestCardYCoord);
          	  for (int slot=0; slot <4; slot ++) {
               	Carta c = m_parent.carteInTavolaValues[slot];
                setSourceCardX(getPositionCartaInTavoloX(slot));
                    setSourceCardY(getPositionCartaInTavoloY(slot));
                    m_parent.carteInTavolaPresence[slot] = false;
                    int posX = (int) (getSourceCardX() + ((double) (getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere/30.0));
                    int posY = (int) (getSourceCardY() + ((double) (getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere/30.0));
            	  	
               		canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                }  // for
          	// One step per call, so the animation lasts exactly 30 frames; the counter is reset to
          	// 0 when it finishes.
          	iStepCartaDaPrendere++;
          	if (iStepCartaDaPrendere >= 30) {
          		iStepCartaDaPrendere = 0;
                _gameState.setFaseGioco(GameState.FaseStatica);
          	}
          	m_parent.setGameState(_gameState);
          	return;
             
            } // if

            if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaOpponentEst) {
                setDestCardX(iEstCardXCoord);
                setDestCardY(iEstCardYCoord);
          	  for (int slot=0; slot <4; slot ++) {
               	Carta c = m_parent.carteInTavolaValues[slot];
                setSourceCardX(getPositionCartaInTavoloX(slot));
                    setSourceCardY(getPositionCartaInTavoloY(slot));
                    m_parent.carteInTavolaPresence[slot] = false;
                    int posX = (int) (getSourceCardX() + ((double) (getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere/30.0));
                    int posY = (int) (getSourceCardY() + ((double) (getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere/30.0));
            	  	
               		canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                }  // for
          	iStepCartaDaPrendere++;
          	if (iStepCartaDaPrendere >= 30) {
          		iStepCartaDaPrendere = 0;
                _gameState.setFaseGioco(GameState.FaseStatica);
          	}
          	m_parent.setGameState(_gameState);
          	return;
             
            } // if

            if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaBrother) {
                setDestCardX(iBrotherCardXCoord);
                setDestCardY(iBrotherCardYCoord);
          	  for (int slot=0; slot <4; slot ++) {
               	Carta c = m_parent.carteInTavolaValues[slot];
                setSourceCardX(getPositionCartaInTavoloX(slot));
                    setSourceCardY(getPositionCartaInTavoloY(slot));
                    m_parent.carteInTavolaPresence[slot] = false;
                    int posX = (int) (getSourceCardX() + ((double) (getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere/30.0));
                    int posY = (int) (getSourceCardY() + ((double) (getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere/30.0));
            	  	
               		canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                }  // for
          	iStepCartaDaPrendere++;
          	if (iStepCartaDaPrendere >= 30) {
          		iStepCartaDaPrendere = 0;
                _gameState.setFaseGioco(GameState.FaseStatica);
          	}
          	m_parent.setGameState(_gameState);
          	return;
             
            } // if
            
            // The player's capture slides the cards to (display width/2, display height), the
            // bottom edge of the screen.
            if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaMyself) {
                setDestCardX(iMyselfCardXCoord);
                setDestCardY(iMyselfCardYCoord);
          	  for (int slot=0; slot <4; slot ++) {
               	Carta c = m_parent.carteInTavolaValues[slot];
                setSourceCardX(getPositionCartaInTavoloX(slot));
                    setSourceCardY(getPositionCartaInTavoloY(slot));
                    m_parent.carteInTavolaPresence[slot] = false;
                    int posX = (int) (getSourceCardX() + ((double) (getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere/30.0));
                    int posY = (int) (getSourceCardY() + ((double) (getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere/30.0));
            	  	
               		canvas.drawBitmap(_mazzoCarte.getCarta(c.getValore(), c.getSeme(), false), posX, posY, null);
                }  // for
          	iStepCartaDaPrendere++;
          	if (iStepCartaDaPrendere >= 30) {
          		iStepCartaDaPrendere = 0;
                _gameState.setFaseGioco(GameState.FaseStatica);
          	}
          	m_parent.setGameState(_gameState);
          	return;
             
            } // if

             } // if
            
         }
         catch (Exception e) {e.printStackTrace();} ;
         
         return;
     }

    // Alla prima carta della mano sceglie il messaggio di dichiarazione (busso, striscio o volo)
    private boolean checkDichiarazione(int player) {
        // Result is true exactly when the play is the first card of the hand, which is when all
        // four cards of the last giocata are still null.
        boolean bDichiarazione = false;
        Giocata lastGiocata = _gameState.getLastGiocata();
        boolean bPrimaCarta = (lastGiocata.carta[0] == null) && (lastGiocata.carta[1] == null) && (lastGiocata.carta[2] == null) && (lastGiocata.carta[3] == null) ;
        if (bPrimaCarta) {
            // Records who declared; the message is picked from the slot card just placed and the
            // rest of that player's cards from getCarteOpponent.
            _playerDichiarazione = player;
            int seme = m_parent.carteInTavolaValues[player].getSeme();
            int valore = m_parent.carteInTavolaValues[player].getValore();
            ArrayList<Carta> carte = _gameState.getCarteOpponent(player);
            ArrayList<Carta> carteSeme = new ArrayList<Carta>();
            for (Carta c : carte) {
                // Collects the player's cards of the played suit, excluding any of the same value
                // as the played card.
                if ((c.getSeme() == seme) && (c.getValore() != valore)) {
                    carteSeme.add(c);
                }
            }
            boolean bAsso = false;
            for (Carta c: carteSeme) {
            	// A value of 1 among those cards sets bAsso.
            	if (c.getValore() == 1) {
            		bAsso = true;
				}
            }
		    bDichiarazione = true;
            // Choice: value 1 present gives busso; other cards of the suit give striscio; none
            // gives volo. Example: playing a 3 while holding the 1 and the 7 of that suit gives
            // busso.
            if (bAsso) {
                _messaggioDichiarazioneBitmap = bussoBitmap;
            } else if (carteSeme.size() > 0) {
                    _messaggioDichiarazioneBitmap = striscioBitmap;
            }
		    if (carteSeme.size() == 0) {
                _messaggioDichiarazioneBitmap = voloBitmap;
            }
        }
		return bDichiarazione;
    }


    /**
     * Nothing is done on size changes; the layout comes from the display size measured in
     * initVars.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    /**
     * A new thread is made on each creation; setParent runs again, which needs m_parent to be set
     * already and redoes the layout and bitmap setup before drawing starts.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        m_xThread = new OnLineUpdateScreenThread(holder,this);
        setParent(m_parent);
        m_xThread.setRunning(true);
        m_xThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        m_xThread.setRunning(false);
        // Keeps calling join after an interrupt until the thread has really finished.
        while (retry) {
            try {
                m_xThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        int posX = (int) event.getX();
        int posY = (int) event.getY();

        // Se bisogna scegliere la presa
        if (m_parent.m_xGameState.getFaseGioco() == GameState.FaseGiocoWaitForDecision) {
            ArrayList <ArrayList<Carta>> presePossibili = m_parent.m_xGameState._presePossibili;
            for (int i=0; i<presePossibili.size(); i++) {
                int yCoordStart = i*(_CartaHeight + _CartaHeight/4);
                int yCoordEnd = i*(_CartaHeight + _CartaHeight/4) + _CartaHeight;
                if ((yCoordStart < posY) && (yCoordEnd > posY)) {
                   m_parent._carteDaPrendere = presePossibili.get(i);
                   _gameState.setFaseGioco(GameState.FaseGiocoPresaMyself);
                   return true;
                }
            }


        }
        // On release, a point above three quarters of the height (600 on an 800 px display) with a
        // card selected tries to play it; a release lower down clears the selection.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((event.getY() < _DisplayHeight/4*3) && (_selectedCardIndex != -1)) {
                OnLineGameState gameState = m_parent.getGameState();
                if (gameState.getFaseGioco() == GameState.FaseGiocoMyself) {
                    Giocata lastGiocata = m_parent.m_xGameState.getLastGiocata();
                    Carta cartaGiocata = m_parent.m_xGameState.m_CartePlayer.get(_selectedCardIndex);
                    // Bisogna rispondere al seme di mano, se lo si possiede
                    if ((lastGiocata.giocatoreDiMano != GameState.Myself) && (lastGiocata.giocatoreDiMano != -1)) {
                        if (cartaGiocata.getSeme() != (lastGiocata.carta[lastGiocata.giocatoreDiMano].getSeme())) {
                            for (Carta c : m_parent.m_xGameState.getCartePlayer()) {
                                if (c.getSeme() == lastGiocata.carta[lastGiocata.giocatoreDiMano].getSeme())
                                    return true;
                            }
                    }
                    }
                    // Playing sets the card and moves to FaseGiocoCartaGiocataMyself, which onDraw
                    // then animates toward the table.
                    gameState.setCartaGiocata(cartaGiocata);
                    gameState.setFaseGioco(GameState.FaseStatica);
                    gameState.setFaseGioco(GameState.FaseGiocoCartaGiocataMyself);
                    _selectedCardIndex = -1;

                }

                m_parent.setGameState(_gameState);

            } else {

                _selectedCardIndex = -1;
            }

        }
        // Runs after the release handling too, so a release that lands on a card selects that card
        // again.
        try {
            // Every touch action can select. Cards overlap, so the last matching rectangle wins:
            // the card drawn on top.
            for (int i = _cardsRects.size() - 1; (i >= 0); i--) {
                Rect rect = _cardsRects.get(i);
                if ((posY >= rect.top) && (posY <= rect.bottom) && (posX <= rect.right) && (posX >= rect.left)) {
                    _selectedCardIndex = i;
                    return true;
                }
            }
        } catch (Exception e) {}

        // Returning true consumes the event, so the view keeps receiving the later move and up
        // events of the gesture.
        return true;
    }

    // Coppie (X, Y) delle carte in tavola, indicizzate per posizione del giocatore
    int []m_boardCardPositions;

    private void initBoardCardPosition() {
        m_boardCardPositions = new int [22];
        int i = -1;
        // With a 640 px hand band, 114 px cards and a 480 px width, the slots come out at (213,
        // 491), (128, 320), (213, 192) and (257, 320).
        m_boardCardPositions[++i] = _iCoordYUserArea/3;
        m_boardCardPositions[++i] = (int) (_iCoordYUserArea - 1.3*_CartaHeight);
        m_boardCardPositions[++i] = (int) (_iCoordYUserArea*0.2);
        m_boardCardPositions[++i] = _iCoordYUserArea/2 ;
        m_boardCardPositions[++i] = _iCoordYUserArea/3;
        m_boardCardPositions[++i] = (int) (_iCoordYUserArea*0.3);
        m_boardCardPositions[++i] = (int) (_iCoordYUserArea /2 + 0.5*_CartaHeight - _DisplayWidth /4);
        m_boardCardPositions[++i] = _iCoordYUserArea/2 ;
    }

    public int getPositionCartaInTavoloX(int pos) {
        // X of slot pos is at index pos*2 and Y at pos*2+1, so pos is valid from 0 to 3.
        return m_boardCardPositions[pos*2];
    }

    public int getPositionCartaInTavoloY(int pos) {
        return m_boardCardPositions[pos*2 + 1];
    }

	/**
	 * The source and destination accessors hold the animation endpoints; in this class only onDraw
	 * writes them, right before reading them.
	 */
	public void setDestCardX(int x)
	{
		_destCardX = x;
	}
	
	public void setDestCardY(int y)
	{
		_destCardY = y;
	}
	
	public int getDestCardX()
	{
		return _destCardX;
	}
	
	public int getDestCardY()
	{
		return _destCardY;
	}
	
    public void setSourceCardX(int x)
    {
        _sourceCardX = x;
    }

    public void setSourceCardY(int y)
    {
        _sourceCardY = y;
    }

    public int getSourceCardX()
    {
        return _sourceCardX;
    }

    public int getSourceCardY()
    {
        return _sourceCardY;
    }

    
}
