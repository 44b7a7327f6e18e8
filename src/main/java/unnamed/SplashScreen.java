/*
 * Shows a canvas filled with the current color while its thread waits, then hands over to the next
 * screen. startGame and startMenu set showMenu, make this canvas current and start the thread. run
 * sleeps 33 ms, or 777 ms when useLongDelay is set, then starts a SaveManager when showMenu is
 * true or a MenuCanvas otherwise. A thread can start only once, so each instance serves a single
 * call of either method.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class SplashScreen extends Canvas implements Runnable, PublicKeys
{

	boolean showMenu;
	boolean useLongDelay = false;
	Thread loader;

	static
	{
		CalraRel.classLoaded("bl");
	}

	public SplashScreen()
	{
		showMenu = false;
		loader = new Thread(this);
	}

	final void startGame()
	{
		showMenu = true;
		FakeDisplay.getDisplay(GameMidlet2.instance).setCurrent(this);
		loader.start();
	}

	final void startMenu()
	{
		showMenu = false;
		FakeDisplay.getDisplay(GameMidlet2.instance).setCurrent(this);
		loader.start();
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
		g.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
	}

	public final void run()
	{
		System.gc();
		long delay = 33L;
		if(useLongDelay)
		{
			delay = 777L;
		}
		try
		{
			Thread.sleep(delay);
		}
		catch(Exception e)
		{
		}
		if(showMenu)
		{
			(new SaveManager()).start();
		}
		else
		{
			(new MenuCanvas()).start();
		}
		loader = null;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("bl");
	}

	/**
	 * Keys go to CalraRel's global handlers; the __ methods stay empty.
	 */
	public void keyPressed(int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int k)
	{
	}

	public void keyRepeated(int keyCode)
	{
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int k)
	{
	}

	public void keyReleased(int keyCode)
	{
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int k)
	{
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
