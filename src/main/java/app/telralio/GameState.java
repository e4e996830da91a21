/*
 * Holds the whole state of a four-seat trick-taking card game with two sides: seats 0 and 2
 * (Myself and Brother) play against seats 1 and 3, and play runs 0, 1, 2, 3. distribuisciCarte
 * shuffles a 40-card deck, deals ten cards to each seat, sorts the local hand and precomputes each
 * side's buongioco score. Play then goes through setCartaGiocata followed by avanzaTurno, which
 * fills the current trick, picks its winner with getVincitore and moves the cards to the winner's
 * taken pile. The volatile phase in m_iFaseGioco acts as a handshake: setFaseGioco and avanzaTurno
 * can block, polling every 100 ms, until other code sets the phase back to FaseStatica (or, for
 * avanzaTurno, FaseGiocoPresaMyselfFinish). updateCalcoloPunteggio turns the taken piles, the last
 * trick and the buongioco scores into hand and running totals, and clone gives a copy whose hands
 * and piles can change without touching this object.
 */
package app.telralio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class GameState {
    /**
     * Seat codes. getNextPlayer's (p+1)%4 makes play run Myself, OpponentOvest, Brother,
     * OpponentEst, so partners sit two seats apart (0 with 2, 1 with 3), as getCompagno pairs
     * them.
     */
    static int    Myself  =0;

    static int    OpponentOvest    =1;
    static int    Brother  =2;
    static int    OpponentEst    =3;

    /**
     * Phase codes stored in m_iFaseGioco. FaseStatica is the idle value that setFaseGioco and
     * avanzaTurno wait for before they go on.
     */
    static int FaseStatica = 0;
    static int FaseDistribuzione = 1;
    static int FaseGiocoOpponentEst=2;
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
    static int FaseGiocoBuongiocoOpponentEst=14;
    static int FaseGiocoBuongiocoOpponentOvest=15;
    static int FaseGiocoBuongiocoBrother=16;
    static int FaseDichiarazione=17;
    static int FaseSceltaGiocatori=18;

    /**
     * Difficulty codes kept by setGameLevel; nothing in this class branches on them.
     */
    static int LevelPrincipiante=0;
    static int LevelNormale=1;
    static int LevelEsperto=2;

    /**
     * Tricks finished by avanzaTurno, one Giocata per trick in the order they ended. clear empties
     * it, and clone does not copy it.
     */
    ArrayList<Giocata> _gameHistory = new ArrayList<Giocata>();
    public ArrayList<Giocata> getGameHistory() {
        return _gameHistory;
    }
    /**
     * Step counters of the animated phases. setFaseGioco sets the matching counter to 0 each time
     * it enters that phase. clear zeroes the four play counters but not m_iStepDistribuzione,
     * m_iStepBuongioco or m_iStepDichiarazione.
     */
    public int m_iStepDistribuzione;
    public int m_iStepGiocoOpponentEst;
    public int m_iStepGiocoOpponentOvest;
    public int m_iStepGiocoOpponentBrother;
    public int m_iStepGiocoMyself;
    public int m_iStepBuongioco;
    public int m_iStepDichiarazione;
    private String _strBrotherName;
    public String getBrotherName() {return _strBrotherName;}
    /**
     * Each seat-name setter keeps its own field and mirrors the value into the per-seat name that
     * getPlayerName reads, so both copies match only when names go through these setters.
     */
    public void setBrotherName(String name) {
        _strBrotherName = name;
        setPlayerName(GameState.Brother,_strBrotherName);
    }
    private String _strOpponentEstName;
    public String getOpponentEstName() {return _strOpponentEstName;}
    public void setOpponentEstName(String name) {
        _strOpponentEstName = name;
        setPlayerName(GameState.OpponentEst,_strOpponentEstName);
    }
    private String _strOpponentOvestName;
    public String getOpponentOvestName() {return _strOpponentOvestName;}
    public void setOpponentOvestName(String name)  {
        _strOpponentOvestName = name;
        setPlayerName(GameState.OpponentOvest,_strOpponentOvestName);
    }
    private int m_iGameLevel;
    public int  getGameLevel() {
        return m_iGameLevel;
    }
    public void setGameLevel(int level)     {
        m_iGameLevel=level;
    };
    /**
     * Card the current seat is about to play. avanzaTurno reads it, so it must be set with
     * setCartaGiocata before each avanzaTurno call.
     */
    Carta m_cartaGiocata;
    public void setCartaGiocata(Carta c) { m_cartaGiocata =c;}
    public ArrayList<Carta> getCarteGiocate()   {
        return _carteGiocate;
    }
    public Carta getCartaGiocata() {return  m_cartaGiocata;}
    /**
     * Candidate card groups handed in by callers. This class only stores them, and clone shares
     * the same list.
     */
    ArrayList<ArrayList<Carta>> _presePossibili;
    public void setPresePossibili(ArrayList<ArrayList<Carta>> scelte) {
        _presePossibili = scelte;
    }
    /**
     * Declared volatile so that a phase written on one thread is seen by the polling loops in
     * setFaseGioco and avanzaTurno running on another.
     */
    private volatile int m_iFaseGioco=GameState.FaseStatica;
    public void setFaseGioco(int fase) {
        setFaseGioco( fase, true);
    }
    /**
     * Three cases are applied at once, with no wait and no counter reset:
     * FaseGiocoPresaMyselfFinish, FaseDichiarazione, and FaseGiocoPresaMyself when the current
     * phase is FaseGiocoWaitForDecision. For any other phase, when bCheck is true and the new
     * phase isn't FaseStatica, the method first waits in 100 ms steps until the current phase is
     * FaseStatica. It then stores the phase and resets that phase's step counter.
     */
    public void setFaseGioco(int fase,boolean bCheck) {
        if ( fase==GameState.FaseGiocoPresaMyselfFinish ) {
            m_iFaseGioco=fase;
            return;
        }
        // fase dichiarazione può essere sempre forzata
        if ( fase==GameState.FaseDichiarazione ) {
            m_iFaseGioco=fase;
            return;

        }
        // The move from FaseGiocoWaitForDecision to FaseGiocoPresaMyself bypasses the wait. Since
        // the current phase isn't FaseStatica, the loop below would otherwise hold it until other
        // code set FaseStatica.
        if ( fase==GameState.FaseGiocoPresaMyself && m_iFaseGioco==GameState.FaseGiocoWaitForDecision) {
            m_iFaseGioco=fase;
            return;
        }
        if ( bCheck ) {
            // Setting FaseStatica itself never waits, which is how a phase gets released. An
            // interrupt is swallowed and the wait simply goes on.
            while (fase!= GameState.FaseStatica && m_iFaseGioco!=GameState.FaseStatica){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
        }
        if ( fase==GameState.FaseGiocoWaitForDecision) {
            m_iFaseGioco=fase;
        }
        m_iFaseGioco=fase;
        // Each playing or buongioco phase restarts its own step counter from 0. The four buongioco
        // phases share m_iStepBuongioco, and FaseGiocoCartaGiocataMyself (not FaseGiocoMyself) is
        // the one that resets m_iStepGiocoMyself.
        if ( m_iFaseGioco == GameState.FaseGiocoBuongiocoMyself) {
            m_iStepBuongioco=0;

        }
        else if ( m_iFaseGioco == GameState.FaseGiocoBuongiocoBrother) {
            m_iStepBuongioco=0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoBuongiocoOpponentEst) {
            m_iStepBuongioco=0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoBuongiocoOpponentOvest) {
            m_iStepBuongioco=0;
        }
        else if ( m_iFaseGioco == GameState.FaseDistribuzione) {
            m_iStepDistribuzione = 0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoOpponentOvest) {
            m_iStepGiocoOpponentOvest = 0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoOpponentEst) {
            m_iStepGiocoOpponentEst = 0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoBrother) {
            m_iStepGiocoOpponentBrother = 0;
        }
        else if ( m_iFaseGioco == GameState.FaseGiocoCartaGiocataMyself) {
            m_iStepGiocoMyself = 0;
        }
    }
    /**
     * Scans suits 0 to 3 and returns the name of the first suit with no card in l, or an empty
     * string when all four appear. Example: a list holding only suits 0 and 2 gives the name of
     * suit 1.
     */
    String getSemeMancante(ArrayList<Carta> l) {
        for ( int i=0;i<4;i++) {
            boolean bPresent=false;
            for ( int j=0;j<l.size() && (bPresent==false) ;j++) {
                if ( l.get(j).getSeme()==i ) bPresent=true;
            }
            if ( bPresent==false ) {
                return Carta.getSemeName(i);
            }

        }
        return "";
    }
    /**
     * Works on the seat's dealt (Original) hand. It first adds one group for each suit that holds
     * the 1, 2 and 3, built from new Carta objects, then one group for each value 1 to 3 held in
     * three or four suits, built from the hand's own cards. Example: the 1, 2 and 3 of suit 0 plus
     * the 1s of suits 1 and 2 give a suit triple and a group of three 1s, which distribuisciCarte
     * counts as 6.
     */
    public ArrayList<ArrayList<Carta>> checkBuongioco(int player) {
        boolean buonGioco;
        ArrayList<ArrayList<Carta>> results = new ArrayList<ArrayList<Carta>>();
        List<Carta> listaCarte = getCarteOpponentOriginal(player);
        for ( int seme=0;seme<4;seme++) {
            buonGioco = true;
            for ( int valore=1;valore<=3;valore++) {
                boolean bFound = false;
                for (Carta c : listaCarte) {
                    if (c.getSeme() == seme) {
                        if (c.getValore() == valore) {
                            bFound = true;
                        }
                    }
                }
                if ( bFound==false ) {
                    buonGioco=false;
                    break;
                }
            }
            if ( buonGioco==true ) {
                ArrayList<Carta> carteTrovate = new ArrayList<Carta>();
                carteTrovate.add(new Carta(seme,1));
                carteTrovate.add(new Carta(seme,2));
                carteTrovate.add(new Carta(seme,3));
                results.add(carteTrovate);
            }
        }
        for (int carta = 1; carta <= 3; carta++) {
            int num = 0;
            ArrayList<Carta> carteTrovate = new ArrayList<Carta>();
            for (int i = 0; i < listaCarte.size(); i++) {
                if (listaCarte.get(i).getValore() == carta) {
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
    Giocata getLastGiocata() {return _lastGiocata;}
    /**
     * When false, distribuisciCarte leaves both buongioco scores at 0.
     */
    private boolean _bBongioco=true;
    public void setBongioco(boolean bBongioco) {
        _bBongioco=bBongioco;
    }
    public boolean getBongioco() {
        return _bBongioco;
    }
    /**
     * Buongioco points of each side for the current deal. distribuisciCarte fills them from the
     * sizes of checkBuongioco's groups, and updateCalcoloPunteggio adds them to the hand score.
     */
    private int buongiocoScoreNoi=0;
    private int buongiocoScoreLoro=0;
    /**
     * A card is good when every higher card of its suit is already in _carteGiocate. Ranks map 1,
     * 2, 3 to 11, 12, 13, so the 3 is always good and the check runs from 13 down to just above
     * the card. Example: the 1 (11) needs the 3 (13) and the 2 (12) of its suit to have been
     * played, while a 9 needs 13, 12, 11 and 10.
     */
    boolean isBuona(Carta c) {
        int valore=c.getValore();
        if ( valore==3 )
            return true;
        if (valore==2 || valore==1)
            valore+=10;
        for (int valoreToCheck=13;valoreToCheck>valore;valoreToCheck-- ) {
            boolean bFound=false;
            for (Carta cc : _carteGiocate) {
                if ( cc.getSeme()==c.getSeme()) {
                    int tempValore=cc.getValore();
                    if (tempValore==3 || tempValore==2 || tempValore==1)
                        tempValore+=10;
                    if (tempValore==valoreToCheck ) {
                        bFound=true;
                    }
                }
            }
            if ( !bFound )
                return false;
        }
        return true;
    }
    /**
     * Same test as isBuona, except that a higher card also counts as accounted for when it sits in
     * the hand of seat myself, looked up through getCarteOpponent for each rank checked. Example:
     * the 2 (12) is good if the 3 of that suit was played or is held by myself.
     */
    boolean isBuonaCartaCompagno(Carta c,int myself) {
        int valore=c.getValore();
        if ( valore==3 )
            return true;
        if (valore==2 || valore==1)
            valore+=10;
        for (int valoreToCheck=13;valoreToCheck>valore;valoreToCheck-- ) {
            boolean bFound=false;
            for (Carta cc : _carteGiocate) {
                if ( cc.getSeme()==c.getSeme()) {
                    int tempValore=cc.getValore();
                    if (tempValore==3 || tempValore==2 || tempValore==1)
                        tempValore+=10;
                    if (tempValore==valoreToCheck ) {
                        bFound=true;
                    }
                }
            }

            ArrayList<Carta> myCards = getCarteOpponent(myself);
            for (Carta cc : myCards) {
                if ( cc.getSeme()==c.getSeme()) {
                    int tempValore=cc.getValore();
                    if (tempValore==3 || tempValore==2 || tempValore==1)
                        tempValore+=10;
                    if (tempValore==valoreToCheck ) {
                        bFound=true;
                    }
                }
            }
            if ( !bFound )
                return false;
        }
        return true;
    }
    /**
     * Insertion sort in place, highest key first, returning the same list. Keys: 1 becomes 11, 3
     * becomes 2, 2 becomes 3, and the others keep their value, so the order comes out as 1, 10, 9
     * ... 4, then 2, then 3. Equal keys keep their order.
     */
    ArrayList<Carta> sortByValueDaScartarePerCompagno(ArrayList<Carta> carte) {
        for (int i = 0; i < carte.size(); i++) {
            if (i == 0) continue;
            for (int j = i - 1; j >= 0; j--) {
                int valore1 = carte.get(j + 1).getValore();
                int valore2 = carte.get(j).getValore();
                if ( valore1==1 )
                    valore1+=10;
                if ( valore1==3 )
                    valore1 = 2;
                else if ( valore1==2 )
                    valore1 = 3;
                if ( valore2==1 )
                    valore2+=10;
                if ( valore2==3 )
                    valore2 = 2;
                else if ( valore2==2 )
                    valore2 = 3;
                if ( valore1 > valore2) {
                    Carta temp = carte.get(j + 1);
                    carte.set(j + 1, carte.get(j));
                    carte.set(j, temp);
                } else {
                    // Setting j to -1 ends the inner loop. The part before j+1 is already sorted,
                    // so once a neighbour isn't lower, no further swap can happen.
                    j = -1;
                }
            }
        }
        return carte;
    }
    /**
     * Same insertion sort, keyed by playing strength: 3, 2, 1 become 13, 12, 11, so a hand comes
     * out as 3, 2, 1, 10, 9 ... 4, the same ranking getVincitore uses.
     */
    ArrayList<Carta> sortByValue(ArrayList<Carta> carte) {
        for (int i = 0; i < carte.size(); i++) {
            if (i == 0) continue;
            for (int j = i - 1; j >= 0; j--) {
                int valore1 = carte.get(j + 1).getValore();
                int valore2 = carte.get(j).getValore();
                if ( valore1==3 || valore1==2|| valore1==1 )
                    valore1+=10;
                if ( valore2==3 || valore2==2|| valore2==1 )
                    valore2+=10;
                if ( valore1 > valore2) {
                    Carta temp = carte.get(j + 1);
                    carte.set(j + 1, carte.get(j));
                    carte.set(j, temp);
                } else {
                    j = -1;
                }
            }
        }
        return carte;
    }
    /**
     * Cards of every finished trick, four per trick in seat order 0 to 3 as avanzaTurno adds them.
     * isBuona and isBuonaCartaCompagno read it to know which cards are out.
     */
    ArrayList<Carta> _carteGiocate = new ArrayList<Carta>();

    int _giocatoreDiMano;
    /**
     * Reset to -1 by clear and at the close of each trick; this class only stores it.
     */
    private int _lastPlayerGiocata=-1;
    public void setGiocatoreDiMano(int m) {_giocatoreDiMano=m;}
    public int getGiocatoreDiMano() {return _giocatoreDiMano;}
    int getPunteggioNoi()   {
        return m_PunteggioTotaleNoi;
    }
    int getPunteggioLoro()  {
        return m_PunteggioTotaleLoro;
    }
    int getPunteggioParzialeNoi() {return m_PunteggioParzialeNoi;}
    int getPunteggioParzialeLoro() {return m_PunteggioParzialeLoro;}

    int getLastPlayerGiocata() {return _lastPlayerGiocata;}
    void setLastPlayerGiocata(int i) {_lastPlayerGiocata = i;}
    int m_PunteggioParzialeNoi;
    int m_PunteggioParzialeLoro;
    int m_PunteggioTotaleNoi;
    int m_PunteggioTotaleLoro;
    /**
     * Kept apart from _gameHistory: clear empties it, and clone shares the same list instead of
     * copying it.
     */
    List<Giocata> m_GameHistory;
    String m_strPlayerName;
    String m_strOpponentEstName;
    String m_strOpponentOvestName;
    String m_strBrotherName;
    /**
     * Per-seat lists of card codes, one list per seat. The meaning of a code is up to the callers.
     */
    ArrayList<Integer> m_carteMancantiPlayer;
    ArrayList<Integer> m_carteMancantiBrother;
    ArrayList<Integer> m_carteMancantiOpponentEst;
    ArrayList<Integer> m_carteMancantiOpponentOvest;
    /**
     * An unknown seat code is ignored. The same code can be added twice, and each
     * removeCartaMancante call then takes away one copy.
     */
    public void addCartaMancante(int player,int carta) {
        if ( player==Myself)
            m_carteMancantiPlayer.add(carta);
        else if ( player==Brother)
            m_carteMancantiBrother.add(carta);
        else if ( player==OpponentEst)
            m_carteMancantiOpponentEst.add(carta);
        else if ( player==OpponentOvest)
            m_carteMancantiOpponentOvest.add(carta);

    }
    public boolean isCartaMancante(int player,int carta) {
        if ( player==Myself ) {
            return m_carteMancantiPlayer.contains(carta);
        }
        else if ( player==Brother) {
            return m_carteMancantiBrother.contains(carta);
        }
        else if ( player==OpponentEst) {
            return m_carteMancantiOpponentEst.contains(carta);
        }
        else if ( player==OpponentOvest) {
            return m_carteMancantiOpponentOvest.contains(carta);
        }
        return false;
    }
    /**
     * The cast to Integer makes ArrayList remove the first element equal to carta, not the element
     * at index carta. Without it, a code of 5 would remove the sixth entry.
     */
    public void removeCartaMancante(int player,int carta) {
        if ( player==Myself ) {
            m_carteMancantiPlayer.remove((Integer)carta);
        }
        else if ( player==Brother) {
            m_carteMancantiBrother.remove((Integer) carta);
        }
        else if ( player==OpponentEst) {
            m_carteMancantiOpponentEst.remove((Integer) carta);
        }
        else if ( player==OpponentOvest) {
            m_carteMancantiOpponentOvest.remove((Integer) carta);
        }
    }
    /**
     * Uses separate ifs, not else-if, so a code outside 0..3 changes nothing; getPlayerName
     * returns an empty string for such a code.
     */
    public void setPlayerName(int p,String nome)
    {
        if ( p== Myself )
            m_strPlayerName = nome;
        if ( p== OpponentEst)
            m_strOpponentEstName = nome;
        if ( p== Brother)
            m_strBrotherName = nome;
        if ( p== OpponentOvest)
            m_strOpponentOvestName = nome;
    }
    public String getPlayerName(int p) {
        if ( p== Myself )
            return m_strPlayerName;
        else if ( p== OpponentEst)
            return m_strOpponentEstName;
        else if ( p== Brother)
            return m_strBrotherName;
        else if ( p== OpponentOvest)
            return m_strOpponentOvestName;
        else return "";
    }
    /**
     * Seat that took the last trick. avanzaTurno sets it, and updateCalcoloPunteggio gives that
     * seat's side the extra point.
     */
    public void setUltimaPresa(int p)  {
        m_iUltimaPresa=p;
    }
    public int getUltimaPresa() {
        return m_iUltimaPresa;
    }
    /**
     * Only stored here; clear does not reset it.
     */
    boolean getFinishFlag() {return m_bFinishFlag;}
    void setFinishFlag(boolean finish) {m_bFinishFlag = finish; }
    /**
     * Appends c to the given seat's taken pile; a code outside 0..3 is ignored.
     */
    void addCartaPresa(int p,Carta c) {
        if ( p== Myself )
            m_CartePresePlayer.add(c);
        if ( p== OpponentEst)
            m_CartePreseOpponentEst.add(c);
        if ( p== Brother)
            m_CartePreseBrother.add(c);
        if ( p== OpponentOvest)
            m_CartePreseOpponentOvest.add(c);
    }
    ArrayList<Carta> m_CartePlayer;
    ArrayList<Carta> m_CarteBrother;
    ArrayList<Carta> m_CarteOpponentEst;
    ArrayList<Carta> m_CarteOpponentOvest;
    List<Carta> m_CartePlayerOriginal;
    List<Carta> m_CarteBrotherOriginal;
    List<Carta> m_CarteOpponentEstOriginal;
    List<Carta> m_CarteOpponentOvestOriginal;
    List<Carta> m_CartePresePlayer;
    List<Carta> m_CartePreseBrother;
    List<Carta> m_CartePreseOpponentEst;
    List<Carta> m_CartePreseOpponentOvest;
    int m_iUltimaPresa;
    private boolean m_bFinishFlag = false;
    private int m_turno;
    /**
     * The seat whose turn it is. The modulo keeps non-negative input in 0..3; for example, 5
     * becomes 1.
     */
    public void setTurno(int player)  {
        m_turno=(player)%4;
    }
    public int getTurno() { return m_turno;}
    /**
     * Seat 3 wraps to 0, so play goes 0, 1, 2, 3, 0.
     */
    public int getNextPlayer(int p) {
        return (p + 1) % 4;
    }
    /**
     * Keeps the activity and reads seat names from the conf table of the app's database. Each row
     * is a param/value pair; params are matched ignoring case, and unknown ones are skipped. A
     * name missing from the table stays as it was. The cursor and the helper are both closed
     * before the method returns.
     */
    public void setTelralioActivity(TelralioActivity act) {
        m_activity=act;
        TelralioDbHelper db;
        db = new TelralioDbHelper(m_activity);
        final SQLiteDatabase dbr = db.getReadableDatabase();
        String[] col = { "param","value"  };
        Cursor c=dbr.query("conf", col,"", null, "","","");
        while (c.moveToNext()) {
            String strParam = c.getString(0);
            String strValue = c.getString(1);
            if ( strParam.compareToIgnoreCase("brother")==0 ) {
                setBrotherName(strValue);
            } else if ( strParam.compareToIgnoreCase("opponentest")==0 ) {
                setOpponentEstName(strValue);
            } else if ( strParam.compareToIgnoreCase("opponentovest")==0 ) {
                setOpponentOvestName(strValue);
            }
        }
        c.close();
        db.close();
    }
    /**
     * Number of tricks completed in this deal; avanzaTurno increments it and clear resets it.
     */
    public int m_numeroGiriCompletati=0;
    /**
     * Adding 3 modulo 4 steps back one seat without going negative: 0 gives 3.
     */
    public int getGiocatorePrecedente(int p) {
        return (p+3)%4;
    }
    /**
     * Pairs opposite seats: 0 with 2, and 1 with 3.
     */
    public int getCompagno(int p) {
        if ( p==Myself )
            return Brother;
        else if ( p==Brother )
            return Myself;
        else if ( p==OpponentEst )
            return OpponentOvest;
        else if ( p==OpponentOvest )
            return OpponentEst;
        // Any other code falls back to the Myself seat.
        return Myself;
    }
    /**
     * Activity used as the context for the database helper; clone passes on the same reference.
     */
    TelralioActivity m_activity;
    /**
     * The trick being built: giocatoreDiMano is the seat that led, and carta[seat] holds the card
     * each seat played.
     */
    Giocata _lastGiocata;
    /**
     * Number of cards played in the current trick, from 0 to 3 between calls to avanzaTurno.
     */
    int _counterCarteInTavola=0;
    public void avanzaTurno() {
        avanzaTurno(true);
    }
    /**
     * With bCheck, first waits in 100 ms steps until the phase is FaseStatica or
     * FaseGiocoPresaMyselfFinish. It then puts m_cartaGiocata in the current seat's slot and on
     * the table; the first card of a trick makes that seat the leader. On the fourth card the
     * trick is scored and closed; otherwise the turn passes to the next seat.
     */
    public void avanzaTurno(boolean bCheck) {
        if ( bCheck) {
            while ( m_iFaseGioco!= GameState.FaseStatica && m_iFaseGioco!= GameState.FaseGiocoPresaMyselfFinish) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        if ( _counterCarteInTavola==0)
            _lastGiocata.giocatoreDiMano=m_turno;
        _counterCarteInTavola++;
        _lastGiocata.carta[m_turno]=m_cartaGiocata;
        m_CarteInTavola.add(m_cartaGiocata);
        // Closing order: find the winner, copy the four cards into _carteGiocate and the trick
        // into _gameHistory, start a fresh Giocata, then give the turn and the last-trick mark to
        // the winner. The winner's presa phase is set before the table cards move to that seat's
        // pile, and with bCheck that call can wait for FaseStatica.
        if ( _counterCarteInTavola==4) {
            int vincitore=getVincitore(_lastGiocata);
            setLastPlayerGiocata(-1);
            _carteGiocate.add(_lastGiocata.carta[0]);
            _carteGiocate.add(_lastGiocata.carta[1]);
            _carteGiocate.add(_lastGiocata.carta[2]);
            _carteGiocate.add(_lastGiocata.carta[3]);
            _gameHistory.add(_lastGiocata);
            _counterCarteInTavola=0;
            _lastGiocata=new Giocata();
            m_numeroGiriCompletati++;
            m_turno =vincitore;
            setUltimaPresa(vincitore);
            if ( vincitore ==GameState.Myself){
                setFaseGioco(GameState.FaseGiocoPresaMyself,bCheck);
                for ( Carta c : m_CarteInTavola) {
                    m_CartePresePlayer.add(c);
                }
            }
            else if ( vincitore ==GameState.Brother){
                setFaseGioco(GameState.FaseGiocoPresaBrother,bCheck);
                for ( Carta c : m_CarteInTavola) {
                    m_CartePreseBrother.add(c);
                }
            }
            else if ( vincitore ==GameState.OpponentEst){
                setFaseGioco(GameState.FaseGiocoPresaOpponentEst,bCheck);
                for ( Carta c : m_CarteInTavola) {
                    m_CartePreseOpponentEst.add(c);
                }
            }
            else if ( vincitore ==GameState.OpponentOvest) {
                setFaseGioco(GameState.FaseGiocoPresaOpponentOvest,bCheck);
                for ( Carta c : m_CarteInTavola) {
                    m_CartePreseOpponentOvest.add(c);
                }
            }
            // The table is emptied only after its cards reach the winner's pile, so the next trick
            // starts from an empty table.
            m_CarteInTavola.clear();
        }
        else {
            // Example: if seat 3 plays a card that isn't the fourth of the trick, the turn wraps
            // to 0.
            m_turno++;
            m_turno%=4;
        }
    }
    /**
     * The led suit wins unless another card of that suit outranks it, and off-suit cards never
     * win; 1, 2, 3 count as 11, 12, 13. Example: seat 1 leads the 7 of a suit, seat 2 plays the 3
     * of that suit (13) and seat 3 plays a 1 of another suit, so seat 2 wins.
     */
    private int getVincitore(Giocata g) {
        int diMano=g.giocatoreDiMano;
        Carta cartaDiMano=g.carta[diMano];
        int cartaValore=cartaDiMano.m_valore;
        if ( cartaValore ==1 || cartaValore==2||cartaValore==3)
            cartaValore+=10;
        int cartaSeme=cartaDiMano.m_seme;
        int vincitore=diMano;
        int valoreVincitore=cartaValore;
        for ( int i=0;i<4;i++) {
            if ( i==diMano)
                continue;
            Carta tempCarta=g.carta[i];
            if ( tempCarta.m_seme==cartaSeme ) {
                int tempValore=tempCarta.m_valore;
                if ( tempValore ==1 || tempValore==2||tempValore==3)
                    tempValore+=10;
                if ( tempValore>valoreVincitore ) {
                    valoreVincitore=tempValore;
                    vincitore=i;
                }
            }
        }
        return vincitore;
    }
    /**
     * Cards on the table in the order played; they move to the winner's pile and the list is
     * cleared when the trick ends.
     */
    private List<Carta> m_CarteInTavola;
    private int m_mazziere;
    /**
     * Picks a dealer seat from 0 to 3 at random. setSeed on a SecureRandom adds to its existing
     * seed rather than replacing it.
     */
    public void sorteggiaMazziere() {
        SecureRandom s =new SecureRandom();
        s.setSeed(SecureRandom.getSeed(10));
        setMazziere(s.nextInt(4));
    }
    public void setMazziere(int m) {
        m_mazziere=m;
    }
    public int getMazziere() {
        return m_mazziere;
    }
    /**
     * Stores the given list itself, not a copy. Myself and unknown codes are ignored here;
     * Myself's hand goes through setCartePlayer.
     */
    public void setCarteOpponent(int opponentCode, ArrayList<Carta> carte) {
        if ( opponentCode==Brother)
            m_CarteBrother =carte;
        else if ( opponentCode==OpponentEst)
            m_CarteOpponentEst =carte;
        else if ( opponentCode==OpponentOvest)
            m_CarteOpponentOvest =carte;
    }
    public void setCartePlayer(ArrayList<Carta> cartePlayer) {
        m_CartePlayer =cartePlayer;
    }
    /**
     * Returns the seat's live hand list, Myself's included, so changes to the returned list change
     * this state. Returns null for a code outside 0..3.
     */
    public ArrayList<Carta> getCarteOpponent(int opponentCode){
        if ( opponentCode==Brother)
            return m_CarteBrother;
        else if ( opponentCode==OpponentEst)
            return m_CarteOpponentEst;
        else if ( opponentCode==OpponentOvest)
            return m_CarteOpponentOvest;
        else if ( opponentCode == Myself)
            return m_CartePlayer;
        return null;
    }
    /**
     * Returns the hand as dealt by distribuisciCarte. Returns null before the first deal and for
     * an unknown code.
     */
    public List<Carta> getCarteOpponentOriginal(int opponentCode){
        if ( opponentCode==Myself) {
            return m_CartePlayerOriginal;
        }
        else if ( opponentCode==Brother)
            return m_CarteBrotherOriginal;
        else if ( opponentCode==OpponentEst)
            return m_CarteOpponentEstOriginal;
        else if ( opponentCode==OpponentOvest)
            return m_CarteOpponentOvestOriginal;
        else return null;
    }
    public List<Carta> getCartePlayer() {
        return m_CartePlayer;
    }
    public List<Carta> getCartePlayerOriginal() {return m_CartePlayerOriginal;}
    /**
     * Starts with every hand, pile, table and carte-mancanti list empty and the phase at
     * FaseStatica. The dealt (Original) lists stay null until distribuisciCarte runs.
     */
    GameState () {
        m_GameHistory = new ArrayList<Giocata>();
        m_CartePlayer = new ArrayList<Carta>();
        m_CarteBrother = new ArrayList<Carta>();
        m_CarteOpponentEst = new ArrayList<Carta>();
        m_CarteOpponentOvest = new ArrayList<Carta>();
        m_CartePresePlayer = new ArrayList<Carta>();
        m_CartePreseBrother = new ArrayList<Carta>();
        m_CartePreseOpponentEst = new ArrayList<Carta>();
        m_CartePreseOpponentOvest = new ArrayList<Carta>();
        m_CarteInTavola = new ArrayList<Carta>();
        m_carteMancantiPlayer = new ArrayList<Integer>();
        m_carteMancantiBrother = new ArrayList<Integer>();
        m_carteMancantiOpponentEst = new ArrayList<Integer>();
        m_carteMancantiOpponentOvest = new ArrayList<Integer>();
        setPlayerName(Myself, "Tu");
        // The three name fields are still null here, so those seats have null names until a setter
        // or setTelralioActivity fills them. Myself starts as "Tu".
        setPlayerName(Brother,_strBrotherName);
        setPlayerName(OpponentEst,_strOpponentEstName);
        setPlayerName(OpponentOvest,_strOpponentOvestName);
        _lastGiocata=new Giocata();
    }
    @Override
    public GameState clone() {
        // Hands, piles, table, played cards and carte mancanti are copied into the new object's
        // own lists, though the Carta objects are shared. The Original hands, m_GameHistory,
        // _presePossibili and the activity are passed on as the same references. _gameHistory
        // starts empty in the copy, and the phase is written straight into the field, so cloning
        // never waits.
        GameState gs=new GameState();
        gs.m_iFaseGioco=m_iFaseGioco;
        gs.m_iStepBuongioco=m_iStepBuongioco;
        gs.m_iStepDistribuzione=m_iStepDistribuzione;
        gs.m_iStepGiocoOpponentEst=m_iStepGiocoOpponentEst;
        gs.m_iStepGiocoOpponentOvest=m_iStepGiocoOpponentOvest;
        gs.m_iStepGiocoOpponentBrother=m_iStepGiocoOpponentBrother;
        gs.m_iStepGiocoMyself=m_iStepGiocoMyself;
        gs.m_iStepDichiarazione=m_iStepDichiarazione;
        gs._strBrotherName=_strBrotherName;
        gs._strOpponentEstName=_strOpponentEstName;
        gs._strOpponentOvestName=_strOpponentOvestName;
        gs._lastPlayerGiocata=_lastPlayerGiocata;
        gs._bBongioco=_bBongioco;
        gs.buongiocoScoreNoi=buongiocoScoreNoi;
        gs.buongiocoScoreLoro=buongiocoScoreLoro;
        gs.m_cartaGiocata=m_cartaGiocata;
        gs._presePossibili=_presePossibili;
        for (Carta c : _carteGiocate) {
            gs._carteGiocate.add(c);
        }
        gs.m_iGameLevel=m_iGameLevel;
        gs.m_PunteggioTotaleNoi=m_PunteggioTotaleNoi;
        gs.m_PunteggioTotaleLoro=m_PunteggioTotaleLoro;
        gs.m_PunteggioParzialeNoi=m_PunteggioParzialeNoi;
        gs.m_PunteggioParzialeLoro=m_PunteggioParzialeLoro;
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
        gs.m_CartePlayerOriginal=m_CartePlayerOriginal;
        gs.m_CarteBrotherOriginal= m_CarteBrotherOriginal;
        gs.m_CarteOpponentEstOriginal=m_CarteOpponentEstOriginal;
        gs.m_CarteOpponentOvestOriginal=m_CarteOpponentOvestOriginal;
        for (Carta c : m_CarteInTavola) {
            gs.m_CarteInTavola.add(c);
        }
        gs.m_GameHistory=m_GameHistory;
        gs.m_strPlayerName = m_strPlayerName;
        gs.m_strBrotherName = m_strBrotherName;
        gs.m_strOpponentEstName = m_strOpponentEstName;
        gs.m_strOpponentOvestName = m_strOpponentOvestName;
        for (Integer c : m_carteMancantiPlayer) {
            gs.m_carteMancantiPlayer.add(c);
        }
        for (Integer c :  m_carteMancantiBrother) {
            gs.m_carteMancantiBrother.add(c);
        }
        for (Integer c :  m_carteMancantiOpponentEst) {
            gs.m_carteMancantiOpponentEst.add(c);
        }
        for (Integer c :  m_carteMancantiOpponentOvest) {
            gs.m_carteMancantiOpponentOvest.add(c);
        }
        gs.m_iUltimaPresa=m_iUltimaPresa;
        gs.m_bFinishFlag=m_bFinishFlag;
        gs.m_mazziere=m_mazziere;
        gs.m_turno=m_turno;
        gs.m_numeroGiriCompletati=m_numeroGiriCompletati;
        gs.m_activity=m_activity;
        gs._giocatoreDiMano=_giocatoreDiMano;
        gs._counterCarteInTavola=_counterCarteInTavola;
        // The trick is copied, so that avanzaTurno on the copy leaves this object's trick as it is.
        gs._lastGiocata=new Giocata();
        gs._lastGiocata.giocatoreDiMano=_lastGiocata.giocatoreDiMano;
        gs._lastGiocata.carta=_lastGiocata.carta.clone();
        return gs;
    }
    /**
     * Resets the state for a new deal: empties hands, piles, table, both histories and carte
     * mancanti, zeroes the play step counters and the trick count, and sets the phase to
     * FaseStatica without waiting. Scores, names, dealer and turn are kept.
     */
    public void clear() {
        setLastPlayerGiocata(-1);
        m_iFaseGioco=GameState.FaseStatica;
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
        m_iStepGiocoOpponentOvest = 0;
        m_iStepGiocoOpponentEst = 0;
        m_iStepGiocoOpponentBrother = 0;
        m_iStepGiocoMyself = 0;
        _carteGiocate.clear();
        _gameHistory.clear();
    }
    /**
     * Starts a new deal: clear, build 40 cards (suits 0..3, values 1..10), shuffle, deal ten each,
     * sort Myself's hand, record the dealt hands, log them, and then compute buongioco for both
     * sides.
     */
    public void distribuisciCarte() {
             // questa funzione genera le carte random e le assegna
        clear();
        ArrayList<Carta> myCards = new ArrayList<Carta>();
        ArrayList<Carta> estCards = new ArrayList<Carta>();
        ArrayList<Carta> nordCards = new ArrayList<Carta>();
        ArrayList<Carta> ovestCards = new ArrayList<Carta>();

        ArrayList<Carta> mazzoCarte = new ArrayList<Carta>();
        for ( int i=0;i<=3;i++)
            for (int j=1;j<=10;j++)
                mazzoCarte.add(new Carta(i,j));

        // To shuffle, the last card (index 39) is taken off and reinserted at a random position
        // from 0 to 38, 300 times over; the deck stays at 40 cards throughout.
        SecureRandom rand = new SecureRandom();
        rand.setSeed(rand.generateSeed(8));
        for ( int i=0;i<300;i++) {
            int pos = Math.abs(rand.nextInt())%39;
            Carta c = mazzoCarte.get(39);
            mazzoCarte.remove(39);
            mazzoCarte.add(pos,c);
        }
        // Cards are dealt round by index: position i*4 goes to Myself, i*4+1 to OpponentEst, i*4+2
        // to OpponentOvest and i*4+3 to Brother, so ten rounds cover all 40.
        for ( int i=0;i<10;i++) {
            myCards.add(mazzoCarte.get(i*4+0));
            estCards.add(mazzoCarte.get(i*4+1));
            ovestCards.add(mazzoCarte.get(i*4+2));
            nordCards.add(mazzoCarte.get(i*4+3));
        }
        // a questo punto ordiniamo le carte
        for ( int i=1;i<10;i++) {
            int tempI = i;
            for ( int j=i-1;j>=0;j--) {
                Carta curr = myCards.get(tempI);
                Carta prec = myCards.get(j);
                if (curr.getSeme()<prec.getSeme()) {
                    myCards.remove(j);
                    myCards.remove(j);
                    myCards.add(j,curr);
                    myCards.add(tempI,prec);
                    tempI--;
                } else {
                    break;

                }
            }
        }
        // Second pass works within suits. Neighbours of the same suit are swapped when the later
        // card ranks higher, with 1 to 3 counting as 11 to 13. Pairs of different suits are
        // stepped over, and the walk back stops at the first same-suit pair already in order.
        for ( int i=1;i<10;i++) {
            int tempI = i;
            for ( int j=i-1;j>=0;j--) {
                Carta curr = myCards.get(tempI);
                Carta prec = myCards.get(j);
                if (curr.getSeme()==prec.getSeme()) {
                    int currValore = curr.getValore();
                    int precValore = prec.getValore();
                    if (currValore<=3) currValore+=10;
                    if (precValore<=3) precValore+=10;
                    if (currValore>precValore) {
                        myCards.remove(j);
                        myCards.remove(j);
                        myCards.add(j,curr);
                        myCards.add(tempI,prec);
                    } else {
                        break;

                    }
                }
                tempI--;
            }
        }
        // The dealt hands and the Original fields are the same list objects, so anything that
        // changes a hand also changes what getCarteOpponentOriginal returns.
        setCartePlayer(myCards);
        setCarteOpponent(Brother,nordCards);
        setCarteOpponent(OpponentEst,estCards);
        setCarteOpponent(OpponentOvest,ovestCards);
        m_CartePlayerOriginal = myCards;
        m_CarteOpponentEstOriginal = estCards;
        m_CarteBrotherOriginal = nordCards;
        m_CarteOpponentOvestOriginal = ovestCards;

        // Logs each dealt hand as value, space, suit, comma for every card, under the tag PARTITA
        // at verbose level.
        String strLog;
        strLog = new String();
        for ( int i=0;i< m_CartePlayerOriginal.size();i++) {
            strLog= strLog + Integer.toString(m_CartePlayerOriginal.get(i).getValore()) +" ";
            strLog= strLog + Integer.toString(m_CartePlayerOriginal.get(i).getSeme());
            strLog = strLog + ", ";
        }
        Log.v("PARTITA", "Carte Originali Player " + strLog);
        strLog="";
        for ( int i=0;i< m_CarteOpponentEstOriginal.size();i++) {
            strLog= strLog + Integer.toString(m_CarteOpponentEstOriginal.get(i).getValore())+" ";
            strLog= strLog + Integer.toString(m_CarteOpponentEstOriginal.get(i).getSeme());
            strLog = strLog + ", ";
        }
        Log.v("PARTITA", "Carte Originali Est " + strLog);
        strLog="";
        for ( int i=0;i< m_CarteBrotherOriginal.size();i++) {
            strLog= strLog + Integer.toString(m_CarteBrotherOriginal.get(i).getValore())+" ";
            strLog= strLog + Integer.toString(m_CarteBrotherOriginal.get(i).getSeme());
            strLog = strLog + ", ";
        }
        Log.v("PARTITA", "Carte Originali Brother " + strLog);
        strLog="";
        for ( int i=0;i< m_CarteOpponentOvestOriginal.size();i++) {
            strLog= strLog + Integer.toString(m_CarteOpponentOvestOriginal.get(i).getValore())+" ";
            strLog= strLog + Integer.toString(m_CarteOpponentOvestOriginal.get(i).getSeme());
            strLog = strLog + ", ";
        }
        Log.v("PARTITA", "Carte Originali Ovest " + strLog);
        // Both scores restart at 0 each deal. With buongioco on, each side gets the total number
        // of cards in the groups of its two players.
        buongiocoScoreNoi=0;
        buongiocoScoreLoro=0;
        if ( getBongioco()==true ) {
            ArrayList<ArrayList<Carta>> bg = checkBuongioco(GameState.Myself);
            for (ArrayList<Carta> arr : bg)
                buongiocoScoreNoi+=arr.size();
            bg = checkBuongioco(GameState.Brother);
            for (ArrayList<Carta> arr : bg)
                buongiocoScoreNoi+=arr.size();
            bg = checkBuongioco(GameState.OpponentEst);
            for (ArrayList<Carta> arr : bg)
                buongiocoScoreLoro+=arr.size();
            bg = checkBuongioco(GameState.OpponentOvest);
            for (ArrayList<Carta> arr : bg)
                buongiocoScoreLoro+=arr.size();
        }
    }
    // rimuovo dalla lista le carte presenti in duplice copia
    List<Carta> eliminaDuplicati(List<Carta> listCarte) {
        // Only removes later entries that are the very same object (==), keeping the first; equal
        // cards held as distinct objects stay. j runs from the end, so a removal never shifts an
        // index not yet visited.
        for ( int i=0;i<listCarte.size();i++) {
            for ( int j= listCarte.size()-1;j>i;j--) {
                Carta c = listCarte.get(i);
                Carta cc = listCarte.get(j);
                if ( c==cc)
                    listCarte.remove(j);
            }
        }
        return listCarte;
    }
    /**
     * Scores the hand just played. Each 1 is worth a point; cards of value 2, 3, 8, 9 or 10 count
     * as thirds, every three of them worth a point, and a leftover of one or two is dropped. The
     * side that took the last trick gets one more point, then the buongioco scores are added.
     * Example: 4 ones and 8 thirds give 4 + 2 = 6, or 7 with the last trick.
     */
    public void updateCalcoloPunteggio()
    {
        // These are the taken piles of Myself and OpponentEst themselves, not copies, so the
        // partners' cards are appended to those piles.
        ArrayList<Carta> xCarteNoi = (ArrayList<Carta>) m_CartePresePlayer;
        ArrayList<Carta> xCarteLoro = (ArrayList<Carta>) m_CartePreseOpponentEst;

        for ( int i=0;i<m_CartePreseBrother.size();i++) {
            xCarteNoi.add( m_CartePreseBrother.get(i));
        }
        for ( int i=0;i<m_CartePreseOpponentOvest.size();i++) {
            xCarteLoro.add( m_CartePreseOpponentOvest.get(i));
        }
        int puntiNoi=0;
        int puntiLoro=0;
        int terziNoi=0;
        int terziLoro=0;
        for ( int i=0;i<xCarteNoi.size();i++) {
            Carta c=xCarteNoi.get(i);
            int v=c.m_valore;
            if ( v==8 || v==9 || v==10 || v==2 || v==3) {
                terziNoi++;
                if ( terziNoi==3) {
                    terziNoi=0;
                    puntiNoi++;
                }
            }
            if ( v==1) puntiNoi++;
        }
        for ( int i=0;i<xCarteLoro.size();i++) {
            Carta c=xCarteLoro.get(i);
            int v=c.m_valore;
            if ( v==8 || v==9 || v==10 || v==2 || v==3) {
                terziLoro++;
                if ( terziLoro==3) {
                    terziLoro=0;
                    puntiLoro++;
                }
            }
            if ( v==1) puntiLoro++;
        }

        // Any value other than Myself or Brother gives the last-trick point to the other side.
        int ultimaPresa=getUltimaPresa();
        if ( ultimaPresa==GameState.Myself || ultimaPresa==GameState.Brother) {
            puntiNoi++;
        }
        else {
            puntiLoro++;
        }
        puntiNoi+=buongiocoScoreNoi;
        puntiLoro+=buongiocoScoreLoro;
        // Totals accumulate across deals, since clear does not reset them; the partial scores hold
        // only this hand's points.
        m_PunteggioTotaleNoi = m_PunteggioTotaleNoi + puntiNoi;
        m_PunteggioTotaleLoro = m_PunteggioTotaleLoro + puntiLoro;
        m_PunteggioParzialeNoi = puntiNoi;
        m_PunteggioParzialeLoro = puntiLoro;
    }
}
