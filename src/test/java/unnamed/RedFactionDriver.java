package unnamed;

import static calrarel.MicroEmuTestSupport.*;

import calrarel.CalraRel;

/** Drives RedFaction through the launcher as a player does, a frame at a time. */
class RedFactionDriver {
    static RedFaction game;

    /** Starts the game from the launcher's list and waits for the language menu after loading. */
    static RedFaction start() throws Exception {
        if (CalraRel.instance != null && !listIsBack()) {
            key("keyPressed", CalraRel.END_KEY);
        }
        game = (RedFaction) startGame("unnamed.RedFaction");
        menu(0);
        return game;
    }

    /** Holds a key for a few frames, so the loop sees it pressed and then released. */
    static void tap(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(120);
        if (current() == game.canvas) {
            key("keyReleased", keyCode);
        }
        Thread.sleep(60);
    }

    /** The soft keys are RedFactionCanvas's two Commands. */
    static void soft(boolean left) throws Exception {
        RedFactionCanvas b = game.canvas;
        b.commandAction(left ? b.leftCommand : b.rightCommand, b);
        Thread.sleep(120);
    }

    /** Waits until the menu shows the state and takes keys. */
    static void menu(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return game.state == 2 && game.menuScreen.state == state && game.menuScreen.transitionTimer == 0;
            }
        });
    }

    /** Moves the menu's cursor to the row and selects it. */
    static void choose(int row) throws Exception {
        while (game.menuScreen.selectedIndex != row) {
            tap(game.menuScreen.selectedIndex < row ? -6 : -1);
        }
        tap(-20);
    }

    static void play() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return game.state == 3;
            }
        });
    }

    /** English, new game at the difficulty, through the briefing into play. */
    static PlayScreen newGame(int difficulty) throws Exception {
        start();
        choose(0);
        menu(1);
        choose(0);
        menu(9);
        choose(difficulty);
        menu(14);
        tap(-20);
        play();
        return game.playScreen;
    }

    /** Puts the crosshair on the object, scrolling the view to it, and fires once. */
    static void shoot(int i) throws Exception {
        PlayScreen p = game.playScreen;
        int t = p.objType[i];
        p.viewX = Math.max(0, Math.min((p.mapWidth << 4) - game.screenWidth, p.objX[i] - 80));
        p.crossX = p.objX[i] - p.viewX + (p.widths[t] >> 1);
        p.crossY = p.objY[i] - (p.heights[t] >> 1);
        tap(-20);
    }

    /** Shoots every enemy of the level down. */
    static void clearLevel() throws Exception {
        PlayScreen p = game.playScreen;
        for (int i = 0; i < p.objCount && game.state == 3; i++) {
            while (p.objType[i] < 5 && p.objHealth[i] > 0 && game.state == 3) {
                waitFor(new Condition() {
                    public boolean holds() {
                        return game.playScreen.reloadTimer == 0;
                    }
                });
                shoot(i);
            }
        }
    }
}
