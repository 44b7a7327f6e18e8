/*
 * Drives the game's full-screen canvas: paint hands drawing to GameState.draw, waitForFrame paces
 * frames 31 ms apart, and the key methods turn raw key codes into per-frame key states. KEYPRESSED
 * and KEYRELEASED map each code to an index from 0 to 22 through keyCodeToIndex and set that bit
 * in pressedMask or releasedMask. updateKeyStates folds both masks into keyStates once per frame
 * and clears them, so the query methods see one stable state until the next call. The constructor
 * allocates keyStates, so it must run before any key method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class GameScreen extends com.telrivia.fullscreen.MotoTallFullscreenCanvas implements Runnable {
	public long previousTime;
	public long currentTime;
	public long nextFrameTime;
	public static int frameIndex;
	public static int tickCount;
	public static FakeMIDlet midlet;
	/**
	 * Bits gathered since the last updateKeyStates; bit i is key index i, and 22 is the highest
	 * index, so both masks fit in an int.
	 */
	public static int pressedMask;
	public static int releasedMask;
	public static int[] keyStates;
	public static boolean visible;
	byte paintSkips = 0;
	public boolean running;
	public static int[] upKeys;
	public static int[] downKeys;
	public static int[] leftKeys;
	public static int[] rightKeys;
	public static int[] fireKeys;

	static {
		CalraRel.classLoaded("bh");
		upKeys = new int[]{1, 2, 3, 15};
		downKeys = new int[]{7, 8, 9, 16};
		leftKeys = new int[]{1, 4, 7, 17};
		rightKeys = new int[]{3, 6, 9, 18};
		fireKeys = new int[]{5, 19};
	}

	public GameScreen(final FakeMIDlet instance) {
		this.setFullScreenMode(true);
		System.getProperty("microedition.platform");
		GameScreen.midlet = instance;
		GameScreen.keyStates = new int[23];
		GameScreen.visible = true;
		FakeDisplay.getDisplay(GameScreen.midlet).setCurrent(this);
	}

	public final void repaintNow() {
		this.repaint();
		this.serviceRepaints();
	}

	public final void paint(final Graphics graphics) {
		if (GameScreen.visible) {
			if (GameState.state == 5) {
				// In state 5 a call with paintSkips at 0 only counts up, and the next call draws
				// and resets it, so every second paint draws.
				if (paintSkips > 0) {
					GameState.draw(graphics);
					paintSkips = 0;
				} else {
					paintSkips++;
				}
			} else {
				GameState.draw(graphics);
			}
		}
	}

	public final void release() {
		CalraRel.out.println("DMDevice.dispose() called");
		this.hideNotify();
	}

	protected final void showNotify() {
		GameScreen.visible = true;
	}

	protected final void hideNotify() {
		System.gc();
		GameScreen.visible = false;
		// Clearing the direction groups keeps a key that was held when the screen was hidden from
		// staying active after the pause; the fire keys keep their state.
		if (GameState.state == 5) {
			GameState.pause();
			clearKeys(downKeys);
			clearKeys(upKeys);
			clearKeys(rightKeys);
			clearKeys(leftKeys);
		}
	}

	public final void waitForFrame() {
		previousTime = currentTime;
		currentTime = System.currentTimeMillis();
		try {
			if (nextFrameTime > currentTime) {
				// This screen's monitor is held during the sleep, so the synchronized KEYPRESSED
				// and KEYRELEASED calls on it wait until the sleep ends.
				synchronized (this) {
					Thread.currentThread();
					Thread.sleep(nextFrameTime - currentTime);
					// Adding 31 to the old deadline, not to the wake time, keeps a fixed schedule:
					// at currentTime 1000 and nextFrameTime 1020 the thread sleeps 20 ms and the
					// next deadline is 1051.
					nextFrameTime += 31L;
				}
			} else {
				// A late frame restarts the schedule from now instead of catching up with a run of
				// unslept frames.
				nextFrameTime = currentTime + 31L;
				Thread.yield();
			}
		} catch (InterruptedException ex) {
		}
		frameIndex++;
		tickCount++;
		if (frameIndex == 32) {
			frameIndex = 0;
		}
	}

	public final void run() {
		running = true;
		while (running) {
			this.repaint();
			this.serviceRepaints();
		}
	}

	public static final void clipFullScreen(final Graphics graphics) {
		graphics.setClip(0, 0, 176, 204);
	}

	public static final void clipShortScreen(final Graphics graphics) {
		graphics.setClip(0, 0, 176, 192);
	}

	/**
	 * Returns -1 for unlisted codes, which the key methods drop. Codes -7 and 22 share index 13,
	 * and -6 and 21 share 12.
	 */
	public static final synchronized int keyCodeToIndex(final int n) {
		switch (n) {
			case -50:
				return 21;
			case -11:
				return 22;
			case -10:
				return 14;
			case -8:
				return 20;
			case -7:
			case 22:
				return 13;
			case -6:
			case 21:
				return 12;
			case 1:
				return 15;
			case 2:
				return 17;
			case 5:
				return 18;
			case 6:
				return 16;
			case 20:
				return 19;
			case 35:
				return 11;
			case 42:
				return 10;
			// Numeric keys 0-9 map to indices 0-9
			case 48: return 0;  // '0'
			case 49: return 1;  // '1'
			case 50: return 2;  // '2'
			case 51: return 3;  // '3'
			case 52: return 4;  // '4'
			case 53: return 5;  // '5'
			case 54: return 6;  // '6'
			case 55: return 7;  // '7'
			case 56: return 8;  // '8'
			case 57: return 9;  // '9'
			default:
				return -1;
		}
	}

	public final synchronized void KEYPRESSED(final int n) {
		final int keyCodeToIndex;
		if ((keyCodeToIndex = keyCodeToIndex(n)) != -1) {
			GameScreen.pressedMask |= (1 << keyCodeToIndex);
			return;
		}
	}

	public final synchronized void KEYRELEASED(final int n) {
		final int keyCodeToIndex;
		if ((keyCodeToIndex = keyCodeToIndex(n)) != -1) {
			GameScreen.releasedMask |= (1 << keyCodeToIndex);
		}
	}

	protected static final void updateKeyStates() {
		// key state bits: 2 = pressed this frame, 4 = held
		int n = 1;
		synchronized (DieHard.screen) {
			for (int i = 0; i < 23; i++) {
				// A release beats a press in the same frame, so a press and a release that both
				// land before one update leave the key at 0.
				if ((GameScreen.releasedMask & n) != 0x0) {
					GameScreen.keyStates[i] = 0;
				} else {
					// Trace: a press sets 6, the next update without events turns it into 4, and
					// further presses are ignored while 4 holds, until a release clears it.
					if ((GameScreen.keyStates[i] & 0x2) != 0x0) {
						GameScreen.keyStates[i] = 4;
					}
					if ((GameScreen.pressedMask & n) != 0x0 && (GameScreen.keyStates[i] & 0x4) == 0x0) {
						GameScreen.keyStates[i] = 6;
					}
				}
				n <<= 1;
			}
			GameScreen.releasedMask = GameScreen.pressedMask = 0;
		}
		// Up is tested before down and left before right, so when both keys of a pair are fresh,
		// the earlier one clears the later. Indices 1, 3, 7 and 9 sit in two groups.
		if (anyJustPressed(upKeys)) {
			clearKeys(downKeys);
		}
		if (anyJustPressed(downKeys)) {
			clearKeys(upKeys);
		}
		// Digit index 1 is in both upKeys and leftKeys, so a fresh press of it clears the down
		// group above and the right group here.
		if (anyJustPressed(leftKeys)) {
			clearKeys(rightKeys);
		}
		if (anyJustPressed(rightKeys)) {
			clearKeys(leftKeys);
		}
	}

	public static final void clearKeys(final int[] array) {
		for (int i = 0; i < array.length; i++) {
			GameScreen.keyStates[array[i]] = 0;
		}
	}

	public static final void resetKeys() {
		int n = 0;
		while (n < 23) {
			GameScreen.keyStates[n] = 0;
			++n;
		}
		GameScreen.releasedMask = GameScreen.pressedMask = 0;
	}

	public static final boolean anyPressed(final int[] array) {
		for (int i = 0; i < array.length; i++) {
			if ((GameScreen.keyStates[array[i]] & 0x4) != 0x0) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isPressed(final int n) {
		return (GameScreen.keyStates[n] & 0x4) != 0x0;
	}

	public static final boolean anyJustPressed(final int[] array) {
		for (int i = 0; i < array.length; i++) {
			if ((GameScreen.keyStates[array[i]] & 0x2) != 0x0) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isJustPressed(final int n) {
		return (GameScreen.keyStates[n] & 0x2) != 0x0;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bh");
		upKeys = new int[]{1, 2, 3, 15};
		downKeys = new int[]{7, 8, 9, 16};
		leftKeys = new int[]{1, 4, 7, 17};
		rightKeys = new int[]{3, 6, 9, 18};
		fireKeys = new int[]{5, 19};
	}

	/**
	 * Nulls keyStates, so the constructor must run again before any key method.
	 */
	public static void staticSuperCleaningRoutine() {
		frameIndex = 0;
		tickCount = 0;
		midlet = null;
		pressedMask = 0;
		releasedMask = 0;
		keyStates = null;
		visible = false;
	}

}
