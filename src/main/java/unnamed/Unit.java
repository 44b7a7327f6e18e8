/*
 * Runs a squad of up to four units through static state they all share: the cursor, a three-mode
 * command state, the weapon, a cooldown, stock counts and a doubly linked list that starts at
 * head. spawn with restart set resets that state and makes the unit head; later spawns append to
 * the list, so the restart spawn must come first. tick runs for each unit, and for head with input
 * enabled it first calls handleInput, which moves the cursor, switches state and may call
 * performAction or issueOrder. issueOrder sets the goal and puts every unit in phase 1; tick walks
 * them there, planRoute spreads followers into phase 2 spots, and phase 3 lets head carry out the
 * timed command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class Unit extends Entity {

  /**
   * Bits of commandFlags. issueOrder broadcasts its action code as the flags: codes 67, 81 and 97
   * carry CMD_TIMED (0x40), and code 1 carries none of these bits.
   */
  private static final int CMD_BOMB = 0x4;
  private static final int CMD_FLASHBANG = 0x8;
  private static final int CMD_TIMED = 0x40;

  static {
    CalraRel.classLoaded("bt");
  }

  static boolean restart;
  static Entity cursor;
  static Entity target;        
  static Entity indicator;
  /**
   * 0 is the free cursor, 1 is entered with key 16 or when the level is done and forces weapon 4,
   * 2 is entered with key 16384 and adds 200 to head.power while it lasts.
   */
  static byte state;
  static boolean actionPending;
  static boolean moving;
  static boolean inputEnabled;

  /**
   * Cursor acceleration. Each frame a direction is held adds one, up to ±9, on top of a base step
   * of 5. Holding left gives steps of -6, -7 and so on down to -14.
   */
  static byte speedX;
  static byte speedY;
  /**
   * Set to 5 by every tick that sees actionPending, and lowered by one in every other unit tick,
   * so more units drain it faster. While it is positive, issueOrder and performAction refuse.
   */
  static byte cooldown;
  /**
   * 0 refuses attacks. 1 deals damage only when frameCounter&3 is 0, 2 only when it is not, 3
   * deals 356, and 4 deals 612 but only from head.
   */
  static byte weapon;

  /**
   * First unit of the list and the one the player steers. unlink never empties the list.
   */
  static Unit head;
  static Entity selected;
  /**
   * Per-slot copy of the unit's flags, taken at spawn. -1 marks an empty slot, and bit 0x800 is
   * set when that unit dies.
   */
  static short[] slotFlags = new short[4];
  static byte flashbangs;
  static byte bombs;
  static byte unitCount;
  static byte nextSlot;

  /**
   * x, y and two zone bytes of the spot planRoute gives this follower.
   */
  short[] route = new short[4];
  /**
   * HUD updates pack health into the high 16 bits with 200 in the low ones, so 150 health is sent
   * as (150<<16)+200.
   */
  short health = 200;
  short power;
  Unit next;
  Unit prev;
  byte slot;

  Entity healthBar;
  private static short wobbleX;
  private static short wobbleY;
  static boolean skipInput = false;

  public static short actionDelay;  
  public static short actionTimer;
  
  /**
   * 1 walks toward the order, 2 walks to the route spot, 3 holds position.
   */
  byte phase;

  int commandFlags;
  private static int targetX;
  private static int targetY;
  /**
   * Facing used to fan out the formation. issueOrder takes it from head.dir or from
   * selection.params[7].
   */
  private static byte direction;
  private static byte[] targetZones = new byte[2];

  public void initialize() {
    // slot -1 until spawn gives a real slot.
    slot = -1;
    super.initialize();
    // The companion healthBar entity follows the unit's position in tick and is drawn only while
    // health > 0.
    healthBar = Level.factory.create(posX, posY, 0, Level.factory.prevAction);
    healthBar.action = 0;
    healthBar.setAction(healthBar.action, dir);
  }

  public void spawn() {
    // Clearing the low three bits keeps the action group, for example 13 becomes 8. The unit then
    // faces the cursor.
    action = (byte)(prevAction&~7);
    dir = Level.dirTo(cursor.posX - posX, cursor.posY - posY);
    setAction(action, dir);

    if (restart) {
      restart = false;
      head = this;
      selected = null;
      next = null;
      prev = null;
      slotFlags[3] = slotFlags[2] = slotFlags[1] = slotFlags[0] = -1;
      cursor.action = 6;
      cursor.setAnimation(cursor.action);
      cursor.posX = head.posX;
      cursor.posY = head.posY;
      cursor.spawn();
      speedY = speedX = 0;
      state = 0;
      inputEnabled = true;
      target = indicator = null;
      actionPending = moving = false;
      flashbangs = bombs = unitCount = nextSlot = 0;
      GameCanvas.updateHud(0, 0, 0);

    } else {
      Unit k;
      // Walks to the tail so the new unit is appended after it.
      for (k = head; k.next != null; k = k.next) {
      }
      k.next = this;
      prev = k;
      next = null;
    }
    // slotFlags has four entries, so only four units can spawn between restarts.
    slot = nextSlot;
    slotFlags[slot] = super.flags;
    nextSlot++;
    unitCount++;
    // Each unit adds two flashbangs, capped at 9, and one bomb, uncapped.
    flashbangs += 2;
    if (flashbangs > 9) {
      flashbangs = 9;
    }
    bombs++;
    // power is reset from the team template at every spawn, which wipes any state-2 bonus this
    // unit held.
    power = Level.teamTemplates[0].params[2];
    GameCanvas.updateHud(2, 2, flashbangs);
    GameCanvas.updateHud(2, 3, bombs);
    GameCanvas.updateHud(3, slot, (health<<16) + 200);
  }

  /**
   * Calls Entity.spawn, then removes this unit from the squad list. A lone head stays as head, so
   * head never becomes null. The unit's own next and prev are left as they were.
   */
  public void unlink()
  {
    super.spawn();
    if (this == head) {
      if (head.next==null) {
	return;
      }
      head = head.next;
    }
    if (next!=null) next.prev = prev;
    if (prev!=null) prev.next = next;
  }

  private void attackTarget(Entity targ) {
    // Action 16 is the attack action queued below, so a unit already attacking does not attack
    // again.
    if (targ!=null && action!=16) {
      short dmg = power;
      int frameSlot = GameCanvas.frameCounter&3;
      if (weapon==0) {
	GameCanvas.showMessage((short)0, (byte)1, 0);
	return;
      } else if (weapon==4) {
	// Weapon 4 only works for head; any follower returns before dealing damage.
	if (this!=head) return;
	dmg = 612;
	nextAction = 32;
	GameCanvas.showMessage((short)3, (byte)1, 0);
      } else {
	nextAction = 16;
	GameCanvas.playSound(-1, 1);
      }
      // Weapon checks run after nextAction was queued, so a zero-damage swing still plays its
      // attack action.
      if (weapon==1 && frameSlot!=0) {
	dmg = 0;
      } else if (weapon==2 && frameSlot==0) {
	dmg = 0;
      } else if (weapon==3) {
	dmg = 356;
	GameCanvas.showMessage((short)4, (byte)1, 0);
      }
      // takeDamage is still called when dmg is 0; only the hit mark is skipped.
      if (dmg>0 && targ!=null) {
	Level.markHit(targ.posX, (short)(targ.posY-16));
      }
      targ.takeDamage(this, dmg);
    }
  }

  public void takeDamage(Entity src, int dmg) {
    // A dead unit, or any unit while Level.isLocked(0), takes no damage. It only re-syncs
    // healthBar to its position.
    if (health<=0 || Level.isLocked(0)) {
      healthBar.posX = posX;
      healthBar.posY = posY;
      return;
    }
    health -= dmg;
    // Example: 200 health hit for 356 drops to -156, is clamped to 0, the slot gets 0x800, action
    // -80 is queued and the unit leaves the list.
    if (health<=0) {
      slotFlags[slot] |= 0x800;
      health = 0;
      nextAction = -80;
      unitCount--;
      unlink();
      GameCanvas.showMessage((short)2, (byte)1, 0);
      GameCanvas.updateHud(3, slot, (health<<16) + 200);
    } else {
      nextAction = 40;
      Level.markHit(posX, (short)(posY-16));
      GameCanvas.updateHud(1, slot, (health<<16) + 200);
    }
    // Runs for both a hit and a death.
    Level.setState(1, 3);
  }

  public boolean isAlive() {
    return health > 0;
  }

  public static void handleInput() {
    cursor.updateAnim();
    if (indicator!=null) {
      indicator.updateAnim();
      // indicator.action counts up from a negative value once per frame. The reference is dropped
      // when it reaches -1.
      if (++indicator.action>=-1) {
	indicator = null;
      }
    }
    int moveX = 0;
    int moveY = 0;
    if (GameCanvas.isKeyPressed(260, false)) {
      moveX = -5;
      if (speedX > -9) --speedX;
    }
    if (GameCanvas.isKeyPressed(1032, false)) {
      moveX = 5;
      if (speedX < 9) ++speedX;
    }
    if (GameCanvas.isKeyPressed(65, false)) {
      moveY = -5;
      if (speedY > -9) --speedY;
    }
    if (GameCanvas.isKeyPressed(4098, false)) {
      moveY = 5;
      if (speedY < 9) ++speedY;
    }
    // skipInput makes one frame keep the speeds without adding them to the step.
    if (!skipInput) {
      if (moveX==0) {
	speedX = 0;
      } else moveX+=speedX;
      if (moveY==0) {
	speedY = 0;
      } else moveY+=speedY;
    } else skipInput = false;
    if (moveX!=0 || moveY!=0) {
      cooldown = 0;
    } else if (state==2) {
      if (++wobbleX<=0) moveX = -1;
      else {
	moveX = 1;
	if (wobbleX > 8) {
	  wobbleX = -8;
	}
      }
      if (++wobbleY<=0) moveY = -1;
      else {
	moveY = 1;
	if (wobbleY > 8) {
	  wobbleY = -8;
	}
      }
    }
    int newX = cursor.posX + moveX;
    int newY = cursor.posY + moveY;
    // A blocked destination is refused. If the current spot is blocked as well, the cursor is
    // clamped into the 176 by 182 box that starts at the scroll position.
    if (!Level.isOpen(Level.mapMask, newX, newY)) {
      if (!Level.isOpen(Level.mapMask, cursor.posX, cursor.posY)) {
	if (cursor.posX < Level.scrollX) {
	  cursor.posX = Level.scrollX;
	} else if (cursor.posX > Level.scrollX + 176) {
	  cursor.posX = (short)(Level.scrollX + 176);
	}

	if (cursor.posY < Level.scrollY) {
	  cursor.posY = Level.scrollY;
	} else if (cursor.posY > Level.scrollY + 182) {
	  cursor.posY = (short)(Level.scrollY + 182);
	}
      }
    } else if (state!=2 
	       || (head.isNear(newX, newY, 350)
		   && !Level.blockedBetween(head.posX, head.posY, 
					    newX, newY, 6, 55, hitSize))) {
      cursor.posX = (short)newX;
      cursor.posY = (short)newY;
    }
    boolean isEnemy = (target!=null && target.kind==1);
    actionPending = false;
    if (Level.levelDone) {
      state = 1;
    }
    switch (state) {
    case 0:
        Unit.selectAction(target, false, (byte)6);
        // With escapeHeld this key only shows message 0 and leaves the state unchanged.
        if (GameCanvas.isKeyPressed(16, true)) {
	  if (Level.escapeHeld) {
	    GameCanvas.showMessage((short)0, (byte)1, 0);
	    break;
	  }
	  cursor.action = 9;
	  state = 1;
        } else if (GameCanvas.isKeyPressed(16384, true)) {
	  cursor.action = 11;
	  state = 2;
	  Level.setState(1, 6);
	  wobbleX = 0;
	  wobbleY = -4;
	  head.power += 200;
        } else if (GameCanvas.isKeyPressed(262656, false)) {
	  if (isEnemy) {
	    actionPending = true;
	  } else {
	    // Called for its side effect on the key before the non-enemy action runs.
	    GameCanvas.isKeyPressed(262656, true);
	    Unit.performAction();
	  }
        }
        break;
      case 1:
        Unit.weapon = 4;
        Unit.selectAction(target, false, (byte)9);
	if (!Level.levelDone && 
	    (GameCanvas.isKeyPressed(16, true) 
	     || Level.escapeHeld)) {
	  state = 0;
	  moving = false;
        } else if (isEnemy) {
	  cursor.action = 12;
	  // Against an enemy, the order moves toward its position with code 1. On success it becomes
	  // selected and tick chases it.
	  if (GameCanvas.isKeyPressed(262656, true) 
	      && issueOrder(1, target, target.posX, target.posY)) {
	    selected = target;
	    moving = true;
	  }
        } else if (GameCanvas.isKeyPressed(262656, true)) {
	  Unit.performAction();
        }
        // While chasing, the indicator is pinned to the target. Setting -3 each frame keeps it
        // alive, because handleInput drops it only after it climbs to -1.
        if (moving) {
	  if (selected != null && selected.isAlive() 
	      && selected.kind == 1) {
	    indicator.posX = selected.posX;
	    indicator.posY = selected.posY;
	    indicator.action = -3;
	  } else {
	    moving = false;
	    state = 0;
	  }
        }
        break;
      case 2:
        cursor.action = 11;
        if (GameCanvas.isKeyPressed(16384, true)) {
	  cursor.action = 6;
	  state = 0;
	  Level.setState(0, 6);
	  head.power -= 200;
	  cursor.posX = head.posX;
	  cursor.posY = head.posY;
	  Level.focusOn(cursor.posX, cursor.posY, 1, 2);
	  Level.clearSelection();
	  GameCanvas.redrawAll = true;
	  break;
        }
        if (isEnemy) {
	  Unit.selectAction(target, false, (byte)11);
	  if (GameCanvas.isKeyPressed(262656, false)) {
	    actionPending = true;
	  }
        }
        break;
    }
    if (cursor.action != cursor.prevAction) {
      cursor.setAnimation(cursor.action);
    }
    // >> binds looser than +, so these are midpoints. Example: head y 300 and cursor y 100 give a
    // midpoint of 200. 300 > 200-56 holds, so the camera centres on the midpoint; otherwise it
    // targets head y + 56.
    if (Unit.state==2) {
      Level.focusOn(cursor.posX, cursor.posY, 1, 2);
    } else if (Level.followCamera) {
      if (Unit.head.posY 
	  > (Unit.head.posY + Unit.cursor.posY >> 1) - 91 + 35) {
	Level.focusOn(Unit.head.posX + Unit.cursor.posX >> 1, 
		      Unit.head.posY + Unit.cursor.posY >> 1,
		      3, 2);
      } else {
	Level.focusOn(Unit.head.posX + Unit.cursor.posX >> 1,
		      Unit.head.posY - 35 + 91, 3, 2);
      }
    }
  }

  public static void performAction() {
    // Anything other than a kind-7 target becomes an order from getActionCode. A kind-7 target
    // with flag 0x10 clear shows message 24. With no flashbangs or bombs it is ordered directly;
    // otherwise the door panel opens.
    if (target == null || target.kind != 7) {
      issueOrder(getActionCode(target), target, cursor.posX, cursor.posY);
    } else {
      if (cooldown > 0) {
	GameCanvas.isKeyPressed(262656, true);
	return;
      }
      int x = target.flags;
      if ((x&0x10)==0) {
	GameCanvas.showMessage((short)24, (byte)1, 0);
      } else if (flashbangs == 0 && bombs == 0) {
	issueOrder(getActionCode(target), target, cursor.posX, cursor.posY);
      } else {
	Level.showPanel((byte)1, -1);
	Level.setState(1, 12);
	x = flashbangs + bombs;
	// x equals flashbangs only when bombs is 0, and equals bombs only when flashbangs is 0.
	if (x == flashbangs) {
	  Level.doorPanel.action = 9;
	} else if (x == bombs) {
	  Level.doorPanel.action = 5;
	} else {
	  Level.doorPanel.action = 0;
	}
	Level.doorPanel.setAnimation(Level.doorPanel.action);
      }
    }
  }

  /**
   * Sets the cursor look from the target kind and weapon. With showIndicator it also shows an
   * indicator for 60 frames, or drops the one shown when there is no indicator type;
   * defaultAction is used only for a null target without showIndicator.
   */
  public static void selectAction(Entity targ, boolean showIndicator, byte defaultAction) {
    // -1 means no indicator type, so with showIndicator any shown indicator is ended.
    int type = -1;
    if (targ == null) {
      if (showIndicator) {
	type = 7;
      } else {
	cursor.action = defaultAction;
      }
    } else if (targ.kind == 1) {
      switch(weapon) {
      case 1:
	cursor.action = 10;
	break;
      case 2:
	cursor.action = 2;
	break;
      case 3:
	cursor.action = 3;
	break;
      case 4:
	cursor.action = 9;
	type = 12;
	break;
      default:
	cursor.action = 13;
      }
    } else {
      switch(targ.kind) {
      case 3:
	cursor.action = 8;
	break;
      case 5:
	cursor.action = 4;
	type = 5;
	break;
      case 7:
	cursor.action = 0;
	type = 1;
	break;
      case 22:
	cursor.action = 14;
	break;
      case 24:
	cursor.action = 15;
	break;
      }
    }
    if (showIndicator) {
      if (type >= 0) {
	if (indicator!=null) {
	  indicator.posX = cursor.posX;
	  indicator.posY = cursor.posY;
	  indicator.setAnimation((byte)type);
	} else {
	  indicator = cursor.create(cursor.posX, cursor.posY, 520, 
				    (byte)type);
	}
	// Negative countdown read by handleInput.
	indicator.action = -60;
      } else if (indicator!=null) {
	indicator.action = -1;
      }
    }
  }
      
  // Places the head's rally point behind it and spreads the other units around it.
  public void planRoute() {
    // Followers get offsets of rank*(6-count) turns from direction. With 4 units: 2, 4, 6. With 3
    // units: 3, then 6 turned back by one, which is 5.
    byte count = unitCount;
    int rank = 1;
    // The rally point sits 12 steps behind head's facing.
    targetX = head.posX - Entity.dirX[head.dir]*12;
    targetY = head.posY - Entity.dirY[head.dir]*12;
    byte[] tiles = Level.zonesAt(targetX, targetY, head.zoneA, head.zoneB);
    targetZones[0] = tiles[0];
    targetZones[1] = tiles[1];
    
    for (Unit unit = head.next; unit != null; unit = unit.next) {
      byte slotDir = wrapDir(direction, rank*(6-count));
      if (count == 3 && rank == 2) {
	slotDir = wrapDir(slotDir, -1);
      }
      int routeX = targetX + Entity.dirX[slotDir]*12;
      int routeY = targetY + Entity.dirY[slotDir]*12;
      // The trace starts from the unit planRoute runs on. An untraceable spot falls back to the
      // rally point itself.
      if (Level.traceMove(this, routeX, routeY, targetZones[0], targetZones[1], 
		     false) < 0) {
	routeX = targetX;
	routeY = targetY;
      }
      unit.route[0] = (short)routeX;
      unit.route[1] = (short)routeY;
      byte[] routeTiles = Level.zonesAt(routeX, routeY, targetZones[0], targetZones[1]);
      unit.route[2] = (short)routeTiles[0];
      unit.route[3] = (short)routeTiles[1];
      unit.phase = 2;
      ++rank;
    }

    // The unit that planned is already in place; followers walk in phase 2.
    this.phase = 3;
    if (indicator != null) {
      indicator.action = -1;
    }
  }

  public void useStock(byte type, boolean auto) {
    // Stays -1 when no stock of that type is left, so nothing is thrown.
    byte left = -1;
    // Automatic use needs a clear line from the unit to the cursor; state 2 always refuses with
    // message 0.
    if ((!auto || !Level.blockedBetween(posX, posY, 
					cursor.posX, cursor.posY, 6, 55, 
					hitSize))
	&& state != 2) {
      if (type == 2 && flashbangs > 0) {
	// While Level.isLocked(2) the throw happens without using up stock.
	if (!Level.isLocked(2)) {
	  --flashbangs;
	}
	left = flashbangs;
      } else if (type == 3 && bombs > 0) {
	if (!Level.isLocked(2)) {
	  --bombs;
	}
	left = bombs;
      }

      if (left >= 0) {
	GameCanvas.updateHud(2, type, left);
	super.throwItem(this.dir, cursor.posX, cursor.posY, this.kind, type, false);
	// The queued action makes tick skip movement this turn.
	nextAction = 24;
      }
    } else {
      GameCanvas.showMessage((short)0, (byte)1, 0);
    }
  }

  public void tick() {
    boolean isPlayer = this == head;
    if (isPlayer && Unit.inputEnabled) {
      Unit.handleInput();
      Level.follow(this, 0);
    }
    
    // A queued action is applied on one tick, which returns. The next tick sees it already applied
    // and clears nextAction.
    if (this.nextAction != -1) {
      if (this.action != this.nextAction) {
	this.action = this.nextAction;
        this.setAction(this.action, this.dir);
        if (this.action == 40) {
	  this.healthBar.action = 24;
	  this.healthBar.dir = this.dir;
	  this.healthBar.setAction(this.healthBar.action, this.healthBar.dir);
        } else if (this.action == 16) {
	  this.healthBar.action = 0;
	  this.healthBar.dir = this.dir;
	  this.healthBar.setAction(this.healthBar.action, this.healthBar.dir);
	} else {
	  this.healthBar.updateAnim();
	}
        return;
      }
      this.nextAction = -1;
    }

    this.updateAnim();
    this.healthBar.updateAnim();
    // Actions of 16 and up, or -80 and below, skip movement. A dying unit, once done, turns to -76
    // and leaves through Entity.unlink.
    if (this.action >= 16 || this.action <= -80) {
      // release runs on each tick while the dying animation plays.
      if (!this.animDone) {
	if (this.action == -80) {
	  this.release();
        }
        return;
      }

      if (this.action == -80) {
	this.action = -76;
        this.setAction(this.action, this.dir);
        super.flags |= 0x40;
        super.unlink();
        return;
      }
    }
      
    if (Unit.actionPending) {
      // actionPending is shared, so every unit attacks the target. In state 2 only head does.
      if (Unit.state!=2 || isPlayer) {
	this.attackTarget(Unit.target);
      }
      Unit.cooldown = 5;
    } else if (Unit.cooldown > 0) {
      --Unit.cooldown;
    }
    if (isPlayer) {
      // Only head throws from keys: 0x2080 throws a flashbang, 0x820 a bomb, each needing a clear
      // line to the cursor.
      if (GameCanvas.isKeyPressed(0x2080, true)) {
	useStock((byte)2, true);
      } else if (GameCanvas.isKeyPressed(0x820, true)) {
	useStock((byte)3, true);
      }
    }      

    if (this.nextAction != -1) {
      return;
    }
    byte tryDir = -1;
    if (phase == 1) {
      // Followers trail their prev, moving only when more than 16 away.
      if (prev != null) {
	if (!this.isNear(prev.posX, prev.posY, 16)) {
	  tryDir = Level.traceMove(this, prev.posX, prev.posY, 
				   prev.zoneA, prev.zoneB, true);
	}
      } else if (moving) {
	// Chasing head attacks with weapon 4 once within 16, then plans the formation.
	if (this.isNear(selected.posX, selected.posY, 16)) {
	  weapon = 4;
	  moving = false;
	  state = 0;
	  attackTarget(selected);
	  this.planRoute();
	  return;
	}
	tryDir = Level.traceMove(this, selected.posX, 
				 selected.posY, selected.zoneA, 
				 selected.zoneB, true);
      } else if (this.isNear(targetX, targetY, 6)
		 || (tryDir = Level.traceMove(this, targetX, 
					      targetY, targetZones[0], 
					      targetZones[1], false)) < 0) {
	this.planRoute();
      }
    } else if (phase == 2) {
      // Reaching within 12 of the route spot, or failing the trace, ends phase 2.
      if (this.isNear(route[0], route[1], 12)
	  || (tryDir = Level.traceMove(this, 
				       route[0], route[1], 
				       route[2], 
				       route[3], true)) < 0) {
	phase = 3;
      }
    } else if (phase == 3 && isPlayer && selected != null) {
      // The timed flag is handled once. It starts a 10-tick timer, drops the flag and puts every
      // unit in phase 3.
      if ((commandFlags&CMD_TIMED)!=0) {
	Unit.actionDelay = 10;
	Unit.actionTimer = Unit.actionDelay;
	broadcastCommand(commandFlags&~CMD_TIMED, (byte)3); 
      }
      --Unit.actionTimer;
      // Timer expiry: for a kind-7 selection, the flashbang or bomb flag moves the cursor 96 past
      // the goal along direction and throws from there. The selection is then marked used and
      // cleared.
      if (Unit.actionTimer<0) {
	if (selected.kind == 7) {
	  if ((commandFlags&CMD_FLASHBANG)!=0) {
	    Unit.cursor.posX = (short)(targetX + Entity.dirX[direction]*96);
	    Unit.cursor.posY = (short)(targetY + Entity.dirY[direction]*96);
	    this.dir = Level.dirTo(Unit.cursor.posX - this.posX, Unit.cursor.posY - this.posY);
	    useStock((byte)2, false);
	  } else if ((commandFlags&CMD_BOMB)!=0) {
	    Unit.cursor.posX = (short)(targetX + Entity.dirX[direction]*96);
	    Unit.cursor.posY = (short)(targetY + Entity.dirY[direction]*96);
	    this.dir  = Level.dirTo(Unit.cursor.posX - this.posX, Unit.cursor.posY - this.posY);
	    useStock((byte)3, false);
	  }
	}
	selected.markUsed(true);
	selected = null;
      } else {
	Level.setState(Unit.actionTimer, 10);
      }
    }

    this.dir  = Level.dirTo(Unit.cursor.posX - this.posX, Unit.cursor.posY - this.posY);

    // With no move direction the unit stands in action 8 with zero step; otherwise it uses the
    // step tables for tryDir.
    if (tryDir < 0) {
      healthBar.dir = this.dir;
      healthBar.action = 0;
      stepDX = 0;
      stepDY = 0;
      this.action = 8;
    } else {
      this.healthBar.dir = tryDir;
      this.healthBar.action = 8;
      stepDX = Entity.stepX[tryDir];
      stepDY = Entity.stepY[tryDir];
      this.action = 0;
    }

    if (Unit.moving && isPlayer) {
      this.dir = Level.dirTo(Unit.selected.posX - this.posX, Unit.selected.posY - this.posY);
      this.prevAction = (byte)-1;
      this.setAction((byte)32, this.dir);
    } else {
      this.setAction(this.action, this.dir);
    }

    this.healthBar.setAction(this.healthBar.action, this.healthBar.dir);
    // healthBar follows only when the unit actually steps.
    if (stepDX != 0 || stepDY != 0) {
      this.move(false, true);
      this.healthBar.posX = this.posX;
      this.healthBar.posY = this.posY;
    }
  }

  public void render(Graphics g) {
    GameCanvas.drawSprite(g, this);
    if (health > 0) {
      GameCanvas.drawSprite(g, healthBar);
    }
  }

  private static void broadcastCommand(int flags, byte phase) {
    // Writes to every unit in the list, head included.
    for (Unit k = head; k != null; k = k.next) {
      k.commandFlags = flags;
      k.phase = phase;
    }
  }

  /**
   * Kinds 3, 5 and 7 map to 97, 81 and 67. Null or any other kind gives 1, a plain move to the
   * point.
   */
  private static int getActionCode(Entity targ) {
    if (targ != null) {
      switch(targ.kind) {
      case 3:
        return 97;
      case 5:
        return 81;
      case 7:
        return 67;
      default:
      }
    }

    return 1;
  }

  /**
   * Returns false during cooldown, for an untraceable spot (showing message 0), for a missing
   * selection, or for reselecting the current non-kind-7 target.
   */
  public static boolean issueOrder(int actionCode, Entity selection, int x, int y) {
    if (Unit.cooldown > 0) {
      return false;
    }
    // Code 1 checks only that the point can be traced from head, and keeps head's facing for the
    // formation.
    if (actionCode == 1) {
      byte[] tiles = Level.zonesAt(x, y, -1, -1);
      if (Level.traceMove(Unit.head, x, y, tiles[0], tiles[1], true) == -1) {
	GameCanvas.showMessage((short)0, (byte)1, 0);
	return false;
      }

      Unit.targetX = x;
      Unit.targetY = y;
      direction = Unit.head.dir;
    } else {
      if (selection==null) {
	return false;
      }
      direction = (byte)selection.params[7];
      if (selection.kind != 7 && selection == Unit.selected) {
	return false;
      }

      // The goal sits 32 out from the selection along its params[7] direction. A kind-7 selection
      // facing 0 gets a further 32 off y.
      Unit.targetX = selection.posX + Entity.dirX[direction]*32;
      Unit.targetY = selection.posY + Entity.dirY[direction]*32;
      if (selection.kind == 7 && direction == 0) {
	Unit.targetY -= 32;
      }

      byte[] tiles = Level.zonesAt(Unit.targetX, Unit.targetY, -1, -1);
      if (Level.traceMove(Unit.head, Unit.targetX, Unit.targetY, tiles[0], tiles[1], false) == -1) {
	GameCanvas.showMessage((short)0, (byte)1, 0);
	return false;
      }

      // The formation direction is then turned four steps by wrapDir.
      direction = Entity.wrapDir(direction, 4);
    }
    // Keeps the current cursor action as the fallback and shows the indicator for the selection.
    selectAction(selection, true, Unit.cursor.action);
    Unit.selected = selection;
    Unit.actionTimer = 0;
    broadcastCommand(actionCode, (byte)1);
    // targetZones is taken from the final goal for head's trace in tick.
    byte[] tiles = Level.zonesAt(Unit.targetX, Unit.targetY, -1, -1);
    targetZones[0] = tiles[0];
    targetZones[1] = tiles[1];
    return true;
  }

  /**
   * Reruns the static initialisers after staticSuperCleaningRoutine, which leaves slotFlags and
   * targetZones null.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bt");
    slotFlags = new short[4];
    skipInput = false;
    targetZones = new byte[2];
  }

  public static void staticSuperCleaningRoutine() {
    // Resets every static to a zero value. slotFlags and targetZones become null, so
    // staticClinitSuperClone must run before spawn or planRoute are used again.
    restart = false;
    cursor = null;
    target = null;
    indicator = null;
    state = 0;
    actionPending = false;
    moving = false;
    inputEnabled = false;
    speedX = 0;
    speedY = 0;
    cooldown = 0;
    weapon = 0;
    head = null;
    selected = null;
    slotFlags = null;
    flashbangs = 0;
    bombs = 0;
    unitCount = 0;
    nextSlot = 0;
    wobbleX = 0;
    wobbleY = 0;
    skipInput = false;
    actionDelay = 0;
    actionTimer = 0;
    targetX = 0;
    targetY = 0;
    direction = 0;
    targetZones = null;
  }
}
