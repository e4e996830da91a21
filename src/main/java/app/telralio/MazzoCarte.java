/*
 * Loads a deck of 40 card images, ten values in each of four suits, from the assets folder named
 * after the preferred deck stored in the conf table, and scales each image to the given width and
 * height. getCarta hands out these shared bitmaps by value and suit, or a fresh copy enlarged by
 * 1.3 when asked to magnify. recycle frees them, so it belongs after the last getCarta call.
 */
package app.telralio;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class MazzoCarte
{
	Context c;
	Bitmap [] xCarteBastoni;
	Bitmap [] xCarteCoppe;
	Bitmap [] xCarteSpade;
	Bitmap [] xCarteDenari;
	Bitmap xCarte;
	int _w, _h;
	
	MazzoCarte(Context _c, int w, int h)
	{
		c = _c;
		_w = w;
		_h = h;
	
		xCarteBastoni = new Bitmap[10];
		xCarteCoppe = new Bitmap[10];
		xCarteSpade = new Bitmap[10];
		xCarteDenari = new Bitmap[10];

		AssetManager mngr = _c.getAssets();

		// The param name is matched case-insensitively. If no row matches, the empty string left
		// here falls back to the "Napoletane" folder.
		String strMazzoPreferito = "";
	
		TelralioDbHelper db = new TelralioDbHelper(_c);
		SQLiteDatabase dbr = db.getReadableDatabase();

		String [] col = new String[2];
		col[0] = "param";
		col[1] = "value";
		Cursor c = dbr.query("conf", col, "", null, "", "", "");

		while ( c.moveToNext())
		{
			String strParam = c.getString(0);
			String strValue = c.getString(1);

			if ( strParam.compareToIgnoreCase("mazzopreferito") == 0 )
				strMazzoPreferito = strValue;

		}
		
		if ( strMazzoPreferito.compareTo("") == 0 )
		{
			strMazzoPreferito = "Napoletane";
		}	
		
		c.close();
		db.close();

		
		for ( int i = 0; i < 4; i++ )
		{
			for ( int j = 0; j < 10; j++ )
			{
				String seme = "";
				if ( i == Carta.Denari )
					seme = "d";
				else if ( i == Carta.Coppe )
					seme = "c";
				else if ( i == Carta.Bastoni )
					seme = "b";
				else if ( i == Carta.Spade )
					seme = "s";
				String valore = new Integer(j+1).toString();

				// The folder name is lower-cased and the file is value then suit letter. For deck
				// "Napoletane", suit Coppe (1) and j=2, the path is "napoletane/3c.png".
				String imagePath = strMazzoPreferito.toLowerCase() + "/" + valore + seme + ".png";

				Bitmap xCarta = null;
				
				// Any failure to open, decode or scale leaves this slot null. getCarta then
				// returns null for that card, and recycle skips it.
				try
				{
					InputStream ins = mngr.open(imagePath);
					
					xCarta = BitmapFactory.decodeStream(ins);
					ins.close();
					xCarta = Bitmap.createScaledBitmap(xCarta, _w, _h, true);
				}
				catch ( Exception e )
				{
				}
	
				if ( i == Carta.Denari )
					xCarteDenari[j] = xCarta;
				else if ( i == Carta.Coppe )
					xCarteCoppe[j] = xCarta;
				else if ( i == Carta.Bastoni )
					xCarteBastoni[j] = xCarta;
				else if ( i == Carta.Spade )
					xCarteSpade[j] = xCarta;
			}
		}
	}
	
	public int getCartaHeight()
	{
		return _h;
	}
	
	public int getCartaWidth()
	{
		return _w;
	}
	
	/**
	 * Unmagnified results of getCarta are these same array objects, so after this call they can no
	 * longer be drawn.
	 */
	public void recycle()
	{
		for ( Bitmap b : xCarteDenari )
		{
			if ( b != null )
				b.recycle();
		}

		for ( Bitmap b : xCarteCoppe )
		{
			if ( b != null )
				b.recycle();
		}

		for ( Bitmap b : xCarteBastoni )
		{
			if ( b != null )
				b.recycle();
		}

		for ( Bitmap b : xCarteSpade )
		{
			if ( b != null )
				b.recycle();
		}
	}
	
	/**
	 * valore runs from 1 to 10 and is shifted down by one to index the suit's array. seme uses the
	 * suit codes from Carta.
	 */
	Bitmap getCarta(int valore, int seme, boolean magnify)
	{
		Bitmap xBitmap = null;
		
		// Value 0 or above 10, or a suit above 3, returns null without touching the arrays. Errors
		// inside the try are printed, and null is returned.
		if ( valore > 10 || valore == 0 )
			return xBitmap;
		
		if ( seme > 3 )
			return xBitmap;

		try
		{
			if ( !magnify )
			{
				if ( seme == Carta.Denari )
					xBitmap = xCarteDenari[valore-1];
				else if ( seme == Carta.Coppe )
					xBitmap = xCarteCoppe[valore-1];
				else if ( seme == Carta.Bastoni )
					xBitmap = xCarteBastoni[valore-1];
				else if ( seme == Carta.Spade )
					xBitmap = xCarteSpade[valore-1];
			}
			else if ( magnify )
			{
		    	Bitmap xTempCarta = null;

		    	if ( seme == Carta.Denari )
		    		xTempCarta = xCarteDenari[valore-1];
				else if ( seme == Carta.Coppe )
					xTempCarta = xCarteCoppe[valore-1];
				else if ( seme == Carta.Bastoni )
					xTempCarta = xCarteBastoni[valore-1];
				else if ( seme == Carta.Spade )
					xTempCarta = xCarteSpade[valore-1];
					
		        // With a card width of 100 and height of 160, the magnified copy is 130 by 208.
		        // The cast truncates any fraction.
		        int iMagnifyWidth = (int) (_w * 1.3);
		        int iMagnifyHeight = (int) (_h * 1.3);
				
		        xBitmap = Bitmap.createScaledBitmap(xTempCarta, iMagnifyWidth, iMagnifyHeight, true);
				
			}
			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return xBitmap;
	}

}
