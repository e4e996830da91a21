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

	    this._rolloverBitmap = Bitmap.createBitmap(bitmap);

	    Canvas myCanvas = new Canvas(this._rolloverBitmap);

	    this._rolloverBitmap.getPixel(0,0);

	    // darkened copy shown briefly when the button is pressed
	    ColorFilter filter = new LightingColorFilter(0xFF888888, 0x000000);

	    pnt.setColorFilter(filter);

	    myCanvas.drawBitmap(this._rolloverBitmap, 0, 0, pnt);
	}

	public void rollOver()
	{
		this.setImageBitmap(this._rolloverBitmap);
		
		TimerTask task = new TimerTask()
		{
			public void run()
			{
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
		
		new Timer().schedule(task, 250);
	}
}
