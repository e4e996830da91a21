package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.TelralioServer;

@RunWith(RobolectricTestRunner.class)
public class OnLineTableTest {
    TelralioServer server;

    @Before
    public void startServer() throws Exception {
        server = OnLineTest.serve();
        server.register("mario", "segreta");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aTableFromTheRoomIsDealtAndThePlayerPlaysByTouch() {
        ActivityController<OnLineRoomActivity> room = OnLineTest.room("mario", "segreta");
        LinearLayout rows = OnLineTest.rows(room.get());
        Host.waitFor(() -> rows.getChildCount() == 1, 5000);
        rows.getChildAt(0).performClick();
        // the table opens after the server's reply, which the UI thread does not wait for
        assertNull(shadowOf(room.get()).getNextStartedActivity());
        ActivityController<OnLineTelralioActivity> table = Host.next(room, OnLineTelralioActivity.class, 5000);
        assertEquals("1", table.get().getIntent().getStringExtra("onlineGameId"));

        OnLineGameState state = table.get().getGameState();
        OnLineGameView view = table.get().m_xOnLineGameView;
        assertEquals(10, state.getCartePlayer().size());
        assertEquals("Frank", state.getBrotherName());
        Host.waitFor(() -> state.getFaseGioco() == GameState.FaseGiocoMyself, 30000);
        List<Carta> hand = state.getCartePlayer();
        Carta card = hand.get(3);
        Host.playCard(view, view._cardsRects, 3, view._DisplayWidth, view._DisplayHeight);
        assertEquals(card, state.getCartaGiocata());
        Host.waitFor(() -> !state.getCartePlayer().contains(card), 10000);
        assertEquals(9, state.getCartePlayer().size());
        assertEquals(GameState.OpponentOvest, state.getTurno());
    }

    @Test
    public void updateGameKeepsTheStateOnKoAndReadsTens() throws Exception {
        myApplication app = (myApplication) org.robolectric.RuntimeEnvironment.getApplication();
        app._tcpClient = new TcpClient();
        app._tcpClient.start();
        OnLineTelralioActivity table = Robolectric.buildActivity(OnLineTelralioActivity.class,
                new Intent().putExtra("onlineGameId", "99")).setup().get();
        OnLineGameState state = table.getGameState();
        assertEquals(GameState.FaseSceltaGiocatori, state.getFaseGioco());
        assertTrue(state.getCartePlayer().isEmpty());

        StringBuilder deal = new StringBuilder("OK 2");
        for (int suit = 0; suit < 4; suit++)
            for (int value = 10; value >= 1; value--)
                deal.append(' ').append(suit).append(value);
        table.updateGame(deal.toString());
        assertEquals(10, state.getCartePlayer().get(0).getValore());
        assertEquals(Carta.Denari, state.getCartePlayer().get(0).getSeme());
        assertEquals(10, state.getCarteOpponent(GameState.OpponentEst).get(0).getValore());
        assertEquals(Carta.Spade, state.getCarteOpponent(GameState.OpponentEst).get(0).getSeme());
        assertEquals(GameState.Brother, state.getTurno());
        assertEquals(GameState.FaseDistribuzione, state.getFaseGioco());

        Carta first = state.getCartePlayer().get(0);
        table.updateGame("KO Partita inesistente");
        assertEquals(first, state.getCartePlayer().get(0));
        assertEquals(GameState.Brother, state.getTurno());
    }
}
