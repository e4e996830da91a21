/*
 * Builds one horizontal row for a character: a fixed-width name label, a 70x70 portrait, and two
 * toggle icons for the partner and opponent roles. The context must be a SceltaPersonaggiActivity.
 * A click that would turn a role on first asks that activity's checkClick and shows a toast if it
 * refuses, while a click that turns a role off is not checked. The two booleans hold the choices,
 * and setCheckedCompagno and setCheckedAvversario keep each icon's picture in step with them. The
 * activity reads the result through isCheckCompagno, isCheckAvversario and getName.
 */
package app.telralio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//============================================================================3
public class PersonaggioWidget extends LinearLayout
{

  //--------------------------------------------------------------------------3
  String            _Nome;
  /**
   * Cast from the constructor's context, so a context of any other type throws ClassCastException
   * while the row is being built.
   */
  SceltaPersonaggiActivity act;
  /**
   * These two flags should only change through the setters, so that each icon's picture matches
   * its flag.
   */
  boolean bCheckCompagno;
  boolean bCheckAvversario;
  /**
   * Holds the same string as _Nome; getName returns this one, and the click handlers pass _Nome.
   */
  String            _strName;
  /**
   * The four state pictures are decoded once here and then only swapped between the two
   * ImageViews.
   */
  Bitmap            compagnoUncheck;
  Bitmap            compagnoCheck;
  Bitmap            avversarioUncheck;
  Bitmap            avversarioCheck;
  ImageView         compagnoView;
  ImageView         avversarioView;
  
  //--------------------------------------------------------------------------3
  public PersonaggioWidget(
  		Context context
  		, int    resImg
  		, String strNome
  		, int    width
  	)
  {
    super(context);
    this._Nome = strNome;
    act = (SceltaPersonaggiActivity)context;

    bCheckCompagno = false;
    bCheckAvversario = false;

    setGravity(Gravity.CENTER_HORIZONTAL);
    
    _strName = strNome;
    Bitmap img = BitmapFactory.decodeResource(getResources(), resImg);
    // Forced to 70x70 whatever the resource's proportions are.
    img = Bitmap.createScaledBitmap(img, 70, 70, false);

    compagnoUncheck = BitmapFactory.decodeResource(getResources(), R.drawable.compagnouncheck);
    compagnoCheck = BitmapFactory.decodeResource(getResources(), R.drawable.compagnocheck);
    avversarioUncheck = BitmapFactory.decodeResource(getResources(), R.drawable.avversariouncheck);
    avversarioCheck = BitmapFactory.decodeResource(getResources(), R.drawable.avversariocheck);
    
    TextView nomePersonaggio = new TextView(context);
    // The label's minimum and maximum widths are the same, so every row gets a name column of the
    // same width: a reference width of 100 gives 140 px for every name, and the portraits line up.
    nomePersonaggio.setMinWidth((int) (width * 1.4));
    nomePersonaggio.setMaxWidth((int) (width * 1.4));
    nomePersonaggio.setText(strNome);
    nomePersonaggio.setPadding(10, 0, 10, 0);

    
    ImageView imgView = new ImageView(context);
    imgView.setImageBitmap(img);
    imgView.setPadding(10, 0, 10, 0);

    
    compagnoView = new ImageView(context);
    compagnoView.setImageBitmap(compagnoUncheck);
    compagnoView.setPadding(10, 0, 10, 0);
    compagnoView.setOnClickListener(new OnClickListener()
    {
      // Because of the short-circuit, checkClick runs only when the partner icon is currently off;
      // type 0 asks about the partner role.
      public void onClick(View arg0)
      {
      	// posso sempre toglierlo, anche se ce l'ha un avversario
      	// posso aggiungerlo se nessuno  lo ha scelto come compagno, ne come avversario
      	if (!bCheckCompagno && !act.checkClick(_Nome, 0))
      		Toast.makeText(getContext(), "Disabilita prima i giocatori attuali", 2000).show();
      	else
      	{
      		// The toggle flips the flag and the picture together.
      		if (bCheckCompagno) setCheckedCompagno(false);
      		else setCheckedCompagno(true);	
      	}
      }
    });
      
    avversarioView = new ImageView(context);
    avversarioView.setImageBitmap(avversarioUncheck);
    avversarioView.setPadding(10, 0, 10, 0);
    avversarioView.setOnClickListener(new OnClickListener()
    {
      // Same logic as the partner icon, using type 1 for the opponent role.
      public void onClick(View arg0)
      {
      	// posso sempre toglierlo, anche se ce l'ha un avversario
      	// posso aggiungerlo se nessuno  lo ha scelto come compagno, ne come avversario
      	if (!bCheckAvversario && !act.checkClick(_Nome, 1))
      		Toast.makeText(getContext(), "Disabilita prima i giocatori attuali", 2000).show();
      	else
      	{
	      	if (bCheckAvversario) setCheckedAvversario(false);
	      	else setCheckedAvversario(true);	
      	}
      }
    });
    
    // Children go left to right in the order they are added: name, portrait, partner icon,
    // opponent icon.
    setOrientation(LinearLayout.HORIZONTAL);

    addView(nomePersonaggio);
    addView(imgView);
		addView(compagnoView);
		addView(avversarioView);
  	
  }
  //--------------------------------------------------------------------------3
  public String getName()
  {
    return _strName;
  }
  //--------------------------------------------------------------------------3
  public void setCheckedCompagno(boolean b)
  {
    // The flag is set first, and the picture is chosen from it.
    bCheckCompagno = b;
    if (bCheckCompagno) this.compagnoView.setImageBitmap(this.compagnoCheck);
    else this.compagnoView.setImageBitmap(this.compagnoUncheck);
  }
  //--------------------------------------------------------------------------3
  public void setCheckedAvversario(boolean b)
  {
    bCheckAvversario = b;
    if (bCheckAvversario) this.avversarioView.setImageBitmap(this.avversarioCheck);
    else this.avversarioView.setImageBitmap(this.avversarioUncheck);
  }
  //--------------------------------------------------------------------------3
  public boolean isCheckCompagno()
  {
  	return bCheckCompagno;
  }
  //--------------------------------------------------------------------------3
  public boolean isCheckAvversario()
  {
  	return bCheckAvversario;
  }
 }
