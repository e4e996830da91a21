/*
 * Runs one game screen. onCreate reads the game level from the conf table, then either starts a
 * new game or continues with a new hand on the GameState kept by the application, and finally
 * starts two background threads. The main loop polls that shared GameState, sleeping 200 ms
 * between checks while the view withholds authorization or cards are being dealt. On the human
 * turn it hands control to the view by setting phases and waiting for them to change. For the
 * three computer players it calls makeDecision, records the card, removes it from that hand and
 * advances the turn, while getBestCard looks ahead by replaying makeDecision on cloned states.
 */
package app.telralio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.uumz.czge111523.AdConfig;
import com.uumz.czge111523.AdListener;
import com.uumz.czge111523.EulaListener;
import com.uumz.czge111523.Main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Screen for one telralio game: sets up or resumes the GameState, then a background loop drives
 * the turns and picks the cards for the three computer players.
 */
public class TelralioActivity extends Activity implements EulaListener, AdListener {

	/**
	 * Application object through which the GameView and GameState outlive a single launch of this
	 * activity.
	 */
	myApplication _app;

	GameView m_xGameView;
	/**
	 * Read and written both by the main loop thread and, through onActivityResult, by the UI
	 * thread.
	 */
	GameState m_xGameState;

	Thread _mainLoopThread;

	private boolean m_bScopa;
	boolean m_bPaused = false;
	/**
	 * Replaced, not appended to, by each capture result with request code 1.
	 */
	ArrayList<Carta> _carteDaPrendere = new ArrayList<Carta>();

	@Override
	public void onBackPressed() {
		myApplication app = (myApplication) getApplication();
		boolean noAdsVersion = app._noAdsVersion;

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Common.sendAnalyticsView(TelralioActivity.this, "GAME");

		// Ad library setup; the listeners are this activity, whose callback methods below all have
		// empty bodies.
		AdConfig.setAppId(0);								// Inserire l'app id del servizio
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setEulaListener (this);
		AdConfig.setAdListener(this);
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
		AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);
		Main main = new Main(this); 
		main.start360BannerAd(this); 

		_app = (myApplication) getApplication();

		// requestWindowFeature has to run before any setContentView call, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Forzo il Garbage Collector
		System.gc();

		carteInTavolaPresence = new boolean[11];
		carteInTavolaValues = new Carta[11];

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras returns null otherwise and the
		// getBoolean calls would throw; absent keys read as false.
		boolean bNewGame = extras.getBoolean("newgame");
		boolean bBongioco = extras.getBoolean("bongioco");
		// Lettura del livello di gioco
		int iLevel = GameState.LevelEsperto;

