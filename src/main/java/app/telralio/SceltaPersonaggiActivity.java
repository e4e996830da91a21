/*
 * Shows the character chooser: one PersonaggioWidget per character below a Save button. At start
 * it reads the stored brother, opponentest and opponentovest values from conf and checks the
 * matching widgets. While choices are made, each widget calls checkClick before turning a role on.
 * Save scans the widgets and rewrites the three conf rows only when a partner and two opponents
 * are checked. It then clears the application's _bGraphicInit flag and closes. The order of
 * _personaggi, not the order on screen, decides which checked opponent is saved as est and which
 * as ovest.
 */
package app.telralio;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

//----------------------------------------------------------------------------3
public class SceltaPersonaggiActivity extends Activity
{
  //--------------------------------------------------------------------------3
	PersonaggioWidget guevaraPersonaggio;
	/**
	 * One field per character, so setCheckedByName can reach each widget directly by its label.
	 */
	PersonaggioWidget coppiPersonaggio;
	PersonaggioWidget rivaPersonaggio;
	PersonaggioWidget nuvolariPersonaggio;
	PersonaggioWidget pertiniPersonaggio;
	PersonaggioWidget einsteinPersonaggio;
	PersonaggioWidget frankPersonaggio;
	/**
	 * Scanned by the save handler and by checkClick; here Gigi comes after Sandro, while on screen
	 * Gigi is shown after Einstein.
	 */
	ArrayList<PersonaggioWidget> _personaggi = new ArrayList<PersonaggioWidget>();
	
  GameState	m_xGameState;
  
