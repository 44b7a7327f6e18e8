package calrarel;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator for tests: the device from stubs/, an in-memory record store, no window, and the
 * launcher as the current MIDlet. Each test class runs in its own JVM (see pom.xml).
 */
public final class MicroEmuTestSupport {
    private MicroEmuTestSupport() {
    }

    /** Starts the launcher once and returns it, showing its list. */
    public static synchronized CalraRel launcher() throws Exception {
        if (CalraRel.instance != null) {
            return CalraRel.instance;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MicroEmuTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceImpl device = DeviceImpl.create(ctx, MicroEmuTestSupport.class.getClassLoader(),
                "motorola/device.xml", J2SEDevice.class);
        DeviceFactory.setDevice(device);
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        MicroEmulator emu = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return "MIDlet-Version".equals(key) ? "1.0.0" : null; }
            public InputStream getResourceAsStream(String name) { return MicroEmuTestSupport.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) {}
            public void destroyMIDletContext(MIDletContext c) {}
            public int checkPermission(String p) { return 0; }
            public boolean platformRequest(String url) { return false; }
        };
        rms.init(emu);
        MIDletBridge.setMicroEmulator(emu);
        CalraRel launcher = new CalraRel();
        MIDletBridge.setCurrentMIDlet(launcher);
        launcher.startApp();
        return launcher;
    }

    /** The game's place in the launcher's list of games. */
    public static int indexOf(String midletClass) {
        for (int i = 0; i < CalraRel.GAMES.length; i++) {
            if (CalraRel.GAMES[i].equals(midletClass)) {
                return i;
            }
        }
        return -1;
    }

    /** Starts the game whose MIDlet class is named, through the launcher, and waits until it shows a screen. */
    public static FakeMIDlet startGame(String midletClass) throws Exception {
        CalraRel launcher = launcher();
        // The list shows on the display's own thread: wait for it, so that the game's screen is what ends the wait below.
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
        Displayable list = current();
        launcher.startGame(indexOf(midletClass));
        waitFor(new Condition() {
            public boolean holds() { return CalraRel.running != null; }
        });
        final Displayable listShown = list;
        waitFor(new Condition() {
            public boolean holds() { return current() != listShown; }
        });
        return CalraRel.running;
    }

    /** Presses and releases a key on the current canvas, as the device delivers it. */
    public static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        key("keyReleased", keyCode);
    }

    /** Calls the current canvas's keyPressed, keyRepeated or keyReleased with the code (none once the list is back). */
    public static void key(String method, int keyCode) throws Exception {
        java.lang.reflect.Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        // A key that ended the game leaves the list current (Display shows it on its own thread).
        Displayable target = current();
        if (target instanceof Canvas) {
            m.invoke(target, new Object[] {new Integer(keyCode)});
        }
    }

    /** True once the game has ended and the launcher's list is back. */
    public static boolean listIsBack() {
        return CalraRel.running == null && current() instanceof javax.microedition.lcdui.List;
    }

    public static Displayable current() {
        return Display.getDisplay(CalraRel.instance).getCurrent();
    }

    /** Paints the current canvas into a 176x204 image and returns its pixels. */
    public static int[] screen() throws Exception {
        Image image = Image.createImage(176, 204);
        Graphics g = image.getGraphics();
        Canvas c = (Canvas) current();
        java.lang.reflect.Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(c, g);
        int[] pixels = new int[176 * 204];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 204);
        return pixels;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the condition; fails the test if it never holds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
