package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelralioIntroTest {

    static int countButtons(View v) {
        if (v instanceof AppiusButton)
            return 1;
        int n = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                n += countButtons(((ViewGroup) v).getChildAt(i));
        return n;
    }

    @Test
    public void introOpensWithButtonsBongiocoAndStoredLevel() {
        new TelralioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into conf values ('gameLevel', '2')");

        TelralioIntro intro = Robolectric.buildActivity(TelralioIntro.class).setup().get();

        assertEquals(3, countButtons(intro.getWindow().getDecorView()));
        assertEquals("Bongioco Abilitato", intro.xBuongiocoCheck.getText().toString());
        assertTrue(intro.xBuongiocoCheck.isChecked());
        assertEquals(intro.xExpert.getId(), intro.xRadioGroup.getCheckedRadioButtonId());
    }
}
