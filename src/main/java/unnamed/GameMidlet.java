package unnamed;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class GameMidlet extends FakeMIDlet {

  static {
    CalraRel.classLoaded("bu");
  }
	
	private static long buildVersion = 22768890L;
  
  public static GameMidlet instance;
	public static GameCanvas view;  
  
  public GameMidlet() {
    instance = this;
  }
 
	/**
	 * The canvas is built and started only while view is null; a resume lets a paused canvas run again.
	 */
	public void startApp() {
    if (view == null) {
      view = new GameCanvas();
      view.start();
    }
    view.paused = false;
	}
	
	public void pauseApp() {
    view.paused = true;
		notifyPaused();
	}
	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}	

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bu");
    buildVersion = 22768890L;
  }

  /**
   * Clearing view makes the next startApp build and start a new canvas.
   */
  public static void staticSuperCleaningRoutine() {
    buildVersion = 0L;
    instance = null;
    view = null;
  }
}
