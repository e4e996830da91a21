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
 * Surface view that draws the table and runs the game-phase animations. Each phase advances one
 * step per onDraw call, and touch input picks and plays the player's cards.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	// display and game data
	Display _display = null;
	MazzoCarte _mazzoCarte = null;
	GameState _gameState;
	
	// coordinates for all the graphics
	int _iCoordYUserArea;
	int iCoordYUserCards;
	/**
	 * Target x of each hand slot during distribution, indexed by hand position.
	 */
	int[] iCoordXUSerCards = new int[10];
	int iOvestXCoord, iOvestYCoord;
	int iEstXCoord, iEstYCoord;
	int iBrotherXCoord, iBrotherYCoord;
	int iXInitialiPos = 10, iYInitialiPos = 10;
	int _destCardX, _destCardY;
	int _sourceCardX, _sourceCardY;
	/**
	 * Pairs of x and y for each pot slot: slot p uses entries 2p and 2p+1.
	 */
	int[] m_boardCardPositions;
	
	// static coordinates, they never change during the rounds
	int iBrotherCardXCoord, iBrotherCardYCoord;
	int iOvestCardXCoord, iOvestCardYCoord;
	int iEstCardXCoord, iEstCardYCoord;
	int iMyselfCardXCoord, iMyselfCardYCoord;
	
	// basic measuring unit
	int iPersonDim;
	
	int _CartaWidth;
	int _CartaHeight;
	int _DisplayHeight;
	int _DisplayWidth;
	
	int currCardPos;
	
	// static graphics
	Bitmap cartaBackBitmap = null;
	Bitmap opponentOvestBitmap = null;
	Bitmap opponentEstBitmap = null;
	Bitmap brotherBitmap = null;
	Bitmap _tappeto = null;
	Bitmap buongiocoBitmap = null;
	Bitmap bussoBitmap = null;
	Bitmap striscioBitmap = null;
	Bitmap voloBitmap = null;
	
	//helpers
	int iIndexCartaDaPrendere = 0;
	/**
	 * Frame counter from 0 to 29 for the take animations, reset when one finishes.
	 */
	int iStepCartaDaPrendere = 0;
	int _waitTimeBuongioco = 4000;
	/**
	 * -1 while no buongioco is on screen, otherwise the time in milliseconds it started.
	 */
	long _timerBuongioco = -1;
	
	// touch and declaration state
	ArrayList<Rect> _cardsRects = new ArrayList<Rect>();
	ArrayList<Integer> _sceltaYCoordinates = new ArrayList<Integer>();
	/**
	 * -1 when no card is selected.
	 */
	int _selectedCardIndex = -1;
	int _playerDichiarazione = 0;
	Bitmap _messaggioDichiarazioneBitmap = null;
	
	/**
	 * Set once distribution and all buongioco displays are over.
	 */
	boolean _bAuthorization = false;
	
	/** The thread that actually draws the animation */
	public UpdateScreenThread m_xThread;

	private TelralioActivity m_parent;

	public GameView(Context context) {
		super(context);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		gv = this;
		
		// create thread only; it's started in surfaceCreated()
		m_xThread = new UpdateScreenThread(getHolder(), this);
	}
	
	GameView gv;
	
	/**
	 * These are the same objects held in the application cache, so the cache is marked for the
	 * next initVars to load them again.
	 */
	public void clearBitmaps() {
		cartaBackBitmap.recycle();
		opponentOvestBitmap.recycle();
		opponentEstBitmap.recycle();
		brotherBitmap.recycle();
		buongiocoBitmap.recycle();
		((myApplication) getContext().getApplicationContext())._bGraphicInit = false;
	}

	public void setParent(TelralioActivity parent) {
		m_parent = parent;
		initVars();
		m_xThread.setParent(m_parent);
	}

	boolean getAuthorization() {
		return _bAuthorization;
	}

	// return the resource id of the personal avatars
	private int getResourceFromName(String name) {
		int iRet;
		// Names match ignoring case. Any other name gives -1.
		if (name.compareToIgnoreCase("Che") == 0)
			iRet = R.drawable.guevara;
		else if (name.compareToIgnoreCase("Sandro") == 0)
			iRet = R.drawable.pertini;
		else if (name.compareToIgnoreCase("Fausto") == 0)
			iRet = R.drawable.coppi;
		else if (name.compareToIgnoreCase("Tazio") == 0)
			iRet = R.drawable.nuvolari;
		else if (name.compareToIgnoreCase("Gigi") == 0)
			iRet = R.drawable.gigi;
		else if (name.compareToIgnoreCase("Frank") == 0)
			iRet = R.drawable.frank;
		else if (name.compareToIgnoreCase("Einstein") == 0)
			iRet = R.drawable.einstein;
		else
			iRet = -1;
		return iRet;
	}

	/**
	 * Runs on every setParent, so on every surface creation. Bitmaps are decoded only on the first
	 * run per application and then reused, keeping the size computed on that first run.
	 */
	private void initVars() {
		// get forcibly the garbage collector to clean the memory contents
		System.gc();
		
		_display = m_parent.getWindowManager().getDefaultDisplay();

		// debug memory 
		Runtime rt = Runtime.getRuntime();
		Log.v("inizio init LEAK", Long.toString(rt.totalMemory()/1000));
		
		_DisplayHeight = _display.getHeight();
		_DisplayWidth = _display.getWidth();
		
		// A card is a seventh of the display each way: 480x800 gives 68x114.
		_CartaHeight = _DisplayHeight/7;
		_CartaWidth = _DisplayWidth/7;

		Log.v("check 1 LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
		
		myApplication app = (myApplication)m_parent.getApplication();
		if (!app.getGraphitInit()) {
			_mazzoCarte = new MazzoCarte(getContext(), _CartaWidth, _CartaHeight);			
			((myApplication) m_parent.getApplication()).setMazzoCarte(_mazzoCarte);			
		} else {
			_mazzoCarte = app.getMazzoCarte();			
		}		
		
		Log.v("check 2 LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
		
		iPersonDim = _DisplayWidth / 3;

		// initialize the coordinates
		_iCoordYUserArea = (_DisplayHeight / 5) * 4;
		for (int i = 0; i < 10; i++) {
			// Slots are a twelfth of the width apart, plus 10: width 480, slot 3 gives 130. Only
			// ten slots exist, so a hand larger than ten cannot be distributed.
			iCoordXUSerCards[i] = (_DisplayWidth * i / 12) + 10;
		}
		// The user area starts at four fifths of the height: 800 gives 640, and the hand row sits
		// at 650.
		iCoordYUserCards = _iCoordYUserArea + 10;

		iOvestXCoord = 10;
		// Both side players sit at the same height: user area 640 gives 512/2.1 = 243.
		iOvestYCoord = (int) ((_iCoordYUserArea / 5) * 4 / 2.1);
		iEstXCoord = _DisplayWidth - iPersonDim - 10;
		iEstYCoord = (int) ((_iCoordYUserArea / 5) * 4 / 2.1);
		iBrotherXCoord = (_DisplayWidth / 3);
		iBrotherYCoord = 10;

		// shift rispetto alla persona
		int shiftPerson = (int) (iPersonDim / 3.5);

		// calcolo delle coordinate fisse
		iMyselfCardXCoord = _DisplayWidth / 2;
		iMyselfCardYCoord = _DisplayHeight;

		// The avatar is a third of the width (160 for 480) and the shift is (int)(160/3.5) = 45,
		// so the partner's back-of-card sits at x 160+160-45 = 275.
		iBrotherCardXCoord = iBrotherXCoord + iPersonDim - shiftPerson;
		iBrotherCardYCoord = iBrotherYCoord + iPersonDim - shiftPerson;

		iEstCardXCoord = iEstXCoord - shiftPerson / 2;
		iEstCardYCoord = iEstYCoord + iPersonDim - shiftPerson;

		iOvestCardXCoord = iOvestXCoord + iPersonDim - shiftPerson;
		iOvestCardYCoord = iOvestYCoord + iPersonDim - shiftPerson;

		_gameState = m_parent.getGameState();

		Log.v("check 3 LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
		
		// Only the first init decodes and scales. Later inits take the cached objects from the
		// application.
		if (!app.getGraphitInit()) {
		
			// load the back of cards bitmap
			if (cartaBackBitmap != null) 
				cartaBackBitmap.recycle();
			cartaBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.carta_back, null);
			cartaBackBitmap = Bitmap
					.createScaledBitmap(cartaBackBitmap, _CartaWidth,
							_CartaHeight, false);
			
			// load the players' personal avatars
			if (opponentOvestBitmap!=null) 
				opponentOvestBitmap.recycle();
			opponentOvestBitmap = BitmapFactory.decodeResource(getResources(),
					getResourceFromName(_gameState.getOpponentOvestName()), null);
			opponentOvestBitmap = Bitmap.createScaledBitmap(opponentOvestBitmap,
					iPersonDim, iPersonDim, false);

			Log.v("check 4 LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
			
			if (opponentEstBitmap!=null) 
				opponentEstBitmap.recycle();
			opponentEstBitmap = BitmapFactory.decodeResource(getResources(),
					getResourceFromName(_gameState.getOpponentEstName()), null);
			opponentEstBitmap = Bitmap.createScaledBitmap(opponentEstBitmap,
					iPersonDim, iPersonDim, false);

			Log.v("check 4a LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
			
			if (brotherBitmap!=null) 
				brotherBitmap.recycle();
			brotherBitmap = BitmapFactory.decodeResource(getResources(),
					getResourceFromName(_gameState.getBrotherName()), null);
			brotherBitmap = Bitmap.createScaledBitmap(brotherBitmap, 
					iPersonDim, iPersonDim, false);

			Log.v("check 4b LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
			
			// load the messages bitmaps
			if (buongiocoBitmap!=null) 
				buongiocoBitmap.recycle();
			buongiocoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.buongioco, null);
			buongiocoBitmap = Bitmap.createScaledBitmap(buongiocoBitmap, 
					((int)(_DisplayWidth * 0.7)), 
					((int)((_DisplayWidth * 0.7)/3)),
					false);

			// The declaration messages span the full width at a third of its height: 480 gives
			// 480x160.
			bussoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.busso);
			bussoBitmap = Bitmap.createScaledBitmap(bussoBitmap, _display.getWidth(), _display.getWidth()/3, false);
			striscioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.striscio);
			striscioBitmap = Bitmap.createScaledBitmap(striscioBitmap, _display.getWidth(), _display.getWidth()/3, false);
			voloBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volo);
			voloBitmap = Bitmap.createScaledBitmap(voloBitmap, _display.getWidth(), _display.getWidth()/3, false);
			
			// save all the bitmap loaded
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
			cartaBackBitmap = app.cartaBackBitmap;
			opponentOvestBitmap = app.opponentOvestBitmap;
			opponentEstBitmap = app.opponentEstBitmap;
			brotherBitmap = app.brotherBitmap;
			buongiocoBitmap = app.buongiocoBitmap;
			bussoBitmap = app.bussoBitmap;
			striscioBitmap = app.striscioBitmap;
			voloBitmap = app.voloBitmap;
		}
		
		Log.v("check 4ac LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
		
		_tappeto = app.getSfondoBitmap();

		Log.v("check 5 LEAK", Long.toString((Runtime.getRuntime().totalMemory()/1000)));
		
		// Must follow the user-area and card-size setup, because the pot slots are derived from
		// them.
		initBoardCardPosition();
		
		rt = Runtime.getRuntime();
		Log.v("fine init LEAK", Long.toString(rt.totalMemory()/1000));
		
	}

	/**
	 * One frame. A phase that owns the screen draws and returns early. Any exception ends the
	 * frame with a printed stack trace and is never rethrown.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			Paint paint = new Paint();
			// The state is read again from the parent on every frame, so changes made by touch or
			// game logic show up on the next frame.
			_gameState = m_parent.getGameState();
			
			// draw the table's blanket
			paint.setFilterBitmap(true);
			canvas.drawBitmap(_tappeto, 0, 0, paint);
			
			// here we set message
			paint.setTextSize(30);
			paint.setColor(Color.GREEN);

			// choose the presa to take
			if (_gameState.getFaseGioco() == GameState.FaseGiocoWaitForDecision) {
				canvas.drawText("Scegli la presa", _display.getWidth()/5, 10, paint);
				
				int xCoord;
				int yCoord;
				ArrayList<ArrayList<Carta>> presePossibili = m_parent.m_xGameState._presePossibili;
				for (int i=0;i<presePossibili.size();i++) {
					// Each take option is one row, with a pitch of a card height plus a quarter.
					// With a card height of 114 the pitch is 142. onTouchEvent uses the same
					// formula, so the two must change together.
					yCoord=i*(_CartaHeight+_CartaHeight/4);
					for (int j=0;j<presePossibili.get(i).size();j++) {
						xCoord=_CartaWidth/5+j*(_CartaWidth+_CartaWidth/4);
						Carta c = presePossibili.get(i).get(j);
						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
						canvas.drawBitmap(bitmapCarta, xCoord, yCoord, paint);
					}					
				}
				
				// While the player chooses a take, nothing else is drawn or advanced.
				return;
			}
			
			if (_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoMyself &&
					_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoBrother && 
					_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentEst && 
					_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentOvest) {

				// draw the personal avatar of the other opponents, without their cards
				canvas.drawBitmap(brotherBitmap, iBrotherXCoord, iBrotherYCoord, paint);
				canvas.drawBitmap(opponentEstBitmap, iEstXCoord, iEstYCoord, paint);
				canvas.drawBitmap(opponentOvestBitmap, iOvestXCoord, iOvestYCoord, paint);

				// draw the back of card of the opponents, but like images of cards
				canvas.drawBitmap(cartaBackBitmap, iBrotherCardXCoord,
						iBrotherCardYCoord, paint);				
				canvas.drawBitmap(cartaBackBitmap, iEstCardXCoord,
						iEstCardYCoord, paint);				
				canvas.drawBitmap(cartaBackBitmap, iOvestCardXCoord,
						iOvestCardYCoord, paint);				
			}
			
			List<Carta> cartePlayer;
			
			//////////////////////////////////////////////////////
			// draw the cards of the player's hand
			_cardsRects.clear();
			// The hand is hidden during distribution, which draws it separately, and while another
			// player's buongioco is shown.
			if (_gameState.getFaseGioco() != GameState.FaseDistribuzione && 
				_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoBrother &&
				_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentEst &&
				_gameState.getFaseGioco() != GameState.FaseGiocoBuongiocoOpponentOvest) {

				cartePlayer = _gameState.getCartePlayer();

				//////////////////////////////////////////////////////
				// draw the player cards
				for (int i = 0; i < cartePlayer.size(); i++) {

					// The played card is left out by reference identity, not by equal value or
					// suit.
					Carta c = _gameState.getCartePlayer().get(i);

					// I don't show the card played during the rounds
					if (c != _gameState.getCartaGiocata()) {
						
						// set positions for drawing
						int shift = ((_DisplayWidth - (_CartaWidth*cartePlayer.size()))/4);
						if (shift<0) 
							shift = 0;

						// With width 480, card width 68 and 5 cards, the shift is (480-340)/4 = 35
						// and card 1 lands at 35+10+86 = 131. With 10 cards the negative shift is
						// clamped to 0.
						int posX = (int) (shift+10 + _DisplayWidth * i * 0.9 / cartePlayer.size());
						int posY = iCoordYUserCards;

						if (_selectedCardIndex != i) {
							Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
							canvas.drawBitmap(bitmapCarta, posX, posY, paint);
						}
						
						Rect rect = new Rect(
								posX, 
								posY, 
								posX + _CartaWidth, 
								posY + _CartaHeight);
						// A rect is added only for cards actually laid out, so the list holds only
						// unplayed cards, in hand order.
						_cardsRects.add(rect);
						
						m_parent.setGameState(_gameState);
						
					}
				}
				
				// if we have a card selected, draw it bigger
				if (_selectedCardIndex != -1) {
					
					Carta c = _gameState.getCartePlayer().get(_selectedCardIndex);
					
					// check if the current card has not been played
					if (c != _gameState.getCartaGiocata()) {

						int shift = ((_DisplayWidth - (_CartaWidth*cartePlayer.size()))/4);
						if (shift<0) 
							shift = 0;

						int posX = (int) (shift+10 + _DisplayWidth * _selectedCardIndex * 0.9 / cartePlayer.size());
						int posY = iCoordYUserCards;
						
						// The selected card is drawn last so it covers its neighbours. It is
						// raised by a fifth of a card height: 114 gives (int)22.8 = 22 px.
						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(), true);
						canvas.drawBitmap(
								bitmapCarta, 
								posX, 
								posY-((int)(((_CartaHeight*1.2)-_CartaHeight))), 
								paint);
					}
				}				
			}

			// One time reading per frame is shared by all the buongioco timers.
			Calendar currCalendar = Calendar.getInstance();
			//////////////////////////////////////////////////////
			// draw the buongioco for the myself player
			if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoMyself) {

				ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.Myself);

				if (bg.size() > 0) {

					int xBeginCoord;
					int h; // helper to draw the buongioco cards on the screen
					
					// -1 means no buongioco is on screen yet, so the first frame starts the 4000
					// ms wait.
					if (_timerBuongioco == -1)
						_timerBuongioco = currCalendar.getTimeInMillis();
					
					xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;
					canvas.drawBitmap(buongiocoBitmap, xBeginCoord, 10, paint);
					
					h = 10 + buongiocoBitmap.getHeight(); 
					for (int i = 0; i < bg.size(); i++) {
						
						// centered buongioco pack
						xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;
						h+=_mazzoCarte.getCartaHeight() + 3;
						
						for (Carta c: bg.get(i)) {
							Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
							canvas.drawBitmap(bitmapCarta, xBeginCoord, h, paint);
							xBeginCoord+=bitmapCarta.getWidth() + 10;
						}
					}
					
					// Once the wait has passed, the next player's buongioco takes over and the
					// timer goes back to -1 for it.
					if (currCalendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
						_gameState.setFaseGioco(GameState.FaseStatica);
						_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoOpponentEst);
						_timerBuongioco = -1;
					}
					m_parent.setGameState(_gameState);
					return;
					

				} else {
					// With nothing to show, the phase moves on at once. The following if-blocks
					// are not else-branches, so the next player is checked in this same frame.
					_gameState.setFaseGioco(GameState.FaseStatica);
					_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoOpponentEst);
				}
			}

			//////////////////////////////////////////////////////
			// draw the buongioco for the opponent est player
			if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoOpponentEst) {

				ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.OpponentEst);

				if (bg.size() > 0) {

					int xBeginCoord;
					int h; // helper to draw the buongioco cards on the screen
					
					if (_timerBuongioco == -1) {
						_timerBuongioco = currCalendar.getTimeInMillis();
					}
					////////////////////////////////////////////
					// draw the buongioco image
					canvas.drawBitmap(buongiocoBitmap, (_DisplayWidth-buongiocoBitmap.getWidth())/2 ,_display.getHeight()/4,paint);
					
					// show the opponent to whom the buongioco is
					canvas.drawBitmap(opponentEstBitmap, 
							iEstXCoord, 
							iEstYCoord, paint);
					
					h = (_display.getHeight()/4) + buongiocoBitmap.getHeight(); 
					xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;

					for (int i = 0; i < bg.size(); i++) {
						
						// centered buongioco pack
						xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;
						h+=_mazzoCarte.getCartaHeight() + 3;
						
						for (Carta c: bg.get(i)) {
							Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
							canvas.drawBitmap(bitmapCarta, xBeginCoord, h, paint);
							xBeginCoord+=bitmapCarta.getWidth() + 10;
						}
					}

					////////////////////////////////////////////
					// check for game state
					if (currCalendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
						_gameState.setFaseGioco(GameState.FaseStatica);
						_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoBrother);
						_timerBuongioco = -1;
					}
					
					m_parent.setGameState(_gameState);					
					return;
				} else {
					_gameState.setFaseGioco(GameState.FaseStatica);
					_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoBrother);
				}
			}
			
			//////////////////////////////////////////////////////
			// draw the buongioco for the brother player
			if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoBrother) {

				ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.Brother);

				if (bg.size() > 0) {

					int xBeginCoord;
					int h; // helper to draw the buongioco cards on the screen
					
					if (_timerBuongioco == -1) {
						_timerBuongioco = currCalendar.getTimeInMillis();
					}
					
					////////////////////////////////////////////
					// draw the buongioco image
					canvas.drawBitmap(buongiocoBitmap, (_DisplayWidth-buongiocoBitmap.getWidth())/2 ,_display.getHeight()/4,paint);
					
					// show the opponent to whom the buongioco is
					canvas.drawBitmap(brotherBitmap, iBrotherXCoord, iBrotherYCoord, paint);
					
					h = (_display.getHeight()/4) + buongiocoBitmap.getHeight(); 
					xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;

					for (int i = 0; i < bg.size(); i++) {
						
						// centered buongioco pack
						xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;
						h+=_mazzoCarte.getCartaHeight() + 3;
						
						for (Carta c: bg.get(i)) {
							Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
							canvas.drawBitmap(bitmapCarta, xBeginCoord, h, paint);
							xBeginCoord+=bitmapCarta.getWidth() + 10;
						}
					}

					////////////////////////////////////////////
					// check for game state
					if (currCalendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
						_gameState.setFaseGioco(GameState.FaseStatica);
						_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoOpponentOvest);
						_timerBuongioco = -1;
					}
					
					m_parent.setGameState(_gameState);
					return;
				} else {
					_gameState.setFaseGioco(GameState.FaseStatica);
					_gameState.setFaseGioco(GameState.FaseGiocoBuongiocoOpponentOvest);
				}
			}

			//////////////////////////////////////////////////////
			// draw the buongioco for the opponent ovest player
			if (_gameState.getFaseGioco() == GameState.FaseGiocoBuongiocoOpponentOvest) {

				ArrayList<ArrayList<Carta>> bg = _gameState.checkBuongioco(GameState.OpponentOvest);

				if (bg.size() > 0) {

					int xBeginCoord;
					int h; // helper to draw the buongioco cards on the screen
					
					if (_timerBuongioco == -1) {
						_timerBuongioco = currCalendar.getTimeInMillis();
					}
					
					////////////////////////////////////////////
					// draw the buongioco image
					canvas.drawBitmap(buongiocoBitmap, (_DisplayWidth-buongiocoBitmap.getWidth())/2 ,_display.getHeight()/4,paint);
										
					// show the opponent to whom the buongioco is
					canvas.drawBitmap(opponentOvestBitmap, iOvestXCoord, iOvestYCoord, paint);
					
					h = (_display.getHeight()/4) + buongiocoBitmap.getHeight(); 
					xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;

					for (int i = 0; i < bg.size(); i++) {
						
						// centered buongioco pack
						xBeginCoord = (_DisplayWidth-buongiocoBitmap.getWidth())/2;
						h+=_mazzoCarte.getCartaHeight() + 3;
						
						for (Carta c: bg.get(i)) {
							Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
							canvas.drawBitmap(bitmapCarta, xBeginCoord, h, paint);
							xBeginCoord+=bitmapCarta.getWidth() + 10;
						}
					}
					
					////////////////////////////////////////////
					// check for game state
					// Authorization is granted when the last buongioco, the ovest one, has been shown.
					if (currCalendar.getTimeInMillis() - _timerBuongioco > _waitTimeBuongioco) {
						_gameState.setFaseGioco(GameState.FaseStatica);
						_timerBuongioco = -1;
						_bAuthorization = true;
					}
						
					m_parent.setGameState(_gameState);
					return;
					
				} else {
					_gameState.setFaseGioco(GameState.FaseStatica);
					_bAuthorization = true;
				}
			}			
			
			//////////////////////////////////////////////////////
			// draw all the cards that are on the game pot
			for (int i = 0; i < 4; i++) {
				// Only slots marked present are drawn. A card still flying to the pot is drawn by
				// its own animation until its presence flag is set.
				if (m_parent.carteInTavolaPresence[i]) {
					Carta c = m_parent.carteInTavolaValues[i];
					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, getPositionCartaInTavoloX(i),
							getPositionCartaInTavoloY(i), paint);
					m_parent.setGameState(_gameState);
				}
			}

			//////////////////////////////////////////////////////
			// draw all the cards during the distribution phase
			if (_gameState.getFaseGioco() == GameState.FaseDistribuzione) {
				cartePlayer = _gameState.getCartePlayer();
				for (int i = 0; i < cartePlayer.size(); i++) {
					Carta c = _gameState.getCartePlayer().get(i);
					// Linear move from (10,10) over 30 steps. For a slot at x 130, step 15 gives
					// 10 + 120*15/30 = 70.
					int posX = (int) (iXInitialiPos + ((double) (iCoordXUSerCards[i] - iXInitialiPos) * _gameState.m_iStepDistribuzione / 30));
					int posY = (int) (iYInitialiPos + ((double) (iCoordYUserCards - iYInitialiPos) * _gameState.m_iStepDistribuzione / 30));

					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, posX, posY, null);
				}
				// At the end of distribution, a buongioco sequence starts only if getBongioco
				// reports one. Otherwise play is authorized at once.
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

			//////////////////////////////////////////////////////
			// animations of the current game phase
			if (_gameState.getFaseGioco() != GameState.FaseStatica) {

				// draw the message "your turn"
				if (_gameState.getFaseGioco() == GameState.FaseGiocoMyself) {
					int posY = iCoordYUserCards; 
					Paint p = new Paint();
					p.setColor(Color.RED);
					p.setTextSize(_display.getWidth()/20);
					canvas.drawText("Tocca a te", _display.getWidth()/3, posY - (_display.getHeight()/12), p);
				}
				
				if (_gameState.getFaseGioco() == GameState.FaseDichiarazione) {
					// _messaggioDichiarazioneBitmap is chosen by checkDichiarazione before this
					// phase is entered.
					canvas.drawBitmap(_messaggioDichiarazioneBitmap, 0, (_display.getHeight()/2)-(_messaggioDichiarazioneBitmap.getHeight()/2), null);
					// After 30 steps the message is removed, and the counter is reset for the next
					// declaration.
					if (_gameState.m_iStepDichiarazione >= 30) {
						_gameState.m_iStepDichiarazione = 0;
						_gameState.setFaseGioco(GameState.FaseStatica);
					}
				}
				
				//////////////////////////////////////////////////////
				// draw card played by myself player
				if (_gameState.getFaseGioco() == GameState.FaseGiocoCartaGiocataMyself) {

					Carta c = _gameState.getCartaGiocata();

					int destX = getPositionCartaInTavoloX(GameState.Myself);
					int destY = getPositionCartaInTavoloY(GameState.Myself);
					
					setDestCardX(destX);
					setDestCardY(destY);
					// The value is stored on every frame, but the presence flag flips only on
					// arrival, so the pot loop does not draw the card twice.
					m_parent.carteInTavolaValues[GameState.Myself] = c;

					int cardPosX = 0;
					for (int i=0;i<_gameState.getCartePlayer().size();i++) {
						if (_gameState.getCartePlayer().get(i) == c) {
							// calculate the position of the card inside the player's area and add 1 for rounding
							cardPosX = (int) (10 + (_DisplayWidth * i * 0.9 / _gameState.getCartePlayer().size()) + 1);
						}
					}
					
					// with the step value choose progressively the new card position
					int posX = (int)(cardPosX + ((double)(getDestCardX() - cardPosX) * _gameState.m_iStepGiocoMyself / 15));
					// The card rises from the bottom edge over 15 steps. With height 800 and a
					// destination y of 400, step 5 gives 800 - 400*5/15 = 667.
					int posY = (int)(_DisplayHeight + ((double)(getDestCardY() - _DisplayHeight) * _gameState.m_iStepGiocoMyself / 15));

					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, posX, posY, null);
					
					// On arrival the phase becomes a declaration if the trick was led with one,
					// otherwise static. The step counter is reset for the next play.
					if (_gameState.m_iStepGiocoMyself >= 15) {
						if (checkDichiarazione(GameState.Myself)) {
							_gameState.setFaseGioco(GameState.FaseDichiarazione);
						} else {
							_gameState.setFaseGioco(GameState.FaseStatica);
						}
						_gameState.m_iStepGiocoMyself = 0;
						m_parent.carteInTavolaPresence[GameState.Myself] = true;
					}
					
					m_parent.setGameState(_gameState);

					return;
				}

				//////////////////////////////////////////////////////
				// draw the card played by the player est
				if (_gameState.getFaseGioco() == GameState.FaseGiocoOpponentEst) {

					Carta c = _gameState.getCartaGiocata();

					int destX = getPositionCartaInTavoloX(GameState.OpponentEst);
					int destY = getPositionCartaInTavoloY(GameState.OpponentEst);

					setDestCardX(destX);
					setDestCardY(destY);
					m_parent.carteInTavolaValues[GameState.OpponentEst] = c;

					// with the step value choose progressively the new card position
					int posX = (int)(iEstCardXCoord + ((double)(getDestCardX() - iEstCardXCoord) * _gameState.m_iStepGiocoOpponentEst / 15));
					int posY = (int)(iEstCardYCoord + ((double)(getDestCardY() - iEstCardYCoord) * _gameState.m_iStepGiocoOpponentEst / 15));

					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, posX, posY, null);
					if (_gameState.m_iStepGiocoOpponentEst >= 15) {
						
						m_parent.carteInTavolaPresence[GameState.OpponentEst] = true;
						
						if (!checkDichiarazione(GameState.OpponentEst)) {
							_gameState.setFaseGioco(GameState.FaseStatica);
						} else {
							_gameState.setFaseGioco(GameState.FaseDichiarazione);
						}
						_gameState.m_iStepGiocoOpponentEst = 0;
					}
					
					m_parent.setGameState(_gameState);

					return;
				}

				//////////////////////////////////////////////////////
				// draw the card played by the opponent ovest
				if (_gameState.getFaseGioco() == GameState.FaseGiocoOpponentOvest) {

					Carta c = _gameState.getCartaGiocata();

					int destX = getPositionCartaInTavoloX(GameState.OpponentOvest);
					int destY = getPositionCartaInTavoloY(GameState.OpponentOvest);

					setDestCardX(destX);
					setDestCardY(destY);
					m_parent.carteInTavolaValues[GameState.OpponentOvest] = c;

					// with the step value choose progressively the new card position
					int posX = (int)(iOvestCardXCoord + ((double)(getDestCardX() - iOvestCardXCoord) * _gameState.m_iStepGiocoOpponentOvest / 15));
					int posY = (int)(iOvestCardYCoord + ((double)(getDestCardY() - iOvestCardYCoord) * _gameState.m_iStepGiocoOpponentOvest / 15));

					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, posX, posY, null);
					
					if (_gameState.m_iStepGiocoOpponentOvest >= 15) {
						m_parent.carteInTavolaPresence[GameState.OpponentOvest] = true;
						if (!checkDichiarazione(GameState.OpponentOvest)) {
							_gameState.setFaseGioco(GameState.FaseStatica);
						} else {
							_gameState.setFaseGioco(GameState.FaseDichiarazione);
						}
						_gameState.m_iStepGiocoOpponentOvest = 0;
					}

					m_parent.setGameState(_gameState);
					return;
				}

				//////////////////////////////////////////////////////
				// draw the card played by the opponent brother
				if (_gameState.getFaseGioco() == GameState.FaseGiocoBrother) {

					Carta c = _gameState.getCartaGiocata();

					int destX = getPositionCartaInTavoloX(GameState.Brother);
					int destY = getPositionCartaInTavoloY(GameState.Brother);

					setDestCardX(destX);
					setDestCardY(destY);
					m_parent.carteInTavolaValues[GameState.Brother] = c;

					// with the step value choose progressively the new card position
					int posX = (int)(iBrotherCardXCoord + ((double)(getDestCardX() - iBrotherCardXCoord) * _gameState.m_iStepGiocoOpponentBrother / 15));
					int posY = (int)(iBrotherCardYCoord + ((double)(getDestCardY() - iBrotherCardYCoord) * _gameState.m_iStepGiocoOpponentBrother / 15));

					Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
					canvas.drawBitmap(bitmapCarta, posX, posY, null);
					
					if (_gameState.m_iStepGiocoOpponentBrother >= 15) {
						
						if (!checkDichiarazione(GameState.Brother)) {
							_gameState.setFaseGioco(GameState.FaseStatica);
						} else {
							_gameState.setFaseGioco(GameState.FaseDichiarazione);
						}
						_gameState.m_iStepGiocoOpponentBrother = 0;
						m_parent.carteInTavolaPresence[GameState.Brother] = true;
					}
					
					m_parent.setGameState(_gameState);

					return;
				}

				//////////////////////////////////////////////////////
				// draw the take done by the opponent ovest
				if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaOpponentOvest) {

					setDestCardX(iOvestCardXCoord);
					setDestCardY(iOvestCardYCoord);
					// Take animations move all four pot cards from their slots to the taker over
					// 30 frames. The pot values are read whether or not a slot is marked present.
					for (int i = 0; i < 4; i++) {
						// it is uselessly to check Tavolo bits in the member value
						Carta c = m_parent.carteInTavolaValues[i];
						setSourceCardX(getPositionCartaInTavoloX(i));
						setSourceCardY(getPositionCartaInTavoloY(i));
						// Presence is cleared from the first frame, so the static pot loop stops
						// drawing these cards while they move.
						m_parent.carteInTavolaPresence[i] = false;

						// with the step value choose progressively the new card position
						int posX = (int)(getSourceCardX() + ((double)(getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere / 30));
						// Example: a slot at x 213 moving to 275 is at 213 + 62*15/30 = 244 on
						// step 15.
						int posY = (int)(getSourceCardY() + ((double)(getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere / 30));

						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
						canvas.drawBitmap(bitmapCarta, posX, posY, null);
					}
					// Unlike the play steps kept in GameState, this counter belongs to the view
					// and advances once per drawn frame.
					iStepCartaDaPrendere++;
					if (iStepCartaDaPrendere >= 30) {
						iStepCartaDaPrendere = 0;
						_gameState.setFaseGioco(GameState.FaseStatica);

					}

					m_parent.setGameState(_gameState);
					return;
				}

				//////////////////////////////////////////////////////
				// draw the take done by the opponent est
				if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaOpponentEst) {

					setDestCardX(iEstCardXCoord);
					setDestCardY(iEstCardYCoord);
					for (int i = 0; i < 4; i++) {
						// it is uselessly to check Tavolo bits in the member value
						Carta c = m_parent.carteInTavolaValues[i];
						setSourceCardX(getPositionCartaInTavoloX(i));
						setSourceCardY(getPositionCartaInTavoloY(i));
						m_parent.carteInTavolaPresence[i] = false;

						// with the step value choose progressively the new card position
						int posX = (int)(getSourceCardX() + ((double)(getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere / 30));
						int posY = (int)(getSourceCardY() + ((double)(getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere / 30));

						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
						canvas.drawBitmap(bitmapCarta, posX, posY, null);
					}
					iStepCartaDaPrendere++;
					if (iStepCartaDaPrendere >= 30) {
						iStepCartaDaPrendere = 0;
						_gameState.setFaseGioco(GameState.FaseStatica);

					}

					m_parent.setGameState(_gameState);
					return;
				}

				//////////////////////////////////////////////////////
				// draw the take done by the opponent brother
				if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaBrother) {

					setDestCardX(iBrotherCardXCoord);
					setDestCardY(iBrotherCardYCoord);

					for (int i = 0; i < 4; i++) {
						Carta c = m_parent.carteInTavolaValues[i];	
						
						setSourceCardX(getPositionCartaInTavoloX(i));
						setSourceCardY(getPositionCartaInTavoloY(i));
						m_parent.carteInTavolaPresence[i] = false;

						// with the step value choose progressively the new card position
						int posX = (int) (getSourceCardX() + ((double)(getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere / 30));
						int posY = (int) (getSourceCardY() + ((double)(getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere / 30));

						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
						canvas.drawBitmap(bitmapCarta, posX, posY, null);
					}
					
					iStepCartaDaPrendere++;
					if (iStepCartaDaPrendere >= 30) {
						iStepCartaDaPrendere = 0;
						_gameState.setFaseGioco(GameState.FaseStatica);

					}

					m_parent.setGameState(_gameState);
					return;
				}

				//////////////////////////////////////////////////////
				// draw the take done by myself
				if (_gameState.getFaseGioco() == GameState.FaseGiocoPresaMyself) {

					// The player's own take slides to the bottom centre, ending with its top edge
					// at the screen's lower border.
					setDestCardX(iMyselfCardXCoord);
					setDestCardY(iMyselfCardYCoord);

					for (int i = 0; i < 4; i++) {
						// it is uselessly to check Tavolo bits in the member value
						Carta c = m_parent.carteInTavolaValues[i];
						setSourceCardX(getPositionCartaInTavoloX(i));
						setSourceCardY(getPositionCartaInTavoloY(i));
						m_parent.carteInTavolaPresence[i] = false;

						// with the step value choose progressively the new card position
						int posX = (int) (getSourceCardX() + ((double) (getDestCardX() - getSourceCardX()) * iStepCartaDaPrendere / 30));
						int posY = (int) (getSourceCardY() + ((double) (getDestCardY() - getSourceCardY()) * iStepCartaDaPrendere / 30));

						Bitmap bitmapCarta = _mazzoCarte.getCarta(c.getValore(),c.getSeme(),false);
						canvas.drawBitmap(bitmapCarta, posX, posY, null);
					}

					iStepCartaDaPrendere++;
					if (iStepCartaDaPrendere >= 30) {
						iStepCartaDaPrendere = 0;
						_gameState.setFaseGioco(GameState.FaseStatica);
					}
					
					m_parent.setGameState(_gameState);
					return;
				}
			}
		} catch (Exception e) {
			// Any error while drawing only skips the rest of this frame.
			e.printStackTrace();
		}
	}

	/**
	 * Check if the player leading the trick has a declaration to make
	 * (busso, striscio or volo) and choose the message to show.
	 * 
	 * @return true if there is a declaration to do, false instead
	 */
	private boolean checkDichiarazione(int player) {
		// Declarations apply only when the last giocata holds no cards. The suit left in the hand
		// decides the message, and the played card is excluded by matching suit and value.
		boolean result = false;
		
		////////////////////////////////////////////////////
		// get the last played giocata and check if there are cards on the pot
		Giocata lastGiocata = _gameState.getLastGiocata();
		if ((lastGiocata.carta[0]==null) && (lastGiocata.carta[1]==null)
			 && lastGiocata.carta[2] == null && lastGiocata.carta[3] == null) {

			_playerDichiarazione = player;
			
			int seme = m_parent.carteInTavolaValues[player].getSeme();
			int valore = m_parent.carteInTavolaValues[player].getValore();
			
			ArrayList<Carta> carte = _gameState.getCarteOpponent(player);
			
			ArrayList<Carta> carteSeme = new ArrayList<Carta>(); 
			
			// Only cards of the led suit count, leaving out the led card itself.
			for (Carta c: carte) {
				if ((c.getSeme()==seme) && c.getValore()!=valore) {
					carteSeme.add(c);
				}
			}
			
			boolean bAsso = false;
			for (Carta c: carteSeme) {
				if (c.getValore() == 1)
					bAsso = true;
			}
			int _messaggioDichiarazione;
			// An ace of the led suit gives busso. Other cards of that suit give striscio. None
			// gives volo.
			if (bAsso) {
				_messaggioDichiarazioneBitmap = bussoBitmap;
				_messaggioDichiarazione = 1;
			} else {
				_messaggioDichiarazione = 1;
				if (carteSeme.size() > 0)
					_messaggioDichiarazioneBitmap = striscioBitmap;
				if (carteSeme.size() == 0)
					_messaggioDichiarazioneBitmap = voloBitmap;
			}
			
			if (_messaggioDichiarazione !=0)
				result = true;
			else
				result = false;
		}
		
		return result;
	}	
	
	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/* Callback invoked when the Surface has been created and is ready to be used. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is built on every surface creation because a Java Thread can only be
		// started once. The one made in the constructor is replaced here.
		m_xThread = new UpdateScreenThread(holder, this);
	
		// This reruns initVars on every surface creation, so setParent must already have been
		// called once. Otherwise m_parent is null here.
		setParent(m_parent);
		m_xThread.setRunning(true);
		m_xThread.start();
	}

	/* Callback invoked when the Surface has been destroyed and must no longer be touched.  
	 * WARNING: after this method returns, the Surface/Canvas must never be touched again! */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// it's a good practice to join the thread execution
		boolean retry = true;
		m_xThread.setRunning(false);
		// Keep joining until the drawing thread has really ended, so the canvas is never touched
		// after this method returns. Interrupts are ignored and the join is retried.
		while (retry) {
			try {
				m_xThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/*
	 * Gestisco la configurazione del gioco e e giocata del player
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int posX = (int) event.getX();
		int posY = (int) event.getY();

		// Choosing a take: a tap inside a row selects that option and starts the player's take
		// animation.
		if(m_parent.m_xGameState.getFaseGioco()==GameState.FaseGiocoWaitForDecision){

			ArrayList<ArrayList<Carta>> presePossibili = m_parent.m_xGameState._presePossibili;
			int startCoord; 
			int endCoord; 
			
			for (int i=0;i<presePossibili.size();i++) {
				startCoord = i * (_CartaHeight + _CartaHeight/4);
				endCoord = (_CartaHeight + _CartaHeight/4) * i + _CartaHeight;
				// The bounds are strict, so a tap exactly on a row's top or bottom edge, or in the
				// gap between rows, selects nothing.
				if (startCoord < posY && endCoord > posY) {
					m_parent._carteDaPrendere = presePossibili.get(i);
					_gameState.setFaseGioco(GameState.FaseGiocoPresaMyself);
					return true;
				}				
			}
		}
		
		// manage the release of the card that was selected before
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// play the selected card if released above the player's area, otherwise reset the selection
			if (event.getY()<((_DisplayHeight/4)*3) && _selectedCardIndex !=-1) {

				// A release above three quarters of the height plays the selected card. With
				// height 800 that means y < 600. A release lower clears the selection.
				GameState gameState = m_parent.getGameState();
				
				if (gameState.getFaseGioco() == GameState.FaseGiocoMyself) {

					Giocata lastGiocata = m_parent.m_xGameState.getLastGiocata();
					Carta cartaGiocata = m_parent.m_xGameState.m_CartePlayer.get(_selectedCardIndex); 

					// When another player led, the card must follow the led suit if the hand holds
					// any card of it.
					if (lastGiocata.giocatoreDiMano != GameState.Myself && lastGiocata.giocatoreDiMano != -1) {
						// obbligo di colore
						if (cartaGiocata.getSeme() != lastGiocata.carta[lastGiocata.giocatoreDiMano].getSeme()) {
							for (Carta c:m_parent.m_xGameState.getCartePlayer()) {
								// puoi calare solo se non hai carte dello stesso seme
								if (c.getSeme() == lastGiocata.carta[lastGiocata.giocatoreDiMano].getSeme())
									return true;
							}
						}
					}

					gameState.setCartaGiocata(cartaGiocata);
					// The phase passes through static before the card-play animation, just as at
					// every other phase hand-off in this class.
					gameState.setFaseGioco(GameState.FaseStatica);
					gameState.setFaseGioco(GameState.FaseGiocoCartaGiocataMyself);
					_selectedCardIndex = -1;
				}
				m_parent.setGameState(_gameState);
			} else 
				_selectedCardIndex = -1;
		}

		try {			
			// Any event inside a card rect selects that card, including the move and release
			// events that follow. Returning true keeps the view receiving the rest of the gesture.
			// Cards overlap: the last matching rect is the card drawn on top.
			for (int i=_cardsRects.size()-1;i>=0;i--){
				Rect rect = _cardsRects.get(i);
				if (posY >= rect.top && posY <= rect.bottom && posX <= rect.right && posX >= rect.left) {
					_selectedCardIndex = i;
					return true;
				}
			}
		} catch (Exception e) {

		}

		return true;
	}
	
	/**
	 * Initialize the coordinates matrix for the cards on the game pot
	 */
	private void initBoardCardPosition() {
		// Only the first eight entries are filled, for four slots. Slots are indexed by the player
		// constants.
		int i = -1;
		m_boardCardPositions = new int[22];
		m_boardCardPositions[++i] = _iCoordYUserArea/3; 													// 1 card X
		m_boardCardPositions[++i] = (int)(_iCoordYUserArea-(_CartaHeight*1.3)); 							// 1 card Y 
		m_boardCardPositions[++i] = (int)(_iCoordYUserArea*0.2);											// 2 card X
		m_boardCardPositions[++i] = _iCoordYUserArea/2; 													// 2 card Y
		m_boardCardPositions[++i] = (_iCoordYUserArea/3);  													// 3 card X 
		m_boardCardPositions[++i] = (int)(_iCoordYUserArea*0.3); 											// 3 card Y
		m_boardCardPositions[++i] = (int)(_iCoordYUserArea/2 + (_CartaHeight*0.5)-(_DisplayWidth/4)); 		// 4 card X
		m_boardCardPositions[++i] = _iCoordYUserArea/2; 													// 4 card Y
	}

	/**
	 * get the position of the card on the game pot
	 */
	public int getPositionCartaInTavoloX(int pos) {
		// pos must be 0 to 3, since only those slots are filled.
		return m_boardCardPositions[pos*2];
	}
		
	/**
	 * get the position of the card on the game pot
	 */
	public int getPositionCartaInTavoloY(int pos) {
		return m_boardCardPositions[pos*2+1];
	}
	
	/**
	 * Set destination position of the cards 
	 */
	public void setDestCardX(int x) {
		_destCardX = x;
	}
	
	public void setDestCardY(int y) {
		_destCardY = y;
	}
	
	/**
	 * Get destination cards position
	 */
	public int getDestCardX() {
		return _destCardX;
	}
	
	public int getDestCardY() {
		return _destCardY;
	}
	
	/**
	 * Set source cards position
	 * @param x
	 */
	public void setSourceCardX(int x) {
		_sourceCardX = x;
	}
	
	/**
	 * Set source cards position
	 * @param y
	 */
	public void setSourceCardY(int y) {
		_sourceCardY = y;
	}
	
	/**
	 * Get source cards position
	 */
	public int getSourceCardX() {
		return _sourceCardX;
	}
	
	public int getSourceCardY() {
		return _sourceCardY;
	}
}
