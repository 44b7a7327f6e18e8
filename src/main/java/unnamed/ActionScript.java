/*
 * Runs a small bytecode language that drives map entities: loadScript copies labelled code blocks
 * from resources into one shared buffer, and each ActionScript instance keeps its own position in
 * that buffer as a state (label number relative to labelBase) and a stateTime (byte offset into
 * the block). Each call to execute resumes at that position, applies opcodes to a MapEntity until
 * one sets an animation frame or waits, then stores the new position back. clearBuffers must run
 * before any loadScript, and the code buffer and label table are static, so every instance reads
 * the same loaded code. Opcodes are one byte followed by fixed inline operands.
 */
package unnamed;

import calrarel.CalraRel;

public final class ActionScript {
	public static byte MODE_OFF;
	public static byte MODE_ON;
	public static byte MODE_AUTO;
	/**
	 * All blocks sit back to back in 4096 bytes; labelOffsets maps a label number to its block's
	 * first byte, and entryCount is the next free label number.
	 */
	private static byte[] scriptCode;
	private static short[] labelOffsets;
	private static short entryCount;
	/**
	 * Next free byte in scriptCode, so each loadScript appends after earlier scripts.
	 */
	private static short writePos;
	private static boolean running;
	/**
	 * Interpreter registers shared by every instance during execute; accumulator is never reset
	 * between calls, so a value it holds carries into the next script run.
	 */
	private static short slot;
	private static short pc;
	private static short base;
	private static short opcode;
	private static short accumulator;
	/**
	 * Added to state to choose a label, so the same state numbers address different blocks for
	 * different script sets.
	 */
	public byte labelBase;
	public byte state;
	/**
	 * Offset within the current block where the next execute resumes.
	 */
	public byte stateTime;
	public byte loopCounter;
	/**
	 * Single return point used by opcodes 181 and 182, so a second call before a return overwrites
	 * the first.
	 */
	public byte savedState;
	public byte savedPc;
	public byte savedLoop;
	public boolean active = false;
	public boolean paused = false;
	private static short operandHi;
	private static short operandLo;

	static {
		CalraRel.classLoaded("bb");
		MODE_OFF = 0;
		MODE_ON = 1;
		MODE_AUTO = 2;
	}

	/**
	 * Fixed capacity is 4096 code bytes and 255 labels; loading more than that overruns the
	 * arrays.
	 */
	public static final void clearBuffers() {
		scriptCode = null;
		labelOffsets = null;
		System.gc();
		scriptCode = new byte[4096];
		labelOffsets = new short[255];
		writePos = 0;
		entryCount = 0;
	}

