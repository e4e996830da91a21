/*
 * Drives whole games through the activities under Robolectric: from the intro's Start button
 * through a hand played by touch to the summary, then the drawing thread's frame rate, the threads
 * ending on back, and bitmaps reloaded after clearBitmaps. The Host helpers supply the drawing
 * surfaces, run the main looper while waiting for a condition, and open each activity another one
 * starts. playHand and leaveAndCheckThreads are shared with the online tests.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Plays each of the player's turns by touch with a card that follows suit, until the summary opens. */
    static ActivityController<SummaryActivity> playHand(ActivityController<TelralioActivity> game) {
        TelralioActivity activity = game.get();
        GameView view = activity.m_xGameView;
        GameState state = activity.getGameState();
        int played = 0;
        // A hand is ten cards, so the player has ten turns.
        while (played < 10) {
            // The computer seats play in between; waiting runs the main looper until the player's
            // turn comes.
            Host.waitFor(() -> state.getFaseGioco() == GameState.FaseGiocoMyself, 60000);
            List<Carta> hand = state.getCartePlayer();
            Giocata trick = state.getLastGiocata();
            int index = 0;
            // giocatoreDiMano is -1 while the player leads, and then the first card is played.
            // Otherwise the scan goes from the end down, so it keeps the lowest index in the led
            // suit, or 0 if there is none.
            if (trick.giocatoreDiMano != -1)
                for (int i = hand.size() - 1; i >= 0; i--)
                    if (hand.get(i).getSeme() == trick.carta[trick.giocatoreDiMano].getSeme())
                        index = i;
            Carta card = hand.get(index);
            Host.playCard(view, view._cardsRects, index, view._DisplayWidth, view._DisplayHeight);
            // The touch sets the played card at once.
            assertEquals(card, state.getCartaGiocata());
            // The turn ends only when the card leaves the hand, before the next wait begins.
            Host.waitFor(() -> !state.getCartePlayer().contains(card), 10000);
            played++;
        }
        // After the tenth card the game starts SummaryActivity, which is opened here.
        return Host.next(game, SummaryActivity.class, 60000);
    }

    @Test
    public void startPlaysAHandToTheSummary() {
        ActivityController<TelralioIntro> intro = Robolectric.buildActivity(TelralioIntro.class).setup();
        // Beginner level with buongioco off, so the score total below does not depend on the deal.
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
        // One history entry per trick.
        assertEquals(10, state.getGameHistory().size());
        // Eleven points are the four aces, plus the 6 whole points from the twenty thirds (the 2,
        // 3, 8, 9 and 10 of each suit), plus the last trick.
        assertEquals(11, state.getPunteggioNoi() + state.getPunteggioLoro());
    }

    @Test
    public void theTableDrawsAtMostFiftyFramesASecond() throws Exception {
        GameView view = SceltaTest.newGame().m_xGameView;
        // At about 20 ms a frame the loop makes 50 frames; 55 leaves room for clock rounding.
        assertTrue(Host.framesInASecond(view, view._DisplayWidth, view._DisplayHeight) <= 55);
    }

    /** Leaves the activity with back and checks that the threads it started end. */
    static void leaveAndCheckThreads(ActivityController<? extends Activity> screen, Set<Thread> before) throws Exception {
        // Threads whose classes are nested in the activity's class, less the ones seen before, are
        // the two this screen started.
        Set<Thread> threads = Host.threadsOf(screen.get().getClass());
        threads.removeAll(before);
        assertEquals(2, threads.size());
        screen.get().onBackPressed();
        // After back, a full teardown must let each thread end within the 3 s join.
        screen.pause().stop().destroy();
        for (Thread thread : threads) {
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void backingOutOfTheCaptureOrTheTable() throws Exception {
        // Taken before building, so threads left by earlier tests are not counted.
        Set<Thread> before = Host.threadsOf(TelralioActivity.class);
        ActivityController<TelralioActivity> game = Robolectric.buildActivity(TelralioActivity.class,
                new Intent().putExtra("newgame", true)).setup();
        // a capture left with back returns no cards
        int phase = game.get().getGameState().getFaseGioco();
        // A cancelled result with null data must leave the phase as it was.
        game.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(phase, game.get().getGameState().getFaseGioco());
        leaveAndCheckThreads(game, before);
    }

    @Test
    public void aTableAfterClearBitmapsLoadsItsImagesAgain() {
        // One table's images are released, and a new table must load its own rather than reuse
        // recycled ones.
        SceltaTest.newGame().m_xGameView.clearBitmaps();
        GameView view = SceltaTest.newGame().m_xGameView;
        assertFalse(view.cartaBackBitmap.isRecycled());
        assertFalse(view.brotherBitmap.isRecycled());
    }
}
