/*
 * Runs the whole game from mainLoop: while state is 0 it loads assets and the three scripts, then
 * each frame it polls keys, dispatches on state and repaints, until state becomes 7. changeState
 * sets up a stage on entry to 5, and updatePlay drives one playing frame in priority order: stage
 * end, button popup, menu, pause keys, then movement, camera, delayed events and death. winStage
 * and toTitle leave play. draw reads the same static fields to paint the loading bar, the stage
 * with its HUD and overlays, or the title screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * The game's state machine, main loop and drawing; all static. States: 0 loading, 1 title menu, 5
 * playing, 6 stage won (the stats panel), 7 exit.
 */
public final class GameState {
	public static byte state;
	/** 5 asks the stage to end at the next update. */
	public static byte pendingState;
	public static boolean menuActive, inGame, popupShown, hudFrozen, showCodes;
	public static int loadProgress, stateFlags;

	/** Each row: heading (texts[64 + v], or -1), text index, left action, right action, duration (0 = buttons). */
	public static byte[][] popupDefs;
	/** The text of each popup action's button: 0 close, 1 play the stage again, 2 back to the title. */
	public static short[] actionLabels;

	public static int shownHealth, stageRescued, stageKills, codePartOne, codePartTwo, codePartThree;
	public static byte clips;

	// Saved progress
	public static byte settingLevel, settingTimer, lives, continues, grenades, medikits, totalRescued, totalKills, currentStage;
	public static short score, ammo;
	public static boolean bonusFound, extraUnlocked, hasHostage;

	// World
	public static MapEntity player, cameraTarget, pendingSource;
	/** -1 keeps the target centred; 0 moves a 70x102 box at cameraX, cameraY that holds the target. */
	public static byte cameraLock;
	public static short cameraX, cameraY, pendingValue;
	public static int eventFlags, pendingDelay, pendingX, pendingY;

	static {
		CalraRel.classLoaded("be");
		// Rows 1 and 2 last 30 and have no buttons; row 3, shown on death, is the only one with
		// two actions: 1 replays the stage, 2 goes to the title.
		popupDefs = new byte[][] {{0, 0, 0, -1, 0}, {1, 1, -1, -1, 30}, {2, 2, -1, -1, 30}, {3, 3, 1, 2, 0}};
		actionLabels = new short[] {58, 102, 103};
	}

	public static final void mainLoop() {
		state = 0;
		new Thread(DieHard.screen).start();
		GameAssets.loadAll();
		ActionScript.clearBuffers();
		MapEntity.scriptBases = new byte[] {ActionScript.loadScript("player.as"), ActionScript.loadScript("enemy.as"), ActionScript.loadScript("objects.as")};
		GameAssets.initScreen();
		DieHard.screen.running = false;
		menuActive = true;
		inGame = false;
		changeState((byte) 1, (byte) 1, false);
		GameAssets.currentMusic = 0;
		GameAssets.resumeMusic();
		while (state != 7) {
			DieHard.screen.waitForFrame();
			GameScreen.updateKeyStates();
			if (!popupShown)
				GameAssets.setPopupTimed(false, 0);
			if (state == 5)
				updatePlay();
			else if (state == 6) {
				// Stage 12 is the last: confirming its stats panel returns to the title instead of
				// loading a thirteenth stage.
				if (GameScreen.isJustPressed(13) || GameScreen.anyJustPressed(GameScreen.fireKeys)) {
					if (currentStage < 12) {
						currentStage++;
						changeState((byte) 5, (byte) 5, false);
					} else
						toTitle();
				}
			} else
				GameAssets.updateInput();
			DieHard.screen.repaintNow();
		}
		GameAssets.stopMusic();
		GameAssets.disposeAll();
	}

	/**
	 * Does newState's entry work (loading the stage for 5 unless keepLevel), then goes on in
	 * nextState; an exit (7) asked for meanwhile stands.
	 */
	public static final void changeState(byte newState, byte nextState, boolean keepLevel) {
		if (newState == 5 && !keepLevel) {
			GameAssets.stopMusic();
			if (TileMap.entities != null)
				TileMap.unload();
			TileMap.loadLevel(currentStage);
			player = cameraTarget = TileMap.entities[0];
			eventFlags = stageKills = stageRescued = pendingDelay = 0;
			pendingX = pendingY = -1;
			pendingState = 0;
			hasHostage = false;
			shownHealth = 0;
			// A stock above 30 carries over; anything lower is topped up to 30 on every stage
			// start or replay.
			if (ammo < 30)
				ammo = 30;
			menuActive = hudFrozen = false;
			inGame = true;
			for (int i = 0; i < 5; i++)
				GameAssets.startItem(i, false);
			// Row 0's only button closes the popup, so each stage opens on a message the player
			// dismisses.
			showPopup(0);
		}
		// An exit set while the stage was loading wins over nextState, so the main loop still
		// ends.
		if (state != 7)
			state = nextState;
	}

