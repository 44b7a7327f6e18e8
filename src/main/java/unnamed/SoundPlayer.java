/*
 * Loads eight WAV clips into realized players and plays them one at a time, freeing the player
 * last played when a different clip starts; enabled turns all playback on or off.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public class SoundPlayer
{
	public boolean enabled=true;
	
	Player[] sound=new Player[8];
	int currentSound=-1;
	
	static
	{
		CalraRel.classLoaded("bp");
	}
	
	public SoundPlayer() {
	}
	
	public void loadSounds(String[] files)
	{
		// A files array shorter than eight makes each missing slot throw, which is caught, so that
		// slot stays null and play skips it.
		for (int i=0;i<sound.length;i++)
		{
			try 
			{
				InputStream fI=CalraRel.getResourceAsStream(this.getClass(), files[i], "bp");
				
				sound[i]=Manager.createPlayer(fI,"audio/x-wav");
				sound[i].realize();
			}
			catch (Exception e)
			{
				CalraRel.out.println("Failed to load SFX");
			}
		}
		
	}
	
	void play(int s)
	{
		if (enabled && sound[s]!=null)
		{
			// release the previously played sound before switching
			if (s!=currentSound && currentSound!=-1)
			{
				sound[currentSound].deallocate();
			}
			
			try
			{
				sound[s].start();
			}
			catch (Exception e)
			{
				
			}
			
			// Recorded even when start fails, so the next different sound still deallocates this
			// player.
			currentSound=s;
		}
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("bp");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
	
}
