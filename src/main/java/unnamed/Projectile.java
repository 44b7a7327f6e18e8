package unnamed;

import calrarel.CalraRel;

/**
 * A thrown item in flight. Slot i of the static arrays is the ring GameCanvas draws for item i: a red
 * landing mark while it flies, then a green blast ring. A flashbang (kind 2) stuns the enemies in
 * its ring and starts the fuse timer; a grenade (kind 3) hurts them.
 */
public class Projectile extends Entity {
    static int count;
    static short[] radius;
    static short[] posX;
    static short[] posY;
    static Projectile[] items;
    /** The stun window in frames, from 60 down; fuseWarning once it has run out. */
    static int fuse;
    static int nextFuse;
    static int fuseWarning;

    int slot;
    int time;

    static {
        CalraRel.classLoaded("bw");
        staticInit();
    }

    static void staticInit() {
        count = 4;
        radius = new short[count];
        posX = new short[count];
        posY = new short[count];
        items = new Projectile[count];
        fuse = -1;
        nextFuse = -1;
        fuseWarning = -1;
    }

    /**
     * Takes a free slot and flies to x, y in 10 frames; with every slot busy the item is lost.
     */
    void launch(int x, int y) {
        for (slot = 0; slot < count; slot++) {
            if (items[slot] == null) {
                items[slot] = this;
                posX[slot] = (short) x;
                posY[slot] = (short) y;
                radius[slot] = 8;
                stepDX = (byte) ((x - ((Entity) this).posX) / 10);
                stepDY = (byte) ((y - ((Entity) this).posY) / 10);
                setAnimation((byte) kind);
                return;
            }
        }
    }

    public void tick() {
        updateAnim();
        if (++time <= 10) {
            move(false, false);
        } else if (time == 11) {
            radius[slot] = 48;
            Level.markHit(posX[slot], posY[slot]);
            for (int i = 0; i < Level.entities.length; i++) {
                Entity entity = Level.entities[i];
                if (entity != null && entity.kind == 1 && entity.isAlive()
                        && entity.isNear(posX[slot], posY[slot], 48)) {
                    if (kind == 2) {
                        entity.stun = 60;
                    } else {
                        entity.takeDamage(this, 300);
                    }
                }
            }
            if (kind == 2) {
                nextFuse = 60;
                Level.setState(1, 8);
            }
        } else if (time > 20) {
            radius[slot] = 0;
            items[slot] = null;
        }
    }

    /**
     * Shows frame number frame of animation anim at x, y; numbers past the animation's end wrap.
     */
    static void placeSprite(Entity entity, int anim, byte frame, int x, int y) {
        entity.posX = (short) x;
        entity.posY = (short) y;
        byte[][] anims = animData[entity.spriteId];
        byte[] frames = anims[anim % anims.length];
        entity.frame = frames[(frame & 0xff) % frames.length];
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bw");
        staticInit();
    }

    public static void staticSuperCleaningRoutine() {
        count = 0;
        radius = null;
        posX = null;
        posY = null;
        items = null;
        fuse = 0;
        nextFuse = 0;
        fuseWarning = 0;
    }
}
