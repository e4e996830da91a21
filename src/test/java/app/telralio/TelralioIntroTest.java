/*
 * Robolectric tests for the intro screen. buttons walks a view tree and collects the image buttons
 * that other tests click by index. One test stores a game level before the intro opens and checks
 * the four buttons, the bongioco check box and the selected level. The other test checks that
 * pressing a button shows a darker copy of its image and leaves the source bitmap as it was.
 */
package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelralioIntroTest {

    /** The image buttons under v, in layout order. */
    static List<AppiusButton> buttons(View v) {
        List<AppiusButton> found = new ArrayList<AppiusButton>();
        // An AppiusButton found is collected without looking inside it, and other views that are
        // not groups add nothing.
        if (v instanceof AppiusButton)
            found.add((AppiusButton) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    @Test
    public void introOpensWithButtonsBongiocoAndStoredLevel() {
        // The level row must be in conf before the intro is set up, because it is read while the
        // screen opens; the value 2 is expected to select xExpert.
        new TelralioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into conf values ('gameLevel', '2')");

        TelralioIntro intro = Robolectric.buildActivity(TelralioIntro.class).setup().get();

        assertEquals(4, buttons(intro.getWindow().getDecorView()).size());
        assertEquals("Bongioco Abilitato", intro.xBuongiocoCheck.getText().toString());
        assertTrue(intro.xBuongiocoCheck.isChecked());
        assertEquals(intro.xExpert.getId(), intro.xRadioGroup.getCheckedRadioButtonId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPressedButtonShowsADarkerCopyOfItsImage() {
        TelralioIntro intro = Robolectric.buildActivity(TelralioIntro.class).setup().get();
        // a decoded resource is immutable
        Bitmap image = BitmapFactory.decodeResource(intro.getResources(), R.drawable.start);
        // Samples one eighth of the way across and halfway down the image, and keeps its colour
        // from before the press.
        int x = image.getWidth() / 8, y = image.getHeight() / 2, color = image.getPixel(x, y);
        AppiusButton button = new AppiusButton(intro, image);
        // rollOver puts the pressed look in place by swapping the button's drawable.
        button.rollOver();
        Bitmap pressed = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // Darker is measured as a smaller sum of red, green and blue at the same point.
        assertTrue(Color.red(pressed.getPixel(x, y)) + Color.green(pressed.getPixel(x, y)) + Color.blue(pressed.getPixel(x, y))
                < Color.red(color) + Color.green(color) + Color.blue(color));
        // The source bitmap keeps its colour, so the darker image was drawn into a separate
        // bitmap.
        assertEquals(color, image.getPixel(x, y));
    }
}
