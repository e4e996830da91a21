/*
 * Robolectric tests for the character-choice and deck-choice screens opened from the intro,
 * checking that a choice is written to the conf table and then used by the next game that is set
 * up. Screens are reached the way a player would reach them: fromIntro sets up the intro, clicks
 * one of its image buttons and takes the activity that follows. conf reads the stored values back,
 * and the two center helpers compare a bitmap with a drawable by their middle pixel. The static
 * helpers are also used by other test classes. The tests share the app database, so a value saved
 * by one step is seen by the game set up after it.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps hold real decoded pixels, which the center and asset pixel
 * comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceltaTest {

    /**
     * Returns the value of the first row whose param matches, or null when no row matches.
     */
    static String conf(String param) {
        Cursor c = new TelralioDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select value from conf where param = ?", new String[] {param});
        // moveToNext is false on an empty result, which gives null instead of failing on
        // getString.
        return c.moveToNext() ? c.getString(0) : null;
    }

    /**
     * Integer division picks the middle pixel, for example (30, 50) for a 60 by 100 bitmap.
     */
    static int center(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int center(int drawable) {
        // Decodes the drawable the same way the app's own images are decoded, so its middle pixel
        // can be compared with a bitmap the game holds.
        return center(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable));
    }

    /** Opens the screen that the intro's button number index starts. */
    static <T extends android.app.Activity> ActivityController<T> fromIntro(int index, Class<T> type) {
        ActivityController<TelralioIntro> intro = Robolectric.buildActivity(TelralioIntro.class).setup();
        // Buttons are counted in layout order: index 2 leads to the character choice and index 3
        // to the deck choice.
        TelralioIntroTest.buttons(intro.get().getWindow().getDecorView()).get(index).performClick();
        // Host.next is given the intro, the expected activity class and a limit of 5000, and
        // returns a controller for the screen that the click opened.
        return Host.next(intro, type, 5000);
    }

    static TelralioActivity newGame() {
        // The newgame extra is the only one set here, unlike SummaryTest.newGame, which also turns
        // bongioco off.
        return Robolectric.buildActivity(TelralioActivity.class, new Intent().putExtra("newgame", true)).setup().get();
    }

    /** The screen's rows, under its ScrollView. */
    static LinearLayout rows(android.app.Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Expects content, then a ScrollView, then a LinearLayout of rows; any other nesting fails
        // here with a ClassCastException.
        return (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void chosenCharactersSitAtTheNextGame() {
        newGame();
        ActivityController<SceltaPersonaggiActivity> screen = fromIntro(2, SceltaPersonaggiActivity.class);
        SceltaPersonaggiActivity scelta = screen.get();
        assertTrue(scelta.frankPersonaggio.isCheckCompagno());
        assertTrue(scelta.einsteinPersonaggio.isCheckAvversario());
        assertTrue(scelta.nuvolariPersonaggio.isCheckAvversario());

        // These five clicks turn Frank, Einstein and Nuvolari off and Guevara and Riva on, leaving
        // a partner but only one opponent.
        scelta.frankPersonaggio.compagnoView.performClick();
        scelta.guevaraPersonaggio.compagnoView.performClick();
        scelta.einsteinPersonaggio.avversarioView.performClick();
        scelta.nuvolariPersonaggio.avversarioView.performClick();
        scelta.rivaPersonaggio.avversarioView.performClick();
        Button salva = (Button) rows(scelta).getChildAt(0);
        salva.performClick();
        // With only one opponent chosen, saving is refused and the screen stays open.
        assertFalse(scelta.isFinishing());
        scelta.pertiniPersonaggio.avversarioView.performClick();
        salva.performClick();
        // A second opponent makes the choice complete, so the same save button now closes the
        // screen.
        assertTrue(scelta.isFinishing());
        assertEquals("Che", conf("brother"));
        // the stored deck stays
        assertEquals("Napoletane", conf("mazzopreferito"));

        ActivityController<TelralioActivity> game = Host.open(TelralioActivity.class,
                new Intent().putExtra("newgame", true).putExtra("bongioco", false));
        GameView view = game.get().m_xGameView;
        assertEquals("Che", game.get().getGameState().getBrotherName());
        // Matching middle pixels show which drawable each seat bitmap was loaded from: Guevara as
        // partner, Pertini to the east and Gigi to the west.
        assertEquals(center(R.drawable.guevara), center(view.brotherBitmap));
        assertEquals(center(R.drawable.pertini), center(view.opponentEstBitmap));
        assertEquals(center(R.drawable.gigi), center(view.opponentOvestBitmap));
        SummaryActivity summary = SummaryTest.handTakenBy(game, GameState.Myself).get();
        assertEquals("Tu & Che", SummaryTest.pairNames(summary, R.id.leftLayout));
        assertEquals("Sandro & Gigi", SummaryTest.pairNames(summary, R.id.rightLayout));
    }

    @Test
    public void aRefusedToggleShowsItsToastAndChangesNothing() {
        SceltaPersonaggiActivity scelta = fromIntro(2, SceltaPersonaggiActivity.class).get();
        // the partner slot is taken
        assertFalse(scelta.checkClick("Che", 0));
        scelta.guevaraPersonaggio.compagnoView.performClick();
        assertFalse(scelta.guevaraPersonaggio.isCheckCompagno());
        assertEquals("Disabilita prima i giocatori attuali", ShadowToast.getTextOfLatestToast());
        // both opponent slots are taken
        assertFalse(scelta.checkClick("Che", 1));
        // a character that holds a role already takes no other
        scelta.einsteinPersonaggio.avversarioView.performClick();
        // After Einstein is turned off an opponent slot is free, but Frank is the partner and
        // Tazio is still an opponent, so only Che is accepted.
        assertFalse(scelta.checkClick("Frank", 1));
        assertFalse(scelta.checkClick("Tazio", 1));
        assertTrue(scelta.checkClick("Che", 1));
        scelta.frankPersonaggio.compagnoView.performClick();
        // With the partner slot now free, Tazio is still refused because he holds the opponent
        // role, while Einstein, who holds no role, is accepted.
        assertFalse(scelta.checkClick("Tazio", 0));
        assertTrue(scelta.checkClick("Einstein", 0));
    }

    @Test
    public void theChosenDeckDealsTheNextGame() {
        newGame();
        ActivityController<SceltaMazzoActivity> screen = fromIntro(3, SceltaMazzoActivity.class);
        LinearLayout rows = rows(screen.get());
        // Seven deck rows, each widget with five children, and only the first one selected at the
        // start.
        assertEquals(7, rows.getChildCount());
        for (int i = 0; i < 7; i++) {
            SceltaMazzoWidget deck = (SceltaMazzoWidget) rows.getChildAt(i);
            assertEquals(5, deck.getChildCount());
            assertEquals(i == 0, deck.getSelected());
        }
        assertEquals(Color.CYAN, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());

        // Clicking a row both saves that deck and closes the screen, with no separate save button.
        rows.getChildAt(6).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals("Toscane", conf("mazzopreferito"));

        MazzoCarte cards = newGame().m_xGameView._mazzoCarte;
        Bitmap card = cards.getCarta(1, Carta.Denari, false);
        // The card is not the raw asset, so two sample points are pinned: the card's corner
        // matches the asset's pixel (1, 1), and its middle matches the asset's pixel (50, 80).
        assertEquals(asset("toscane/1d.png").getPixel(1, 1), card.getPixel(0, 0));
        assertEquals(asset("toscane/1d.png").getPixel(50, 80), center(card));
    }

    static Bitmap asset(String path) {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            // A missing or unreadable asset fails the test with the IOException as cause; the
            // stream is closed either way.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aDeckWithoutImagesIsRecycledWithoutFailing() {
        // Sets the preferred deck to Romagnole for the MazzoCarte built next, which then returns
        // null for a card and can still be recycled.
        OnLineTest.conf("mazzopreferito", "Romagnole");
        MazzoCarte cards = new MazzoCarte(RuntimeEnvironment.getApplication(), 60, 100);
        assertNull(cards.getCarta(1, Carta.Denari, false));
        cards.recycle();
    }
}
