/*
 * Shows one row of the deck chooser. A label with the deck name takes a third of the display
 * width, followed by up to four sample cards. The cards are loaded from the asset folder named by
 * the lowercased deck name and shrunk to share the other two thirds. The setSelected override
 * stores its own flag and paints the row cyan or transparent, and getSelected reads that flag
 * back.
 */
package app.telralio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

//============================================================================3
public class SceltaMazzoWidget extends LinearLayout
{
  /**
   * Backs getSelected; the setSelected override below does not call the superclass, so only this
   * flag and the background record the choice.
   */
  boolean _selected = false;
  
  public SceltaMazzoWidget(Context context, String strMazzoDir)
  {
    super(context);
    
    // Casting the context here means it must be an Activity.
    Display d = ((Activity) context).getWindowManager().getDefaultDisplay();


    setOrientation(LinearLayout.HORIZONTAL); 
    
    AssetManager mngr = getContext().getAssets();
    
    setGravity(Gravity.CENTER_VERTICAL);
    
    
    ArrayList<String> strCarte = new ArrayList<String>();
    strCarte.add("1b"); //asso bastoni
    strCarte.add("3d"); //tre denari
    strCarte.add("8c"); //otto coppe
    strCarte.add("10s");//dieci spade
    
    TextView xLabel = new TextView(getContext());
    xLabel.setText(strMazzoDir+" ");
    addView(xLabel);
    xLabel.setMinimumWidth(d.getWidth()/3);
    
    // Example: a 720-px display gives a 240-px label, 480 px for the cards, and 120 px per card.
    int carteWidth = (d.getWidth()/3)*2; //i 2/3
    int cartaWidth = carteWidth/4; 
    for(String carta : strCarte)
    {
    	// For example, "Napoletane" and "1b" give "napoletane/1b.png".
    	String imagePath = strMazzoDir.toLowerCase()+"/"+carta+".png";
    	try
    	{
	    	// If opening or decoding fails, the catch skips that card, so the row shows fewer
	    	// images.
	    	InputStream ins = mngr.open(imagePath);
	    	Bitmap xCarta = BitmapFactory.decodeStream(ins);
	    	ins.close();

		    // Cards are only shrunk, never enlarged, keeping their proportions: with 120-px slots
		    // a 230-px-wide card gives fatt 2.0, so it becomes 115 px wide and half its height.
		    if (xCarta.getWidth() > (cartaWidth - 5))
		    {
		      float fatt = (float)xCarta.getWidth() / (float)(cartaWidth - 5);
		      int w = (int)(xCarta.getWidth()/fatt);
		      int h = (int)(xCarta.getHeight()/fatt);
		      xCarta = Bitmap.createScaledBitmap(xCarta, w, h, false);
		    }
		    
		    ImageView img = new ImageView(getContext());
		    img.setImageBitmap(xCarta);
		    img.setPadding(5,0,0,0);
		    addView(img);
    	}
    	catch(Exception e)
    	{
    		//lancia eccezione se manca un'immagine
    	}
    }
  }
  //--------------------------------------------------------------------------3
  @Override
  public void setSelected(boolean b)
  {
  	this._selected = b;
    // An unselected row is transparent and a selected row is cyan.
    if (!b) this.setBackgroundColor(Color.TRANSPARENT);
    else this.setBackgroundColor(Color.CYAN);
  }
  //--------------------------------------------------------------------------3
  public boolean getSelected()
  {
  	return this._selected;
  }
 }
