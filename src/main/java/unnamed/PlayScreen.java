package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Play: a level of 16-px tiles scrolls under the crosshair, the player stands at the bottom, and the
 * objects of the level (soldiers, hovers, turrets, barrels, crates) stand on it. Enemies on screen
 * fire at the player; the level is won when every enemy is down and lost when health runs out.
 */
public class PlayScreen {

	RedFaction		game;
	Graphics		currentGraphics;
	Image			tiles;
	/** The eight sounds SoundPlayer.loadSounds takes: 0 shot, 1 menu, 2 enemy down, 3 explosion, 4 pickup, 5 player hit. */
	String[]		soundFiles		= { "/sfx0.wav", "/sfx1.wav", "/sfx2.wav", "/sfx3.wav", "/sfx4.wav", "/sfx5.wav", "/sfx6.wav", "/sfx7.wav" };

	int				levelIndex;
	boolean			resumed, restartFlag;
	// frames since the level started; enemies time their fire by it
	int				frameCount;
	// 2 when the last level is done
	int				resultCode;
	// when play was paused, and the ms paused in this level
	long			pauseStart, pausedTime;
	long			levelStart;
	// the level's time in ms, shots that hit, shots fired, kills and enemies
	long			levelTime;
	int				levelHits, levelShots, levelKillCount, levelEnemies;
	// the same over the whole game
	long			elapsedMs;
	int				totalHits, totalShots, killCount, killTarget;

	byte[]			map;
	int				mapWidth, mapHeight, objCount;
	int[]			objX, objY, objType, objHealth, objShot, objAnim;
	int				viewX, crossX, crossY, health, ammo, reloadTimer, flashTimer, hurtTimer, impactX, impactY, impactTimer;

	// object types: 0-2 soldiers, 3 hover, 4 turret (the enemies), 5 barrel, 6 crate, 7 health pickup
	int[]			widths			= { 12, 12, 12, 24, 16, 12, 16, 12 };
	int[]			heights			= { 28, 28, 28, 12, 16, 16, 16, 12 };
	int[]			healths			= { 1, 2, 3, 2, 3, 1, 1, 1 };
	// frames between an enemy's shots, by difficulty
	int[]			fireRate		= { 60, 45, 30 };
	// directions 0..7 clockwise from up, as RedFactionCanvas maps the digits
	int[]			dirX			= { 0, 1, 1, 1, 0, -1, -1, -1 };
	int[]			dirY			= { -1, -1, 0, 1, 1, 1, 0, -1 };

	static {
		CalraRel.classLoaded("bq");
	}

	PlayScreen(RedFaction game) {
		this.game = game;
	}

	void loadTiles(String file) {
		try {
			tiles = CalraRel.createImage(file, "bq");
		} catch (Exception e) {
			CalraRel.out.println("Can't load " + file);
		}
	}

	/**
	 * /levelN.dat: width and height in tiles, a tile index per cell row by row, then the object
	 * count and for each object its tile column, tile row (it stands on that row) and type; one byte
	 * each.
	 */
	void initLevel(int level) {
		try {
			DataInputStream in = new DataInputStream(CalraRel.getResourceAsStream(getClass(), "/level" + level + ".dat", "bq"));
			mapWidth = in.read();
			mapHeight = in.read();
			map = new byte[mapWidth * mapHeight];
			in.readFully(map);
			objCount = in.read();
			objX = new int[objCount];
			objY = new int[objCount];
			objType = new int[objCount];
			objHealth = new int[objCount];
			objShot = new int[objCount];
			objAnim = new int[objCount];
			levelEnemies = 0;
			for (int i = 0; i < objCount; i++) {
				objX[i] = in.read() << 4;
				objY[i] = (in.read() + 1) << 4;
				objType[i] = in.read();
				objHealth[i] = healths[objType[i]];
				if (objType[i] < 5) {
					levelEnemies++;
				}
			}
		} catch (Exception e) {
			CalraRel.out.println("Can't load level " + level);
		}
	}

	void startGame() {
		elapsedMs = 0;
		totalHits = 0;
		totalShots = 0;
		killCount = 0;
		killTarget = 0;
	}

