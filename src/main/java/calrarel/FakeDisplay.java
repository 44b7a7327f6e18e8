package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A game's view of the launcher's Display: it shows the game's screens while that game runs.
 */
public class FakeDisplay {
    private final FakeMIDlet midlet;

    private FakeDisplay(FakeMIDlet midlet) {
        this.midlet = midlet;
    }

    public static FakeDisplay getDisplay(FakeMIDlet midlet) {
        return new FakeDisplay(midlet);
    }

    /**
     * A game that has ended, or a null screen, changes nothing.
     */
    public void setCurrent(Displayable d) {
        if (d != null && CalraRel.running == midlet) {
            Display.getDisplay(CalraRel.instance).setCurrent(d);
        }
    }

    public boolean vibrate(int duration) {
        return Display.getDisplay(CalraRel.instance).vibrate(duration);
    }
}
