/*
 * Checks the card rules in GameState and the computer player's choices in TelralioActivity, under
 * Robolectric. The helpers c and hand build cards and hands, and trick plays a whole or partial
 * trick through setTurno, setCartaGiocata and avanzaTurno, then reads who took it. The scoring
 * tests load captured cards or deal a hand before calling updateCalcoloPunteggio, and the
 * buongioco tests set the dealt hand field directly. The touch test draws one frame so the view
 * has card rectangles to hit before touches are dispatched. The last test checks that
 * getBestCard's search leaves the real trick's Giocata as it found it.
 */
package app.telralio;

import static app.telralio.GameState.Brother;
import static app.telralio.GameState.Myself;
import static app.telralio.GameState.OpponentEst;
import static app.telralio.GameState.OpponentOvest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * The four suits under one-letter names, so card lists read as value then suit.
     */
    static final int D = Carta.Denari, C = Carta.Coppe, B = Carta.Bastoni, S = Carta.Spade;

    static Carta c(int value, int suit) {
        // Carta's constructor takes the suit first; c swaps the arguments so that c(3, C) reads as
        // the 3 of Coppe.
        return new Carta(suit, value);
    }

    static ArrayList<Carta> hand(Carta... cards) {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink, and
        // the game removes played cards from hands.
        return new ArrayList<Carta>(Arrays.asList(cards));
    }

    /** Plays the cards in turn from the leader on; returns who took the trick. */
    static int trick(GameState gs, int leader, Carta... cards) {
        // The leader must hold the turn before the first card. Each avanzaTurno(false) records the
        // card just set and moves the turn on; after a fourth card getUltimaPresa names the taker.
        gs.setTurno(leader);
        for (Carta card : cards) {
            gs.setCartaGiocata(card);
            gs.avanzaTurno(false);
        }
        return gs.getUltimaPresa();
    }

    @Test
    public void theHighestCardOfTheLedSuitTakesTheTrick() {
        GameState gs = new GameState();
        // a 3 off the led suit never takes
        assertEquals(Brother, trick(gs, Myself, c(4, D), c(3, C), c(5, D), c(10, S)));
        // The taker leads the next trick.
        assertEquals(Brother, gs.getTurno());
        // 3 > 2 > 1 > 10
        assertEquals(Myself, trick(gs, OpponentOvest, c(10, B), c(1, B), c(2, B), c(3, B)));
        // From OpponentOvest the order is OpponentOvest, Brother, OpponentEst, Myself, so
        // Brother's 2 beats the ace, the 9 and the 10.
        assertEquals(Brother, trick(gs, OpponentOvest, c(10, B), c(2, B), c(1, B), c(9, B)));
        assertEquals(Brother, trick(gs, OpponentOvest, c(10, C), c(1, C), c(9, C), c(8, C)));
        // 10 > ... > 4
        assertEquals(OpponentOvest, trick(gs, OpponentOvest, c(10, S), c(4, S), c(9, S), c(5, S)));
        // No one follows the 4 of Denari, so the leader takes with the lowest card on the table.
        assertEquals(OpponentEst, trick(gs, OpponentEst, c(4, D), c(3, S), c(2, C), c(1, B)));
    }

    @Test
    public void theHandIsScoredByAcesThirdsLastTrickAndBuongioco() {
        GameState gs = new GameState();
        // Our side holds the aces of Denari and Coppe, plus 2, 3, 8, 9 and 10 cards that count a
        // third each.
        for (Carta card : hand(c(1, D), c(1, C), c(2, D), c(3, D)))
            gs.addCartaPresa(Myself, card);
        for (Carta card : hand(c(8, D), c(9, D), c(10, D), c(2, C), c(3, C)))
            gs.addCartaPresa(Brother, card);
        // Their side's thirds are only the 8 and 9 of Coppe here and the 10 of Coppe below; the 4,
        // 5 and 6 count nothing.
        for (Carta card : hand(c(4, D), c(5, D), c(6, D), c(8, C), c(9, C)))
            gs.addCartaPresa(OpponentOvest, card);
        gs.addCartaPresa(OpponentEst, c(10, C));
        gs.setUltimaPresa(OpponentEst);
        gs.updateCalcoloPunteggio();
        // two aces and seven thirds (two whole points); three thirds and the last trick
        assertEquals(4, gs.getPunteggioParzialeNoi());
        assertEquals(2, gs.getPunteggioParzialeLoro());
        // From a fresh state the running score equals this hand's partial.
        assertEquals(4, gs.getPunteggioNoi());

        // buongioco adds one point a card of each group found at the deal, only when enabled
        int found = 0;
        // Deals again until our side has at least one group, so the bonus checked below is not
        // zero.
        while (found == 0) {
            gs = new GameState();
            gs.distribuisciCarte();
            for (List<Carta> group : gs.checkBuongioco(Myself))
                found += group.size();
            for (List<Carta> group : gs.checkBuongioco(Brother))
                found += group.size();
        }
        // With no captured cards and the last trick on the other side, our partial is the
        // buongioco bonus alone.
        gs.setUltimaPresa(OpponentEst);
        gs.updateCalcoloPunteggio();
        assertEquals(found, gs.getPunteggioParzialeNoi());
        // With buongioco off and the last trick ours, the partial is 1 whatever the deal holds.
        gs.setBongioco(false);
        gs.distribuisciCarte();
        gs.setUltimaPresa(Myself);
        gs.updateCalcoloPunteggio();
        assertEquals(1, gs.getPunteggioParzialeNoi());
    }

    @Test
    public void buongiocoIsOneTwoThreeOfASuitOrThreeOrFourOfOneTwoOrThree() {
        GameState gs = new GameState();
        // checkBuongioco(Myself) reads the hand as dealt, which the test sets here directly.
        gs.m_CartePlayerOriginal = hand(c(1, D), c(2, D), c(3, D), c(5, C), c(6, C));
        // 1, 2 and 3 of Denari form one group of three; the 5 and 6 of Coppe add nothing.
        assertEquals(Arrays.asList(3), sizes(gs.checkBuongioco(Myself)));
        gs.m_CartePlayerOriginal = hand(c(1, D), c(1, C), c(1, B), c(5, C));
        assertEquals(Arrays.asList(3), sizes(gs.checkBuongioco(Myself)));
        // Four 2s make one group of four, not four groups of three.
        gs.m_CartePlayerOriginal = hand(c(2, D), c(2, C), c(2, B), c(2, S));
        assertEquals(Arrays.asList(4), sizes(gs.checkBuongioco(Myself)));
        // Two 3s are too few, and 1 and 2 of Bastoni without the 3 are no run, so nothing is
        // found.
        gs.m_CartePlayerOriginal = hand(c(3, D), c(3, C), c(1, B), c(2, B), c(7, S));
        assertEquals(Arrays.asList(), sizes(gs.checkBuongioco(Myself)));
        gs.m_CartePlayerOriginal = hand(c(1, D), c(2, D), c(3, D), c(1, C), c(1, B));
        // The ace of Denari counts in both the run and the three aces, giving two groups of three.
        assertEquals(Arrays.asList(3, 3), sizes(gs.checkBuongioco(Myself)));
    }

    /**
     * Reduces the groups to their sizes so each result compares with a plain list.
     */
    static List<Integer> sizes(List<ArrayList<Carta>> groups) {
        List<Integer> sizes = new ArrayList<Integer>();
        for (List<Carta> g : groups)
            sizes.add(g.size());
        return sizes;
    }

    @Test
    public void aCardOffTheLedSuitIsRefusedWhileTheHandHoldsThatSuit() {
        // A real activity built with the newgame extra, so the touch handling of its GameView is
        // exercised.
        TelralioActivity game = Robolectric.buildActivity(TelralioActivity.class,
                new Intent().putExtra("newgame", true)).setup().get();
        GameView view = game.m_xGameView;
        GameState gs = game.getGameState();
        gs.setCartePlayer(hand(c(4, D), c(5, C)));
        gs.setTurno(OpponentOvest);
        // OpponentOvest leads the 7 of Denari, and the turn then passes to Myself.
        gs.setCartaGiocata(c(7, D));
        gs.avanzaTurno(false);
        gs.setFaseGioco(GameState.FaseStatica);
        gs.setFaseGioco(GameState.FaseGiocoMyself);
        // Kept so a refused touch can be shown to leave the played card unchanged.
        Carta led = gs.getCartaGiocata();

        // The 5 of Coppe is refused because the hand holds a Denari: both the phase and the played
        // card stay.
        play(view, 1);
        assertEquals(GameState.FaseGiocoMyself, gs.getFaseGioco());
        assertSame(led, gs.getCartaGiocata());
        // The 4 of Denari follows suit, so it is played and the phase moves on.
        play(view, 0);
        assertEquals(GameState.FaseGiocoCartaGiocataMyself, gs.getFaseGioco());
        assertSame(gs.getCartePlayer().get(0), gs.getCartaGiocata());

        // without the led suit any card goes
        gs.setCartePlayer(hand(c(6, S), c(5, C)));
        gs.setFaseGioco(GameState.FaseStatica);
        gs.setFaseGioco(GameState.FaseGiocoMyself);
        // Neither card is a Denari, so the card at index 1 is accepted.
        play(view, 1);
        assertSame(gs.getCartePlayer().get(1), gs.getCartaGiocata());
    }

    /** Draws a frame, then touches the card at index and releases it above the hand. */
    static void play(GameView view, int index) {
        // Drawing a frame fills _cardsRects with the hand's rectangles, which the touch below
        // hits.
        view.onDraw(new Canvas(Bitmap.createBitmap(view._DisplayWidth, view._DisplayHeight, Bitmap.Config.ARGB_8888)));
        Rect rect = view._cardsRects.get(index);
        // Two pixels in from the left edge, where the next card does not cover this one.
        Host.touch(view, MotionEvent.ACTION_DOWN, rect.left + 2, rect.centerY());
        // Released at mid-height, above the hand.
        Host.touch(view, MotionEvent.ACTION_UP, rect.centerX(), view._DisplayHeight / 2);
    }

    @Test
    public void theComputerFollowsTheLedSuitWhenItCan() {
        // Never started; only its decision code is used, on states built by hand.
        TelralioActivity ai = new TelralioActivity();
        // an opponent leads
        GameState gs = new GameState();
        gs.setCarteOpponent(OpponentOvest, hand(c(7, D), c(6, C), c(2, C), c(1, S)));
        // Myself leads the 4 of Coppe, so OpponentOvest plays next and holds two Coppe.
        trick(gs, Myself, c(4, C));
        assertEquals(C, ai.makeDecision(OpponentOvest, gs).getSeme());
        // the partner leads the best card: the ace of the suit goes on it
        gs = new GameState();
        gs.setCarteOpponent(OpponentOvest, hand(c(7, D), c(6, S), c(1, S)));
        // OpponentEst's 3 of Spade cannot be beaten, so OpponentOvest gives it the ace of Spade,
        // which counts a whole point.
        trick(gs, OpponentEst, c(3, S), c(4, S));
        assertEquals(c(1, S).toString(), ai.makeDecision(OpponentOvest, gs).toString());
        // the partner leads a card that can be beaten
        gs = new GameState();
        gs.setCarteOpponent(OpponentOvest, hand(c(7, D), c(4, S), c(2, S)));
        trick(gs, OpponentEst, c(5, S), c(6, S));
        // The 4 and 2 of Spade are both in suit; only the suit is checked.
        assertEquals(S, ai.makeDecision(OpponentOvest, gs).getSeme());
    }

    @Test
    public void theComputersLookAheadLeavesTheRealTrickAlone() {
        GameState gs = new GameState();
        gs.distribuisciCarte();
        gs.setTurno(Myself);
        gs.setCartaGiocata(gs.getCartePlayer().remove(0));
        gs.avanzaTurno(false);
        Giocata trick = gs.getLastGiocata();
        // Copied because the array of the trick could be changed in place.
        Carta[] cards = trick.carta.clone();
        new TelralioActivity().getBestCard(gs.getTurno(), gs);
        // The same Giocata object must remain the last trick, with the same leader and cards.
        assertSame(trick, gs.getLastGiocata());
        assertEquals(Myself, trick.giocatoreDiMano);
        assertEquals(Arrays.asList(cards), Arrays.asList(trick.carta));
    }
}
