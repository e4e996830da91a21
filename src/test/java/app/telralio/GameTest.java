package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Plays each of the player's turns by touch with a card that follows suit, until the summary opens. */
    static ActivityController<SummaryActivity> playHand(ActivityController<TelralioActivity> game) {
        TelralioActivity activity = game.get();
        GameView view = activity.m_xGameView;
        GameState state = activity.getGameState();
        int played = 0;
        while (played < 10) {
            Host.waitFor(() -> state.getFaseGioco() == GameState.FaseGiocoMyself, 60000);
            List<Carta> hand = state.getCartePlayer();
            Giocata trick = state.getLastGiocata();
            int index = 0;
            if (trick.giocatoreDiMano != -1)
                for (int i = hand.size() - 1; i >= 0; i--)
                    if (hand.get(i).getSeme() == trick.carta[trick.giocatoreDiMano].getSeme())
                        index = i;
            Carta card = hand.get(index);
            Host.playCard(view, view._cardsRects, index, view._DisplayWidth, view._DisplayHeight);
            assertEquals(card, state.getCartaGiocata());
            Host.waitFor(() -> !state.getCartePlayer().contains(card), 10000);
            played++;
        }
        return Host.next(game, SummaryActivity.class, 60000);
    }

    @Test
    public void startPlaysAHandToTheSummary() {
        ActivityController<TelralioIntro> intro = Robolectric.buildActivity(TelralioIntro.class).setup();
        intro.get().xBeginner.setChecked(true);
        intro.get().xBuongiocoCheck.setChecked(false);
        // Start is the first button on the intro
        TelralioIntroTest.buttons(intro.get().getWindow().getDecorView()).get(0).performClick();
        ActivityController<TelralioActivity> game = Host.next(intro, TelralioActivity.class, 5000);
        GameState state = game.get().getGameState();
        assertEquals(GameState.LevelPrincipiante, state.getGameLevel());
        assertFalse(state.getBongioco());
        assertEquals(10, state.getCartePlayer().size());

        playHand(game);
        assertEquals(10, state.getGameHistory().size());
        assertEquals(11, state.getPunteggioNoi() + state.getPunteggioLoro());
    }
}