	private static void updatePlay() {
		// Checked first, so a requested stage end beats any popup, menu or key input in the same
		// frame.
		if (pendingState == 5) {
			pendingState = 0;
			// The Hostage row resumes the game before it asks; Quit leaves the HUD frozen.
			if (currentStage == 12 && hasHostage && !hudFrozen)
				winStage();
			else
				toTitle();
		} else if (popupShown && !GameAssets.popupTimed) {
			if (GameScreen.anyJustPressed(GameScreen.upKeys))
				GameAssets.scrollPopup((byte) 0);
			else if (GameScreen.anyJustPressed(GameScreen.downKeys))
				GameAssets.scrollPopup((byte) 1);
			if (GameScreen.isJustPressed(12))
				GameAssets.pressPopupButton((byte) 0);
			else if (GameScreen.isJustPressed(13))
				GameAssets.pressPopupButton((byte) 1);
		} else if (menuActive)
			GameAssets.updateInput();
		else if (GameScreen.isJustPressed(12) || GameScreen.isJustPressed(13))
			pause();
		else {
			int dx = 0, dy = 0;
			if (GameScreen.anyPressed(GameScreen.upKeys)) {
				dy = -1;
				player.direction = 0;
			} else if (GameScreen.anyPressed(GameScreen.downKeys)) {
				dy = 1;
				player.direction = 4;
			}
			if (GameScreen.anyPressed(GameScreen.leftKeys)) {
				dx = -1;
				player.direction = 6;
			} else if (GameScreen.anyPressed(GameScreen.rightKeys)) {
				dx = 1;
				player.direction = 2;
			}
			// The horizontal direction is assigned last, so up plus left faces 6; each pressed
			// axis gets speed 512 (1 << 9), the other 0.
			player.speedX = dx << 9;
			player.speedY = dy << 9;
			if (GameScreen.anyJustPressed(GameScreen.fireKeys))
				fire();
			TileMap.update();
			if (cameraLock == -1)
				TileMap.centerOn(cameraTarget);
			else {
				// Keeps cameraX between target.x - 70 and target.x: with cameraX 100 and target.x
				// 180, min gives 100 and max gives 110, so the view scrolls to 145.
				cameraX = (short) Math.max(Math.min(cameraX, cameraTarget.x), cameraTarget.x - 70);
				cameraY = (short) Math.max(Math.min(cameraY, cameraTarget.y), cameraTarget.y - 102);
				TileMap.scrollTo(cameraX + 35, cameraY + 51);
			}
			if (pendingX != -1)
				TileMap.spawnBurst(pendingX, pendingY);
			// The pre-decrement fires the event on exactly the frame the delay reaches 0; a delay
			// already at 0 never fires.
			if (pendingDelay > 0 && --pendingDelay == 0)
				pendingSource.runEvent((byte) pendingValue, (byte) -1, (byte) -1);
			// A medikit is used before the death check, so the death popup appears only once none
			// are left.
			if (player.health <= 0 && medikits > 0) {
				medikits--;
				player.health = 200;
				GameAssets.startItem(4, true);
			}
			if (player.health <= 0 && state == 5)
				showPopup(3);
		}
	}

	/** Shoots the first enemy within 5 tiles in a clear line, turning to it; an empty gun takes a clip first. */
	private static void fire() {
		if (ammo == 0 && clips > 0) {
			clips--;
			ammo = 10;
			GameAssets.startItem(3, true);
		}
		if (ammo > 0) {
			ammo--;
			GameAssets.startItem(2, true);
			// Slot 0 is the player, so enemies are sought from slot 1; the first match in slot
			// order is hit, not the nearest.
			for (int i = 1; i < 48; i++) {
				MapEntity e = TileMap.entities[i];
				if (e.active && e.type == 1 && player.isWithinRange(e, 5) && player.canReach(e.x, e.y)) {
					player.faceTowards(e);
					e.runEvent((byte) 1, (byte) 0, (byte) 0);
					return;
				}
			}
		}
	}

	static final void showPopup(int index) {
		GameAssets.showPopupFull(index, 136, 100, 8, popupDefs[index][4] != 0);
	}

	/** The hostage is out: its health (the player's, in percent) and the next stage are saved. */
	static final void winStage() {
		GameAssets.closePopup();
		// Health 150 stores 75, as full health is 200.
		GameAssets.hostageHealth[currentStage] = (byte) (player.health / 2);
		stageRescued = 1;
		totalRescued++;
		score += player.health;
		// The unlocked stage only ever moves forward; replaying an earlier stage leaves it
		// unchanged.
		if (currentStage < 12 && GameAssets.stage <= currentStage)
			GameAssets.stage = (byte) (currentStage + 1);
		GameAssets.hasProgress = true;
		GameAssets.saveGame();
		// The codes panel is shown only after the last stage; its three parts are the running
		// totals at that moment.
		showCodes = currentStage == 12;
		codePartOne = score;
		codePartTwo = totalRescued;
		codePartThree = totalKills;
		state = 6;
	}