	void loadLevel() {
		initLevel(levelIndex);
		health = 100;
		ammo = 10;
		reloadTimer = 0;
		hurtTimer = 0;
		impactTimer = 0;
		viewX = 0;
		crossX = game.centerX;
		crossY = game.centerY;
		levelHits = 0;
		levelShots = 0;
		levelKillCount = 0;
		frameCount = 0;
		pausedTime = 0;
		levelStart = System.currentTimeMillis();
		game.canvas.setLabels(game.labels[77], game.labels[30]);
	}

	void update() {
		// The menu hands play back through resumed; the pause menu's restart reloads the level.
		if (resumed) {
			resumed = false;
			if (restartFlag) {
				restartFlag = false;
				loadLevel();
			}
			return;
		}
		if ((game.keysPressed & 0x600) != 0) {
			game.pauseGame();
			return;
		}
		frameCount++;
		int keys = game.keysHeld;
		if (game.digitDirection >= 0) {
			crossX += dirX[game.digitDirection] << 2;
			crossY += dirY[game.digitDirection] << 2;
		}
		int step = ((keys & 2) != 0 ? 4 : 0) - ((keys & 1) != 0 ? 4 : 0);
		crossX = Math.max(0, Math.min(game.screenWidth - 1, crossX + step));
		step = ((keys & 8) != 0 ? 4 : 0) - ((keys & 4) != 0 ? 4 : 0);
		crossY = Math.max(0, Math.min(playerY() - 1, crossY + step));
		// the crosshair at either edge scrolls the level
		if (crossX < 16) {
			viewX -= 4;
		}
		if (crossX >= game.screenWidth - 16) {
			viewX += 4;
		}
		viewX = Math.max(0, Math.min((mapWidth << 4) - game.screenWidth, viewX));
		if (flashTimer > 0) {
			flashTimer--;
		}
		if (hurtTimer > 0) {
			hurtTimer--;
		}
		if (impactTimer > 0) {
			impactTimer--;
		}
		if (reloadTimer > 0) {
			reloadTimer--;
			if (reloadTimer == 0) {
				ammo = 10;
			}
		} else if ((game.keysPressed & 0x20800) != 0) {
			fire();
		}
		int rate = fireRate[game.settings[1]];
		for (int i = 0; i < objCount; i++) {
			if (objAnim[i] > 0) {
				objAnim[i]--;
			}
			if (objShot[i] > 0) {
				// a shot reaches the player in ten frames
				if (++objShot[i] > 10) {
					objShot[i] = 0;
					health -= 10;
					hurtTimer = 4;
					game.sound.play(5);
				}
			} else if (objType[i] < 5 && objHealth[i] > 0 && objX[i] + widths[objType[i]] > viewX && objX[i] < viewX + game.screenWidth
					&& (frameCount + i * 13) % rate == 0) {
				objShot[i] = 1;
			}
		}
		if (health <= 0) {
			game.gameInProgress = false;
			game.menuScreen.setState(15, 0);
			game.state = 2;
		} else if (levelKillCount == levelEnemies) {
			endLevel();
		}
	}

	void fire() {
		ammo--;
		levelShots++;
		flashTimer = 2;
		if (ammo == 0) {
			reloadTimer = 20;
		}
		game.sound.play(0);
		impactX = viewX + crossX;
		impactY = crossY;
		impactTimer = 3;
		// the object drawn last is in front
		for (int i = objCount - 1; i >= 0; i--) {
			int t = objType[i];
			if (objHealth[i] > 0 && impactX >= objX[i] && impactX < objX[i] + widths[t] && impactY >= objY[i] - heights[t] && impactY < objY[i]) {
				levelHits++;
				hit(i);
				return;
			}
		}
	}

	void hit(int i) {
		switch (objType[i]) {
		case 5:
			// a barrel explodes and takes every enemy within 32 px with it
			objHealth[i] = 0;
			objAnim[i] = 8;
			game.sound.play(3);
			for (int j = 0; j < objCount; j++) {
				if (objType[j] < 5 && objHealth[j] > 0 && Math.abs(objX[j] - objX[i]) < 32 && Math.abs(objY[j] - objY[i]) < 32) {
					objHealth[j] = 1;
					hit(j);
				}
			}
			break;
		case 6:
			objType[i] = 7;
			break;
		case 7:
			objHealth[i] = 0;
			health = Math.min(100, health + 25);
			game.sound.play(4);
			break;
		default:
			if (--objHealth[i] == 0) {
				objAnim[i] = 8;
				objShot[i] = 0;
				levelKillCount++;
				game.sound.play(2);
			}
		}
	}

