/*
 * Reads and writes single named string values in the params table of the app's SQLite database,
 * opening and closing the database on each call.
 */
package app.telralio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Common
{
	public static void sendAnalyticsView(Context context, String view)
	{
	}
	/**
	 * Returns the value column of the first row whose name matches, or null when no row matches.
	 * The cursor and database are closed on both paths.
	 */
	public static String getParamFromDb(Context c, String param)
	{
	    String value = null;
		
		TelralioDbHelper db = new TelralioDbHelper(c);
		
		SQLiteDatabase dbr = db.getReadableDatabase();
		
		Cursor paramsCursor = dbr.rawQuery("select value from params " + "where name = ?", new String[] { String.valueOf(param) });
		
		if ( paramsCursor.moveToNext())
		{
			value = paramsCursor.getString(0);
			
			paramsCursor.close();
			dbr.close();
		}
		else
		{
			paramsCursor.close();
			dbr.close();
			
			return value;
		}
		return value;
	}
	public static String setParamIntoDb(Context c, String param, String value)
	{
		String ret = null;
		
		TelralioDbHelper db = new TelralioDbHelper(c);
		
		SQLiteDatabase dbw = db.getWritableDatabase();

		String [] delArgs = new String[1];
		delArgs[0] = param;
		// Deleting first means the insert below replaces any earlier rows stored under this name
		// instead of adding a row beside them.
		dbw.execSQL( "delete from params where name = ?", delArgs);
		
		String [] insArgs = new String[2];
		insArgs[0] = param;
		insArgs[1] = value;

		dbw.execSQL( "insert into params values (?, ?)", insArgs);
			
		dbw.close();

		return ret;
	}

}