		TelralioDbHelper dbh = new TelralioDbHelper(getApplicationContext());
		SQLiteDatabase dbr = dbh.getReadableDatabase();
		Cursor cursor = dbr.rawQuery("select value from conf where param = 'gameLevel'", null);
		// The last matching row wins. With no 'gameLevel' row the level stays LevelEsperto, and a
		// non-numeric value throws NumberFormatException.
		while (cursor.moveToNext()) {
			iLevel = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		dbh.close();

		m_xGameView = _app.getGameView();
		m_xGameView = new GameView(this);
		_app.setGameView(m_xGameView);

		// Three paths: continue with a new hand, resume, or start a new game from scratch.
		if (bNewGame != true) {
			if (extras.containsKey("newmanche") && extras.getBoolean("newmanche") == true) {
				// Continua con la nuova partita
				m_xGameState = ((myApplication) getApplication()).getGameState();

			    // The kept state is cleared before it is bound to this activity and dealt again.
			    m_xGameState.clear();
				m_xGameState.setTelralioActivity(this);

				// Imposta il nuovo mazziere
				int mazziere = m_xGameState.getNextPlayer(m_xGameState.getMazziere());
				m_xGameState.setMazziere(mazziere);
				m_xGameState.setTurno(m_xGameState.getNextPlayer(mazziere));									// Chi riceve
				m_xGameState.distribuisciCarte();

				m_xGameState.setFaseGioco(GameState.FaseDistribuzione);
				setContentView(m_xGameView);
				m_xGameView.setParent(this);

				_app.setGameView(m_xGameView);
			} else {
				DbLoader dbLoader = new DbLoader();

				// With no GameState held, the activity relaunches itself as a new game and
				// finishes; returning here skips the thread setup below.
				if (m_xGameState == null) {
					Intent ii = new Intent(TelralioActivity.this, TelralioActivity.class);

					Bundle extrass = new Bundle();
					extrass.putBoolean("newgame", true);
					ii.putExtras(extrass);

					startActivity(ii);
					finish();
					return;
				}

				m_xGameView.setParent(this);

				if (dbLoader.getMancheFinished() == true)
					m_xGameState.setFinishFlag(true);
			}
		} else {
			// A new game stores its GameState in the application first, so later launches with
			// newmanche can pick it up.
			m_xGameState = new GameState();

			((myApplication) getApplication()).setGameState(m_xGameState);

			m_xGameState.setBongioco(bBongioco);
			m_xGameState.setTelralioActivity(this);
			m_xGameState.setGameLevel(iLevel);

			m_xGameState.sorteggiaMazziere();									// Chi distribuisce
			m_xGameState.setTurno(m_xGameState.getMazziere() + 1);			// Chi riceve
			m_xGameState.distribuisciCarte();

			m_xGameState.setFaseGioco(GameState.FaseDistribuzione);
			setContentView(m_xGameView);
			m_xGameView.setParent(this);

			// Running totals start at zero only on this path; a new hand keeps them.
			m_xGameState.setFinishFlag(false);
			m_xGameState.m_PunteggioTotaleNoi = 0;
			m_xGameState.m_PunteggioTotaleLoro = 0;
		}

		// Runs until the activity is destroyed; an interrupt only cuts the current sleep short,
		// since the exception is swallowed.
		Thread cleanerThread = new Thread() {
			@Override
			public void run() {
				super.run();

				// isDestroyed resolves to the enclosing Activity's method, since Thread has none.
				while (!isDestroyed()) {
					System.gc();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) { }
				}
			};
		};
		cleanerThread.start();

		class MainLoopThread extends Thread {
			Activity _parent;

			/**
			 * Set on the first pass of a human turn and cleared whenever a computer player plays.
			 */
			boolean bSavedGame = false;

			public void setParentActivity(Activity parent) {
				_parent = parent;
			}