	/**
	 * Fills the level's stats and the game's totals, then shows the stats screen; the next level's
	 * briefing follows it, or after the last level the final stats.
	 */
	void endLevel() {
		levelTime = System.currentTimeMillis() - levelStart - pausedTime;
		elapsedMs += levelTime;
		totalHits += levelHits;
		totalShots += levelShots;
		killCount += levelKillCount;
		killTarget += levelEnemies;
		if (levelIndex == 7) {
			resultCode = 2;
			game.gameInProgress = false;
		} else {
			resultCode = 1;
			levelIndex++;
		}
		game.menuScreen.setState(16, 0);
		game.state = 2;
	}

	int playerY() {
		return game.screenHeight - 20;
	}

	void paint(Graphics g) {
		Image[] images = game.images;
		int w = game.screenWidth;
		g.setClip(0, 0, w, game.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, w, game.screenHeight);
		for (int cx = viewX >> 4; cx < mapWidth && cx << 4 < viewX + w; cx++) {
			for (int cy = 0; cy < mapHeight; cy++) {
				int x = (cx << 4) - viewX;
				g.setClip(x, cy << 4, 16, 16);
				g.drawImage(tiles, x - (map[cy * mapWidth + cx] << 4), cy << 4, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setClip(0, 0, w, game.screenHeight);
		int py = playerY();
		for (int i = 0; i < objCount; i++) {
			int t = objType[i];
			int x = objX[i] - viewX + (widths[t] >> 1);
			int y = objY[i];
			if (objHealth[i] > 0) {
				switch (t) {
				case 3:
					g.drawImage(images[36], x, y + 8, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawImage(images[30], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 4:
					g.drawImage(images[34], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 5:
					g.drawImage(images[24], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 6:
					g.drawImage(images[25], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 7:
					g.drawImage(images[21], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				default:
					g.drawImage(images[9], x, y, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawImage(images[14], x, y - 10, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawImage(images[16 + t], x, y - 20, Graphics.HCENTER | Graphics.BOTTOM);
				}
			} else if (objAnim[i] > 0) {
				g.drawImage(images[t == 5 ? 11 : 20], x, y, Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (objShot[i] > 0) {
				y -= heights[t] >> 1;
				g.drawImage(images[31], x + (game.centerX - x) * objShot[i] / 10, y + (py - 20 - y) * objShot[i] / 10, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (impactTimer > 0) {
			g.drawImage(images[10], impactX - viewX, impactY, Graphics.HCENTER | Graphics.VCENTER);
		}
		// the player, from behind, at the bottom of the screen
		g.drawImage(images[9], game.centerX, py, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(images[hurtTimer > 0 ? 13 : 12], game.centerX, py - 10, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(images[15], game.centerX, py - 26, Graphics.HCENTER | Graphics.BOTTOM);
		if (flashTimer > 0) {
			g.drawImage(images[35], game.centerX + 8, py - 26, Graphics.HCENTER | Graphics.BOTTOM);
		}
		g.drawImage(images[reloadTimer > 0 ? 29 : 0], crossX, crossY, Graphics.HCENTER | Graphics.VCENTER);
		// the console: health bar, ammo and enemies left
		g.drawImage(images[38], 0, py, Graphics.LEFT | Graphics.TOP);
		g.setClip(4, py + 4, health >> 1, 8);
		g.drawImage(images[32], 4, py + 4, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, w, game.screenHeight);
		g.drawImage(images[23], 70, py + 4, Graphics.LEFT | Graphics.TOP);
		drawNumber(g, ammo, 80, py + 6);
		drawNumber(g, levelEnemies - levelKillCount, w - 30, py + 6);
	}

	/** The digit font holds 0-9 side by side, 6 px each. */
	void drawNumber(Graphics g, int n, int x, int y) {
		String s = String.valueOf(n);
		for (int i = 0; i < s.length(); i++) {
			g.setClip(x + i * 6, y, 6, 8);
			g.drawImage(game.images[1], x + i * 6 - (s.charAt(i) - '0') * 6, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bq");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
