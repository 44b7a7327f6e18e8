/*
 * Runs the game's front-end and between-level screens as a numbered state machine driven once per
 * frame. setState builds a screen at once: its menu items, title, soft-key labels and corner
 * icons. update reads game.keysPressed, moves the cursor and either acts directly or calls
 * startTransition, which defers the next setState until transitionTimer has counted from 1 to 8.
 * paint draws whatever state is current, and the slide offset comes from the same timer. The class
 * also loads one language's 84 labels from a resource file and reads and writes four settings ints
 * in a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.CalraRel;

/**
 * Each instance works on the game passed to its constructor, and reads and writes that game's
 * state, settings, labels, canvas and playScreen fields directly.
 */
public class MenuScreen {

	RedFaction		game;
	/**
	 * Set at the start of every paint call, so the draw helpers must only run from inside paint to
	 * use the current frame's context.
	 */
	Graphics		graphics;
	/**
	 * Rebuilt as a fresh six-slot array on every setState; itemCount says how many leading slots
	 * are filled and bounds cursor movement.
	 */
	String[]		menuItems;
	String			title;
	int				itemCount;
	/**
	 * nextState and nextSubState are only pending values; they become state and selectedIndex when
	 * transitionTimer reaches 8 in update.
	 */
	int				state, nextState;
	int				menuTop;
	int				selectedIndex;
	int				nextSubState;
	/**
	 * Marks the item matching the stored setting, drawn in green; paint resets it to -1 each
	 * frame, and only states 9 to 11 set it.
	 */
	int				hoverIndex;
	/**
	 * Indexes into game.images for the bottom-left and bottom-right corner icons; -1 means that
	 * corner is left empty.
	 */
	int				leftIconIndex;
	int				rightIconIndex;
	/**
	 * Negative values count up to 0 while a screen slides in and keys are ignored, 0 means idle,
	 * and positive values count up to 8 before the state switches.
	 */
	int				transitionTimer;
	/**
	 * Frame counter for state 15 only, running from 0 to 30.
	 */
	int				fadeStep;
	/**
	 * Pixel offset of the tiled background; it advances by one in each drawBackground call and
	 * wraps at screenWidth.
	 */
	int				backgroundScroll		= 0;
	/**
	 * scrollTarget moves in steps of 8 under held keys, scrollOffset eases toward it, and
	 * maxScroll is recomputed during paint from the height of the wrapped text.
	 */
	int				scrollTarget;
	int				scrollOffset;
	int				maxScroll;

	Font			smallFont				= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font			smallBoldFont			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	Font			font					= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	Font			boldFont				= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * Each entry scrolls as one line of the medium font, and empty strings give blank lines
	 * between groups.
	 */
	String			creditsStaff[]			= { "General Manager", "Alex Porter", "", "Development Director", "Brian Hollis", "", "Production Manager",
			"Colin Frost", "", "Producer", "Derek Lane", "", "Creative Producer", "Ethan Moss", "", "Associate Project", "Manager", "Fiona Grant", "",
			"Assistant Producer", "Gary Shaw", "", "Testers", "Henry Cole", "Ian Booth", "Jon Archer", "Karen Wells", "Leo Marsh",
			"Martin Hale", "", "Marketing Manager", "Neil Parker", "", "Business Development", "Managers", "Oscar Reed", "Paul Fenton",
			"Rachel Stone", "", "" };

	String			creditsFooter[]			= { "Designed and Developed", "by", "", "", "", "", "www.studio.example", "", "", "The Studio Team", "",
			"Lead Programmer", "Simon Ward", "", "Lead Artist", "Tina Brooks", "", "Support Artist", "Victor Hayes", "", "Production and Design",
			"Walter Crane", "", "QA", "Yusuf Khan", "", "Many thanks to", "everyone at the publisher", "", "info@studio.example", "", "" };

	/**
	 * init does nothing, so the first visible screen is state 0 with its first item selected.
	 */
	MenuScreen(RedFaction game) {
		this.game = game;
		init();
		setState(0, 0);
	}

