/*
 * Robolectric tests for the end-of-hand summary. handTakenBy ends the current hand at once: it
 * moves every card still held by the four players to the taker, gives the taker the last take,
 * sets the finish flag and waits for SummaryActivity. The other helpers read the screen back: the
 * pair names, the total drawn as digit images, and the two-button row. The tests follow one
 * GameState object through Continua, through Nuova partita with its confirmation dialog, and
 * through the end of the match once a leading pair passes 31.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    static ActivityController<TelralioActivity> newGame() {
        // Bongioco is turned off for every game these tests open.
        Intent intent = new Intent().putExtra("newgame", true).putExtra("bongioco", false);
        return Host.open(TelralioActivity.class, intent);
    }

    /** Ends the dealt hand with every card taken by the taker's pair, and waits for the summary. */
    static ActivityController<SummaryActivity> handTakenBy(ActivityController<TelralioActivity> game, int taker) {
        GameState state = game.get().getGameState();
        for (int p = 0; p < 4; p++) {
            // The loop runs over a copy of each player's hand; the hand itself is cleared only
            // after all of its cards have been moved.
            for (Carta c : new ArrayList<Carta>(state.getCarteOpponent(p)))
                state.addCartaPresa(taker, c);
            state.getCarteOpponent(p).clear();
        }
        // The taker also gets the last take, so its pair gets every point of the hand.
        state.setUltimaPresa(taker);
        state.setFinishFlag(true);
        // Setting the finish flag is what makes the game move on to the summary, which Host.next
        // waits for with a limit of 20000.
        return Host.next(game, SummaryActivity.class, 20000);
    }

    /** The digit images shown for a pair's total. */
    static int shownTotal(SummaryActivity summary, int layoutId) {
        // In a pair's layout, child 0 holds the names and child 1 holds the row of digit images.
        LinearLayout digits = (LinearLayout) ((LinearLayout) summary.findViewById(layoutId)).getChildAt(1);
        int total = 0;
        for (int i = 0; i < digits.getChildCount(); i++) {
            int res = shadowOf(((ImageView) digits.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Reads each digit as its resource id minus num0, so num0 to num9 must have
            // consecutive ids. For example, images num1 and num1 give 0*10+1 = 1, then 1*10+1 =
            // 11.
            total = total * 10 + (res - R.drawable.num0);
        }
        return total;
    }

    static String pairNames(SummaryActivity summary, int layoutId) {
        return ((TextView) ((LinearLayout) summary.findViewById(layoutId)).getChildAt(0)).getText().toString();
    }

    static LinearLayout buttons(SummaryActivity summary) {
        LinearLayout row = summary.findViewById(R.id.continuaLayout);
        // Waits with a limit of 10000 until the row has both buttons: child 0 is Continua and
        // child 1 is Nuova partita.
        Host.waitFor(() -> row.getChildCount() == 2, 10000);
        return row;
    }

    @Test
    public void summaryShowsTheScoresAndGoesOn() {
        ActivityController<TelralioActivity> game = newGame();
        GameState state = game.get().getGameState();
        int dealer = state.getMazziere();
        ActivityController<SummaryActivity> summary = handTakenBy(game, GameState.OpponentEst);

        assertEquals("Tu & Frank", pairNames(summary.get(), R.id.leftLayout));
        assertEquals("Einstein & Tazio", pairNames(summary.get(), R.id.rightLayout));
        assertEquals(state.getPunteggioNoi(), shownTotal(summary.get(), R.id.leftLayout));
        assertEquals(state.getPunteggioLoro(), shownTotal(summary.get(), R.id.rightLayout));
        // One pair taking every card and the last take scores 11 points in the hand.
        assertEquals(11, state.getPunteggioLoro());

        // Continua: the next hand, dealt by the next player, keeps the totals
        buttons(summary.get()).getChildAt(0).performClick();
        game = Host.next(summary, TelralioActivity.class, 5000);
        // The next hand reuses the same GameState object rather than a new one.
        assertTrue(state == game.get().getGameState());
        // The deal moves on by one seat and wraps around, so dealer 3 is followed by dealer 0.
        assertEquals((dealer + 1) % 4, state.getMazziere());
        assertEquals(10, state.getCartePlayer().size());
        assertEquals(11, state.getPunteggioLoro());

        // Nuova partita asks first, then starts from zero
        summary = handTakenBy(game, GameState.Myself);
        // After a second hand taken by the other pair, the two totals are 11 each, 22 in all.
        assertEquals(22, shownTotal(summary.get(), R.id.rightLayout) + shownTotal(summary.get(), R.id.leftLayout));
        buttons(summary.get()).getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Avviare una nuova partita?", shadowOf(dialog).getMessage().toString());
        // Only confirming the dialog starts the new match; both totals then start again from zero.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game = Host.next(summary, TelralioActivity.class, 5000);
        assertEquals(0, game.get().getGameState().getPunteggioNoi());
        assertEquals(0, game.get().getGameState().getPunteggioLoro());
    }

    @Test
    public void aPairPast31ThatLeadsEndsTheMatch() {
        ActivityController<TelralioActivity> game = newGame();
        // Starting at 25, one hand worth 11 puts the Noi pair, which includes Brother, at 36: past
        // 31 and ahead, so the match is won.
        game.get().getGameState().m_PunteggioTotaleNoi = 25;
        SummaryActivity summary = handTakenBy(game, GameState.Brother).get();
        LinearLayout title = summary.findViewById(R.id.mainLayout);
        assertEquals(R.drawable.vittoria, shadowOf(((ImageView) title.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // When the match is over, Continua is hidden but keeps its place in the row.
        assertEquals(View.INVISIBLE, buttons(summary).getChildAt(0).getVisibility());

        game = newGame();
        // The same threshold for the other pair, won by OpponentOvest's hand, shows the defeat
        // image instead.
        game.get().getGameState().m_PunteggioTotaleLoro = 25;
        summary = handTakenBy(game, GameState.OpponentOvest).get();
        title = summary.findViewById(R.id.mainLayout);
        assertEquals(R.drawable.sconfitta, shadowOf(((ImageView) title.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, buttons(summary).getChildAt(0).getVisibility());
    }
}