			public void run() {
				// Delay in milliseconds after each completed play, human or computer.
				int iTimeDecision = 500;												// Pausa dopo ogni giocata

				super.run();

				// the loop ends with its activity
				while (!isDestroyed()) {
					try {
						if (m_xGameView.getAuthorization() == false) {
							Thread.sleep (200);
						} else {
							if (m_xGameState.getFaseGioco() == GameState.FaseDistribuzione) {		// Attesa della fine della distribuzione
								Thread.sleep(200);
							} else {
								// End of hand: the state is handed to the application,
								// SummaryActivity is opened, and return ends this thread.
								if (m_xGameState.getFinishFlag() == true) {
									DbLoader dbLoader = new DbLoader();

									((myApplication) (_parent.getApplication())).setGameState(m_xGameState);

									Intent ii = new Intent(_parent, SummaryActivity.class);
									startActivity(ii);
									finish();

									System.gc();

									return;
								} else {
									// Controlliamo se il giocatore di turno ha finito le carte
									List carte = m_xGameState.getCarteOpponent(m_xGameState.getTurno());
									if (carte != null && carte.size() == 0)
										m_xGameState.setFinishFlag(true);
									else {
										if (m_xGameState.getFaseGioco() == GameState.FaseGiocoWaitForDecision)
											Thread.sleep(200);
										else {
											if (m_xGameState.getFaseGioco() == GameState.FaseGiocoPresaMyselfFinish) {
												// Il Processo di salvataggio della presa è stato completato
												m_xGameState.setFaseGioco(GameState.FaseStatica);
											} else {
												// The check on lastPlayerGiocata keeps the same turn
												// from being started twice on later passes.
												if ((m_xGameState.getTurno() == GameState.Myself) && (m_xGameState.getLastPlayerGiocata() != GameState.Myself))	{											// Turno del Player
													if (bSavedGame == false) {
														DbLoader dbLoader = new DbLoader();

														bSavedGame = true;
													}

													// The view must move the phase to
													// FaseGiocoCartaGiocataMyself and later back to
													// FaseStatica; these inner waits do not check
													// isDestroyed, so they keep polling until it does.
													if (m_xGameState.getFaseGioco() == GameState.FaseStatica)	{				// Si gioca solo in fase statica
														m_xGameState.setLastPlayerGiocata(GameState.Myself);		// Triggera questo player

														m_xGameState.setFaseGioco(GameState.FaseGiocoMyself);

														// Attendiamo intanto che la fase di myself venga completata
														while (m_xGameState.getFaseGioco() != GameState.FaseGiocoCartaGiocataMyself)
															Thread.sleep(200);

														// Ora avanzo il turno e tolgo la carta dall'elenco di quelle possedute
														Carta c = m_xGameState.getCartaGiocata();
														// Il valore della carta da inserire è stato già inserito

														m_xGameState.avanzaTurno();

														// Attendiamo la fase statica poi eliminiamo la carta
														while (m_xGameState.getFaseGioco() != GameState.FaseStatica)
															Thread.sleep(200);

														m_xGameState.m_CartePlayer.remove(c);

														Thread.sleep (iTimeDecision);
													} else 
														Thread.sleep (200);
												} else if ((m_xGameState.getTurno() == GameState.OpponentEst) && (m_xGameState.getLastPlayerGiocata() != GameState.OpponentEst)) {
													m_xGameState.setLastPlayerGiocata(GameState.OpponentEst);

													bSavedGame = false;

													Carta c = makeDecision(GameState.OpponentEst, ((TelralioActivity) _parent).getGameState());

													m_xGameState.setCartaGiocata(c);
													m_xGameState.setFaseGioco(GameState.FaseGiocoOpponentEst);
													m_xGameState.m_CarteOpponentEst.remove(c);

													m_xGameState.avanzaTurno();

													Log.v("PARTITA","Carta Giocata "  + Integer.toString(c.getValore()) + " "  + Integer.toString(c.getSeme()));

													Thread.sleep (iTimeDecision);
												} else if ((m_xGameState.getTurno() == GameState.OpponentOvest) && (m_xGameState.getLastPlayerGiocata() != GameState.OpponentOvest))	{										// Turno di OpponentOvest
													m_xGameState.setLastPlayerGiocata(GameState.OpponentOvest);

													bSavedGame = false;

													Carta c = makeDecision(GameState.OpponentOvest, ((TelralioActivity) _parent).getGameState());

													m_xGameState.setCartaGiocata(c);
													m_xGameState.setFaseGioco(GameState.FaseGiocoOpponentOvest);
													m_xGameState.m_CarteOpponentOvest.remove(c);

													m_xGameState.avanzaTurno();

													Thread.sleep (iTimeDecision);
												} else if ((m_xGameState.getTurno() == GameState.Brother) && (m_xGameState.getLastPlayerGiocata() != GameState.Brother))	{ 										// Turno del Brother
													m_xGameState.setLastPlayerGiocata(GameState.Brother);

													bSavedGame = false;

													Carta c = makeDecision(GameState.Brother, ((TelralioActivity) _parent).getGameState());

													m_xGameState.setCartaGiocata(c);
													m_xGameState.setFaseGioco(GameState.FaseGiocoBrother);
													m_xGameState.m_CarteBrother.remove(c);

													m_xGameState.avanzaTurno ();

													Thread.sleep (iTimeDecision);
												}
											}
										}
									}
								}
							}

							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// Started last, after every path that stays in this activity has set m_xGameState.
		_mainLoopThread = new MainLoopThread();
		((MainLoopThread) _mainLoopThread).setParentActivity(this);
		_mainLoopThread.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			// Only request code 1 with its cards is handled; other results, and a capture left
			// with back, are ignored and never reach super.
			Bundle extras = data.getExtras();
			ArrayList<Carta> carte = new ArrayList<Carta>();
			// The array is read in pairs, each pair building one Carta: four ints give two cards,
			// and an odd length throws on the last pair.
			int[] intValues = extras.getIntArray("Carte");

			for (int iOpt = 0; iOpt < intValues.length; iOpt += 2) {
				carte.add(new Carta(intValues[iOpt], intValues[iOpt + 1]));
			}

			_carteDaPrendere = carte;

			// With an empty card list no capture is recorded and the last taker is unchanged, but
			// the phase and turn still advance.
			for (int iOpt = 0; iOpt < _carteDaPrendere.size(); iOpt++) {
				// Aggiungiamo le carte prese dal giocatore
				m_xGameState.addCartaPresa(GameState.Myself, _carteDaPrendere.get(iOpt));
				m_xGameState.setUltimaPresa(GameState.Myself);
			}

			m_xGameState.setFaseGioco(GameState.FaseGiocoPresaMyself);
			m_xGameState.avanzaTurno();

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public GameState getGameState () {
		return m_xGameState;
	}

	public void setGameState (GameState xGameState) {
		m_xGameState = xGameState;
	}

	/**
	 * Plays c for player on the given state and returns that same object; an unknown player id
	 * leaves every hand unchanged.
	 */
	private GameState simulaGiocoCarta(GameState gs, Carta c, int player) {
		gs.setCartaGiocata(c);
		if (player == GameState.Myself) {
			gs.m_CartePlayer.remove(c);
		} else if (player == GameState.Brother) {
			gs.m_CarteBrother.remove(c);
		} else if (player == GameState.OpponentEst) {
			gs.m_CarteOpponentEst.remove(c);
		} else if (player == GameState.OpponentOvest) {
			gs.m_CarteOpponentOvest.remove(c);
		}
		gs.avanzaTurno(false);

		return gs;
	}

	/**
	 * Tries each card of the player's hand on a clone: plays it, lets makeDecision pick the next
	 * seven plays for whoever is on turn, then scores. Myself and Brother are scored with the Noi
	 * total, the others with Loro. Only a strictly higher score replaces the best, so scores 0, 3,
	 * 3 pick index 1, and if no score beats zero the result is null.
	 */
	Carta getBestCard(int player, GameState gameState) {
		Carta best = null;
		int iBestPoints = 0;
		int iCardNum = -1;

		for (int i = 0; i < gameState.getCarteOpponent(player).size(); i++) {
			Carta currentCarta = gameState.getCarteOpponent(player).get(i);
			GameState tempGameState = gameState.clone();
			tempGameState = simulaGiocoCarta(tempGameState, currentCarta, player);

			// Ora procediamo simulando le prossime 7 giocate
			for (int ii = 0; ii < 7; ii++) {
				// makeDecision here can call getBestCard again when its lookahead conditions hold
				// on the cloned state.
				Carta cartaGiocata = makeDecision(tempGameState.getTurno(), tempGameState);
				tempGameState = simulaGiocoCarta(tempGameState, cartaGiocata, tempGameState.getTurno());
			}

			// Vediamo se questa strada è quella con il punteggio migliore finora
			tempGameState.updateCalcoloPunteggio();

			int punteggio;
			if (player == GameState.Myself || player == GameState.Brother)
				punteggio = tempGameState.getPunteggioParzialeNoi();
			else
				punteggio = tempGameState.getPunteggioParzialeLoro();

			if (punteggio > iBestPoints) {
				iBestPoints = punteggio;
				iCardNum = i;
			}
		}

		if (iCardNum != -1) {
			best = gameState.getCarteOpponent(player).get(iCardNum);
		}

		return best;
	}

	/**
	 * If nobody has led yet, Esperto with two cards tries the lookahead, and Normale does so on a
	 * coin flip. After that the history is searched newest first for a trick led by this pair,
	 * then the first isBuona card in sorted order, then the last sorted card. When the partner
	 * led, the choice depends on isBuonaCartaCompagno; when an opponent led, the player follows
	 * suit if possible and otherwise discards.
	 */
	Carta makeDecision(int playerDiTurno, GameState tempGameState) {
		int level = tempGameState.getGameLevel();
		Giocata g = tempGameState.getLastGiocata();
		int compagno = tempGameState.getCompagno(playerDiTurno);
		int gTemp;

		ArrayList<Giocata> gameHistory = tempGameState.getGameHistory();

		// Calcolo migliore mossa da giocare
		if (g.giocatoreDiMano == -1) {
			// Il player è il primo a giocare

			if (level == GameState.LevelEsperto && tempGameState.getCarteOpponent(playerDiTurno).size() == 2) {
				// Provo a guardare il miglior punteggio
				Carta c = getBestCard(playerDiTurno, tempGameState);
				if (c != null)
					return c;
			}

			// A new Random seeded with the current time supplies the coin flip on each call.
			if (level == GameState.LevelNormale && new Random(Calendar.getInstance().getTimeInMillis()).nextBoolean() == true 
					&& tempGameState.getCarteOpponent(playerDiTurno).size() == 2) {
				Carta c = getBestCard(playerDiTurno, tempGameState);
				if (c != null)
					return c;
			}
			//
			// 1. Analizziamo la storia
			// Controlliamo se qualcuno della nostra coppia ha giocato qualche carta
			for (gTemp = gameHistory.size() - 1; gTemp >= 0; gTemp--) {
				Giocata tempGiocata = gameHistory.get(gTemp);

				int giocatoreDiTurno = tempGiocata.giocatoreDiMano;
				if (giocatoreDiTurno == playerDiTurno || giocatoreDiTurno == compagno) {
					// Questo è un giocatore della mia coppia
					int seme = tempGiocata.carta[giocatoreDiTurno].getSeme();

					// Controlliamo se ne abbiamo delle carte
					// Ordiniamo le carte che abbiamo in mano del seme giocato
					ArrayList<Carta> carteDelSeme = new ArrayList<Carta>();
					for (Iterator<Carta> iter = tempGameState.getCarteOpponent(playerDiTurno).iterator(); iter.hasNext(); ) {
						Carta myCard = iter.next();
						if (myCard.getSeme() == seme) {
							carteDelSeme.add(myCard);
						}
					}

					if (carteDelSeme.size() != 0) {
						// Ordiniamole e giochiamo la migliore
						carteDelSeme = tempGameState.sortByValue(carteDelSeme);

						Carta c = carteDelSeme.get(0);

						return c;
					}				}
			}

			// Giochiamo la prima carta buona se la troviamo
			ArrayList<Carta> mySortedCards = tempGameState.sortByValue(tempGameState.getCarteOpponent(playerDiTurno));
			for (Iterator<Carta> iter = mySortedCards.iterator(); iter.hasNext(); ) {
				Carta c = iter.next();
				if (tempGameState.isBuona(c)) {
					return c;
				}
			}

			// An empty hand makes this throw, since size minus one is -1.
			Carta carta = mySortedCards.get(mySortedCards.size() - 1);
			return carta;
		} else {
			int playerDiManoGiocata = g.giocatoreDiMano;
			if (playerDiManoGiocata == compagno) {
				// Il compagno ha giocato la carta migliore?
				if (tempGameState.isBuonaCartaCompagno(g.carta[compagno], playerDiTurno)) {
					// Giochiamo del seme solo l'asso
					int seme = g.carta[compagno].getSeme();
					ArrayList<Carta> carteDelSeme = new ArrayList<Carta>();
					for (Iterator<Carta> iter = tempGameState.getCarteOpponent(playerDiTurno).iterator(); iter.hasNext(); ) {
						Carta myCard = iter.next();
						if (myCard.getSeme() == seme) {
							carteDelSeme.add(myCard);
						}
					}

					if (carteDelSeme.size() == 0) {
						// Non abbiamo carte del seme: scartiamo

						// Ordiniamo per "scartare"
						ArrayList<Carta> daScartare = tempGameState.sortByValueDaScartarePerCompagno(tempGameState.getCarteOpponent(playerDiTurno));
						// Index 0 of sortByValueDaScartarePerCompagno is the discard.
						Carta c = daScartare.get(0);

						return c;
					} else {
						// Dobbiamo seguire
						// Giochiamo l'asso se lo troviamo
						for (Iterator<Carta> iter = carteDelSeme.iterator();
								iter.hasNext(); ) {
							Carta c = iter.next();
							// Value 1 is taken as the ace.
							if (c.getValore() == 1) {
								return c;
							}
						}

						// Sort per Value
						carteDelSeme = tempGameState.sortByValue(carteDelSeme);

						Carta c = carteDelSeme.get(carteDelSeme.size() - 1);
						return c;
					}
				} else {
					// Non è una buona carta per il compagno

					// prima guardo se devo seguire
					boolean bFollow = false;
					Carta cMigliore = null;

					ArrayList<Carta> carteDelSeme = new ArrayList<Carta>();
					for (Iterator<Carta> iter = tempGameState.getCarteOpponent(playerDiTurno).iterator(); iter.hasNext(); ) {
						Carta myCard = iter.next();
						// The suit comes from the partner's card on every iteration, so it never
						// changes inside the loop.
						int seme = g.carta[compagno].getSeme();
						if (myCard.getSeme() == seme) {
							carteDelSeme.add(myCard);
						}
					}

					carteDelSeme = tempGameState.sortByValue(carteDelSeme);

					if (carteDelSeme.size() > 0) {
						cMigliore = carteDelSeme.get(carteDelSeme.size() - 1);
						bFollow = true;
					}

					if (bFollow == true)
						return cMigliore;
					else {
						// Facciamo lo scarto

						// Sort per Value
						ArrayList<Carta> mySortedCards = tempGameState.sortByValue(tempGameState.getCarteOpponent(playerDiTurno));
						Carta c = mySortedCards.get(mySortedCards.size() - 1);

						return c;
					}
				}
			} else {
				// Ha la mano un avversario

				// Seguiamo se possibile
				boolean bFollow = false;
				Carta cMigliore = null;
				ArrayList<Carta> carteDelSeme = new ArrayList<Carta>();
				for (Iterator<Carta> iter = tempGameState.getCarteOpponent(playerDiTurno).iterator(); iter.hasNext(); ) {
					Carta myCard = iter.next();
					int seme = g.carta[playerDiManoGiocata].getSeme();
					if (myCard.getSeme() == seme) {
						carteDelSeme.add(myCard);
					}
				}

				// Giochiamo la prima carta buona del seme
				for (Iterator<Carta> iter = carteDelSeme.iterator(); iter.hasNext(); ) {
					Carta c = iter.next();
					if (tempGameState.isBuona(c)) {
						return c;
					}
				}

				if (carteDelSeme.size() > 0) {
					carteDelSeme = tempGameState.sortByValue(carteDelSeme);

					cMigliore = carteDelSeme.get(carteDelSeme.size() - 1);
					bFollow = true;
				}

				if (bFollow == true)
					return cMigliore;
				else {
					// Non possiamo seguire
					// Facciamo uno "scarto"

					ArrayList<Carta> daScartare = tempGameState.sortByValue(tempGameState.getCarteOpponent(playerDiTurno));
					// Void in the led suit, the player discards the last card of the whole sorted
					// hand.
					Carta c = daScartare.get(daScartare.size() - 1);

					return c;
				}
			}
		}
	}

	/**
	 * Pairs Myself with Brother and OpponentEst with OpponentOvest; any other id gives -1.
	 */
	int getBrother (int p) {
		if (p == GameState.Myself)
			return GameState.Brother;
		else if (p == GameState.Brother )
			return GameState.Myself;
		else if (p == GameState.OpponentEst)
			return GameState.OpponentOvest;
		else if (p == GameState.OpponentOvest)
			return GameState.OpponentEst;

		return -1;
	}

	/**
	 * Cycle Myself, OpponentEst, Brother, OpponentOvest, so partners are two seats apart; any
	 * other id gives -1.
	 */
	int getNextPlayer (int p) {
		if (p == GameState.Myself)
			return GameState.OpponentEst;
		else if (p == GameState.OpponentEst)
			return GameState.Brother;
		else if (p == GameState.Brother)
			return GameState.OpponentOvest;
		else if (p == GameState.OpponentOvest)
			return GameState.Myself;

		return -1;
	}

	/**
	 * Example: for val 7 with a seven of Denari and another seven, the Denari card is returned;
	 * with no card of that value, null.
	 */
	Carta checkCard (ArrayList<Carta> carte, int val) {
		ArrayList<Carta> giocabili = new ArrayList<Carta>();

		// Raccogliamo le carte del valore richiesto
		for (int iCarte = 0; iCarte < carte.size(); iCarte++) {
			if (carte.get(iCarte).getValore() == val) {
				giocabili.add(carte.get(iCarte)); 
			}
		}

		// Preferiamo quella di denari
		for (int iPres = 0; iPres < giocabili.size(); iPres++) {
			if (giocabili.get(iPres).getSeme() == Carta.Denari)
				return giocabili.get(iPres);
		}

		if (giocabili.size() > 0)
			return giocabili.get(0);

		return null;
	}

	/**
	 * True when some listed capture contains every card of presa, compared with Carta.equals. This
	 * is a subset test, so [A,B,C] matches presa [A,B], and an empty presa matches as soon as the
	 * list has any entry.
	 */
	boolean checkPresence (ArrayList<ArrayList<Carta>> listaPrese, ArrayList<Carta> presa) {
		for (int i = 0; i < listaPrese.size(); i++) {
			boolean b = true;
			ArrayList<Carta> presaTemp = listaPrese.get(i);
			for (int j = 0; j < presa.size() && b == true; j++) {
				if (presaTemp.contains(presa.get(j)) == false)
					b = false;
			}

			if (b == true)
				return true;
		}

		return false;
	}

	/**
	 * Eleven slots each, allocated fresh in every onCreate before any early return.
	 */
	public boolean[] carteInTavolaPresence;
	public Carta[] carteInTavolaValues;

	@Override
	public void optinResult(boolean optedIn) {
	}

	@Override
	public void onCloseListener() {
	}

	@Override
	public void showingEula() {
	}

	@Override
	public void onAdError(String errorMessage) {
	}

	@Override
	public void onAdLoadedListener() {
	}

	@Override
	public void noAdListener() {
	}

	@Override
	public void onAdExpandedListner() {
	}

	@Override
	public void onAdClickedListener() {
	}

	@Override
	public void onIntegrationError(String errorMessage) {
	}

	@Override
	public void onAdLoadingListener() {
	}

	@Override
	public void onAdShowing() {
	}

	@Override
	public void onAdCached(AdConfig.AdType adType) {
	}

	@Override
	public void onAdClosed() {
	}

}
