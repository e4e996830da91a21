package app.telralio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class AppiusButton extends ImageView
{
	Activity _activity;
	Bitmap _bitmap;
	Bitmap _rolloverBitmap;

	public AppiusButton(Context context, Bitmap bitmap)
	{
		super(context);
		this._activity = (Activity)context;
		
		this._bitmap = bitmap;
		
		this.setImageBitmap(bitmap);
		
	    Paint pnt = new Paint();

	    // a mutable copy, so that darkening it leaves the button's own bitmap as it is
	    this._rolloverBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

	    Canvas myCanvas = new Canvas(this._rolloverBitmap);

	    // darkened copy shown briefly when the button is pressed
	    ColorFilter filter = new LightingColorFilter(0xFF888888, 0x000000);

	    pnt.setColorFilter(filter);

	    myCanvas.drawBitmap(this._rolloverBitmap, 0, 0, pnt);
	}

	public void rollOver()
	{
		this.setImageBitmap(this._rolloverBitmap);
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				// the timer's thread ends with its only task
				timer.cancel();
				Runnable uiTask = new Runnable()
				{
					public void run()
					{
						AppiusButton.this.setImageBitmap(AppiusButton.this._bitmap);
					}
				};  
				 
				_activity.runOnUiThread(uiTask);
			}            
  
		};
		
		timer.schedule(task, 250);
	}
}