	/**
	 * Switches screens at once with no slide-out; everything generic is reset first, and the
	 * switch only adds what differs per state, so states not listed (8, 15) get no items, icons or
	 * labels.
	 */
	void setState(int state, int selectedIndex) {
		resetMenu();
		this.state = state;
		this.selectedIndex = selectedIndex;
		menuTop = 30;
		title = "";
		leftIconIndex = -1;
		rightIconIndex = -1;
		// Starting at -8 makes the new screen slide in over eight update calls, during which
		// update returns before reading any keys.
		transitionTimer = -8;
		fadeStep = 0;
		game.canvas.setLabels("", "");
		resetScroll();
		// The order of addMenuItem calls fixes what each selectedIndex means in update's switch
		// for the same state, so reordering items here changes which action a confirm triggers.
		switch (state) {
		case 0:
			addMenuItem("English");
			addMenuItem("Français");
			addMenuItem("Deutsch");
			addMenuItem("Italiano");
			addMenuItem("Español");
			leftIconIndex = 2;
			rightIconIndex = 4;
			break;
		case 1:
			// These positions map, in update case 1, to: 0 opens state 9, 1 state 2, 2 state 3, 3
			// state 4, 4 state 5, and 5 quits.
			addMenuItem(game.labels[0]);
			addMenuItem(game.labels[1]);
			addMenuItem(game.labels[3]);
			addMenuItem(game.labels[4]);
			addMenuItem(game.labels[2]);
			addMenuItem(game.labels[8]);
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[83], "");
			break;
		case 2:
			addMenuItem(game.labels[10]);
			addMenuItem(game.labels[11]);
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 3:
			// The two items map to states 18 and 19 through 18 + selectedIndex in update.
			addMenuItem(game.labels[80]);
			addMenuItem(game.labels[81]);
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 4:
			rightIconIndex = 3;
			game.canvas.setLabels("", game.labels[6]);
			break;
		case 5:
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[7], "");
			break;
		case 6:
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[7], game.labels[6]);
			break;
		case 7:
			// Indexes 0 and 1 both return to play (1 also sets restartFlag), 2 opens state 2 and 3
			// opens state 12.
			addMenuItem(game.labels[5]);
			addMenuItem(game.labels[78]);
			addMenuItem(game.labels[1]);
			addMenuItem(game.labels[15]);
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 9:
			addMenuItem(game.labels[18]);
			addMenuItem(game.labels[19]);
			addMenuItem(game.labels[20]);
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 10:
			addMenuItem(game.labels[21]);
			addMenuItem(game.labels[22]);
			// The two settings submenus (10 and 11) use image 8 in the left corner, where most
			// other states use 2.
			leftIconIndex = 8;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 11:
			addMenuItem(game.labels[23]);
			addMenuItem(game.labels[24]);
			leftIconIndex = 8;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 12:
			title = game.labels[39];
			addMenuItem(game.labels[40]);
			addMenuItem(game.labels[41]);
			leftIconIndex = 2;
			rightIconIndex = 3;
			game.canvas.setLabels(game.labels[83], game.labels[6]);
			break;
		case 13:
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[83], "");
			break;
		case 14:
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[83], "");
			break;
		case 16:
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[5], "");
			break;
		case 17:
			leftIconIndex = 2;
			game.canvas.setLabels(game.labels[5], "");
			break;
		// States 18 and 19 share this setup; both are scrollable text panels reached from state 3
		// and left with the back mask.
		case 18:
		case 19:
			rightIconIndex = 3;
			game.canvas.setLabels("", game.labels[6]);
			break;
		}
	}

	/**
	 * Runs once per frame. While transitionTimer is nonzero it only advances the timer and
	 * returns, so the cursor and state code below run only when the timer is exactly 0.
	 */
	void update() {
		if (transitionTimer < 0) {
			transitionTimer++;
			return;
		}
		if (transitionTimer > 0) {
			transitionTimer++;
			// From startTransition's 1, it takes seven updates to reach 8. setState then sets the
			// timer to -8, and eight more updates bring it back to 0.
			if (transitionTimer == 8) {
				setState(nextState, nextSubState);
			}
			return;
		}
		// Bits 0x4004 move the cursor up and 0x100008 move it down, clamped to the item range.
		// With no items (itemCount 0) the down test never passes.
		if ((game.keysPressed & 0x4004) != 0 && selectedIndex > 0) {
			selectedIndex--;
		}
		if ((game.keysPressed & 0x100008) != 0 && selectedIndex < itemCount - 1) {
			selectedIndex++;
		}
		switch (state) {
		case 0:
			// In every state below, 0x20a00 is the confirm test and 0x400 is the back test.
			if ((game.keysPressed & 0x20a00) != 0) {
				// The labels must be loaded before the transition ends, because setState(1, ...)
				// reads game.labels. loadSettings then applies the stored sound and layout values.
				loadLanguage(selectedIndex);
				loadSettings();
				startTransition(1, 0);
			}
			if ((game.keysPressed & 0x400) != 0) {
				game.quit();
			}
			break;
		case 1:
			if ((game.keysPressed & 0x20a00) != 0) {
				switch (selectedIndex) {
				case 0:
					startTransition(9, 0);
					break;
				case 1:
					startTransition(2, 0);
					break;
				case 2:
					startTransition(3, 0);
					break;
				case 3:
					startTransition(4, 0);
					break;
				case 4:
					startTransition(5, 0);
					break;
				case 5:
					game.quit();
					break;
				}
			}
			break;
		case 2:
			if ((game.keysPressed & 0x20a00) != 0) {
				switch (selectedIndex) {
				case 0:
					// Opening a setting submenu places the cursor on the value stored in
					// settings.
					startTransition(10, game.settings[2]);
					break;
				case 1:
					startTransition(11, game.settings[3]);
					break;
				}
			}
			if ((game.keysPressed & 0x400) != 0) {
				// With game.gameInProgress set, going back leads to menu 7 instead of menu 1.
				if (game.gameInProgress) {
					startTransition(7, 1);
				} else {
					startTransition(1, 1);
				}
			}
			break;
		case 3:
			if ((game.keysPressed & 0x20a00) != 0) {
				// Index 0 opens state 18 and index 1 opens state 19; the back path returns with
				// the cursor on item 2 of the main menu.
				startTransition(18 + selectedIndex, 0);
			}
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(1, 2);
			}
			break;
		case 4:
			// The scroll target is moved before the back test, so holding a direction and pressing
			// back in the same frame still scrolls once.
			updateScroll();
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(1, 3);
			}
			break;
		case 5:
			if ((game.keysPressed & 0x20a00) != 0) {
				// Confirm jumps straight to the second credits page through setState, so there is
				// no slide.
				setState(6, 0);
			}
			break;
		case 6:
			if ((game.keysPressed & 0x20a00) != 0) {
				setState(5, 0);
			}
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(1, 4);
			}
			break;
		case 7:
			if ((game.keysPressed & 0x20a00) != 0) {
				switch (selectedIndex) {
				case 0:
					// Resumes play: game.state becomes 3, and the time since pauseStart is added
					// to pausedTime before the play labels are restored.
					game.state = 3;
					game.playScreen.resumed = true;
					game.playScreen.pausedTime += System.currentTimeMillis() - game.playScreen.pauseStart;
					game.canvas.setLabels(game.labels[77], game.labels[30]);
					game.canvas.clear();
					break;
				case 1:
					// Restart path: it clears the scroll values, sets restartFlag, zeroes
					// frameCount and resumes the same way as index 0, but with different soft-key
					// labels and no canvas clear.
					resetScroll();
					game.playScreen.restartFlag = true;
					game.playScreen.frameCount = 0;
					game.canvas.setLabels(game.labels[5], "");
					game.state = 3;
					game.playScreen.resumed = true;
					game.playScreen.pausedTime += System.currentTimeMillis() - game.playScreen.pauseStart;
					break;
				case 2:
					startTransition(2, 0);
					break;
				case 3:
					startTransition(12, 0);
					break;
				case 4:
					startTransition(8, 0);
					break;
				}
			}
			if ((game.keysPressed & 0x400) != 0) {
				game.state = 3;
				game.playScreen.resumed = true;
				game.playScreen.pausedTime += System.currentTimeMillis() - game.playScreen.pauseStart;
				game.canvas.setLabels(game.labels[77], game.labels[30]);
				game.canvas.clear();
			}
			break;
		case 8:
			// Checks eight consecutive bits starting at 4096; bit i picks level i, e.g. i = 2
			// tests mask 16384. The loop does not stop, so if several bits are set, each one loads
			// and the last load wins.
			for (int i = 0; i < 8; i++) {
				if ((game.keysPressed & 4096 << i) != 0) {
					game.playScreen.levelIndex = i;
					game.playScreen.loadLevel();
					game.state = 3;
					game.playScreen.resumed = true;
				}
			}
			// 0x20e00 is the confirm mask plus the back bit 0x400, so either key leaves this
			// screen.
			if ((game.keysPressed & 0x20e00) != 0) {
				game.state = 3;
				game.playScreen.resumed = true;
			}
			break;
		case 9:
			if ((game.keysPressed & 0x20a00) != 0) {
				// The chosen index is stored in settings[1], and paint for state 9 shows that same
				// value as the green hover item.
				game.settings[1] = selectedIndex;
				game.playScreen.levelIndex = 0;
				game.playScreen.startGame();
				// State 14 is entered directly with no slide, before game.state changes to 2.
				setState(14, 0);
				game.state = 2;
			}
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(1, 0);
			}
			break;
		case 10:
		case 11:
			if ((game.keysPressed & 0x20a00) != 0) {
				switch (state) {
				case 10:
					game.settings[2] = selectedIndex;
					// This is the same rule as in loadSettings: a stored 0 in settings[2] enables
					// sound.
					if (game.settings[2] == 0) {
						game.sound.enabled = true;
					} else {
						game.sound.enabled = false;
					}
					break;
				case 11:
					game.settings[3] = selectedIndex;
					break;
				}
				// Returns to state 2 with the cursor on the item that opened this submenu: state
				// 10 gives index 0 and state 11 gives index 1. Only the confirm path stores a
				// value.
				startTransition(2, state - 10);
			}
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(2, state - 10);
			}
			break;
		case 12:
			if ((game.keysPressed & 0x20a00) != 0) {
				// Index 0 goes back to the pause menu with the cursor on item 2. Any other index
				// clears gameInProgress and returns to the main menu.
				if (selectedIndex == 0) {
					startTransition(7, 2);
				} else {
					game.gameInProgress = false;
					startTransition(1, 0);
				}
			}
			if ((game.keysPressed & 0x400) != 0) {
				startTransition(7, 2);
			}
			break;
		case 13:
			updateScroll();
			if ((game.keysPressed & 0x20a00) != 0) {
				// Confirm returns to the main menu through setState, so there is no slide-out.
				setState(1, 0);
			}
			break;
		case 14:
			updateScroll();
			if ((game.keysPressed & 0x20a00) != 0) {
				// Loads the level at playScreen.levelIndex, marks a game as in progress and hands
				// control to game state 3.
				game.playScreen.loadLevel();
				game.gameInProgress = true;
				game.state = 3;
			}
			break;
		case 15:
			// Ignores keys; after 30 updates it moves to the main menu by itself.
			fadeStep++;
			if (fadeStep == 30) {
				setState(1, 0);
			}
			break;
		case 16:
			if ((game.keysPressed & 0x20a00) != 0) {
				// A resultCode of 2 shows the final totals (state 17), which then leads to the
				// text of state 13. Any other code shows the next level's briefing (state 14).
				if (game.playScreen.resultCode == 2) {
					setState(17, 0);
				} else {
					setState(14, 0);
				}
			}
			break;
		case 17:
			if ((game.keysPressed & 0x20a00) != 0) {
				setState(13, 0);
			}
			break;
		case 18:
		case 19:
			updateScroll();
			if ((game.keysPressed & 0x400) != 0) {
				// Returns to state 3 with the cursor on the item that opened this panel: state 18
				// gives 0 and state 19 gives 1.
				startTransition(3, state - 18);
			}
			break;
		}
	}

	/**
	 * Draws one frame for the current state, then resets the clip and draws the corner icons last,
	 * so they sit over whatever the state drew.
	 */
	void paint(Graphics graphics) {
		this.graphics = graphics;
		game.playScreen.currentGraphics = graphics;
		hoverIndex = -1;
		switch (state) {
		// Covers every state without its own case, such as 0, 2, 3 and 12.
		default:
			drawBackground();
			drawMenuItems();
			drawFooterIcons();
			break;
		case 1:
			drawBackground();
			drawMenuItems();
			drawHeading(15);
			drawFooterIcons();
			break;
		case 4:
			drawTextPanel(14);
			break;
		case 5:
			drawBackground();
			graphics.setFont(font);
			graphics.setColor(0xffffff);
			// The list starts at the bottom edge and moves up 2 pixels per paint call, not per
			// update. With N lines of height h, the page ends once scrollOffset reaches N*h +
			// screenHeight.
			int y = game.screenHeight - scrollOffset;
			for (int i = 0; i < creditsStaff.length; i++) {
				graphics.drawString(creditsStaff[i], game.centerX, y, Graphics.HCENTER | Graphics.TOP);
				y += font.getHeight();
			}
			scrollOffset += 2;
			if (scrollOffset >= creditsStaff.length * font.getHeight() + game.screenHeight) {
				setState(6, 0);
			}
			drawFooterIcons();
			break;
		case 6:
			drawBackground();
			graphics.setFont(font);
			graphics.setColor(0xffffff);
			y = game.screenHeight - scrollOffset;
			for (int i = 0; i < creditsFooter.length; i++) {
				graphics.drawString(creditsFooter[i], game.centerX, y, Graphics.HCENTER | Graphics.TOP);
				y += font.getHeight();
			}
			// Bottom-anchored 75 pixels below where the first line starts, so the image scrolls up
			// together with the text.
			graphics.drawImage(game.images[42], game.centerX, game.screenHeight + 75 - scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);
			scrollOffset += 2;
			if (scrollOffset >= creditsFooter.length * font.getHeight() + game.screenHeight) {
				// When the second page ends, the main menu opens with the cursor on index 4, the
				// item that opened the credits.
				setState(1, 4);
			}
			drawFooterIcons();
			break;
		case 7:
			drawBackground();
			String text = game.labels[27] + " " + (game.playScreen.levelIndex + 1);
			graphics.setFont(boldFont);
			graphics.setColor(0);
			// A black copy one pixel down and to the right, followed by a white copy, gives the
			// heading a drop shadow; drawHeading and drawMenuItems use the same trick.
			graphics.drawString(text, game.centerX + 1, 11, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(0xffffff);
			graphics.drawString(text, game.centerX, 10, Graphics.HCENTER | Graphics.TOP);
			drawMenuItems();
			drawFooterIcons();
			break;
		case 8:
			drawDebugInfo();
			break;
		case 9:
			// The stored choice is drawn green while selectedIndex moves freely, so the user sees
			// both the current and the highlighted value.
			hoverIndex = game.settings[1];
			drawBackground();
			drawMenuItems();
			drawFooterIcons();
			break;
		case 10:
			hoverIndex = game.settings[2];
			drawBackground();
			drawMenuItems();
			drawFooterIcons();
			break;
		case 11:
			hoverIndex = game.settings[3];
			drawBackground();
			drawMenuItems();
			drawFooterIcons();
			break;
		case 13:
			drawBackground();
			graphics.setColor(0xffffff);
			// Wrapped line count times line height, minus the screen height, plus a 20-pixel
			// margin. For example, 30 lines of 12 px on a 200-px screen gives 360 - 200 + 20 =
			// 180. The result is negative when the text fits, which stops updateScroll from
			// raising the target.
			maxScroll = drawWrappedText(game.labels[29], game.menuScreen.smallBoldFont, 10, 10 - scrollOffset, game.screenWidth - 20, 999, 0,
					game.menuScreen.smallBoldFont.getHeight(), 0) * smallBoldFont.getHeight() - game.screenHeight + 20;
			break;
		case 14:
			drawBackground();
			drawFrame(5, 5, game.screenWidth - 10, game.screenHeight - 20 - 10);
			graphics.setColor(0xffffff);
			graphics.setClip(5, 5, game.screenWidth - 10, game.screenHeight - 20 - 10);
			// The briefing text for the level is label 31 + levelIndex. The margin here is 60, and
			// the arrow image 41 is drawn below the frame only when the text is taller than the
			// space.
			maxScroll = drawWrappedText(game.labels[31 + game.playScreen.levelIndex], game.menuScreen.smallBoldFont, 10, 10 - scrollOffset, game.screenWidth - 20,
					999, 0, game.menuScreen.smallBoldFont.getHeight(), 0) * smallBoldFont.getHeight() - game.screenHeight + 60;
			if (maxScroll > 0) {
				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
				graphics.drawImage(game.images[41], game.centerX, game.screenHeight - 15, Graphics.HCENTER | Graphics.TOP);
			}
			break;
		case 15:
			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
			// Black bars grow in from the top and bottom edges. At fadeStep 15 each covers half of
			// centerY, and at 30 they meet at the centre.
			graphics.fillRect(0, 0, game.screenWidth, (game.centerY * fadeStep) / 30);
			graphics.fillRect(0, game.screenHeight - (game.centerY * fadeStep) / 30, game.screenWidth, game.centerY);
			graphics.setFont(boldFont);
			graphics.setColor(0);
			graphics.drawString(game.labels[28], game.centerX + 1, game.centerY + 1, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xffffff);
			graphics.drawString(game.labels[28], game.centerX, game.centerY, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 16:
			drawStats();
			break;
		case 17:
			drawFinalStats();
			break;
		case 18:
			drawTextPanel(13);
			break;
		case 19:
			drawTextPanel(82);
			break;
		}
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
		if (leftIconIndex != -1) {
			graphics.drawImage(game.images[leftIconIndex], 0, game.screenHeight - 15, Graphics.LEFT | Graphics.TOP);
		}
		if (rightIconIndex != -1) {
			graphics.drawImage(game.images[rightIconIndex], game.screenWidth - 0, game.screenHeight - 15, Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Accuracy uses integer division, e.g. 7 hits from 9 shots gives 77; zero shots shows 0 rather
	 * than dividing by zero.
	 */
	void drawStats() {
		int y = 6;
		int x = game.centerX + 10;
		int percentage;
		// The value is divided by 1000 and shown as seconds/60 plus the remainder; e.g. 125 shows
		// as 2 and 5.
		long seconds = game.playScreen.levelTime / 1000;
		drawBackground();
		drawFrame(5, 5, game.screenWidth - 10, 20);
		drawFrame(5, 30, game.screenWidth - 10, 90);
		graphics.setFont(boldFont);
		graphics.setColor(0xffffff);
		graphics.drawString(game.labels[58], game.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y = 35;
		graphics.setFont(font);
		graphics.drawString(game.labels[60], x, y, Graphics.RIGHT | Graphics.TOP);
		if (game.playScreen.levelShots > 0) {
			percentage = (game.playScreen.levelHits * 100) / game.playScreen.levelShots;
		} else {
			percentage = 0;
		}
		graphics.drawString(" - " + percentage + " %", x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		graphics.drawString(game.labels[61], x, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawString(" - " + game.playScreen.levelKillCount + " / " + game.playScreen.levelEnemies, x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		graphics.drawString(game.labels[62], x, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawString(" - " + seconds / 60 + " " + game.labels[63], x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		// Leaves only the seconds past the last whole minute for the second time line.
		seconds -= (seconds / 60) * 60;
		graphics.drawString("   " + seconds + " " + game.labels[64], x, y, Graphics.LEFT | Graphics.TOP);
	}

	void drawFinalStats() {
		int y = 6;
		int x = game.centerX + 10;
		int percentage;
		long seconds = game.playScreen.elapsedMs / 1000;
		drawBackground();
		drawFrame(5, 5, game.screenWidth - 10, 20);
		drawFrame(5, 30, game.screenWidth - 10, 90);
		drawFrame(5, 125, game.screenWidth - 10, 25);
		graphics.setFont(boldFont);
		graphics.setColor(0xffffff);
		graphics.drawString(game.labels[59], game.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y = 35;
		graphics.setFont(font);
		graphics.drawString(game.labels[60], x, y, Graphics.RIGHT | Graphics.TOP);
		if (game.playScreen.totalShots > 0) {
			percentage = (game.playScreen.totalHits * 100) / game.playScreen.totalShots;
		} else {
			percentage = 0;
		}
		graphics.drawString(" - " + percentage + " %", x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		graphics.drawString(game.labels[61], x, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawString(" - " + game.playScreen.killCount + " / " + game.playScreen.killTarget, x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		graphics.drawString(game.labels[62], x, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawString(" - " + seconds / 60 + " " + game.labels[63], x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
		seconds -= (seconds / 60) * 60;
		graphics.drawString("   " + seconds + " " + game.labels[64], x, y, Graphics.LEFT | Graphics.TOP);
		y += 30;
		// The score is 300 × accuracy percent × kills / target, minus elapsed seconds, and is
		// never less than 0. For example, 80 %, 10 of 20 kills and 95 s give 24000 × 10 / 20 - 95
		// = 11905.
		int score = 300 * percentage * game.playScreen.killCount / game.playScreen.killTarget - (int) (game.playScreen.elapsedMs / 1000);
		if (score < 0) {
			score = 0;
		}
		graphics.drawString(game.labels[65], x, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawString(" - " + score, x, y, Graphics.LEFT | Graphics.TOP);
		y += 20;
	}

	/**
	 * Resets the clip to the full screen first, then draws a black outline one pixel down and
	 * right and a white one on top.
	 */
	void drawFrame(int x, int y, int w, int h) {
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
		graphics.setColor(0);
		graphics.drawRect(x + 1, y + 1, w, h);
		graphics.setColor(0xffffff);
		graphics.drawRect(x, y, w, h);
	}

	/**
	 * Starts the slide-out and plays sound 1; the state change itself happens later in update,
	 * when the timer reaches 8.
	 */
	void startTransition(int nextState, int nextSubState) {
		transitionTimer = 1;
		this.nextState = nextState;
		this.nextSubState = nextSubState;
		game.sound.play(1);
	}

	/**
	 * Always allocates a new six-slot array, so items from the previous state cannot carry over.
	 */
	void resetMenu() {
		if (menuItems != null) {
			menuItems = null;
		}
		menuItems = new String[6];
		itemCount = 0;
	}

	void addMenuItem(String item) {
		// A seventh item is dropped with a printed message instead of overflowing the array.
		if (itemCount == 6) {
			CalraRel.out.println("Too many menu items");
			return;
		}
		menuItems[itemCount] = item;
		itemCount++;
	}

	void resetScroll() {
		scrollOffset = 0;
		scrollTarget = 0;
		maxScroll = 0;
	}

	/**
	 * Held (not newly pressed) bit 4 lowers the target and bit 8 raises it, in steps of 8, so the
	 * target can pass maxScroll by up to 7. The offset then moves a quarter of the way toward the
	 * target: from 0 toward 32 it reads 8, 14, 18. Because the shifts truncate, it can stop short,
	 * e.g. 29 toward 32 gives 14 + 7 + 8 = 29 again.
	 */
	void updateScroll() {
		if ((game.keysHeld & 4) != 0 && scrollTarget > 0) {
			scrollTarget -= 8;
		}
		if ((game.keysHeld & 8) != 0 && scrollTarget < maxScroll) {
			scrollTarget += 8;
		}
		// ease the offset three quarters of the way towards the target
		scrollOffset = (scrollOffset >> 1) + (scrollOffset >> 2) + (scrollTarget >> 2);
	}

	/**
	 * Draws image 37 as two rows of tiles, the second row at y 104 shifted by half the screen
	 * width. Each call moves both rows one pixel, so the background moves only as often as paint
	 * runs.
	 */
	void drawBackground() {
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
		graphics.drawImage(game.images[37], backgroundScroll - game.screenWidth, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(game.images[37], backgroundScroll, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(game.images[37], backgroundScroll - game.centerX - game.screenWidth, 104, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(game.images[37], backgroundScroll - game.centerX, 104, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(game.images[37], backgroundScroll + game.centerX, 104, Graphics.LEFT | Graphics.TOP);
		backgroundScroll++;
		if (backgroundScroll >= game.screenWidth) {
			backgroundScroll = 0;
		}
	}

	void drawHeading(int labelIndex) {
		graphics.setFont(boldFont);
		graphics.setColor(0, 0, 0);
		graphics.drawString(game.labels[labelIndex], game.centerX + 1, 11, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0xffffff);
		graphics.drawString(game.labels[labelIndex], game.centerX, 10, Graphics.HCENTER | Graphics.TOP);
	}

	void drawFooterIcons() {
		graphics.drawImage(game.images[6], 0, game.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.images[7], game.screenWidth, game.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Items shift left by 4 × transitionTimer², e.g. 256 px at -8, 64 px at ±4 and 0 at rest, so
	 * they slide in and out the same way. Each row is 23 px below the one before it.
	 */
	void drawMenuItems() {
		int y = menuTop;
		int x = game.centerX - (transitionTimer * transitionTimer << 2);
		graphics.setFont(boldFont);
		if (title != "") {
			graphics.setColor(0, 0, 0);
			graphics.drawString(title, game.centerX + 1, 11, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(0xffffff);
			graphics.drawString(title, game.centerX, 10, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = 0; i < itemCount; i++) {
			graphics.drawImage(game.images[5], x, y, Graphics.HCENTER | Graphics.TOP);
			graphics.setFont(boldFont);
			graphics.setColor(0, 0, 0);
			// The selected item gets a 2-px black shadow and white text, the hover item a 1-px
			// shadow and green text, and all others plain black.
			if (i == selectedIndex) {
				graphics.drawString(menuItems[i], x + 2, y + 2, Graphics.HCENTER | Graphics.TOP);
				graphics.setColor(0xffffff);
			} else if (i == hoverIndex) {
				graphics.drawString(menuItems[i], x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
				graphics.setColor(0, 255, 0);
			} else {
				graphics.setColor(0, 0, 0);
			}
			graphics.drawString(menuItems[i], x, y, Graphics.HCENTER | Graphics.TOP);
			y += 23;
		}
	}

	/**
	 * Unlike the menu items, the panel shifts right by the same squared offset. It is 140 px wide
	 * and centred, and its left x is returned so the caller can place its text and clip region
	 * against it.
	 */
	int drawPanel() {
		int x = (transitionTimer * transitionTimer << 2) + ((game.screenWidth - 140) >> 1);
		graphics.drawImage(game.images[5], x, 20, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(game.images[5], x, 152, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(178, 178, 178);
		graphics.fillRect(x, 22, 140, 146);
		graphics.setColor(0xffffff);
		graphics.drawLine(x, 22, x, 162);
		graphics.drawRect(x + 4, 24, 132, 142);
		graphics.setColor(0);
		graphics.drawRect(x + 3, 23, 132, 142);
		return x;
	}

	/**
	 * Clips the text to the inside of the panel. maxScroll is the line count times the line height
	 * minus 130, and the up and down arrows (images 26 and 27) appear only while scrollTarget can
	 * still move that way.
	 */
	void drawTextPanel(int labelIndex) {
		drawBackground();
		int x = drawPanel();
		graphics.setColor(0);
		graphics.setClip(x + 6, 28, 128, 134);
		maxScroll = drawWrappedText(game.labels[labelIndex], smallFont, x + 10, 28 - scrollOffset, 120, 999, 0, smallFont.getHeight(), 1) * smallFont.getHeight()
				- 150 + 20;
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
		drawFooterIcons();
		if (scrollTarget > 0) {
			graphics.drawImage(game.images[26], game.screenWidth - 12, 42, Graphics.LEFT | Graphics.TOP);
		}
		if (scrollTarget < maxScroll) {
			graphics.drawImage(game.images[27], game.screenWidth - 12, 148, Graphics.LEFT | Graphics.TOP);
		}
	}

	// Draws text wrapped to the given width ('\\' forces a line break), skipping the first
	// "scroll" lines; returns the number of lines processed.
	int drawWrappedText(String text, Font font, int x, int y, int w, int maxLines, int scroll, int lineHeight, int align) {
		int left = x;
		int centre = x + (w >> 1);
		int lineCount = 0;
		int lineWidth = 0;
		int length = 0;
		int line = 0;
		graphics.setFont(font);
		// Keeps one capital letter's width as a margin, so a line that reaches the width limit
		// still fits.
		w -= font.charWidth('A');
		while (text.length() > 0 && lineCount - scroll < maxLines) {
			line = 0;
			length = text.length();
			lineWidth = 0;
			// Adds up character widths until the width is used up, the text ends or a backslash is
			// reached.
			while (lineWidth < w && line < length && text.charAt(line) != '\\') {
				lineWidth += font.charWidth(text.charAt(line));
				line++;
			}
			// The rest of the text fits on one line, so it is drawn whole and counted, and the
			// method returns.
			if (line == length) {
				if (scroll == 0) {
					switch (align) {
					case 0:
						graphics.drawString(text, left, y, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						graphics.drawString(text, centre, y, Graphics.HCENTER | Graphics.TOP);
						break;
					case 2:
						graphics.drawString(text, x + w, y, Graphics.RIGHT | Graphics.TOP);
						break;
					}
				}
				lineCount++;
				return lineCount;
			}
			// Backs up to the last space (32) or backslash (92). For example, "ab cd" stopping
			// after "ab c" backs up to the space, draws "ab" and continues with "cd".
			while (line > 0) {
				lineWidth = text.charAt(line);
				if (lineWidth == 32 || lineWidth == 92) {
					break;
				}
				line--;
			}
			// Skipped lines only use up the scroll count and leave y unchanged; all callers shown
			// pass 0.
			if (scroll > 0) {
				scroll--;
			} else {
				if (line != 0) {
					switch (align) {
					case 0:
						graphics.drawString(text.substring(0, line), left, y, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						graphics.drawString(text.substring(0, line), centre, y, Graphics.HCENTER | Graphics.TOP);
						break;
					case 2:
						graphics.drawString(text.substring(0, line), x + w, y, Graphics.RIGHT | Graphics.TOP);
						break;
					}
				}
				y += lineHeight;
			}
			// Drops the line plus the space or backslash it broke on.
			text = text.substring(line + 1);
			lineCount++;
		}
		return lineCount;
	}

	/**
	 * Memory figures divide by 1000, not 1024; the level number is shown zero-based, and the error
	 * message is capped at three wrapped lines.
	 */
	void drawDebugInfo() {
		int y = 10;
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
		graphics.setColor(0xffffff);
		graphics.setFont(smallFont);
		Runtime vm = Runtime.getRuntime();
		String text = "Mem Free = " + (vm.freeMemory() / 1000) + "k" + " / " + (vm.totalMemory() / 1000) + "k";
		graphics.drawString(text, game.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y += 25;
		text = "Level #" + game.playScreen.levelIndex;
		graphics.drawString(text, game.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y += 25;
		text = "X = " + game.reservedA;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "Y = " + game.reservedH;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#1 = " + game.reservedK;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#2 = " + game.reservedHh;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#3 = " + game.reservedS;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#4 = " + game.reservedF;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#5 = " + game.reservedC;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		text = "#6 = " + game.reservedQ;
		graphics.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
		y += 15;
		drawWrappedText(game.errorMessage, smallFont, 5, y, game.screenWidth - 10, 3, 0, smallFont.getHeight(), 0);
	}

	/**
	 * The index follows the item order of state 0. Any other value loads nothing and leaves the
	 * labels unchanged.
	 */
	void loadLanguage(int language) {
		switch (language) {
		case 0: // english
			loadStrings("en.txt");
			break;
		case 1: // french
			loadStrings("fr.txt");
			break;
		case 2: // german
			loadStrings("de.txt");
			break;
		case 3: // italian
			loadStrings("it.txt");
			break;
		case 4: // spanish
			loadStrings("es.txt");
			break;
		}
	}

	/**
	 * Reads exactly 84 modified-UTF strings in order into labels[0..83]. If a read fails partway,
	 * the earlier entries are already replaced, the rest keep their old text and the exception is
	 * ignored.
	 */
	void loadStrings(String filename) {
		InputStream stream = null;
		DataInputStream input;
		try {
			stream = CalraRel.getResourceAsStream(getClass(), filename, "bo");
			input = new DataInputStream(stream);
			for (int i = 0; i < 84; i++) {
				game.labels[i] = input.readUTF();
			}
			System.gc();
		} catch (Exception e) {
			// Failed to load strings
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Called from the constructor before the first setState; it currently does nothing.
	 */
	void init() {

	}

	/**
	 * Record 1 holds four ints for settings[0..3]. A failed read leaves the rest of settings
	 * unchanged, and the sound settings are still applied from it.
	 */
	void loadSettings() {
		DataInputStream input = null;
		RecordStore store = null;
		try {
			store = CalraRel.openRecordStore("rfdata", true, "bo");
		} catch (Exception e) {
			CalraRel.out.println("Can't load saved data");
			return;
		}
		try {
			// The return still runs the finally block, which closes the store, but it skips the
			// sound and layout code below, so those keep their previous values.
			if (store.getNumRecords() == 0) {
				input = null;
				CalraRel.out.println("No Save Data");
				return;
			}

			byte[] data = store.getRecord(1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			input = new DataInputStream(byteStream);
			for (int i = 0; i < 4; i++) {
				game.settings[i] = input.readInt();
			}
		} catch (Exception e) {
			CalraRel.out.println("Load Error");
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		// Matches the order of the state 10 submenu, where index 0 is stored for the first item.
		if (game.settings[2] == 0) {
			game.sound.enabled = true;
		} else {
			game.sound.enabled = false;
		}
		// Only bit 0 of settings[3] is used here.
		if ((game.settings[3] & 1) == 0) {
			game.canvas.setAlternateLayout(false);
		} else {
			game.canvas.setAlternateLayout(true);
		}
	}

	/**
	 * This writes the same four ints (16 bytes) that loadSettings reads. Record 1 is overwritten
	 * when any record exists; otherwise the data is added, which in an empty store becomes record
	 * 1.
	 */
	void saveSettings() {
		DataOutputStream output = null;
		RecordStore store = null;
		try {
			store = CalraRel.openRecordStore("rfdata", true, "bo");
		} catch (Exception e) {
			CalraRel.out.println("Record Error");
			return;
		}
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		output = new DataOutputStream(byteStream);

		try {
			// Written in the same order loadSettings reads them, settings[0] to settings[3].
			for (int i = 0; i < 4; i++) {
				output.writeInt(game.settings[i]);
			}
		} catch (IOException e) {
			CalraRel.out.println("Save Error #1");
			return;
		}
		byte[] data = byteStream.toByteArray();
		try {
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			CalraRel.out.println("Save Error #2");
			return;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		CalraRel.out.println("Save complete");
	}

	static {
		// This registers the class under "bo", the same tag passed to every CalraRel call in this
		// class.
		CalraRel.classLoaded("bo");
	}

	/**
	 * Repeats the static initialiser's registration under the same "bo" tag.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bo");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
