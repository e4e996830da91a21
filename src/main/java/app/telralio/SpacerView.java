/*
 * An empty view that asks its parent layout for a fixed w by h size through its layout params.
 */
package app.telralio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

//============================================================================3
public class SpacerView extends View
{
  public SpacerView(Context c, int w, int h)
  {
    super(c);
    setLayoutParams(new ViewGroup.LayoutParams(w, h));
  }
}
