/*
 * Draws a game row with the game id as "#id", followed by four seat images. A name equal to "<>"
 * shows the free-seat bitmap, and any other name shows the unknown-user bitmap. updatePlayers
 * applies the same rule again to the same four ImageViews. The context must be an Activity,
 * because it is cast to reach the display and the application object that supplies both bitmaps.
 */
package app.telralio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OnLineGameWidget extends LinearLayout
{
	ImageView user1;
	ImageView user2;
	ImageView user3;
	ImageView user4;
	Bitmap freeSeatBitmap;
	Bitmap unknownBitmap;
	
	public OnLineGameWidget(Context context, String gameId, String name1, String name2, String name3, String name4)
	{
		super(context);
		this.setOrientation(HORIZONTAL);
		Activity act = (Activity)context;
		Display display = act.getWindowManager().getDefaultDisplay();
		myApplication app = (myApplication) act.getApplication();

		// Width is 90% of the display, and height keeps a 620:130 ratio. A 720-pixel display gives
		// 648 by 135, since 648*130/620 = 135.87 is truncated.
		int widgetWidth = (int)(display.getWidth()*0.9);
		int widgetHeight = widgetWidth*130/620;
		LayoutParams lp = new LayoutParams(widgetWidth, widgetHeight);
		this.setLayoutParams(lp);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(R.drawable.sfondo_game_widget);
		
		TextView gameIdView = new TextView(context);
		gameIdView.setText("#"+gameId);
		this.addView(gameIdView);
		
		unknownBitmap = app.getUserUnknownBitmap((Activity)context);
		freeSeatBitmap = app.getFreeSeatBitmap((Activity)context);
		
		user1 = new ImageView(context);
		user1.setPadding(10,  0,  0, 0);
		// compareTo returns 0 only on an exact match, so "<>" marks an empty seat. Every name must
		// be non-null. The first seat gets 10 pixels of left padding, and the others get 5.
		if ( name1.compareTo("<>") == 0 )
			user1.setImageBitmap(freeSeatBitmap);
		else
			user1.setImageBitmap(unknownBitmap);
		this.addView(user1);

		user2 = new ImageView(context);
		user2.setPadding(5,  0,  0, 0);
		if ( name2.compareTo("<>") == 0 )
			user2.setImageBitmap(freeSeatBitmap);
		else
			user2.setImageBitmap(unknownBitmap);
		this.addView(user2);

		user3 = new ImageView(context);
		user3.setPadding(5,  0,  0, 0);
		if ( name3.compareTo("<>") == 0 )
			user3.setImageBitmap(freeSeatBitmap);
		else
			user3.setImageBitmap(unknownBitmap);
		this.addView(user3);

		user4 = new ImageView(context);
		user4.setPadding(5,  0,  0, 0);
		if ( name4.compareTo("<>") == 0 )
			user4.setImageBitmap(freeSeatBitmap);
		else
			user4.setImageBitmap(unknownBitmap);
		this.addView(user4);
	}

	/**
	 * Only swaps the images in place. The game id text and the layout stay as the constructor
	 * built them.
	 */
	public void updatePlayers(String name1, String name2, String name3, String name4)
	{
		if ( name1.compareTo("<>") == 0 )
			user1.setImageBitmap(freeSeatBitmap);
		else
			user1.setImageBitmap(unknownBitmap);
		if ( name2.compareTo("<>") == 0 )
			user2.setImageBitmap(freeSeatBitmap);
		else
			user2.setImageBitmap(unknownBitmap);
		if ( name3.compareTo("<>") == 0 )
			user3.setImageBitmap(freeSeatBitmap);
		else
			user3.setImageBitmap(unknownBitmap);
		if ( name4.compareTo("<>") == 0 )
			user4.setImageBitmap(freeSeatBitmap);
		else
			user4.setImageBitmap(unknownBitmap);
	}
}
