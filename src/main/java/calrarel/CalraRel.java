package calrarel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

/**
 * The one real MIDlet: a list of the games in the build, and the services they call. One game runs
 * at a time; its resources come from /res/GAME/ and its record stores are named "N/name", N being
 * its place in GAMES.
 */
public class CalraRel extends MIDlet implements CommandListener {
    /** The MIDlet classes of the ten games, in list order. */
    static final String[] GAMES = {
        "game.GameMidlet", "unnamed.GloftDIEH", "unnamed.GameMIDlet", "unnamed.BIA", "unnamed.Joe",
        "unnamed.cMIDlet", "unnamed.DieHard", "unnamed.GameMidlet2", "unnamed.RedFaction", "unnamed.GameMidlet"
    };

    /** The phone's end key: it ends the running game, as a phone's application manager does. */
    public static final int END_KEY = -10;

    public static PrintStream out = System.out;
    public static CalraRel instance;
    static FakeMIDlet running;
    static int game = -1;
    /** The running game's threads: the launcher starts the game in it and interrupts it at the end. */
    static ThreadGroup threads;
    /** The keys that the games' classes have registered. */
    static final Vector keys = new Vector();
    /** The launcher's own threads, and the one that frees the statics of the game that ended last. */
    static ThreadGroup home;
    static Thread cleaner;

    private final Vector shown = new Vector();
    private List list;
    private final Command exit = new Command("Exit", Command.EXIT, 1);

    public CalraRel() {
        instance = this;
        home = Thread.currentThread().getThreadGroup();
    }

    protected void startApp() {
        if (list == null) {
            list = new List("Games", List.IMPLICIT);
            for (int i = 0; i < GAMES.length; i++) {
                try {
                    Class.forName(GAMES[i], false, CalraRel.class.getClassLoader());
                    list.append(GAMES[i], null);
                    shown.addElement(new Integer(i));
                } catch (Throwable notBuilt) {
                }
            }
            list.addCommand(exit);
            list.setCommandListener(this);
            Display.getDisplay(this).setCurrent(list);
        } else if (running != null) {
            try {
                running.startApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void pauseApp() {
        if (running != null) {
            running.pauseApp();
        }
    }

    protected void destroyApp(boolean unconditional) {
        endGame();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            endGame();
            notifyDestroyed();
        } else if (c == List.SELECT_COMMAND && list.getSelectedIndex() >= 0) {
            startGame(((Integer) shown.elementAt(list.getSelectedIndex())).intValue());
        }
    }

    /**
     * Creates the game's MIDlet and starts it; a game that fails to start gives the list back.
     */
    public void startGame(final int index) {
        if (running != null) {
            return;
        }
        try {
            if (cleaner != null) {
                cleaner.join();
            }
        } catch (InterruptedException e) {
        }
        game = index;
        for (int i = 0; i < keys.size(); i++) {
            ClassManager.reinitClass((String) keys.elementAt(i));
        }
        threads = new ThreadGroup(GAMES[index]);
        new Thread(threads, new Runnable() {
            public void run() {
                try {
                    ((FakeMIDlet) Class.forName(GAMES[index]).newInstance()).startApp();
                } catch (Throwable t) {
                    t.printStackTrace();
                    gameEnded(running);
                }
            }
        }).start();
    }

    /**
     * The end key's work: the running game's destroyApp(true), then its end.
     */
    public static void endGame() {
        FakeMIDlet midlet = running;
        if (midlet != null) {
            try {
                midlet.destroyApp(true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            gameEnded(midlet);
        }
    }

    /**
     * Called once a game has ended; the list comes back. A game that has already ended changes nothing.
     */
    static void gameEnded(FakeMIDlet midlet) {
        if (midlet == null || midlet != running) {
            return;
        }
        running = null;
        final ThreadGroup ended = threads;
        ended.interrupt();
        cleaner = new Thread(home, new Runnable() {
            public void run() {
                // The game's threads stop first (two seconds at the most), then its statics are freed.
                for (int i = 0; i < 40 && ended.activeCount() > 0; i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                for (int i = 0; i < keys.size(); i++) {
                    ClassManager.cleanClass((String) keys.elementAt(i));
                }
            }
        });
        cleaner.start();
        if (instance.list != null) {
            Display.getDisplay(instance).setCurrent(instance.list);
        }
    }

    public static void classLoaded(String key) {
        if (!keys.contains(key)) {
            keys.addElement(key);
        }
    }

    /**
     * Reads the running game's resource whatever class is passed, fully, so one read() gets it all.
     * A relative path starts at the game's root. Null when the game has no such resource.
     */
    public static InputStream getResourceAsStream(Class c, String path, String key) {
        if (game < 0) {
            return null;
        }
        InputStream in = CalraRel.class.getResourceAsStream("/res/" + GAMES[game] + (path.startsWith("/") ? "" : "/") + path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(bytes.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public static Image createImage(String path, String key) throws IOException {
        InputStream in = getResourceAsStream(null, path, key);
        if (in == null) {
            throw new IOException(path);
        }
        return Image.createImage(in);
    }

    private static String storeName(String name) {
        return game + "/" + name;
    }

    public static RecordStore openRecordStore(String name, boolean create, String key) throws RecordStoreException {
        return RecordStore.openRecordStore(storeName(name), create);
    }

    public static void deleteRecordStore(String name, String key) throws RecordStoreException {
        RecordStore.deleteRecordStore(storeName(name));
    }

    /**
     * The running game's own store names, without the prefix; null when it has none.
     */
    public static String[] listRecordStores(String key) {
        String[] all = RecordStore.listRecordStores();
        Vector own = new Vector();
        String prefix = storeName("");
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].startsWith(prefix)) {
                own.addElement(all[i].substring(prefix.length()));
            }
        }
        if (own.isEmpty()) {
            return null;
        }
        String[] names = new String[own.size()];
        own.copyInto(names);
        return names;
    }

    public static void globalKeyPressed(Canvas c, int keyCode) {
        if (keyCode == END_KEY) {
            endGame();
        } else {
            ((PublicKeys) c).__keyPressed(gameKey(keyCode));
        }
    }

    public static void globalKeyRepeated(Canvas c, int keyCode) {
        if (keyCode != END_KEY) {
            ((PublicKeys) c).__keyRepeated(gameKey(keyCode));
        }
    }

    public static void globalKeyReleased(Canvas c, int keyCode) {
        if (keyCode != END_KEY) {
            ((PublicKeys) c).__keyReleased(gameKey(keyCode));
        }
    }

    /**
     * GameMidlet2's canvas compares raw codes against the positive Motorola codes, so its game gets
     * them as the fullscreen canvases translate them; every other game gets the device's codes.
     */
    static int gameKey(int keyCode) {
        return keyCode < 0 && GAMES[game].equals("unnamed.GameMidlet2") ? -keyCode : keyCode;
    }

    /**
     * True when the command is the launcher's own and was handled here; the games' commands are theirs.
     */
    public static boolean previewCommandAction(Displayable listener, Command c, Displayable d) {
        if (c == instance.exit) {
            instance.commandAction(c, d);
            return true;
        }
        return false;
    }
}
