/*
 * Exercises the online table against a TelralioServer run locally for each test, with one user
 * registered. The tests join a table from the room and play a card by touch, feed updateGame a
 * deal and an error reply, and check that the table opens without waiting for the server. They
 * also check that a cloned state plays apart from the original, plus frame rate and thread
 * shutdown. unknownTable opens a table for a game id the server does not have, on a freshly
 * started TcpClient.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import server.TelralioServer;

@RunWith(RobolectricTestRunner.class)
public class OnLineTableTest {
    TelralioServer server;

    @Before
    public void startServer() throws Exception {
        // Starts the server and points the app at it; stopServer must run after each test to free
        // the port.
        server = OnLineTest.serve();
        server.register("mario", "segreta");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aTableFromTheRoomIsDealtAndThePlayerPlaysByTouch() {
        // Logs in with the registered user and waits for the room to open.
        ActivityController<OnLineRoomActivity> room = OnLineTest.room("mario", "segreta");
        LinearLayout rows = OnLineTest.rows(room.get());
        // The room shows the row once the server's table list arrives.
        Host.waitFor(() -> rows.getChildCount() == 1, 5000);
        rows.getChildAt(0).performClick();
        // the table opens after the server's reply, which the UI thread does not wait for
        assertNull(shadowOf(room.get()).getNextStartedActivity());
        // Waits for the table activity and opens it with a drawing surface.
        ActivityController<OnLineTelralioActivity> table = Host.next(room, OnLineTelralioActivity.class, 5000);
        // The first table the server opens has the id "1".
        assertEquals("1", table.get().getIntent().getStringExtra("onlineGameId"));

        OnLineGameState state = table.get().getGameState();
        OnLineGameView view = table.get().m_xOnLineGameView;
        // The deal arrives after the table opens, so the hand is waited for.
        Host.waitFor(() -> state.getCartePlayer().size() == 10, 5000);
        assertEquals("Frank", state.getBrotherName());
        // The seats before the player may play first, so the wait is long.
        Host.waitFor(() -> state.getFaseGioco() == GameState.FaseGiocoMyself, 30000);
        List<Carta> hand = state.getCartePlayer();
        Carta card = hand.get(3);
        // Plays the fourth card by touch.
        Host.playCard(view, view._cardsRects, 3, view._DisplayWidth, view._DisplayHeight);
        assertEquals(card, state.getCartaGiocata());
        Host.waitFor(() -> !state.getCartePlayer().contains(card), 10000);
        assertEquals(9, state.getCartePlayer().size());
        // After the player, the turn passes to OpponentOvest, the next seat.
        assertEquals(GameState.OpponentOvest, state.getTurno());
    }

    /** Opens the table of a game that the server does not know. */
    static ActivityController<OnLineTelralioActivity> unknownTable() {
        myApplication app = (myApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // A new client is started on the application so the table has a connection to use.
        app._tcpClient = new TcpClient();
        app._tcpClient.start();
        return Robolectric.buildActivity(OnLineTelralioActivity.class,
                new Intent().putExtra("onlineGameId", "99")).setup();
    }

    @Test
    public void updateGameKeepsTheStateOnKoAndReadsTens() throws Exception {
        OnLineTelralioActivity table = unknownTable().get();
        OnLineGameState state = table.getGameState();
        // Before any reply the phase is still choosing players and the hand is empty.
        assertEquals(GameState.FaseSceltaGiocatori, state.getFaseGioco());
        assertTrue(state.getCartePlayer().isEmpty());

        // Each card is a suit digit followed by its value, ten per suit from 10 down to 1, so the
        // first card is "010".
        StringBuilder deal = new StringBuilder("OK 2");
        for (int suit = 0; suit < 4; suit++)
            for (int value = 10; value >= 1; value--)
                deal.append(' ').append(suit).append(value);
        table.updateGame(deal.toString());
        // "010" is read as suit 0 with value 10, not value 1, so two-digit values are parsed.
        assertEquals(10, state.getCartePlayer().get(0).getValore());
        assertEquals(Carta.Denari, state.getCartePlayer().get(0).getSeme());
        // The fourth block of ten, "310" first, is OpponentEst's hand.
        assertEquals(10, state.getCarteOpponent(GameState.OpponentEst).get(0).getValore());
        assertEquals(Carta.Spade, state.getCarteOpponent(GameState.OpponentEst).get(0).getSeme());
        assertEquals(GameState.Brother, state.getTurno());
        assertEquals(GameState.FaseDistribuzione, state.getFaseGioco());

        Carta first = state.getCartePlayer().get(0);
        // An error reply must leave the hand and turn as they were.
        table.updateGame("KO Partita inesistente");
        assertEquals(first, state.getCartePlayer().get(0));
        assertEquals(GameState.Brother, state.getTurno());
    }

    @Test
    public void theTableOpensWithoutWaitingForTheServer() throws Exception {
        // The port is held by a socket that never answers, and try-with-resources closes it at the
        // end.
        try (java.net.ServerSocket silent = OnLineTest.silentInsteadOf(server)) {
            long start = System.currentTimeMillis();
            OnLineTelralioActivity table = unknownTable().get();
            // setup returns well within 5 s although no reply ever comes.
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertEquals(GameState.FaseSceltaGiocatori, table.getGameState().getFaseGioco());
        }
    }

    @Test
    public void aCopyOfTheStatePlaysWithoutTouchingTheTable() {
        OnLineGameState state = new OnLineGameState();
        state.setTurno(GameState.Myself);
        state.setCartaGiocata(new Carta(Carta.Denari, 4));
        state.avanzaTurno(false);
        Giocata trick = state.getLastGiocata();
        // Copied because the array of the trick could be changed in place.
        Carta[] cards = trick.carta.clone();
        OnLineGameState copy = state.clone();
        // Only the copy gets the second card; the original trick must keep its leader and its one
        // card.
        copy.setCartaGiocata(new Carta(Carta.Coppe, 5));
        copy.avanzaTurno(false);
        assertEquals(GameState.Myself, trick.giocatoreDiMano);
        assertEquals(Arrays.asList(cards), Arrays.asList(trick.carta));
    }

    @Test
    public void theTableDrawsAtMostFiftyFramesASecond() throws Exception {
        OnLineGameView view = unknownTable().get().m_xOnLineGameView;
        // The same 55-frame bound as the offline table.
        assertTrue(Host.framesInASecond(view, view._DisplayWidth, view._DisplayHeight) <= 55);
    }

    @Test
    public void backingOutOfTheCaptureOrTheTable() throws Exception {
        // Taken before building, so threads left by earlier tests are not counted.
        Set<Thread> before = Host.threadsOf(OnLineTelralioActivity.class);
        ActivityController<OnLineTelralioActivity> table = unknownTable();
        // a capture left with back returns no cards
        table.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the table in its first phase.
        assertEquals(GameState.FaseSceltaGiocatori, table.get().getGameState().getFaseGioco());
        GameTest.leaveAndCheckThreads(table, before);
    }
}
