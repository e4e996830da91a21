/*
 * Holds the whole state of one four-seat card game: each seat's hand, the trick on the table,
 * captured cards, cards already played, scores, turn, dealer and a game phase. distribuisciCarte
 * resets the hand, shuffles and deals a 40-card deck and works out the buongioco bonus. For each
 * play the caller stores the card with setCartaGiocata and then calls avanzaTurno, which fills the
 * current trick and, on its fourth card, gives it to the winner chosen by getVincitore.
 * updateCalcoloPunteggio then turns the captured cards into points. The phase field is shared
 * across threads: setFaseGioco and avanzaTurno can poll every 100 ms until another thread moves it
 * back to a resting phase, and the ranking helpers share one order within a suit: 3, 2, ace, then
 * 10 down to 4.
 */
package app.telralio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class OnLineGameState {

  /**
   * Seat codes. getNextPlayer adds 1 modulo 4, so play goes Myself, OpponentOvest, Brother,
   * OpponentEst; partners sit two codes apart, and arrays such as Giocata.carta are indexed by
   * these codes.
   */
  static int Myself = 0;    // direction on board
  static int OpponentOvest = 1;
  static int Brother = 2;
  static int OpponentEst = 3;
  /**
   * Phase codes stored in m_iFaseGioco; FaseStatica is the resting value that the waiting loops in
   * setFaseGioco and avanzaTurno wait for.
   */
  static int FaseStatica = 0;
  static int FaseDistribuzione = 1;
  static int FaseGiocoOpponentEst = 2;
  static int FaseGiocoOpponentOvest = 3;
  static int FaseGiocoBrother = 4;
  static int FaseGiocoMyself = 5;
  static int FaseGiocoPresaMyself = 6;
  static int FaseGiocoPresaBrother = 7;
  static int FaseGiocoPresaOpponentEst = 8;
  static int FaseGiocoPresaOpponentOvest = 9;
  static int FaseGiocoCartaGiocataMyself = 10;
  static int FaseGiocoWaitForDecision = 11;
  static int FaseGiocoPresaMyselfFinish = 12;
  static int FaseGiocoBuongiocoMyself = 13;
  static int FaseGiocoBuongiocoOpponentEst = 14;
  static int FaseGiocoBuongiocoOpponentOvest = 15;
  static int FaseGiocoBuongiocoBrother = 16;
  static int FaseDichiarazione = 17;
  static int FaseSceltaGiocatori = 18;

  static int LevelPrincipiante = 0;
  static int LevelNormale = 1;
  static int LevelEsperto = 2;

  /**
   * Step counters for the stepped phases; setFaseGioco sets the matching one to 0 on entering its
   * phase, and m_iStepBuongioco is shared by all four buongioco phases. m_iStepDichiarazione is
   * reset by neither setFaseGioco nor clear.
   */
  public int m_iStepDistribuzione;
  public int m_iStepBuongioco;
  public int m_iStepGiocoOpponentEst;
  public int m_iStepGiocoOpponentOvest;
  public int m_iStepGiocoOpponentBrother;
  public int m_iStepGiocoMyself;
  public int m_iStepDichiarazione;

  private String _strBrotherName;
  private String _strOpponentEstName;
  private String _strOpponentOvestName;

  /**
   * Holds -1 when unset; avanzaTurno puts it back to -1 after each trick, and clear does the same.
   */
  private int _lastPlayerGiocata=-1;
  private boolean _bBongioco = true;
  /**
   * Buongioco bonus points per team, recomputed on each deal and added once in
   * updateCalcoloPunteggio.
   */
  private int buongiocoScoreNoi = 0;
  private int buongiocoScoreLoro = 0;
  /**
   * Completed tricks in order; avanzaTurno appends here, while m_GameHistory is a separate list
   * that clone shares rather than copies.
   */
  ArrayList<Giocata> _gameHistory = new ArrayList<>();
  /**
   * Card that the next avanzaTurno records for the seat in m_turno; set it with setCartaGiocata
   * before each call.
   */
  Carta m_cartaGiocata;
  /**
   * Every card of each completed trick, four per trick; cards of the trick still on the table are
   * added only when it completes, so isBuona does not see them.
   */
  ArrayList<Carta> _carteGiocate = new ArrayList<>();
  private int m_iGameLevel;
  ArrayList<ArrayList<Carta>> _presePossibili;
  int _giocatoreDiMano;
  /**
   * Number of cards in the trick in progress, 0 to 3 between calls; the fourth card resolves the
   * trick and resets it to 0.
   */
  int _counterCarteInTavola=0;
  /**
   * Trick in progress, its carta array indexed by seat code; once full it is stored in
   * _gameHistory and replaced by a new Giocata.
   */
  Giocata _lastGiocata = new Giocata();

  /**
   * Totals add up over hands and are not touched by clear; the partial scores are overwritten with
   * the last hand's points.
   */
  int m_PunteggioTotaleNoi = 0;
  int m_PunteggioTotaleLoro = 0;
  int m_PunteggioParzialeNoi;
  int m_PunteggioParzialeLoro;

  List<Giocata> m_GameHistory = new ArrayList<Giocata>();
  ArrayList<Carta> m_CartePlayer = new ArrayList<Carta>();
  ArrayList<Carta> m_CarteBrother = new ArrayList<Carta>();
  ArrayList<Carta> m_CarteOpponentEst = new ArrayList<Carta>();
  ArrayList<Carta> m_CarteOpponentOvest = new ArrayList<Carta>();
  List<Carta> m_CartePresePlayer = new ArrayList<Carta>();
  List<Carta> m_CartePreseBrother = new ArrayList<Carta>();
  List<Carta> m_CartePreseOpponentEst = new ArrayList<Carta>();
  List<Carta> m_CartePreseOpponentOvest = new ArrayList<Carta>();
  /**
   * Set by distribuisciCarte to the very same list objects as the live hands, not copies, so cards
   * removed from a hand disappear here too; clone shares them as well.
   */
  List<Carta> m_CartePlayerOriginal;
  List<Carta> m_CarteBrotherOriginal;
  List<Carta> m_CarteOpponentEstOriginal;
  List<Carta> m_CarteOpponentOvestOriginal;

  /**
   * Cards of the trick in progress in play order, moved into the winner's captured list when the
   * trick completes.
   */
  private List<Carta> m_CarteInTavola = new ArrayList<Carta>();

  public int m_numeroGiriCompletati;
  /**
   * Volatile so that the polling loops in setFaseGioco and avanzaTurno see the value written by
   * other threads.
   */
  private volatile int m_iFaseGioco=FaseStatica;
  /**
   * Integer codes noted per seat; adding keeps duplicates and each removal drops a single
   * occurrence.
   */
  ArrayList<Integer> m_carteMancantiPlayer;
  ArrayList<Integer> m_carteMancantiBrother;
  ArrayList<Integer> m_carteMancantiOpponentEst;
  ArrayList<Integer> m_carteMancantiOpponentOvest;
  String m_strPlayerName;
  String m_strBrotherName;
  String m_strOpponentEstName;
  String m_strOpponentOvestName;
  /**
   * Seat that won the latest trick; that seat's team gets one point in updateCalcoloPunteggio.
   */
  int m_iUltimaPresa;
  private boolean m_bFinishFlag = false;
  private int m_turno;
  /**
   * Dealer seat, 0 to 3 when drawn by sorteggiaMazziere.
   */
  int m_mazziere;
  OnLineTelralioActivity m_activity;

  /**
   * The _str*Name fields are still null here, so the three other seats have null names until their
   * setters or setTelralioActivity run.
   */
  OnLineGameState() {
    m_bFinishFlag = false;
    m_numeroGiriCompletati = 0;
    m_carteMancantiPlayer = new ArrayList<Integer>();
    m_carteMancantiBrother = new ArrayList<Integer>();
    m_carteMancantiOpponentEst = new ArrayList<Integer>();
    m_carteMancantiOpponentOvest = new ArrayList<Integer>();
    // The human seat gets a fixed label; only the three other names come from their setters or the
    // conf table.
    setPlayerName(Myself, "Tu");
    setPlayerName(Brother, _strBrotherName);
    setPlayerName(OpponentEst, _strOpponentEstName);
    setPlayerName(OpponentOvest, _strOpponentOvestName);
  }

  /**
   * Builds a fresh state through the constructor and copies every field: the hand, captured,
   * table, played and missing-card lists become new lists holding the same Carta and Integer
   * objects, while _presePossibili, the Original hands, m_GameHistory and the activity are shared
   * by reference. _gameHistory becomes a new list of the same Giocata objects.
   */
  @Override
  public OnLineGameState clone() {
    OnLineGameState gs = new OnLineGameState();
    gs.m_iFaseGioco = m_iFaseGioco;
    gs.m_iStepBuongioco = m_iStepBuongioco;
    gs.m_iStepDistribuzione = m_iStepDistribuzione;
    gs.m_iStepGiocoOpponentEst = m_iStepGiocoOpponentEst;
    gs.m_iStepGiocoOpponentOvest = m_iStepGiocoOpponentOvest;
    gs.m_iStepGiocoOpponentBrother = m_iStepGiocoOpponentBrother;
    gs.m_iStepGiocoMyself = m_iStepGiocoMyself;
    gs.m_iStepDichiarazione = m_iStepDichiarazione;

    gs._strBrotherName = _strBrotherName;
    gs._strOpponentEstName = _strOpponentEstName;
    gs._strOpponentOvestName = _strOpponentOvestName;

    gs._lastPlayerGiocata = _lastPlayerGiocata;
    gs._bBongioco = _bBongioco;
    gs.buongiocoScoreNoi = buongiocoScoreNoi;
    gs.buongiocoScoreLoro = buongiocoScoreLoro;
    gs.m_cartaGiocata = m_cartaGiocata;
    gs._presePossibili = _presePossibili;
    for (Carta c : _carteGiocate) {
      gs._carteGiocate.add(c);
    }
    gs.m_iGameLevel = m_iGameLevel;
    gs.m_PunteggioTotaleNoi = m_PunteggioTotaleNoi;
    gs.m_PunteggioTotaleLoro = m_PunteggioTotaleLoro;
    gs.m_PunteggioParzialeNoi = m_PunteggioParzialeNoi;
    gs.m_PunteggioParzialeLoro = m_PunteggioParzialeLoro;
    for (Carta c : m_CartePlayer) {
      gs.m_CartePlayer.add(c);
    }
    for (Carta c : m_CarteBrother) {
      gs.m_CarteBrother.add(c);
    }
    for (Carta c : m_CarteOpponentEst) {
      gs.m_CarteOpponentEst.add(c);
    }
    for (Carta c : m_CarteOpponentOvest) {
      gs.m_CarteOpponentOvest.add(c);
    }
    for (Carta c : m_CartePresePlayer) {
      gs.m_CartePresePlayer.add(c);
    }
    for (Carta c : m_CartePreseBrother) {
      gs.m_CartePreseBrother.add(c);
    }
    for (Carta c : m_CartePreseOpponentEst) {
      gs.m_CartePreseOpponentEst.add(c);
    }
    for (Carta c : m_CartePreseOpponentOvest) {
      gs.m_CartePreseOpponentOvest.add(c);
    }
    gs.m_CartePlayerOriginal = m_CartePlayerOriginal;
    gs.m_CarteBrotherOriginal = m_CarteBrotherOriginal;
    gs.m_CarteOpponentEstOriginal = m_CarteOpponentEstOriginal;
    gs.m_CarteOpponentOvestOriginal = m_CarteOpponentOvestOriginal;
    for (Carta c : m_CarteInTavola) {
      gs.m_CarteInTavola.add(c);
    }
    gs.m_GameHistory = m_GameHistory;
    gs.m_strPlayerName = m_strPlayerName;
    gs.m_strBrotherName = m_strBrotherName;
    gs.m_strOpponentEstName = m_strOpponentEstName;
    gs.m_strOpponentOvestName = m_strOpponentOvestName;
    for (Integer c : m_carteMancantiPlayer) {
      gs.m_carteMancantiPlayer.add(c);
    }
    for (Integer c : m_carteMancantiBrother) {
      gs.m_carteMancantiBrother.add(c);
    }
    for (Integer c : m_carteMancantiOpponentEst) {
      gs.m_carteMancantiOpponentEst.add(c);
    }
    for (Integer c : m_carteMancantiOpponentOvest) {
      gs.m_carteMancantiOpponentOvest.add(c);
    }
    gs.m_iUltimaPresa = m_iUltimaPresa;
    gs.m_bFinishFlag = m_bFinishFlag;
    gs.m_mazziere=m_mazziere;
    gs.m_turno=m_turno;
    gs.m_numeroGiriCompletati = m_numeroGiriCompletati;
    gs.m_activity = m_activity;
    gs._giocatoreDiMano = _giocatoreDiMano;
    gs._counterCarteInTavola = _counterCarteInTavola;
    // the trick is copied, so that avanzaTurno on the copy leaves this object's trick as it is
    gs._lastGiocata = new Giocata();
    gs._lastGiocata.giocatoreDiMano = _lastGiocata.giocatoreDiMano;
    gs._lastGiocata.carta = _lastGiocata.carta.clone();
    gs._gameHistory.addAll(_gameHistory);
    return gs;
  }

  int getLastPlayerGiocata() {
    return _lastPlayerGiocata;
  }
  void setLastPlayerGiocata(int i) {
    _lastPlayerGiocata = i;
  }

  /**
   * Previous seat in play order: adding 3 modulo 4 steps back by one without going negative, so 0
   * gives 3.
   */
  public int getGiocatorePrecedente(int p){
    return (p+3)%4;
  }

  /**
   * Partner is the seat two codes away: Myself with Brother, OpponentEst with OpponentOvest.
   */
  public int getCompagno(int p){

    // Unknown seat codes yield Myself.
    return (p==Myself)?Brother:(p==Brother)?Myself:(p==OpponentEst)?OpponentOvest:(p==OpponentOvest)?OpponentEst:Myself;
  }

  /**
   * Tells whether c would beat every card still unseen in its suit, counting only played cards:
   * each higher rank of the suit must be in _carteGiocate. Ranks map 3, 2 and ace to 13, 12 and
   * 11, so a 3 passes at once. Example: a 10 passes only after the 3, 2 and ace of its suit are
   * all in _carteGiocate, because the loop checks ranks 13, 12 and 11 and returns false at the
   * first one missing.
   */
  boolean isBuona(Carta c) {
    int valore = c.getValore();
    if (valore!=3) {
      valore = (valore==2||valore==1)?valore+10:valore;
      int valoreToCheck = 13;
      while (valoreToCheck>valore) {
        boolean bFound = false;
        for (Carta cc:_carteGiocate) {
          if (cc.getSeme()==c.getSeme()) {
            int tempValore = cc.getValore();
            tempValore = (tempValore==3||tempValore==2||tempValore==1)?tempValore+10:tempValore;
            if (tempValore==valoreToCheck) {
              bFound = true;
            }
          }
        }
        if (!bFound)
          return false;

        valoreToCheck--;
      }
    }
    return true;
  }

  /**
   * Same test as isBuona, but a higher card also counts as accounted for when it is in the hand of
   * seat myself. Example: holding the 3 of a suit, with its 2 already played, an ace of that suit
   * passes. myself must be a seat code 0 to 3, since getCarteOpponent returns null for other codes
   * and the loop would throw.
   */
  boolean isBuonaCartaCompagno(Carta c,int myself) {
    int valore = c.getValore();
    if (valore!=3) {
      valore = (valore==2||valore==1)?valore+10:valore;
      int valoreToCheck = 13;
      while (valoreToCheck>valore) {
        boolean bFound = false;
        for (Carta cc:_carteGiocate) {
          if (cc.getSeme()==c.getSeme()) {
            int tempValore = cc.getValore();
            tempValore = (tempValore==3||tempValore==2||tempValore==1)?tempValore+10:tempValore;
            if (tempValore==valoreToCheck) {
              bFound = true;
            }
          }
        }
        ArrayList<Carta> myCards = getCarteOpponent(myself);
        for (Carta cc:myCards) {
          if (cc.getSeme()==c.getSeme()) {
            int tempValore = cc.getValore();
            tempValore = (tempValore==3||tempValore==2||tempValore==1)?tempValore+10:tempValore;
            if (tempValore==valoreToCheck) {
              bFound = true;
            }
          }
        }
        if (!bFound)
          return false;

        valoreToCheck--;
      }
    }
    return true;
  }

  /**
   * sorting the cards array by value
   * @param carte given cards
   */
  ArrayList<Carta> sortByValueDaScartarePerCompagno(ArrayList<Carta> carte) {
    // Insertion sort, in place, into descending order of a discard key: ace becomes 11, 3 and 2
    // swap to keys 2 and 3, and the others keep their value. The result reads ace, 10, 9 down to
    // 4, then 2, then 3; equal keys keep their order because only a strictly greater key moves
    // left.
    for (int i=0; i<carte.size(); i++) {
      if (i!=0) {
        for (int j=(i-1); j>=0; j--) {
          int valore1 = carte.get(j+1).getValore();
          int valore2 = carte.get(j).getValore();

          valore1 = (valore1==1)?valore1+10:valore1;
          valore1 = (valore1==3)?2:(valore1==2)?3:valore1;
          valore2 = (valore2==1)?valore2+10:valore2;
          valore2 = (valore2==3)?2:(valore2==2)?3:valore2;
          if (valore1>valore2) {
            Carta temp = carte.get(j+1);
            carte.set(j+1, carte.get(j));
            carte.set(j, temp);
          }else{
            // Setting j to -1 ends the inner loop once the card is in place, like a break.
            j=-1;
          }
        }
      }
    }
    return carte;
  }

  /**
   * sorting the cards array by value
   * @param carte given cards
   */
  ArrayList<Carta> sortByValue(ArrayList<Carta> carte) {
    // Same in-place insertion sort, descending by playing rank: 3, 2 and ace become 13, 12 and 11,
    // so the order is 3, 2, ace, then 10 down to 4. The list passed in is the one returned.
    for (int i=0; i<carte.size(); i++) {
      if (i!=0) {
        for (int j=(i-1); j>=0; j--) {
          int valore1 = carte.get(j+1).getValore();
          int valore2 = carte.get(j).getValore();
          valore1 = (valore1==3||valore1==2||valore1==1)?valore1+10:valore1;
          valore2 = (valore2==3||valore2==2||valore2==1)?valore2+10:valore2;
          if (valore1>valore2) {
            Carta temp = carte.get(j+1);
            carte.set(j+1, carte.get(j));
            carte.set(j, temp);
          }else{
            j=-1;
          }
        }
      }
    }
    return carte;
  }

  public ArrayList<Giocata> getGameHistory() {
    return _gameHistory;
  }
  public String getBrotherName() {
    return _strBrotherName;
  }
  public void setBrotherName(String name) {
    _strBrotherName = name;
    setPlayerName(Brother, _strBrotherName);
  }
  public String getOpponentEstName() {
    return _strOpponentEstName;
  }

  public void setOpponentEstName(String name) {
    _strOpponentEstName = name;
    setPlayerName(OpponentEst, _strOpponentEstName);
  }

  public String getOpponentOvestName() {
    return _strOpponentOvestName;
  }

  public void setOpponentOvestName(String name) {
    _strOpponentOvestName = name;
    setPlayerName(OpponentOvest, _strOpponentOvestName);
  }

  public int getGameLevel() {
    return m_iGameLevel;
  }

  public void setGameLevel(int level) {
    m_iGameLevel = level;
  }

  public void setCartaGiocata(Carta c) {
    m_cartaGiocata = c;
  }

  public ArrayList<Carta> getCarteGiocate() {
    return _carteGiocate;
  }

  public Carta getCartaGiocata() {
    return m_cartaGiocata;
  }

  public void setPresePossibili(ArrayList<ArrayList<Carta>> scelte) {
    _presePossibili = scelte;
  }
  public void setFaseGioco(int fase) {
    setFaseGioco(fase,true);
  }
  /**
   * Three paths: FaseGiocoPresaMyselfFinish and FaseDichiarazione are set at once;
   * FaseGiocoPresaMyself replaces FaseGiocoWaitForDecision at once; any other change first waits
   * when bCheck is true and then resets the step counter of the phase it enters. The direct paths
   * reset no counter.
   */
  public void setFaseGioco(int fase, boolean bCheck) {

    if (fase==FaseGiocoPresaMyselfFinish||
        fase==FaseDichiarazione){
      m_iFaseGioco = fase;
      return;
    }

    if (fase == FaseGiocoPresaMyself && m_iFaseGioco == FaseGiocoWaitForDecision) {
      m_iFaseGioco = fase;
    }else{

      if (bCheck) {
        // Blocks the calling thread, 100 ms per poll, until another thread puts the phase back to
        // FaseStatica; a move to FaseStatica itself does not wait. Interrupts are swallowed and
        // the wait goes on, so this must not run on the thread that is expected to reset the
        // phase.
        while (fase != FaseStatica && m_iFaseGioco != FaseStatica) {
          // if the fase gioco is not static
          try {
            Thread.sleep(100);
          } catch (InterruptedException ex) {
          }
        }
      }
      if (fase == FaseGiocoWaitForDecision) {
        m_iFaseGioco = fase;
      }
      m_iFaseGioco = fase;
      // Entering any of the four buongioco phases restarts m_iStepBuongioco; phases without a
      // counter, such as FaseStatica, reset nothing.
      if (m_iFaseGioco == FaseGiocoBuongiocoMyself) {
        m_iStepBuongioco = 0;
      } else if (m_iFaseGioco == FaseGiocoBuongiocoBrother) {
        m_iStepBuongioco = 0;
      } else if (m_iFaseGioco == FaseGiocoBuongiocoOpponentEst) {
        m_iStepBuongioco = 0;
      } else if (m_iFaseGioco == FaseGiocoBuongiocoOpponentOvest) {
        m_iStepBuongioco = 0;
      } else if (m_iFaseGioco == FaseDistribuzione) {
        m_iStepDistribuzione = 0;
      } else if (m_iFaseGioco == FaseGiocoOpponentOvest) {
        m_iStepGiocoOpponentOvest = 0;
      } else if (m_iFaseGioco == FaseGiocoOpponentEst) {
        m_iStepGiocoOpponentEst = 0;
      } else if (m_iFaseGioco == FaseGiocoBrother) {
        m_iStepGiocoOpponentBrother = 0;
      } else if (m_iFaseGioco == FaseGiocoCartaGiocataMyself) {
        m_iStepGiocoMyself = 0;
      }
    }
  }

  /**
   * Checks suits 0 to 3 in order and returns the name of the first one with no card in l, or an
   * empty string when all four are present; an empty list gives suit 0's name.
   */
  String getSemeMancante(ArrayList<Carta> l) {
    for (int i = 0; i < 4; i++) {
      boolean bPresent = false;
      for (int j = 0; j < l.size() && !bPresent; j++) {
        if (l.get(j).getSeme() == i) {
          bPresent = true;
        }
      }
      if (!bPresent) {
        return Carta.getSemeName(i);
      }
    }
    return "";
  }

  /**
   * Finds the buongioco combinations in one seat's hand, each as a list whose size later becomes
   * its bonus points. player must be a seat code, as getCarteOpponent returns null for others.
   */
  public ArrayList<ArrayList<Carta>> checkBuongioco(int player) {
    // il buongioco e' o asso, due e tre dello stesso seme, o tre/quattro carte
    // dello stesso valore (asso, due o tre).
    ArrayList<ArrayList<Carta>> results = new ArrayList<ArrayList<Carta>>();
    List<Carta> listaCarte = getCarteOpponent(player);

    // Ace, 2 and 3 of one suit; a found combination is built from new Carta objects, not the
    // hand's own.
    for (int seme=0; seme<4; seme++){

      boolean buonGioco=true;

      for (int valore=1; valore<=3; valore++) {
        boolean bFound=false;
        for (Carta c : listaCarte) {
          if (c.getSeme()==seme && c.getValore()==valore) {
            bFound=true;
          }
        }
        if (!bFound) {
          buonGioco = false;
          break;
        }
      }
      if (buonGioco) {
        ArrayList<Carta> carteTrovate = new ArrayList<Carta>();
        carteTrovate.add(new Carta(seme,1));
        carteTrovate.add(new Carta(seme,2));
        carteTrovate.add(new Carta(seme,3));
        results.add(carteTrovate);
      }

    }
    // Three or four cards of the same value among ace, 2 and 3, listed with the hand's own
    // objects. A card can count in both kinds: ace, 2 and 3 of one suit plus two more aces yield a
    // suit group of 3 and an ace group of 3.
    for(int carta=1;carta<=3;carta++){
      int num=0;
      ArrayList<Carta> carteTrovate = new ArrayList<Carta>();
      for(int i=0;i<listaCarte.size();i++){
        if(listaCarte.get(i).getValore()==carta){
          carteTrovate.add(listaCarte.get(i));
          num++;
        }
      }
      if (num==3 || num==4) {
        results.add(carteTrovate);
      }
    }

    return results;
  }

  public int getFaseGioco() {
    return m_iFaseGioco;
  }

  Giocata getLastGiocata() {
    return _lastGiocata;
  }

  public void setBongioco(boolean bBongioco) {
    _bBongioco = bBongioco;
  }

  public boolean getBongioco() {
    return _bBongioco;
  }

  /**
   * Keeps the activity and loads the three other players' names from the param/value rows of the
   * conf table; param is matched ignoring case, other params are skipped, and a later row for the
   * same param overwrites an earlier one. The database is read on the calling thread.
   */
  public void setTelralioActivity(OnLineTelralioActivity act) {
    m_activity=act;

    TelralioDbHelper db = new TelralioDbHelper(m_activity);
    SQLiteDatabase dbr = db.getReadableDatabase();
    String[] col = {"param", "value"};
    Cursor c = dbr.query("conf", col, "", null, "", "", "");
    while (c.moveToNext()) {
      String strParam = c.getString(0);
      String strValue = c.getString(1);

      if (strParam.compareToIgnoreCase("brother") == 0) {
        setBrotherName(strValue);
      } else if (strParam.compareToIgnoreCase("opponentest") == 0) {
        setOpponentEstName(strValue);
      } else if (strParam.compareToIgnoreCase("opponentovest") == 0) {
        setOpponentOvestName(strValue);
      }

    }
    c.close();
    db.close();
  }
  public void setGiocatoreDiMano(int m) {
    _giocatoreDiMano = m;
  }
  public int getGiocatoreDiMano() {
    return _giocatoreDiMano;
  }
  int getPunteggioNoi() {
    return m_PunteggioTotaleNoi;
  }
  int getPunteggioLoro() {
    return m_PunteggioTotaleLoro;
  }
  int getPunteggioParzialeNoi() {
    return m_PunteggioParzialeNoi;
  }
  int getPunteggioParzialeLoro() {
    return m_PunteggioParzialeLoro;
  }
  /**
   * Unknown seat codes are ignored, and the same code can be added more than once.
   */
  public void addCartaMancante(int player, int carta) {

    if (player == Myself) {
      m_carteMancantiPlayer.add(carta);
    } else if (player == Brother) {
      m_carteMancantiBrother.add(carta);
    } else if (player == OpponentEst) {
      m_carteMancantiOpponentEst.add(carta);
    } else if (player == OpponentOvest) {
      m_carteMancantiOpponentOvest.add(carta);
    }
  }

  /**
   * Unknown seat codes give false.
   */
  public boolean isCartaMancante(int player, int carta) {

    if (player == Myself) {
      return m_carteMancantiPlayer.contains(carta);
    } else if (player == Brother) {
      return m_carteMancantiBrother.contains(carta);
    } else if (player == OpponentEst) {
      return m_carteMancantiOpponentEst.contains(carta);
    } else if (player == OpponentOvest) {
      return m_carteMancantiOpponentOvest.contains(carta);
    }

    return false;
  }

  public void removeCartaMancante(int player, int carta) {

    if (player == Myself) {
      // Integer.valueOf makes this call remove(Object), dropping the first entry equal to carta;
      // passing the int itself would remove by index instead.
      m_carteMancantiPlayer.remove(Integer.valueOf(carta));
    } else if (player == Brother) {
      m_carteMancantiBrother.remove(Integer.valueOf(carta));
    } else if (player == OpponentEst) {
      m_carteMancantiOpponentEst.remove(Integer.valueOf(carta));
    } else if (player == OpponentOvest) {
      m_carteMancantiOpponentOvest.remove(Integer.valueOf(carta));
    }
  }
  /**
   * Sets the display name for one seat; any other code is ignored.
   */
  public void setPlayerName(int p, String nome) {

      if (p == Myself) {
        m_strPlayerName = nome;
      }

      if (p == OpponentEst) {
        m_strOpponentEstName = nome;
      }

      if (p == Brother) {
        m_strBrotherName = nome;
      }

      if (p == OpponentOvest) {
        m_strOpponentOvestName = nome;
      }
    }

  /**
   * Codes outside 0 to 3 give an empty string, but a known seat still returns null before its name
   * is set.
   */
  public String getPlayerName(int p) {

    return (p == Myself) ?
        m_strPlayerName :
        (p == OpponentEst) ?
            m_strOpponentEstName :
            (p == Brother) ?
                m_strBrotherName :
                (p == OpponentOvest) ? m_strOpponentOvestName : "";
  }
  public void setUltimaPresa(int p) {
    m_iUltimaPresa = p;
  }
  public int getUltimaPresa() {
    return m_iUltimaPresa;
  }
  boolean getFinishFlag() {
    return m_bFinishFlag;
  }
  void setFinishFlag(boolean finish) {
    m_bFinishFlag = finish;
  }

  /**
   * Adds one captured card to that seat's list; any other code adds nothing.
   */
  void addCartaPresa(int p, Carta c) {

    if(p==Myself){
      m_CartePresePlayer.add(c);
    }
    if(p==OpponentEst){
      m_CartePreseOpponentEst.add(c);
    }
    if(p==Brother){
      m_CartePreseBrother.add(c);
    }
    if(p==OpponentOvest){
      m_CartePreseOpponentOvest.add(c);
    }
  }

  /**
   * Wraps the seat modulo 4, so 5 becomes 1.
   */
  public void setTurno(int player) {
    m_turno = player % 4;
  }

  public int getTurno() {
    return m_turno;
  }

  public int getNextPlayer(int p) {
    return (p+1) % 4;
  }

  public void avanzaTurno(){
    avanzaTurno(true);
  }
  /**
   * Records m_cartaGiocata as the card of the seat in m_turno, then either passes the turn on or,
   * on the fourth card, resolves the trick. With bCheck it first waits, polling every 100 ms,
   * until the phase is FaseStatica or FaseGiocoPresaMyselfFinish.
   */
  public void avanzaTurno(boolean bCheck) {

    if (bCheck) {
      while (m_iFaseGioco != FaseStatica &&
             m_iFaseGioco != FaseGiocoPresaMyselfFinish) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
      }
    }

    // The first card of a trick fixes the leading seat that getVincitore reads.
    if(_counterCarteInTavola==0){
      _lastGiocata.giocatoreDiMano=m_turno;
    }
    _counterCarteInTavola++;
    _lastGiocata.carta[m_turno] = m_cartaGiocata;
    m_CarteInTavola.add(m_cartaGiocata);
    // Example: Myself leads (counter 1), then OpponentOvest, Brother and OpponentEst; the fourth
    // call reaches 4, so the winner is chosen, the four cards go to _carteGiocate, the trick goes
    // to _gameHistory, and the winner leads the next trick.
    if (_counterCarteInTavola==4) {
      int vincitore = getVincitore(_lastGiocata);
      setLastPlayerGiocata(-1);
      _carteGiocate.add(_lastGiocata.carta[0]);
      _carteGiocate.add(_lastGiocata.carta[1]);
      _carteGiocate.add(_lastGiocata.carta[2]);
      _carteGiocate.add(_lastGiocata.carta[3]);
      _gameHistory.add(_lastGiocata);
      _counterCarteInTavola = 0;
      _lastGiocata = new Giocata();
      m_numeroGiriCompletati++;
      m_turno = vincitore;
      setUltimaPresa(vincitore);

      // Each branch sets the winner's capture phase, which with bCheck can wait again for
      // FaseStatica, and only then copies the table cards into that seat's captured list.
      if (vincitore == Myself) {
        setFaseGioco(FaseGiocoPresaMyself,bCheck);

        for (Carta c : m_CarteInTavola) {
          m_CartePresePlayer.add(c);
        }
      } else if (vincitore == Brother) {
        setFaseGioco(FaseGiocoPresaBrother,bCheck);
        for (Carta c : m_CarteInTavola) {
          m_CartePreseBrother.add(c);
        }
      } else if (vincitore == OpponentEst) {
        setFaseGioco(FaseGiocoPresaOpponentEst,bCheck);
        for (Carta c : m_CarteInTavola) {
          m_CartePreseOpponentEst.add(c);
        }
      } else if (vincitore == OpponentOvest) {
        setFaseGioco(FaseGiocoPresaOpponentOvest,bCheck);
        for (Carta c : m_CarteInTavola) {
          m_CartePreseOpponentOvest.add(c);
        }
      }
      // Cleared only after the copy, so the next trick starts from an empty table.
      m_CarteInTavola.clear();
    }else{
      // Fewer than four cards so far: the next seat in play order plays, with 3 wrapping back to
      // 0.
      m_turno++;
      m_turno = m_turno % 4;
    }
  }

  /**
   * Picks the winner of a full trick: only cards of the leading suit compete, compared by rank
   * with 3, 2 and ace mapped to 13, 12 and 11; other suits never win. Example: OpponentOvest leads
   * a 7, Brother follows with the 3 of the same suit (13 beats 7) and the other two play other
   * suits, so Brother wins. All four carta slots must be filled.
   */
  private int getVincitore(Giocata g) {

    int diMano = g.giocatoreDiMano;

    Carta cartaDiMano = g.carta[diMano];
    int cartaValore = cartaDiMano.m_valore;
    cartaValore = (cartaValore==1||cartaValore==2||cartaValore==3)?cartaValore+10:cartaValore;
    int cartaSeme = cartaDiMano.m_seme;
    int vincitore = diMano;
    int valoreVincitore = cartaValore;

    for(int i=0;i<4;i++){
      if(i!=diMano){
        Carta tempCarta = g.carta[i];
        if(tempCarta.m_seme == cartaSeme){
          int tempValore = tempCarta.m_valore;
          tempValore = (tempValore==1||tempValore==2||tempValore==3)?tempValore+10:tempValore;
          if(tempValore>valoreVincitore){
            vincitore = i;
            valoreVincitore=tempValore;
          }
        }
      }
    }
    return vincitore;
  }

  /**
   * Draws the dealer uniformly from 0 to 3 with a SecureRandom seeded from getSeed.
   */
  public void sorteggiaMazziere() {

    SecureRandom s = new SecureRandom();
    s.setSeed(SecureRandom.getSeed(10));
    setMazziere(s.nextInt(4));
  }

  public void setMazziere(int m) {
    m_mazziere = m;
  }

  public int getMazziere() {
    return m_mazziere;
  }

  /**
   * Stores the given list itself, not a copy; Myself goes through setCartePlayer instead, and
   * other codes are ignored.
   */
  public void setCarteOpponent(int opponentCode, ArrayList<Carta> carte) {

    if (opponentCode == Brother) {
      m_CarteBrother = carte;
    } else if (opponentCode == OpponentEst) {
      m_CarteOpponentEst = carte;
    } else if (opponentCode == OpponentOvest) {
      m_CarteOpponentOvest = carte;
    }
  }

  public void setCartePlayer(ArrayList<Carta> cartePlayer) {
    m_CartePlayer = cartePlayer;
  }

  /**
   * Returns the live list for any seat including Myself, or null for an unknown code; changes to
   * the returned list change the hand.
   */
  public ArrayList<Carta> getCarteOpponent(int opponentCode) {

    return (opponentCode == Brother) ?
        m_CarteBrother :
        (opponentCode == OpponentEst) ?
            m_CarteOpponentEst :
            (opponentCode == OpponentOvest) ?
                m_CarteOpponentOvest : (opponentCode == Myself) ? m_CartePlayer : null;
  }
  /**
   * Unlike getCarteOpponent, Myself is not covered here and yields null; its hand comes from
   * getCartePlayerOriginal.
   */
  public List<Carta> getCarteOpponentOriginal(int opponentCode) {

    return (opponentCode == Brother) ?
        m_CarteBrotherOriginal :
        (opponentCode == OpponentEst) ?
            m_CarteOpponentEstOriginal :
            (opponentCode == OpponentOvest) ? m_CarteOpponentOvestOriginal : null;
  }
  public List<Carta> getCartePlayer() {
    return m_CartePlayer;
  }

  public List<Carta> getCartePlayerOriginal() {
    return m_CartePlayerOriginal;
  }

  /**
   * Empties the per-hand state in place before a new deal, setting the phase directly without the
   * wait in setFaseGioco. Scores, dealer, turn, names, the trick counter and _lastGiocata are left
   * as they are. Clearing the hand lists also empties the Original lists of the previous deal,
   * since those are the same objects.
   */
  public void clear() {
    setLastPlayerGiocata(-1);
    m_iFaseGioco = FaseStatica;
    m_CartePlayer.clear();
    m_CarteBrother.clear();
    m_CarteOpponentEst.clear();
    m_CarteOpponentOvest.clear();
    m_CartePresePlayer.clear();
    m_CartePreseBrother.clear();
    m_CartePreseOpponentEst.clear();
    m_CartePreseOpponentOvest.clear();
    m_CarteInTavola.clear();
    m_GameHistory.clear();
    m_numeroGiriCompletati = 0;
    m_carteMancantiPlayer.clear();
    m_carteMancantiBrother.clear();
    m_carteMancantiOpponentEst.clear();
    m_carteMancantiOpponentOvest.clear();
    m_iStepGiocoOpponentOvest=0;
    m_iStepGiocoOpponentEst=0;
    m_iStepGiocoOpponentBrother=0;
    m_iStepGiocoMyself=0;
    _carteGiocate.clear();
    _gameHistory.clear();
  }

  /**
   * Starts a new hand: clears the state, builds a 40-card deck of four suits with values 1 to 10,
   * shuffles it, deals ten cards to each seat, sorts only the human hand, stores the hands and
   * computes the buongioco bonuses.
   */
  public void distribuisciCarte() {

    clear();
    ArrayList<Carta> myCards = new ArrayList<Carta>();
    ArrayList<Carta> estCards = new ArrayList<Carta>();
    ArrayList<Carta> nordCards = new ArrayList<Carta>();
    ArrayList<Carta> ovestCards = new ArrayList<Carta>();
    ArrayList<Carta> mazzoCarte = new ArrayList<Carta>();
    for (int i = 0; i < 4; i++) {
      for (int j = 1; j <= 10; j++) {
        mazzoCarte.add(new Carta(i, j));
      }
    }
    SecureRandom rand = new SecureRandom();
    rand.setSeed(rand.generateSeed(8));
    // Shuffle: each of the 300 rounds takes the last card, at index 39, and inserts it at a random
    // index from 0 to 38.
    for (int i = 0; i < 300; i++) {
      int pos = (Math.abs(rand.nextInt())) % 39;
      Carta c = mazzoCarte.get(39);
      mazzoCarte.remove(39);
      mazzoCarte.add(pos, c);
    }

    // Deals one card at a time round the table: deck index 4i goes to Myself, 4i+1 to OpponentEst,
    // 4i+2 to OpponentOvest and 4i+3 to Brother through nordCards.
    for (int i = 0; i < 10; i++) {
      myCards.add(mazzoCarte.get(0 + i * 4));
      estCards.add(mazzoCarte.get(1 + i * 4));
      ovestCards.add(mazzoCarte.get(2 + i * 4));
      nordCards.add(mazzoCarte.get(3 + i * 4));
    }
    // First pass: insertion sort of the human hand by ascending suit code; the two removes at j
    // take out prec and then curr, which has slid down to index j.
    for (int i = 1; i < 10; i++) {
      int tempI = i;
      for (int j = i - 1; j >= 0; j--) {
        Carta curr = myCards.get(tempI);
        Carta prec = myCards.get(j);
        if (curr.getSeme() < prec.getSeme()) {
          myCards.remove(j);
          myCards.remove(j);
          myCards.add(j, curr);
          myCards.add(tempI--, prec);
        } else {
          break;
        }
      }
    }
    // Second pass: within each suit, the higher rank moves first, with values up to 3 counted as
    // 11 to 13, so a suit reads 3, 2, ace, then 10 down to 4. The inner loop stops at a same-suit
    // card that already ranks higher and steps past cards of other suits.
    for (int i = 1; i < 10; i++) {
      int tempI = i;
      for (int j = i - 1; j >= 0; j--) {
        Carta curr = myCards.get(tempI);
        Carta prec = myCards.get(j);
        if (curr.getSeme() == prec.getSeme()) {
          int currValore = curr.getValore();
          int precValore = prec.getValore();
          currValore = (currValore <= 3) ? (currValore + 10) : currValore;
          precValore = (precValore <= 3) ? (precValore + 10) : precValore;
          if (currValore > precValore) {
            myCards.remove(j);
            myCards.remove(j);
            myCards.add(j, curr);
            myCards.add(tempI, prec);
          } else {
            break;
          }
        }
        tempI--;
      }
    }
    setCartePlayer(myCards);
    setCarteOpponent(Brother, nordCards);
    setCarteOpponent(OpponentEst, estCards);
    setCarteOpponent(OpponentOvest, ovestCards);

    m_CartePlayerOriginal = myCards;
    m_CarteOpponentEstOriginal = estCards;
    m_CarteBrotherOriginal = nordCards;
    m_CarteOpponentOvestOriginal = ovestCards;

    // Logs each dealt hand at verbose level, as value then suit code for every card.
    String strLog = new String();
    for (int i=0;i<m_CartePlayerOriginal.size();i++){
      strLog = strLog + Integer.toString(m_CartePlayerOriginal.get(i).getValore())+" ";
      strLog = strLog + Integer.toString(m_CartePlayerOriginal.get(i).getSeme());
      strLog = strLog + ", ";
    }
    Log.v("PARTITA", "Carte Originali Player "+strLog);
    strLog = "";
    for (int i=0;i<m_CarteOpponentEstOriginal.size();i++){
      strLog = strLog + Integer.toString(m_CarteOpponentEstOriginal.get(i).getValore())+" ";
      strLog = strLog + Integer.toString(m_CarteOpponentEstOriginal.get(i).getSeme());
      strLog = strLog + ", ";
    }
    Log.v("PARTITA", "Carte Originali Est "+strLog);
    strLog = "";
    for (int i=0;i<m_CarteBrotherOriginal.size();i++){
      strLog = strLog + Integer.toString(m_CarteBrotherOriginal.get(i).getValore())+" ";
      strLog = strLog + Integer.toString(m_CarteBrotherOriginal.get(i).getSeme());
      strLog = strLog + ", ";
    }
    Log.v("PARTITA", "Carte Originali Brother "+strLog);
    strLog = "";
    for (int i=0;i<m_CarteOpponentOvestOriginal.size();i++){
      strLog = strLog + Integer.toString(m_CarteOpponentOvestOriginal.get(i).getValore())+" ";
      strLog = strLog + Integer.toString(m_CarteOpponentOvestOriginal.get(i).getSeme());
      strLog = strLog + ", ";
    }
    Log.v("PARTITA", "Carte Originali Ovest "+strLog);

    // Bonuses are reset on every deal and stay zero when buongioco is off; each combination adds
    // its card count, so a suit combination is worth 3 and four aces are worth 4.
    buongiocoScoreNoi=0;
    buongiocoScoreLoro=0;
    if(getBongioco()) {
      ArrayList<ArrayList<Carta>> bg = checkBuongioco(Myself);
      for (ArrayList<Carta> arr : bg) {
        buongiocoScoreNoi+=arr.size();
      }
      for (ArrayList<Carta> arr : checkBuongioco(Brother)) {
        buongiocoScoreNoi+=arr.size();
      }
      for (ArrayList<Carta> arr : checkBuongioco(OpponentEst)) {
        buongiocoScoreLoro+=arr.size();
      }
      for (ArrayList<Carta> arr : checkBuongioco(OpponentOvest)) {
        buongiocoScoreLoro+=arr.size();
      }
    }
  }

  /**
   * Removes in place every later entry that is the same object as an earlier one (reference
   * equality, not equals), keeping the first; scanning j from the end keeps the indices valid
   * after each removal. Example: [a, b, a] becomes [a, b].
   */
  List<Carta> eliminaDuplicati(List<Carta> listCarte){
    for(int i=0;i<listCarte.size();i++) {
      for(int j=listCarte.size()-1;j>i;j--){
        Carta c = listCarte.get(i);
        Carta cc = listCarte.get(j);
        if(c==cc){
          listCarte.remove(j);
        }
      }
    }
    return listCarte;
  }

  /**
   * Scores the hand and adds it to the totals; our team is Myself plus Brother, theirs OpponentEst
   * plus OpponentOvest. Example: 3 aces, 7 cards among 2, 3, 8, 9 and 10, the last trick and a
   * buongioco of 3 give 3 + 2 + 1 + 3 = 9, and the seventh such card is a leftover third that
   * scores nothing.
   */
  public void updateCalcoloPunteggio() {

    // These are the captured lists themselves, so the partners' cards are appended to
    // m_CartePresePlayer and m_CartePreseOpponentEst; call this once per hand, because each call
    // appends them again.
    ArrayList<Carta> xCarteNoi = (ArrayList<Carta>)m_CartePresePlayer;
    ArrayList<Carta> xCarteLoro = (ArrayList<Carta>)m_CartePreseOpponentEst;
    for(int i=0;i<m_CartePreseBrother.size();i++){
      xCarteNoi.add(m_CartePreseBrother.get(i));
    }
    for(int i=0;i<m_CartePreseOpponentOvest.size();i++){
      xCarteLoro.add(m_CartePreseOpponentOvest.get(i));
    }
  // Calcolo punteggio
    int puntiNoi=0;
    int puntiLoro=0;
    int terziNoi=0;
    int terziLoro=0;
    for(int i=0;i<xCarteNoi.size();i++){
      Carta c = xCarteNoi.get(i);
      int v = c.m_valore;
      // Each 2, 3, 8, 9 or 10 is a third of a point: every third one adds 1 and the counter
      // restarts.
      if(v==8||v==9||v==10||v==2||v==3){
        terziNoi++;
        if(terziNoi==3){
          terziNoi=0;
          puntiNoi++;
        }
      }
      // An ace is worth a whole point.
      if(v==1){
        puntiNoi++;
      }
    }
    for(int i=0;i<xCarteLoro.size();i++){
      Carta c = xCarteLoro.get(i);
      int v = c.m_valore;
      if(v==8||v==9||v==10||v==2||v==3){
        terziLoro++;
        if(terziLoro==3){
          terziLoro=0;
          puntiLoro++;
        }
      }
      if(v==1){
        puntiLoro++;
      }
    }
    // Any value other than Myself or Brother gives the last-trick point to the opponents.
    int ultimaPresa = getUltimaPresa();
    if(ultimaPresa==Myself || ultimaPresa==Brother){
      puntiNoi++;
    }else{
      puntiLoro++;
    }
    puntiNoi+=buongiocoScoreNoi;
    puntiLoro+=buongiocoScoreLoro;
    m_PunteggioTotaleNoi += puntiNoi;
    m_PunteggioTotaleLoro += puntiLoro;
    m_PunteggioParzialeNoi=puntiNoi;
    m_PunteggioParzialeLoro=puntiLoro;
  }

}
