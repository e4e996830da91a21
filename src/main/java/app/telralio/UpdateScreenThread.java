/*
 * Runs a render loop on its own thread until setRunning(false) is called. On each pass, if the
 * parent activity is not paused, it locks the surface canvas and has the game view draw a frame.
 * It then advances the step counter of the current game phase, so animations move one step per
 * drawn frame. The game state is fetched from the parent before drawing and stored back after.
 * setParent must be called before start, because run uses the parent on its first pass. Passes are
 * spaced at least 20 ms apart, which caps the rate at about 50 frames a second.
 */
package app.telralio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Calendar;

//This is the thread, that is responsible for updating the main 
//surface with a new frame of graphics.
class UpdateScreenThread extends Thread {
    /**
     * The field is volatile so the loop sees a setRunning call made from another thread.
     */
    private volatile boolean m_bRun=false;
    private SurfaceHolder m_xSurfaceHolder;
    private GameView m_xPanel;
    Bitmap _xTappetoBitmap = null;
    private TelralioActivity m_parent;
    
    public UpdateScreenThread(SurfaceHolder surfaceHolder, GameView panel) {
        m_xSurfaceHolder = surfaceHolder;
        m_xPanel = panel;
    }


    public void setRunning(boolean run) {
        m_bRun = run;
    }

    @Override
    public void run() {
    	
        Calendar cal = Calendar.getInstance();
        long lastTimestamp = cal.getTimeInMillis();
    	
        while (m_bRun) {
        	
            Canvas c = null;
        	boolean bUnlock = false;
        	
            try {
                
                // While paused, the loop sleeps 300 ms and continues. The finally block still
                // runs, but c is null so nothing is posted, and the frame pacing below is skipped.
                if (!m_parent.m_bPaused)
                {
                	GameState xGameState = m_parent.getGameState();
                	
                	
                	m_parent.setGameState(xGameState);
                    
                    c = m_xSurfaceHolder.lockCanvas(null);
                    // bUnlock is set only after lockCanvas has returned, so the finally block
                    // posts a canvas only when it was actually locked.
                    bUnlock = true;
                    synchronized (m_xSurfaceHolder) {
                    	
                        m_xPanel.onDraw(c);
                        // Exactly one counter advances per frame, chosen by the current phase.
                        // Phases not listed here advance no counter.
                        if (xGameState.getFaseGioco() == GameState.FaseDistribuzione)
                        {
                        	xGameState.m_iStepDistribuzione++;
                        }
                        else if (xGameState.getFaseGioco() == GameState.FaseGiocoBrother)
                        {
                        	xGameState.m_iStepGiocoOpponentBrother++;
                        }
                        else if (xGameState.getFaseGioco() == GameState.FaseGiocoOpponentEst)
                        {
                        	xGameState.m_iStepGiocoOpponentEst++;
                        }
                        else if (xGameState.getFaseGioco() == GameState.FaseGiocoOpponentOvest)
                        {
                        	xGameState.m_iStepGiocoOpponentOvest++;
                        }
                        else if (xGameState.getFaseGioco() == GameState.FaseGiocoCartaGiocataMyself)
                        {
                        	xGameState.m_iStepGiocoMyself++;
                        }
                        else if (xGameState.getFaseGioco() == GameState.FaseDichiarazione)
                        {
                        	xGameState.m_iStepDichiarazione++;
                        }
                    	
                        m_parent.setGameState(xGameState);
                    }
                }
                else
                {
                	Thread.sleep(300);
                	// in pausa si salta l'attesa del frame
                	continue;
                }
            } catch (Exception e) {
                // Any exception from the state calls or the draw is printed, and the loop carries
                // on with the next pass.
                e.printStackTrace();
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    if (bUnlock)
                    {
                        m_xSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
            
            Calendar newCal = Calendar.getInstance();
            long currentTimestamp = newCal.getTimeInMillis();
            // If a pass took 8 ms, the thread sleeps the remaining 12 ms. Passes of 20 ms or more
            // do not sleep. An interrupt during the sleep is swallowed, so only m_bRun ends the
            // loop.
            if (currentTimestamp - lastTimestamp < 20)
        	{        		
        		try {
					Thread.sleep(20 - (currentTimestamp - lastTimestamp));
					
				} catch (InterruptedException e) {
				}
        	}
            // The timestamp is taken after the sleep, so the next interval is measured from the
            // end of this wait.
            lastTimestamp = Calendar.getInstance().getTimeInMillis();
        }
    }
    
	public void setParent(TelralioActivity parent) {
		m_parent = parent;
	}
	
}