	// Appends the labelled code blocks of a script resource; returns the index of its first label.
	public static final byte loadScript(String name) {
		byte[] bytes;
		byte[] bytes1 = bytes = GameAssets.readResource(name);
		// Byte 0 holds the label count; each label then has one length byte followed by that many
		// code bytes.
		short pos = 1;
		byte labelCount = bytes1[0];
		for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
			short readPos = pos;
			pos = (short) (readPos + 1);
			// The length is read unsigned, so a block holds at most 255 bytes, which keeps every
			// offset within the byte-sized stateTime.
			int count = bytes[readPos] & 0xff;
			labelOffsets[entryCount] = writePos;
			for (int byteIndex = 0; byteIndex < count; byteIndex++) {
				byte[] code = scriptCode;
				short writeIndex = writePos++;
				short readIndex = pos;
				pos = (short) (readIndex + 1);
				code[writeIndex] = bytes[readIndex];
			}
			entryCount++;
		}
		System.gc();
		// With 5 labels already loaded and a script of 3 labels, entryCount ends at 8 and the
		// result is 5.
		return (byte) (entryCount - labelCount);
	}

	public ActionScript(int index) {
	}

	/**
	 * Setting the state it already has keeps stateTime, so the block resumes where it stopped
	 * instead of restarting.
	 */
	public final void setState(byte newState) {
		this.active = true;
		if (this.state != newState) {
			this.state = newState;
			this.stateTime = 0;
		}
		this.paused = false;
	}

	/**
	 * Unlike setState, always restarts the block at offset 0 and rebinds labelBase through
	 * MapEntity.scriptBases.
	 */
	public final void restart(byte newState, byte scriptSet) {
		this.state = newState;
		this.labelBase = MapEntity.scriptBases[scriptSet];
		this.active = true;
		this.paused = false;
		this.stateTime = 0;
	}

	// Interprets opcodes for the entity until one sets a frame or stops the script.
	public final void execute(MapEntity entity) {
		// Inactive or paused scripts leave the entity untouched and keep their position.
		if (this.active && !this.paused) {
			running = true;
			base = 0;
			// Precedence makes this (state + labelBase) & 0xff. For example, state 3 with
			// labelBase 10 selects slot 13.
			slot = (short) (state + labelBase & 0xff);
			pc = (short) (stateTime & 0xff);
			base = labelOffsets[slot];
			// Each pass decodes one opcode; the loop ends only when an opcode clears running, so a
			// block with no frame or wait opcode runs past its end into the next block.
			do {
				opcode = (short) scriptCode[base + pc++];
				opcode &= 0xff;
				// Values 0 to 127 are frame numbers that also end this call, 128 to 143 and 144 to
				// 159 set variant and phase from the low four bits, and the rest go to the switch.
				if ((opcode & 0x80) == 0) {
					entity.frame = opcode & 0x7f;
					running = false;
				} else if (opcode >= 128 && opcode <= 143) {
					entity.variant = (byte) (opcode & 0xf);
				} else if (opcode >= 144 && opcode <= 159) {
					entity.phase = (byte) (opcode & 0xf);
				} else {
					// Cases that continue have consumed their operands; the cases that break (169,
					// and 172 while counting) fall to the relative jump after the switch; any
					// value with no case takes no operand and does nothing.
					switch (opcode) {
						case 160:
							entity.frame = scriptCode[base + pc++] & 0xff;
							running = false;
							continue;
						case 161:
							entity.frame = 256 + (scriptCode[base + pc++] & 0xff);
							running = false;
							continue;
						case 162:
							entity.variant = scriptCode[base + pc++];
							continue;
						case 163:
							entity.phase = scriptCode[base + pc++];
							continue;
						case 164:
							entity.turn((byte) -1);
							continue;
						case 165:
							entity.turn((byte) 1);
							continue;
						case 166:
							entity.turn((byte) -2);
							continue;
						default:
							continue;
						case 168:
							entity.direction = scriptCode[base + pc++];
							continue;
						case 169:
							break;
						case 170:
							loopCounter = scriptCode[base + pc++];
							continue;
						case 171:
							loopCounter = (byte) (accumulator & 0xff);
							continue;
						case 172:
							// Loop opcode: with a nonzero counter it decrements and jumps; at zero
							// it skips the offset byte and falls through. A counter set to 3 by
							// opcode 170 jumps back three times.
							if (loopCounter == 0) {
								++pc;
								continue;
							}
							--loopCounter;
							break;
						case 173:
							entity.flags &= -33;
							continue;
						case 174:
							entity.flags |= 32;
							continue;
						case 175:
							// Wait opcodes back pc up onto themselves before stopping, so the next
							// execute tests the same condition again.
							if ((entity.flags & 32) != 0) {
								--pc;
								running = false;
							}
							continue;
						case 176:
							if ((entity.flags & 32) == 0) {
								--pc;
								running = false;
							}
							continue;
						case 177:
							// Conditional jump: the offset byte is relative to its own position,
							// so an offset of 3 at position 10 continues at 13; when not taken,
							// only the offset byte is skipped.
							if ((entity.flags & 32) == 0) {
								++pc;
								continue;
							}
							pc = (short) (pc + scriptCode[base + pc]);
							continue;
						case 178:
							if ((entity.flags & 32) != 0) {
								++pc;
								continue;
							}
							pc = (short) (pc + scriptCode[base + pc]);
							continue;
						case 179:
							// Goto: the operand label is relative to labelBase and execution
							// restarts at offset 0 of that block.
							slot = (short) ((byte) (scriptCode[base + pc] + labelBase) & 0xff);
							pc = 0;
							base = labelOffsets[slot];
							continue;
						case 180:
							slot = (short) ((byte) (scriptCode[base + pc] + labelBase) & 0xff);
							// The same operand byte picks both the label and the starting offset
							// inside it.
							pc = (short) scriptCode[base + pc];
							base = labelOffsets[slot];
							continue;
						case 181:
							// Call: remembers the current label, the position after the operand
							// and the loop counter, then enters the operand label at offset 0.
							savedState = (byte) (slot - labelBase);
							slot = (short) ((byte) (scriptCode[base + pc++] + labelBase) & 0xff);
							savedPc = (byte) (pc & 0xff);
							pc = 0;
							savedLoop = loopCounter;
							base = labelOffsets[slot];
							continue;
						case 182:
							// Return: resumes the label, position and loop counter saved by the
							// last 181.
							slot = (short) ((byte) (savedState + labelBase) & 0xff);
							pc = (short) (savedPc & 0xff);
							loopCounter = savedLoop;
							base = labelOffsets[slot];
							continue;
						case 183:
							running = false;
							continue;
						case 184:
							accumulator = readOperand();
							continue;
						case 185:
							// Both bounds are 16-bit big-endian operands read in order, lower
							// first.
							accumulator = (short) (GameAssets.randomRange(readOperand(), readOperand()) & 0xffff);
							continue;
						case 186:
							// Opcodes 186 to 193 go through helpers that turn the value into
							// screen axes from the entity's facing.
							setOffsetX(entity, accumulator);
							continue;
						case 187:
							setOffsetY(entity, accumulator);
							continue;
						case 188:
							setSpeedX(entity, accumulator);
							continue;
						case 189:
							setSpeedY(entity, accumulator);
							continue;
						case 190:
							setOffsetX(entity, readOperand());
							continue;
						case 191:
							setOffsetY(entity, readOperand());
							continue;
						case 192:
							setSpeedX(entity, readOperand());
							continue;
						case 193:
							setSpeedY(entity, readOperand());
							continue;
						case 194:
							entity.speedY = (entity.offsetY = (entity.speedX = (entity.offsetX = 0)));
							continue;
						case 195:
							// Fixed-point positions carry 8 fractional bits, so an accumulator of
							// 10 becomes 2560.
							entity.fixedX = accumulator << 8;
							continue;
						case 196:
							entity.fixedY = accumulator << 8;
							continue;
						case 197:
							entity.fixedX += accumulator << 8;
							continue;
						case 198:
							entity.fixedY += accumulator << 8;
							continue;
						case 199:
							entity.layer = scriptCode[base + pc++];
							continue;
						case 200:
							entity.flags |= 8192;
							continue;
						case 201:
							entity.boundsLeft = (short) scriptCode[base + pc++];
							entity.boundsTop = (short) scriptCode[base + pc++];
							entity.boundsRight = (short) scriptCode[base + pc++];
							entity.boundsBottom = (short) scriptCode[base + pc++];
							continue;
						case 202:
							entity.visible = false;
							continue;
						case 203:
							entity.visible = true;
							continue;
						case 206:
							entity.remove();
							// Returns before the write-back at the end, so state and stateTime
							// keep their values from before this call.
							return;
						case 207:
							entity.flags &= -8193;
							continue;
						case 208:
							// Event flags are bits of one int; the operand is the bit number, so 3
							// sets bit value 8.
							GameState.eventFlags |= 1 << (scriptCode[base + pc++] & 0xff);
							continue;
						case 209:
							GameState.eventFlags &= ~(1 << (scriptCode[base + pc++] & 0xff));
							continue;
						case 210:
							// Jumps when the bit is set and skips the offset when it is clear; 211
							// is the reverse.
							if ((GameState.eventFlags & 1 << (scriptCode[base + pc++] & 0xff)) == 0) {
								++pc;
								continue;
							}
							pc = (short) (pc + scriptCode[base + pc]);
							continue;
						case 211:
							if ((GameState.eventFlags & 1 << (scriptCode[base + pc++] & 0xff)) != 0) {
								++pc;
								continue;
							}
							pc = (short) (pc + scriptCode[base + pc]);
							continue;
						case 212:
							if (entity.busy) {
								--pc;
								running = false;
							}
							continue;
						case 213:
							// Sets bit 32 when a random draw from 0 to 255 is at or below the
							// operand, otherwise clears it, so larger operands make the later
							// conditional jumps more likely.
							if (GameAssets.randomRange(0, 255) <= (scriptCode[base + pc++] & 0xff)) {
								entity.flags |= 32;
								continue;
							}
							entity.flags &= -33;
							continue;
						case 214:
							GameState.cameraTarget = GameState.player;
							continue;
						case 215:
							GameState.pendingDelay = 64;
							GameState.pendingValue = (short) scriptCode[base + pc++];
							GameState.pendingSource = entity;
							continue;
						case 216:
							++pc;
							continue;
						case 218:
							++pc;
							continue;
						case 219:
							GameState.cameraTarget = entity;
							continue;
						case 220:
							// Opcodes 220 to 222 pass one to three operand bytes and fill the rest
							// with -1; if the event stopped this script, execution ends without
							// saving the position.
							entity.runEvent(scriptCode[base + pc++], (byte) -1, (byte) -1);
							if (!this.active)
								return;
							continue;
						case 221:
							entity.runEvent(scriptCode[base + pc++], scriptCode[base + pc++], (byte) -1);
							if (!this.active)
								return;
							continue;
						case 222:
							entity.runEvent(scriptCode[base + pc++], scriptCode[base + pc++], scriptCode[base + pc++]);
							if (!this.active) {
								return;
							}
							continue;
						case 223:
							if ((entity.flags & 0x2000) == 0) {
								running = false;
								--pc;
							}
							continue;
						case 224:
							if ((entity.flags & 0x2000) != 0) {
								running = false;
								--pc;
							}
							continue;
						case 225:
							// Redirects the entity's main script to the operand state from offset
							// 0, keeping its old state and position in its save slot; when that
							// script is this one, only the operand is skipped.
							if (entity.script != this) {
								entity.script.savedState = entity.script.state;
								entity.script.savedPc = (byte) (entity.script.stateTime & 0xff);
								entity.script.stateTime = 0;
								entity.script.state = scriptCode[base + pc++];
								entity.script.paused = false;
								continue;
							}
							++pc;
							continue;
						case 226:
							entity.flags |= readOperand();
							continue;
						case 227:
							TileMap.placeEntity(entity, scriptCode[base + pc++]);
							// Clears bits 0x400 and 0x800, then has no continue, so it runs on
							// into case 230 and also sets 0x200.
							entity.flags &= -3073;
							entity.script.setState((byte) 0);

						case 230:
							entity.flags |= 512;
							continue;
						case 228:
							TileMap.placeEntity(entity, scriptCode[base + pc++]);
							entity.script.setState((byte) 0);
							// Clears 0x800 and sets 0x200 and 0x400.
							entity.flags &= -2049;
							entity.flags |= 1536;
							continue;
						case 229:
							// Waits until 0x800 is set; then, if 0x400 is still clear, switches
							// the entity's main script to state 15.
							if ((entity.flags & 0x800) == 0) {
								running = false;
								--pc;
							} else if ((entity.flags & 0x400) == 0) {
								entity.script.setState((byte) 15);
							}
							continue;
						case 231:
							entity.flags &= -513;
							continue;
						case 232:
							// Keeps the high byte of the 16-bit operand, so 0x0300 gives 3.
							entity.moveSpeed = readOperand() >> 4 >> 4;
							continue;
						case 233:
							if (entity.isWithinRange(GameState.player, 7)) {
								entity.flags |= 32;
								continue;
							}
							entity.flags &= -33;
							continue;
						case 234:
							if (entity.isTouching(GameState.player)) {
								entity.flags |= 32;
								continue;
							}
							entity.flags &= -33;
							continue;
						case 235:
							entity.flags |= 512;
							// Within 32 pixels of the player in Manhattan distance, the target is
							// jittered up to 48 pixels each way; farther away it is the player's
							// exact position.
							if (Math.abs(GameState.player.x - entity.x) + Math.abs(GameState.player.y - entity.y) < 32) {
								entity.targetX = GameState.player.x + GameAssets.randomRange(-48, 48);
								entity.targetY = GameState.player.y + GameAssets.randomRange(-48, 48);
								continue;
							}
							entity.targetX = GameState.player.x;
							entity.targetY = GameState.player.y;
							continue;
						case 236:
							// Pausing the movement script and saving the target lets 237 restore
							// both exactly.
							entity.moveScript.paused = true;
							entity.savedTargetX = entity.targetX;
							entity.savedTargetY = entity.targetY;
							continue;
						case 237:
							entity.moveScript.paused = false;
							entity.targetX = entity.savedTargetX;
							entity.targetY = entity.savedTargetY;
							continue;
						case 241:
							TileMap.pickNearbyTrigger(entity);
							entity.flags &= -2049;
							entity.flags |= 1536;
							continue;
						case 242:
							entity.faceTowards(GameState.player);
							continue;
						case 243:
							entity.timer = (short) scriptCode[base + pc++];
							continue;
						case 245:
							// Java evaluates arguments left to right, so the four operand bytes
							// are read as tile x offset, tile y offset, width and height; pixel
							// coordinates shift right 4 to give 16-pixel tiles.
							TileMap.clearBlockedRect((entity.x >> 4) + scriptCode[base + pc++],
									(entity.y >> 4) + scriptCode[base + pc++], scriptCode[base + pc++], scriptCode[base + pc++]);
							continue;
						case 246:
							TileMap.setBlockedRect((entity.x >> 4) + scriptCode[base + pc++],
									(entity.y >> 4) + scriptCode[base + pc++], scriptCode[base + pc++], scriptCode[base + pc++]);
							continue;
						case 247:
							entity.script.paused = true;
							continue;
						case 248:
							entity.script.paused = false;
							continue;
						case 249:
							entity.counter = (short) (scriptCode[base + pc++] & 0xff);
							continue;
						case 250:
							entity.counter = (short) (entity.counter + 1);
							continue;
						case 251:
							// Restarts the effect script at the operand state, then replaces the
							// labelBase from script set 2 with this script's own.
							entity.effectScript.restart(scriptCode[base + pc++], (byte) 2);
							entity.effectScript.labelBase = labelBase;
							continue;
						case 252:
							if (entity.phase != scriptCode[base + pc++]) {
								// Moves pc back over the operand and the opcode, so the phase
								// check repeats next call.
								pc = (short) (pc - 2);
								running = false;
							}
							continue;
						case 253:
							entity.flags &= ~readOperand();
							continue;
						case 254:
							entity.kind = scriptCode[base + pc++];
							continue;
						case 255:
							entity.group = scriptCode[base + pc++];
							continue;
					}
					// Shared relative jump used by the cases that break, reading the signed offset
					// at pc.
					pc = (short) (pc + scriptCode[base + pc]);
				}
			} while (running);
			// Saving the position relative to labelBase means a later change of labelBase keeps
			// the same state number.
			this.state = (byte) (slot - labelBase);
			this.stateTime = (byte) (pc & 0xff);
		}
	}

	private static short readOperand() {
		// Operands are big-endian: bytes 0x01 and 0x2C give 300.
		operandHi = (short) scriptCode[base + pc++];
		operandLo = (short) scriptCode[base + pc++];
		return (short) ((operandHi & 0xff) << 8 | operandLo & 0xff);
	}

	public final void stop() {
		this.active = false;
		this.state = 0;
		this.stateTime = 0;
	}

	private static void setSpeedX(MapEntity entity, short value) {
		// Directions 0, 2, 4 and 6 map the value to up, right, down and left; any other direction
		// leaves speed unchanged. Facing 0 with value 5 gives speedY -5.
		switch (entity.direction) {
			case 0:
				entity.speedY = -value;
				return;
			default:
				break;
			case 2:
				entity.speedX = value;
				break;
			case 4:
				entity.speedY = value;
				return;
			case 6:
				entity.speedX = -value;
				return;
		}
	}

	private static void setSpeedY(MapEntity entity, short value) {
		// Sets the axis at right angles to the facing: facing 2 with value 5 gives speedY 5,
		// facing 0 gives speedX 5.
		switch (entity.direction) {
			case 0:
				entity.speedX = value;
				return;
			default:
				break;
			case 2:
				entity.speedY = value;
				break;
			case 4:
				entity.speedX = -value;
				return;
			case 6:
				entity.speedY = -value;
				return;
		}
	}

	private static void setOffsetX(MapEntity entity, short value) {
		// Same mapping as setSpeedX, applied to the drawing offset.
		switch (entity.direction) {
			case 0:
				entity.offsetY = -value;
				return;
			default:
				break;
			case 2:
				entity.offsetX = value;
				break;
			case 4:
				entity.offsetY = value;
				return;
			case 6:
				entity.offsetX = -value;
				return;
		}
	}

	private static void setOffsetY(MapEntity entity, short value) {
		// Same mapping as setSpeedY, applied to the drawing offset.
		switch (entity.direction) {
			case 0:
				entity.offsetX = value;
				return;
			default:
				break;
			case 2:
				entity.offsetY = value;
				break;
			case 4:
				entity.offsetX = -value;
				return;
			case 6:
				entity.offsetY = -value;
				return;
		}
	}

	/**
	 * Repeats the static initialiser's work so the constants can be set again after a reset.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bb");
		MODE_OFF = 0;
		MODE_ON = 1;
		MODE_AUTO = 2;
	}

	/**
	 * Leaves both buffers null, so clearBuffers must run again before loadScript or execute.
	 */
	public static void staticSuperCleaningRoutine() {
		MODE_OFF = 0;
		MODE_ON = MODE_OFF;
		MODE_AUTO = MODE_OFF;
		scriptCode = null;
		labelOffsets = null;
		entryCount = 0;
		writePos = 0;
		running = false;
		slot = (short) (pc = base = opcode = accumulator = operandHi = operandLo = 0);
	}
}
