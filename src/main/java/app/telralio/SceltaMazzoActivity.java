/*
 * Shows the deck chooser. It reads the preferred deck from the conf table and lists one
 * SceltaMazzoWidget per deck name in a scroll view, with the stored deck highlighted. Tapping a
 * row that is not highlighted clears every highlight, selects that row, and replaces the conf row
 * with the new deck. It then clears the application's _bGraphicInit flag and closes the screen.
 * Tapping the highlighted row does nothing.
 */
package app.telralio;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class SceltaMazzoActivity extends Activity
{
	/**
	 * Holds every row, so a click can clear the other highlights.
	 */
	ArrayList<SceltaMazzoWidget>  _mazziWidgetList = new ArrayList<SceltaMazzoWidget>();
	
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This layout is shown only until the scroll view replaces it at the end of onCreate.
    setContentView(R.layout.summary);
    View view = getWindow().getDecorView();
    view.setBackgroundResource(R.drawable.sfondogioco);
    
    ScrollView scroll = new ScrollView(this);
    LinearLayout xMainLayout = new LinearLayout(this);
    xMainLayout.setOrientation(LinearLayout.VERTICAL);

    
    TelralioDbHelper db = new TelralioDbHelper(this);
    SQLiteDatabase dbr = db.getReadableDatabase();
    String[] col = {"param", "value"};
    // No filter is passed, so every conf row is read and the wanted param is picked out in the
    // loop below.
    Cursor c = dbr.query("conf", col, "", null, "","","");
    
    String strMazzoPreferito = "";
    while(c.moveToNext())
    {
      String strParam = c.getString(0);
      String strValue = c.getString(1);
      
      if (strParam.compareToIgnoreCase("mazzopreferito") == 0) strMazzoPreferito = strValue;
    }
    // If no mazzopreferito row was read, the name keeps its initial value and Napoletane is used.
    if (strMazzoPreferito == "") strMazzoPreferito = "Napoletane";
    c.close();
    db.close();
    
    // Each name is both the row label and, lowercased by SceltaMazzoWidget, the asset folder
    // holding that deck's card images.
    ArrayList<String> strMazzi = new ArrayList<String>();
    strMazzi.add("Napoletane");
    strMazzi.add("Francesi");
    strMazzi.add("Trevisane");
    strMazzi.add("Piacentine");
    strMazzi.add("Bergamasche");
    strMazzi.add("Siciliane");
    strMazzi.add("Toscane");
     
    for(String mazzo : strMazzi)
    {
    	final SceltaMazzoWidget mazzoWidget = new SceltaMazzoWidget(this, mazzo);
    	mazzoWidget.setPadding(0, 10, 0, 0);
    	xMainLayout.addView(mazzoWidget);
    	
    	// This is a case-sensitive exact match, so a stored name must be spelled exactly like an
    	// entry in the list to be highlighted.
    	if (mazzo.compareTo(strMazzoPreferito) == 0) mazzoWidget.setSelected(true);
    	else mazzoWidget.setSelected(false);  
    	mazzoWidget.setOnClickListener(new View.OnClickListener()
    	{
        public void onClick(View arg0)
        {
      		if (!mazzoWidget.getSelected()) 
      		{
      			for(SceltaMazzoWidget w : _mazziWidgetList)
      				w.setSelected(false);
        	    mazzoWidget.setSelected(true);
        	    
        	    //metto il mazzo preferito
        	    TelralioDbHelper db = new TelralioDbHelper(mazzoWidget.getContext());
        	    SQLiteDatabase dbw = db.getWritableDatabase();
        	    
        	    // Delete-then-insert keeps a single mazzopreferito row in conf.
        	    String sql = "delete from conf where param = 'mazzopreferito'";
        	    dbw.execSQL(sql);
        	    
        	    sql = "insert into conf values ('mazzopreferito', '"+mazzo+"')";
        	    dbw.execSQL(sql);
        	    db.close();
        	    // the next game's view loads the cards of the new deck again
        	    ((myApplication) getApplication())._bGraphicInit = false;
        	    
        	    // Selecting a new deck closes this screen at once.
        	    finish();
      		}
        }
    	});
    	
    	_mazziWidgetList.add(mazzoWidget);
    }
     
   
     
    scroll.addView(xMainLayout);
    // The scroll view holding all rows becomes the screen's content.
    setContentView(scroll);
  }  
  
}
