package unnamed;

import calrarel.CalraRel;

/**
 * One of TileMap's 48 entity slots: the player (slot 0), people, pickups and effects. Positions are
 * pixels in x and y and 8.8 fixed point in fixedX and fixedY; speeds are 8.8 too. Its scripts run in
 * update, and tick hands its frame to TileMap's sprite list.
 */
public final class MapEntity {
	/** The first label of each loaded script file: 0 the player's, 1 the enemies', 2 everything else's. */
	public static byte[] scriptBases;

	public ActionScript scriptA, scriptB, scriptC, effectScript, moveScript, script;
	public int x, y, fixedX, fixedY, frame, speedX, speedY, offsetX, offsetY, moveSpeed;
	public int targetX, targetY, savedTargetX, savedTargetY, flags, frameTimer;
	public short health, boundsLeft, boundsTop, boundsRight, boundsBottom, timer, counter;
	/** type: 1 enemy, 2 hostage, 3 object, 4 player. direction: 0 up, 2 right, 4 down, 6 left. */
	public byte type, frameCount, spawnList, spawnEntry, spawnKind, variant, phase, direction, layer, kind, group;
	public boolean active, interactive, visible = true, busy;

	static {
		CalraRel.classLoaded("bg");
	}

	public MapEntity() {
		scriptA = new ActionScript(ActionScript.MODE_OFF);
		scriptB = new ActionScript(ActionScript.MODE_OFF);
		scriptC = new ActionScript(ActionScript.MODE_OFF);
		effectScript = new ActionScript(ActionScript.MODE_OFF);
		moveScript = new ActionScript(ActionScript.MODE_OFF);
		script = new ActionScript(ActionScript.MODE_OFF);
	}

	/**
	 * Runs the scripts, then moves: towards the target at moveSpeed while flag 512 is set (setting
	 * 2048 on arrival), else by speedX and speedY. A blocked cell stops that axis only, and so does a
	 * row where the frame, drawn up to its y offset above the point, would reach above the map.
	 */
	public final void update() {
		script.execute(this);
		scriptA.execute(this);
		scriptB.execute(this);
		scriptC.execute(this);
		effectScript.execute(this);
		moveScript.execute(this);
		if (!active)
			return;
		if ((flags & 512) != 0) {
			speedX = Math.max(-moveSpeed, Math.min(moveSpeed, targetX - x)) << 8;
			speedY = Math.max(-moveSpeed, Math.min(moveSpeed, targetY - y)) << 8;
			if (x == targetX && y == targetY)
				flags = flags & ~512 | 2048;
		}
		if (!blocked(fixedX + speedX >> 8, y))
			fixedX += speedX;
		int nextY = fixedY + speedY >> 8;
		if (!blocked(fixedX >> 8, nextY) && nextY + offsetY >= GameAssets.getFrameOffY(frame))
			fixedY += speedY;
		x = fixedX >> 8;
		y = fixedY >> 8;
	}

	private static boolean blocked(int px, int py) {
		return px < 0 || py < 0 || px >= TileMap.mapPixelWidth || py >= TileMap.mapPixelHeight || TileMap.isBlocked(px >> 4, py >> 4);
	}

	public final void tick() {
		if (visible)
			TileMap.addFrameSprite((short) (x + offsetX - TileMap.viewX), (short) (y + offsetY - TileMap.viewY), (short) frame, direction, -1, (byte) 1, false);
	}

	public final void remove() {
		TileMap.releaseEntity(this);
	}

	/** Frees the slot: its scripts stop and what spawnEntity does not set goes back to its start. */
	public final void deactivate() {
		active = false;
		scriptA.stop();
		scriptB.stop();
		scriptC.stop();
		effectScript.stop();
		moveScript.stop();
		script.stop();
		speedX = speedY = offsetX = offsetY = frame = 0;
		direction = 0;
		visible = true;
		busy = false;
	}

	public final void destroy() {
		deactivate();
		scriptA = scriptB = scriptC = effectScript = moveScript = script = null;
	}

	/** -1 and 1 turn a quarter to the left or right, -2 turns round. */
	public final void turn(byte quarters) {
		direction = (byte) (direction + (quarters << 1) & 7);
	}

	/**
	 * The scripts' events: 1 hit (the player loses a, an enemy dies), 2 give item a (1 grenades, 2
	 * ammo, 3 clips, 4 medikits) b times and go, 3 hostage taken, 4 exit reached, 5 blow up here, 6
	 * hit the player for a.
	 */
	public final void runEvent(byte event, byte a, byte b) {
		switch (event) {
			case 1:
				if (type == 4) {
					health -= a;
					GameAssets.startItem(0, false);
					GameAssets.vibrate(1);
				} else if (type == 1) {
					GameState.stageKills++;
					GameState.totalKills++;
					GameState.score += 10;
					remove();
				}
				break;
			case 2:
				if (a == 1)
					GameState.grenades += b;
				else if (a == 2)
					GameState.ammo += b;
				else if (a == 3)
					GameState.clips += b;
				else
					GameState.medikits += b;
				GameAssets.startItem(a, true);
				remove();
				break;
			case 3:
				GameState.hasHostage = true;
				GameState.showPopup(1);
				break;
			case 4:
				if (GameState.hasHostage)
					GameState.winStage();
				else
					GameState.showPopup(2);
				break;
			case 5:
				GameState.pendingX = x;
				GameState.pendingY = y;
				remove();
				break;
			case 6:
				GameState.player.runEvent((byte) 1, a, b);
				break;
		}
	}

	/** Within range tiles on both axes. */
	public final boolean isWithinRange(MapEntity other, int range) {
		return Math.abs(other.x - x) >> 4 <= range && Math.abs(other.y - y) >> 4 <= range;
	}

	public final boolean isTouching(MapEntity other) {
		return Math.abs(other.x - x) < 16 && Math.abs(other.y - y) < 16;
	}

	public final void faceTowards(MapEntity other) {
		if (Math.abs(other.x - x) > Math.abs(other.y - y))
			direction = (byte) (other.x > x ? 2 : 6);
		else
			direction = (byte) (other.y > y ? 4 : 0);
	}

	/** True when no blocked cell lies on the straight line to the point, checked every 8 pixels. */
	public final boolean canReach(int px, int py) {
		int steps = Math.max(Math.abs(px - x), Math.abs(py - y)) >> 3;
		for (int i = 1; i <= steps; i++) {
			if (blocked(x + (px - x) * i / steps, y + (py - y) * i / steps))
				return false;
		}
		return true;
	}

	public final boolean nearBy(int px, int py, int range) {
		return Math.abs(px - x) <= range && Math.abs(py - y) <= range;
	}

	/** Sends the main script to the state, with variant and phase. */
	public final void setAction(byte state, byte variant, byte phase) {
		script.setState(state);
		this.variant = variant;
		this.phase = phase;
	}

	/** A blast at the point: every enemy and the player within 32 pixels is hit for 50. */
	public static final void blastAt(int px, int py) {
		for (int i = 0; i < 48; i++) {
			MapEntity e = TileMap.entities[i];
			if (e.active && (e.type == 1 || e.type == 4) && e.nearBy(px, py, 32))
				e.runEvent((byte) 1, (byte) 50, (byte) 0);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bg");
	}

	public static void staticSuperCleaningRoutine() {
		scriptBases = null;
	}
}
