/*
 * Shows the game background with an empty, horizontally centred vertical layout.
 */
package app.telralio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OnLineCondizioniActivity extends Activity
{
	EditText loginEditText;
	EditText passwordEditText;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.summary);
		
		getWindow().getDecorView().setBackgroundResource(R.drawable.sfondogioco);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// This replaces the summary layout set above. The background put on the decor view stays
		// behind the new content.
		setContentView(mainLayout);
	}
}