  //--------------------------------------------------------------------------3
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.summary);
    
    View view = getWindow().getDecorView();
    view.setBackgroundResource(R.drawable.sfondogioco);
    
    ScrollView scroll = new ScrollView(this);
    LinearLayout xMainLayout = new LinearLayout(this);
    xMainLayout.setOrientation(LinearLayout.VERTICAL);
    
    //misuro un testo di riferimento per dare la stessa larghezza a tutti i nomi
    TextView provaView = new TextView(this);
    // Measured with no constraint, this gives the text's natural width; each PersonaggioWidget
    // widens it by 1.4 for its name column.
    provaView.setText("Zenigata");
    provaView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int width = provaView.getMeasuredWidth();
    
    guevaraPersonaggio = new PersonaggioWidget(this, R.drawable.guevara, "Che", width);
    coppiPersonaggio = new PersonaggioWidget(this, R.drawable.coppi, "Fausto", width);
    rivaPersonaggio = new PersonaggioWidget(this, R.drawable.gigi, "Gigi", width);
    nuvolariPersonaggio = new PersonaggioWidget(this, R.drawable.nuvolari, "Tazio", width);
    pertiniPersonaggio = new PersonaggioWidget(this, R.drawable.pertini, "Sandro", width);
    einsteinPersonaggio = new PersonaggioWidget(this, R.drawable.einstein, "Einstein", width);
    frankPersonaggio = new PersonaggioWidget(this, R.drawable.frank, "Frank", width);
    
    _personaggi.add(guevaraPersonaggio);
    _personaggi.add(coppiPersonaggio);
    _personaggi.add(nuvolariPersonaggio);
    _personaggi.add(pertiniPersonaggio);
    _personaggi.add(rivaPersonaggio);
    _personaggi.add(einsteinPersonaggio);
    _personaggi.add(frankPersonaggio);
    
    Button xSaveButton = new Button(this);
    xSaveButton.setText("Salva");
    xSaveButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
      	String strCompagno = null;
      	String strOpponentEst = null;
      	String strOpponentOvest = null;
      	
      	// The last checked partner in list order wins. The first two checked opponents fill est
      	// and then ovest, and any further one is ignored.
      	for(PersonaggioWidget p : _personaggi)
      	{
      		if (p.isCheckCompagno()) strCompagno = p.getName();
      		if (p.isCheckAvversario()) 
      		{
      			if (strOpponentEst == null) strOpponentEst = p.getName();
      			else if (strOpponentOvest == null) strOpponentOvest = p.getName();
      		}
      	}
      	
      	// If any of the three roles is missing, the click does nothing and shows no message.
      	if (strCompagno != null && strOpponentEst != null && strOpponentOvest != null)
      	{
      		//metto i personaggi attuali
      		TelralioDbHelper db = new TelralioDbHelper(getApplicationContext());
      		SQLiteDatabase dbw = db.getWritableDatabase();
      		
      		// Only the three character rows are replaced; the deck, level and login rows stay.
      		String sql = "delete from conf where param in ('brother', 'opponentest', 'opponentovest')";
      		dbw.execSQL(sql);
      		
      		// The names come from getName, that is, the fixed labels given to the widgets in
      		// onCreate.
      		sql = "insert into conf values ('brother','"+strCompagno+"')";
      		dbw.execSQL(sql);
      		sql = "insert into conf values ('opponentest','"+strOpponentEst+"')";
      		dbw.execSQL(sql);
      		sql = "insert into conf values ('opponentovest','"+strOpponentOvest+"')";
      		dbw.execSQL(sql);
      		
      		db.close();
      		// the next game's view loads the new characters' portraits again
      		((myApplication) getApplication())._bGraphicInit = false;
      		
      		// The screen closes only after a complete save.
      		finish();
      	}
      }
    });
    
    //ora ci sono i giocatori attuali
    String strBrother = null;
    // Each name stays null when conf has no row for it, and setCheckedByName then leaves every
    // widget unchecked for that role.
    String strOpponentEst = null;
    String strOpponentOvest = null;
    TelralioDbHelper db = new TelralioDbHelper(this);
    SQLiteDatabase dbr = db.getReadableDatabase();
    String[] col = {"param", "value"};
    // Reads every conf row and picks the three role params out in the loop, ignoring case.
    Cursor c = dbr.query("conf", col, "", null, "","","");
    while(c.moveToNext())
    {
      String strParam = c.getString(0);
      String strValue = c.getString(1);
      
      if (strParam.compareToIgnoreCase("brother") == 0) strBrother = strValue;
      else if (strParam.compareToIgnoreCase("opponentest") == 0) strOpponentEst = strValue;
      else if (strParam.compareToIgnoreCase("opponentovest") == 0) strOpponentOvest = strValue;
    }
    c.close();
    db.close();
    // These calls set the flags directly and skip checkClick. A name stored both as brother and as
    // an opponent therefore shows both of its icons checked.
    setCheckedByName(strBrother, true, false);
    setCheckedByName(strOpponentEst, false, true);
    setCheckedByName(strOpponentOvest, false, true);
    
    // The Save button goes at the top, followed by the rows in display order.
    xMainLayout.addView(xSaveButton);
    xMainLayout.addView(guevaraPersonaggio);
    xMainLayout.addView(coppiPersonaggio);
    xMainLayout.addView(nuvolariPersonaggio);
    xMainLayout.addView(pertiniPersonaggio);
    xMainLayout.addView(einsteinPersonaggio);
    xMainLayout.addView(rivaPersonaggio);
    xMainLayout.addView(frankPersonaggio);
    
    scroll.addView(xMainLayout);
    setContentView(scroll);
  }
  //--------------------------------------------------------------------------3
  /*
   * tipo : 0 == compagno; 1 == avversario 
   */
  public boolean checkClick(String strNome, int tipo)
  {
  	// Rebuilds the current roles from the widgets with the same scan as Save. Type 0 is refused if
  	// a partner exists, and type 1 is refused if two opponents exist. Otherwise the request is
  	// refused if strNome already holds any role, ignoring case. Example: with partner Fausto and
  	// one opponent Che, clicking Fausto's opponent icon passes the second rule but is refused by
  	// the partner-name match. Any other tipo value skips the first two rules.
  	boolean       bAllowed = true; //si può aggiungere
  	String strCompagno = null;
  	String strOpponentEst = null;
  	String strOpponentOvest = null;
  	
  	for(PersonaggioWidget p : _personaggi)
  	{
  		if (p.isCheckCompagno()) strCompagno = p.getName();
  		if (p.isCheckAvversario()) 
  		{
  			if (strOpponentEst == null) strOpponentEst = p.getName();
  			else if (strOpponentOvest == null) strOpponentOvest = p.getName();
  		}
  	}
   
    if (tipo == 0 && strCompagno != null) bAllowed = false; //il compagno c'è già
    else if (tipo == 1 && (strOpponentEst != null && strOpponentOvest != null)) bAllowed = false; //gli avversari ci sono già
    else if (strCompagno != null && strNome.compareToIgnoreCase(strCompagno) == 0) bAllowed = false;//esiste un compagno e combacia col tale che vuoi aggiungere
    else if (strOpponentEst != null && strNome.compareToIgnoreCase(strOpponentEst) == 0) bAllowed = false;//esiste un avversario est e combacia col tale che vuoi aggiungere
    else if (strOpponentOvest != null && strNome.compareToIgnoreCase(strOpponentOvest) == 0) bAllowed = false;//esiste un avversario ovest e combacia col tale che vuoi aggiungere 
      
    return bAllowed;
  }
  //--------------------------------------------------------------------------3
  void setCheckedByName(String strName, boolean compagno, boolean avversario)
  {
  	// A null name, as when conf had no row for the role, checks nothing.
  	if (strName == null) return;

  	// Each comparison ignores case and is tested on its own; a name matching no label checks
  	// nothing.
  	if (compagno)
  	{
    	if (strName.compareToIgnoreCase("Che") == 0) guevaraPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Fausto") == 0) coppiPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Sandro") == 0) pertiniPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Gigi") == 0) rivaPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Einstein") == 0) einsteinPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Tazio") == 0) nuvolariPersonaggio.setCheckedCompagno(true);
    	if (strName.compareToIgnoreCase("Frank") == 0) frankPersonaggio.setCheckedCompagno(true);
  	}
  	
  	if (avversario)
  	{
    	if (strName.compareToIgnoreCase("Che") == 0) guevaraPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Fausto") == 0) coppiPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Sandro") == 0) pertiniPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Gigi") == 0) rivaPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Einstein") == 0) einsteinPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Tazio") == 0) nuvolariPersonaggio.setCheckedAvversario(true);
    	if (strName.compareToIgnoreCase("Frank") == 0) frankPersonaggio.setCheckedAvversario(true);
  	}
  }
}
