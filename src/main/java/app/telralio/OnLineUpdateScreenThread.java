/*
 * Runs the game's draw loop on its own thread. While the running flag is set, each pass takes the
 * game state from the parent activity and locks the surface canvas. It then has the panel draw,
 * adds one to the step counter of the current phase, writes the state back, and posts the canvas.
 * Each frame is padded to at least 20 ms. setParent must be called before start(), because run()
 * reads m_parent on its first pass, and setRunning(false) ends the loop once the current pass is
 * done.
 */
package app.telralio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Calendar;

//============================================================================3
class OnLineUpdateScreenThread extends Thread
{
	/**
	 * Volatile so that a setRunning call from another thread is seen at the loop's next check.
	 */
	private volatile boolean                    m_bRun = false;
	private SurfaceHolder                       m_xSurfaceHolder;
	private OnLineGameView                      m_xPanel;
	private OnLineTelralioActivity              m_parent;
	Bitmap                                      _xTappetoBitmap = null;
	//------------------------------------------------------------------------3
	public OnLineUpdateScreenThread(
				  SurfaceHolder   surfaceHolder
				, OnLineGameView panel
				)
	{
		this.m_xSurfaceHolder = surfaceHolder;
		this.m_xPanel = panel;
	}
	//------------------------------------------------------------------------3
	public void setRunning(boolean bRun)
	{
		m_bRun = bRun;
	}
	//------------------------------------------------------------------------3
	public void run()
	{

		Canvas c;
		Calendar xCal = Calendar.getInstance();
		long lTimeCurrent = xCal.getTimeInMillis();
		long lTimePassed = 0;
		while (m_bRun)
		{
			c = null;
			try
			{
				// While paused, nothing is drawn and the counters stay still; the loop only polls
				// the flag every 300 ms.
				if (this.m_parent.m_bPaused)
				{
					Thread.sleep(300);
					// in pausa si salta l'attesa del frame
					continue;
				}
				else
				{
					OnLineGameState xGameState = m_parent.getGameState();
					
					m_parent.setGameState(xGameState);

					
					// The canvas must stay locked for the draw and the counter update, and it is
					// released in the finally block below.
					c = m_xSurfaceHolder.lockCanvas(null);

					synchronized (m_xSurfaceHolder)
					{
						// The chain below adds one only to the counter whose phase constant
						// matches the current phase, so each counter counts the frames spent in
						// its phase.
						this.m_xPanel.onDraw(c);
						//AGGIORNO I CONTATORI DI GIOCO PER LE FASI
						
						if (xGameState.getFaseGioco() == xGameState.FaseDistribuzione)
							xGameState.m_iStepDistribuzione++;
						else if (xGameState.getFaseGioco() == xGameState.FaseGiocoBrother)
							xGameState.m_iStepGiocoOpponentBrother++;
						else if (xGameState.getFaseGioco() == xGameState.FaseGiocoOpponentEst)
							xGameState.m_iStepGiocoOpponentEst++;
						else if (xGameState.getFaseGioco() == xGameState.FaseGiocoOpponentOvest)
							xGameState.m_iStepGiocoOpponentOvest++;
						else if (xGameState.getFaseGioco() == xGameState.FaseGiocoCartaGiocataMyself)
							xGameState.m_iStepGiocoMyself++;
						else if (xGameState.getFaseGioco() == xGameState.FaseDichiarazione)
							xGameState.m_iStepDichiarazione++;
						
						m_parent.setGameState(xGameState);

					}
				}
			} catch (Exception e)
			{
				// Any failure in drawing or in updating the state is printed and the loop goes on;
				// the finally block still posts any locked canvas.
				e.printStackTrace();
			} finally
			{
				// eseguire sempre!
				if (c != null)
					m_xSurfaceHolder.unlockCanvasAndPost(c);
			}

			xCal = Calendar.getInstance();
			long lTimePostExec = xCal.getTimeInMillis();
			// lTimeCurrent is the start of this frame. The wait below fills up only the rest of
			// 20 ms from that point: for example, 7 ms elapsed gives a 13 ms sleep.
			lTimePassed = lTimePostExec - lTimeCurrent;
			
			// A frame that already took 20 ms or more gets no sleep.
			if (lTimePassed < 20)
			{
				try
				{
					Thread.sleep(20 - lTimePassed);
				} catch (InterruptedException e)
				{
				}
			}
			// Taken after the sleep, so the next frame's timing starts from here.
			lTimeCurrent = Calendar.getInstance().getTimeInMillis();
		}
	}
	
	//------------------------------------------------------------------------3
	public void setParent(OnLineTelralioActivity parent)
	{
		m_parent = parent;
	}
};
