package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * The play screen: the zone screen MenuCanvas draws for zone SaveData.zone. Keys become
 * pendingAction, which the Worker runs. Select clears the zone and the next one comes; after the
 * last zone, or on back, the game ends. No file holds the rules inside a zone.
 */
public class SaveManager extends Canvas implements PublicKeys
{

	static int score;
	static byte level;
	static boolean soundPending;
	static boolean vibroPending;
	static boolean lightPending;
	/**
	 * The number of zones; code #2 on the credits page makes them all choosable.
	 */
	static int zoneCount;
	static int progressCount;
	static int progressFlag;
	static Player player;
	int pendingAction = -1;
	boolean refreshRequested;

	static
	{
		CalraRel.classLoaded("bm");
		zoneCount = 10;
	}

	public SaveManager()
	{
		setFullScreenMode(true);
	}

	/**
	 * A new game starts at score 0; a continued one keeps the score, level and zone that the menu
	 * read from the save. Each zone reached is saved on the worker.
	 */
	final void start()
	{
		FakeDisplay.getDisplay(GameMidlet2.instance).setCurrent(this);
		if (SaveData.continueRequested == 0)
		{
			score = 0;
			level = 0;
		}
		progressFlag = 1;
		new Worker(this);
		Worker.postCommand(1);
		refreshRequested = true;
	}

	final void runAction(int action)
	{
		if (action == SaveData.keyFire || action == KEY_NUM5)
		{
			score++;
			SaveData.zone++;
			if (SaveData.levelCount < SaveData.zone && SaveData.zone <= zoneCount)
			{
				SaveData.levelCount = SaveData.zone;
			}
			if (SaveData.vibroEnabled)
			{
				FakeDisplay.getDisplay(GameMidlet2.instance).vibrate(200);
			}
			if (SaveData.zone <= zoneCount)
			{
				Worker.postCommand(1);
				refreshRequested = true;
				return;
			}
		}
		else if (action != SaveData.keySoftRight && action != KEY_POUND)
		{
			return;
		}
		// The game is over: the score goes into the records table, which the menu opens first.
		Worker.active = false;
		SaveData.compactRows();
		MenuCanvas.resetProgress();
		SaveData.storeSave();
		MenuCanvas.loadRequested = true;
		SplashScreen menu = new SplashScreen();
		menu.useLongDelay = true;
		menu.startMenu();
	}

	final void refresh()
	{
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics g)
	{
		MenuCanvas.drawZoneScreen(g, new StringBuffer().append("SCORE ").append(score).toString());
	}

	static final int bytesToInt(byte high, byte low)
	{
		return (high & 255) << 8 | low & 255;
	}

	static final byte[] intToBytes(int value)
	{
		return new byte[] {(byte) (value >> 8), (byte) value};
	}

	/**
	 * Plays the music once; a sound the device cannot play stays silent.
	 */
	static final void playMusic(byte[] data)
	{
		stopMusic();
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.start();
		}
		catch(Throwable t)
		{
		}
	}

	static final void stopMusic()
	{
		try
		{
			player.close();
		}
		catch(Throwable t)
		{
		}
		player = null;
	}

	public void keyPressed(int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int k)
	{
		pendingAction = k;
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

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("bm");
		zoneCount = 10;
	}

	public static void staticSuperCleaningRoutine()
	{
		stopMusic();
		score = 0;
		level = 0;
		soundPending = false;
		vibroPending = false;
		lightPending = false;
		zoneCount = 0;
		progressCount = 0;
		progressFlag = 0;
	}

}
