package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A thing on the map: its place, sprite and animation, and the hooks Level calls each frame.
 * Actions are multiples of 8 and the animation shown is action plus direction.
 */
public class Entity {
    static byte[][][] frameData;
    static byte[][] moduleData;
    static int[] imageIndex;
    static byte[][][] animData;
    /** Directions run clockwise from 0, up. */
    static byte[] dirX;
    static byte[] dirY;
    static byte[] stepX;
    static byte[] stepY;
    static int hitSize;
    /** The squad members shown as icons while hudFlags[9] is set. */
    static Vector team;
    /** Enemies and objectives left to clear. */
    static int remaining;
    static int ammoCount;
    static int grenadeCount;

    short posX;
    short posY;
    short[] bounds;
    short kind;
    short flags;
    short index;
    byte layer;
    short[] params;
    byte spriteId;
    int frame;
    int animPos;
    byte action;
    byte prevAction = -1;
    byte nextAction = -1;
    byte dir;
    /** Set once the current animation has played to its end. */
    boolean animDone;
    byte stepDX;
    byte stepDY;
    /** The zone key of the entity's place, as Level.zonesAt gives it. */
    byte zoneA = -1;
    byte zoneB = -1;
    int cooldown;
    int stun;

    static {
        CalraRel.classLoaded("bv");
        staticInit();
    }

    static void staticInit() {
        dirX = new byte[]{0, 1, 1, 1, 0, -1, -1, -1};
        dirY = new byte[]{-1, -1, 0, 1, 1, 1, 0, -1};
        stepX = new byte[]{0, 2, 3, 2, 0, -2, -3, -2};
        stepY = new byte[]{-3, -2, 0, 2, 3, 2, 0, -2};
        hitSize = 8;
        team = new Vector();
    }

    static byte wrapDir(byte dir, int steps) {
        return (byte) ((dir + steps) & 7);
    }

    /**
     * Bounds are kept relative to the position; this gives them in map pixels, inclusive.
     */
    short[] getBounds() {
        return new short[]{(short) (posX + bounds[0]), (short) (posY + bounds[1]), (short) (posX + bounds[2]),
                (short) (posY + bounds[3])};
    }

    public void render(Graphics graphics) {
        GameCanvas.drawSprite(graphics, this);
    }

    /**
     * Starts animation anim from its first frame; an id past the sprite's animations wraps round.
     */
    void setAnimation(byte anim) {
        prevAction = anim;
        animPos = 0;
        animDone = false;
        byte[][] anims = animData[spriteId];
        frame = anims[(anim & 0xff) % anims.length][0];
    }

    void updateAnim() {
        byte[] anim = animData[spriteId][(prevAction & 0xff) % animData[spriteId].length];
        if (++animPos >= anim.length) {
            animPos = 0;
            animDone = true;
        }
        frame = anim[animPos];
    }

    void setAction(byte action, byte dir) {
        this.action = action;
        this.dir = dir;
        if ((byte) (action + dir) != prevAction) {
            setAnimation((byte) (action + dir));
        }
    }

    /**
     * Applies the step held in stepDX and stepDY and, with zone, looks up the new zone key.
     */
    void move(boolean unused, boolean zone) {
        posX += stepDX;
        posY += stepDY;
        if (zone) {
            byte[] key = Level.zonesAt(posX, posY, zoneA, zoneB);
            zoneA = key[0];
            zoneB = key[1];
        }
    }

    boolean isNear(int x, int y, int range) {
        return Math.abs(x - posX) <= range && Math.abs(y - posY) <= range;
    }

    /**
     * Throws an item of type 2 or 3 from here to x, y.
     */
    void throwItem(byte dir, int x, int y, int kind, byte type, boolean unused) {
        Entity item = new Projectile();
        item.posX = posX;
        item.posY = (short) (posY - 16);
        item.spriteId = Level.factory.spriteId;
        item.bounds = bounds;
        item.params = params;
        item.kind = type;
        ((Projectile) item).launch(x, y);
        if (type == 2) {
            Level.stats[8]++;
        }
        GameCanvas.showMessage((short) (type == 2 ? 12 : 13), (byte) 4, 20);
    }

    public void initialize() {
        byte[] key = Level.zonesAt(posX, posY, -1, -1);
        zoneA = key[0];
        zoneB = key[1];
        setAnimation((byte) params[3]);
    }

    /**
     * Enemies and objectives count towards what is left to clear.
     */
    public void spawn() {
        if (kind == 1 || kind == 5) {
            remaining++;
        }
        if (kind == 1) {
            Level.stats[2]++;
        }
    }

    /**
     * Takes the entity out of play: it is no longer ticked, picked or shown on the radar.
     */
    public void unlink() {
        flags |= 0x40;
    }

    public void release() {
        team.removeElement(this);
    }

    /**
     * An objective that is used is cleared; a door entity unlocks the door whose record slot is
     * params[5].
     */
    public void markUsed(boolean used) {
        if (used && (flags & 0x40) == 0) {
            unlink();
            if (kind == 5) {
                remaining--;
            } else if (kind == 7) {
                Level.doorLocked[Level.doorIndex[params[5]]] = false;
            }
        }
    }

    public boolean isAlive() {
        return kind != 1 || params[4] > 0;
    }

    /**
     * Enemies lose params[4]; the last hit leaves them dying. A blow of 612 or more counts as melee.
     */
    public void takeDamage(Entity source, int damage) {
        if (kind != 1 || params[4] <= 0) {
            return;
        }
        params[4] -= damage;
        Level.setState(1, 11);
        if (params[4] <= 0) {
            params[4] = 0;
            remaining--;
            Level.stats[damage >= 612 ? 4 : 3]++;
            setAction((byte) -80, dir);
        }
    }

    /**
     * An enemy fires at the nearest squad member it can see within 120 px, each 12 frames unless
     * stunned; a dying one becomes a body and leaves play.
     */
    public void tick() {
        updateAnim();
        if (kind != 1) {
            return;
        }
        if (action <= -80) {
            if (action == -80 && animDone) {
                setAction((byte) -76, dir);
                unlink();
            }
            return;
        }
        if (stun > 0) {
            stun--;
            return;
        }
        if (--cooldown > 0) {
            return;
        }
        for (Unit unit = Unit.head; unit != null; unit = unit.next) {
            if (unit.isAlive() && isNear(unit.posX, unit.posY, 120)
                    && !Level.blockedBetween(posX, posY, unit.posX, unit.posY, 6, 55, hitSize)) {
                setAction((byte) 16, Level.dirTo(unit.posX - posX, unit.posY - posY));
                unit.takeDamage(this, params[2]);
                cooldown = 12;
                return;
            }
        }
        setAction((byte) 8, dir);
    }

    /**
     * A new entity with this one's sprite, placed at x, y and showing animation anim.
     */
    Entity create(int x, int y, int flags, byte anim) {
        Entity entity = new Entity();
        entity.posX = (short) x;
        entity.posY = (short) y;
        entity.flags = (short) flags;
        entity.spriteId = spriteId;
        entity.bounds = bounds;
        entity.params = params;
        entity.setAnimation(anim);
        return entity;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bv");
        staticInit();
    }

    public static void staticSuperCleaningRoutine() {
        frameData = null;
        moduleData = null;
        imageIndex = null;
        animData = null;
        dirX = null;
        dirY = null;
        stepX = null;
        stepY = null;
        hitSize = 0;
        team = null;
        remaining = 0;
        ammoCount = 0;
        grenadeCount = 0;
    }
}
