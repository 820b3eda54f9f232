/*
 * Runs a game thread on a drawing surface and ties its life to the surface callbacks.
 * surfaceCreated builds a new GameThread from the holder. The first surfaceChanged sizes it, with
 * the height reduced by the ad height, then initialises and starts it. surfaceDestroyed clears its
 * run flag and waits for it to end. The thread sits in a static field so that static helpers
 * outside the view can stop, start or interrupt it, and touches are passed to it while it exists.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HalloweenAttackView extends SurfaceView implements SurfaceHolder.Callback
{
	private static GameThread gameThread;

	public HalloweenAttackView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		getHolder().addCallback(this);
		setFocusable(true);
	}

	public static void stopGame()
	{
		if (gameThread != null)
		{
			gameThread.release();
			gameThread = null;
		}
	}
	
	/**
	 * Needs a thread in the NEW state. A null field throws NullPointerException, and a thread
	 * already started makes start throw IllegalThreadStateException.
	 */
	public static void startGame()
	{
		gameThread.initGame();
		gameThread.start();
	}
	
	/**
	 * Waits one second, clears the run flag, then interrupts the thread whether or not the sleep
	 * was interrupted.
	 */
	public static void shutdownThread()
	{
		try
		{
			Thread.sleep(1000);
			if (gameThread != null)
				gameThread.setRunning(false);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		if(gameThread != null)
			gameThread.interrupt();
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (gameThread != null)
			gameThread.handleTouch(event.getAction(), x, y);

		return true;
	}

	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// Only a thread that was never started is set up, so later size changes leave a
			// running game alone.
			if (gameThread.getState() == Thread.State.NEW)
			{
				gameThread.setSurfaceSize(width, height - HalloweenAttackMain.adHeight);
				gameThread.initGame();
				gameThread.start();
			}
		} catch (IllegalThreadStateException itse)
		{

		} catch (NullPointerException npe)
		{

		}
	}

	@Override public void surfaceCreated(SurfaceHolder holder)
	{
		gameThread = new GameThread(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			if (gameThread != null)
				gameThread.setRunning(false);

			// Retries join until it returns without interruption, so this callback returns only
			// after the thread has ended.
			boolean retry = true;
			while (retry)
			{
				try
				{
					gameThread.join();
					retry = false;
				} catch (InterruptedException e)
				{

				}
			}
		} catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
	}
}
