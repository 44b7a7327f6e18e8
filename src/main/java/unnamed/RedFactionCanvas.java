/*
 * Turns device input into per-frame key state for the game and runs the game loop. Key callbacks
 * build a bitmask of held keys and a mapped digit value, and soft-key commands set one-shot flags.
 * commitKeyState then copies all of this into the MIDlet's keysHeld, keysPressed, previousKeys and
 * digitDirection fields. The thread started by startThread calls the MIDlet's update, repaints and
 * waits so each frame lasts at least 50 ms, while paint hands drawing to the MIDlet. stopThread
 * ends the loop by clearing t, which the loop checks every frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class RedFactionCanvas extends Canvas implements Runnable, CommandListener, PublicKeys {

	/**
	 * The loop in run continues only while this field refers to its own thread; volatile so that
	 * the null written by stopThread is seen by the loop thread.
	 */
	volatile Thread t=null;
	boolean running=false;
	RedFaction myMIDlet;
	
	/**
	 * Bit layout: 1 left, 2 right, 4 up, 8 down, 0x800 fire, 0x1000 shifted left by the digit for
	 * keys 0-9, 0x400000 pound, 0x800000 star.
	 */
	int keyState=0;
	/**
	 * Entry from a keypad table for the digit last pressed, or -1 when none is held.
	 */
	int mappedKey=-1;
	
	long fpsTimer = 0;
    int fps;
    int frameCount;
    int totalFrames;
    
    boolean alternateLayout=false;
	
	/**
	 * Indexed by digit value, so key '0' reads index 0; digits 0 and 5 map to -1 here.
	 */
	int[] keypadMapNormal={
			-1,
			7,
			0,
			1,
			6,
			-1,
			2,
			5,
			4,
			3
	};
	
	int[] keypadMapAlternate={
		1,
		7,
		6, 
		6,
		5,
		4,
		4,
		3,
		2,
		2
	};
	
	Command leftCommand=new Command("",Command.EXIT,2);
	Command rightCommand=new Command("",Command.OK,1);
	
	boolean leftPressed;
	boolean rightPressed;
	
	static
	{
		CalraRel.classLoaded("bn");
	}
	
	RedFactionCanvas(RedFaction midlet)
	{
		myMIDlet=midlet;
		leftPressed=false;
		rightPressed=false;
		addCommand(leftCommand);
		addCommand(rightCommand);
		setCommandListener(this);
	}

	protected void paint(Graphics g) 
	{
		myMIDlet.paint(g);
	}
	
	void setLabels(String left,String right)
	{
		removeCommand(leftCommand);
		removeCommand(rightCommand);
		
		leftCommand=new Command(left, Command.EXIT, 2);
		rightCommand=new Command(right, Command.OK, 1);

		addCommand(leftCommand);
		addCommand(rightCommand);
	}
	
	void commitKeyState()
	{
		myMIDlet.keysHeld=keyState;
		// bits that became set since the previous commit
		myMIDlet.keysPressed=keyState&~myMIDlet.previousKeys;
		myMIDlet.previousKeys=keyState;
		myMIDlet.digitDirection=mappedKey;
		
		if (leftPressed)
		{
			myMIDlet.keysPressed|=0x200;
		}
		if (rightPressed)
		{
			myMIDlet.keysPressed|=0x400;
		}
		// Soft-key flags are cleared so each command is reported as pressed in one commit only.
		leftPressed=false;
		rightPressed=false;
	}
	
	void clear()
	{
		keyState=0;
		mappedKey=-1;
	}
	
	void setAlternateLayout(boolean b)
	{
		alternateLayout=b;
	}
	
	public void keyPressed(int keyCode) {
		CalraRel.globalKeyPressed(this,keyCode);
	}
	
	public void __keyPressed(int keyCode)
	{
		// digit keys 0-9 occupy bits 12 to 21
		if (keyCode>='0'&&keyCode<='9')
		{
			// Example: key '3' sets 0x1000<<3, which is 0x8000.
			keyState|=0x1000<<(keyCode-'0');
			if (alternateLayout)
			{
				mappedKey=keypadMapAlternate[keyCode-'0'];
			}
			else
			{
				mappedKey=keypadMapNormal[keyCode-'0'];
			}
			return;
		}
		
		if (keyCode==KEY_STAR)
		{
			keyState|=0x800000;
		}
		if (keyCode==KEY_POUND)
		{
			keyState|=0x400000;
		}

		keyCode=getGameAction(keyCode);
		
		switch(keyCode)
		{ 
			// The opposite direction bit is cleared, so after a press left and right, or up and
			// down, are never both set.
			case LEFT:
				keyState&=~2;
				keyState|=1;
			break;
			case RIGHT:
				keyState&=~1;
				keyState|=2;
			break;
			case UP:
				keyState&=~8;
				keyState|=4;
			break;
			case DOWN:
				keyState&=~4;
				keyState|=8;
			break;
			case FIRE:
				keyState|=0x800;
			break;
			case KEY_POUND:
				keyState|=0x400000;
			break;
			case KEY_STAR:
				keyState|=0x800000;
			break;
		}
	}

	public void keyReleased(int keyCode) {
		CalraRel.globalKeyReleased(this,keyCode);
	}
	
	public void __keyReleased(int keyCode)
	{
		if (keyCode>='0'&&keyCode<='9')
		{
			keyState&=~(0x1000<<(keyCode-'0'));
			// Releasing any digit resets mappedKey, even while another digit is still held.
			mappedKey=-1;
			return;
		}
		
		if (keyCode==KEY_STAR)
		{
			keyState&=~0x800000;
		}
		if (keyCode==KEY_POUND)
		{
			keyState&=~0x400000;
		}

		keyCode=getGameAction(keyCode);
		
		switch(keyCode)
		{ 
			case LEFT:
				keyState&=~1;
			break;
			case RIGHT:
				keyState&=~2;
			break;
			case UP:
				keyState&=~4;
			break;
			case DOWN:
				keyState&=~8;
			break;
			case FIRE:
				keyState&=~0x800;
			break;
			case KEY_POUND:
				keyState&=~0x400000;
			break;
			case KEY_STAR:
				keyState&=~0x800000;
			break;
		}
	}
	
	public void keyRepeated(int keyCode) {
		CalraRel.globalKeyRepeated(this,keyCode);
	}
	
	public void __keyRepeated(int keyCode)
	{
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Soft keys are recorded only when previewCommandAction returns false.
		if (!CalraRel.previewCommandAction(this,c,d))
		{
			if (c==leftCommand)
			{
				leftPressed=true;
			}
			if (c==rightCommand)
			{
				rightPressed=true;
			}
		}
	}
	
	void shutdown()
	{
		stopThread();
		System.gc();
	}
	
	protected void hideNotify()
	{
		myMIDlet.pauseGame();
	}
	
	synchronized void startThread()
	{
		t=new Thread(this);
		t.start();
		running=true;
	}
	
	synchronized void stopThread()
	{
		t=null;
		running=false;
	}

	public void run() {
		Thread myThread = Thread.currentThread();
		
		try
		{
			while (myThread== t)
			{
				long newTime=System.currentTimeMillis();
				
				myMIDlet.update(); 
				repaint();
				serviceRepaints();
				
				long curTime=System.currentTimeMillis();
				
				// fps takes the count of frames since the last one-second mark; the frame that
				// crosses the mark is not added to that count.
				if (curTime-fpsTimer>=1000)
				{
					fpsTimer=curTime;
					fps=frameCount;
					frameCount=0;
				}
				else
				{
					frameCount++;
				}
				totalFrames++;
				
				// Time spent in update and painting; for example 20 ms of work leads to wait(30).
				long timeWaited=curTime-newTime;
				
				// keep each frame at least 50 ms long
				if (timeWaited<50)
				{
					synchronized(this)
					{
						// stopThread sends no notify, so after stopping the loop exits once this
						// wait times out, within 50 ms.
						wait(50-timeWaited);
					}
				}
				else
				{
					Thread.yield();
				}
			}
		}
		catch(InterruptedException e)
		{
		}
		
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("bn");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}

}