	private static void toTitle() {
		GameAssets.closePopup();
		inGame = false;
		menuActive = true;
		GameAssets.setScreen((short) 0);
		state = 1;
		if (GameAssets.soundFlag == 0) {
			GameAssets.currentMusic = 0;
			GameAssets.resumeMusic();
		}
	}

	public static final void pause() {
		// Pausing while a menu is already up does nothing; hudFrozen stays true until resumeGame
		// clears it.
		if (!menuActive) {
			GameAssets.setScreen((short) 7);
			menuActive = true;
			inGame = true;
			hudFrozen = true;
		}
	}

	public static final void resumeGame() {
		menuActive = hudFrozen = false;
		GameScreen.resetKeys();
	}

	public static final void runPopupAction(byte action) {
		GameAssets.closePopup();
		// Action 0 only closes the popup; 1 reloads the current stage from scratch.
		if (action == 1)
			changeState((byte) 5, (byte) 5, false);
		else if (action == 2)
			toTitle();
	}

	/** Moves the shown health one step (n, or 2 when n is 0) towards the player's. */
	public static final void updateShownHealth(int n) {
		int step = n > 0 ? n : 2;
		// Shown 100, health 150 and n 0 give step 2, so the value becomes 102; when the gap is
		// smaller than the step, it lands exactly on health.
		shownHealth += Math.max(-step, Math.min(step, player.health - shownHealth));
	}

	/** The icon frame at x, y and, unless value is -1, the value to its right. */
	public static final void drawCounter(Graphics g, int x, int y, int value, int frameIcon) {
		GameAssets.drawFrame(g, frameIcon, 0, x, y);
		if (value != -1)
			GameAssets.drawNumber(g, x + GameAssets.getFrameW(frameIcon) + 2, y, value);
	}

	public static final String formatCode(int code) {
		// Keeps the last four characters: 42 becomes "0042", and 12345 becomes "2345".
		String digits = "0000" + code;
		return digits.substring(digits.length() - 4);
	}

	public static final void draw(Graphics g) {
		GameScreen.clipFullScreen(g);
		if (state == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 204);
			g.setColor(13421772);
			// Each unit of progress adds 6 pixels, so the bar is full at 27 (162 capped to 160).
			g.fillRect(8, 100, Math.min(loadProgress * 6, 160), 4);
		} else if (state == 5 || state == 6) {
			TileMap.draw(g);
			GameAssets.renderItems(g);
			if (GameAssets.itemState[0] != 4) {
				GameScreen.clipShortScreen(g);
				g.setColor(16711680);
				// The bar's inner width scales from 0 to the frame width minus 2 at health 200: a
				// 52-pixel frame gives 25 pixels at 100.
				g.fillRect(GameAssets.itemX[0] + 1, GameAssets.itemY[0] + 1, shownHealth * (GameAssets.getFrameW(9) - 2) / 200, GameAssets.getFrameH(9) - 2);
			}
			GameScreen.clipFullScreen(g);
			g.setColor(0);
			// A 12-pixel strip at the bottom holds a fixed text; popup, menu and stats panel are
			// drawn after it, on top.
			g.fillRect(0, 192, 176, 12);
			GameAssets.font.drawString(g, GameAssets.texts[95], 2, 193, 0);
			if (popupShown)
				GameAssets.drawPopup(g, 0, 0, (byte) 0);
			if (menuActive)
				GameAssets.drawScreen(g);
			if (state == 6)
				GameAssets.drawStatsPanel(g);
		} else if (state == 1)
			GameAssets.drawScreen(g);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("be");
		popupDefs = new byte[][] {{0, 0, 0, -1, 0}, {1, 1, -1, -1, 30}, {2, 2, -1, -1, 30}, {3, 3, 1, 2, 0}};
		actionLabels = new short[] {58, 102, 103};
	}

	/**
	 * Clears popupDefs and actionLabels too, so staticClinitSuperClone must run again before any
	 * popup is shown.
	 */
	public static void staticSuperCleaningRoutine() {
		state = pendingState = 0;
		menuActive = inGame = popupShown = hudFrozen = showCodes = false;
		loadProgress = stateFlags = shownHealth = stageRescued = stageKills = 0;
		codePartOne = codePartTwo = codePartThree = 0;
		popupDefs = null;
		actionLabels = null;
		clips = settingLevel = settingTimer = lives = continues = grenades = medikits = totalRescued = totalKills = currentStage = 0;
		score = ammo = cameraX = cameraY = pendingValue = 0;
		bonusFound = extraUnlocked = hasHostage = false;
		player = cameraTarget = pendingSource = null;
		cameraLock = 0;
		eventFlags = pendingDelay = pendingX = pendingY = 0;
	}
}
