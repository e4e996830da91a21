package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelralioIntroTest {

    /** The image buttons under v, in layout order. */
    static List<AppiusButton> buttons(View v) {
        List<AppiusButton> found = new ArrayList<AppiusButton>();
        if (v instanceof AppiusButton)
            found.add((AppiusButton) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    @Test
    public void introOpensWithButtonsBongiocoAndStoredLevel() {
        new TelralioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into conf values ('gameLevel', '2')");

        TelralioIntro intro = Robolectric.buildActivity(TelralioIntro.class).setup().get();

        assertEquals(4, buttons(intro.getWindow().getDecorView()).size());
        assertEquals("Bongioco Abilitato", intro.xBuongiocoCheck.getText().toString());
        assertTrue(intro.xBuongiocoCheck.isChecked());
        assertEquals(intro.xExpert.getId(), intro.xRadioGroup.getCheckedRadioButtonId());
    }
}
