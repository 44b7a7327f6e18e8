package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A node of GameScreen3's scene. Positions are 8.8 fixed point in map units (16 to a tile, drawn at
 * 26 px) relative to the parent; the root node (world) holds the scroll offset. The low byte of type
 * says what a sprite does: 1 player, 2 and 4 soldiers, 25 boss, 8 bullet, 12 pickup, 5 hazard (active
 * while type has 0x20000), 14 and 20 trigger zones, 21 camera zone, 22 picture; others only animate.
 * 0x10000 marks enemies, 0x100000 sprites that events reach through linkId. The constructor's arg is
 * the first state; 17 is dead.
 */
public final class Sprite2 {
    /** Record values 3..15 of the sprite being spawned; see the constructor for their use per type. */
    static int[] spawnParams;
    /** Set before a spawn whose y is already 8.8; the next constructor clears it. */
    static boolean scripted;

    int type;
    int x;
    int y;
    int speedX;
    int speedY;
    int flags;
    int state;
    int stateFlags;
    int[] params;
    int health;
    int maxHealth;
    int linkId;
    boolean enabled;
    int animation;
    int animationChanged;
    int frame;
    int frameTime;
    int timer;
    int palette;
    int layer;
    SpriteSheet sheet;
    Sprite2 parent;

    static {
        CalraRel.classLoaded("f");
        spawnParams = new int[16];
        scripted = false;
    }

    /** The root node. */
    Sprite2() {
        params = new int[16];
        enabled = true;
    }

    /**
     * x and y are map units; players get their place from setPosition. Soldiers: params[1] the event
     * their death fires, [2]/[3] health and maxHealth, [4] damage of their shots, [5] != 0 facing left,
     * [6] the variant (their palette), [7] != 0 walks, [8] first vertical speed. Pickups: [0] weapon
     * (0 heals), [1] ammo. Hazards: [0] damage, [1] linkId. Zones: [0] event, [1] linkId (a zone with one
     * waits for its event), [2] once only, [3] message + 1, [4] checkpoint (2 fixed), [5]/[6] size;
     * type 14 fires [2]. Pictures: [0] animation, [1] frames shown.
     */
    Sprite2(int type, int sheetId, Sprite2 parent, int x, int y, int arg, int layer) {
        this.type = type;
        this.sheet = SpriteSheet.get(sheetId);
        this.parent = parent;
        this.x = x << 8;
        this.y = scripted ? y : y << 8;
        scripted = false;
        this.state = arg;
        this.layer = layer;
        params = new int[16];
        System.arraycopy(spawnParams, 0, params, 0, 13);
        enabled = true;
        health = maxHealth = 1;
        if ((type & 0xff) == 1) {
            health = maxHealth = 5;
        } else if ((type & 0x10000) != 0) {
            health = params[2];
            maxHealth = params[3];
            flags = params[5] != 0 ? 0x1000000 : 0;
            speedY = params[8] << 8;
            palette = params[6];
            if ((type & 0xff) == 25) {
                params[2] = params[3] = 0; // no target until its script sets one
            }
        } else if ((type & 0x100000) != 0) {
            linkId = params[1];
            enabled = linkId == 0 || sheet != null;
            animation = (type & 0x20000) != 0 ? 1 : 0;
        } else if ((type & 0xff) == 22) {
            animation = params[0];
        }
        GameScreen3.addSprite(this);
    }

    final void setPosition(int x8, int y8, boolean facing) {
        x = x8;
        y = y8;
        flags = facing ? 0x1000000 : 0;
        speedX = 0;
        speedY = 0;
        state = 0;
        stateFlags = 0;
        health = maxHealth;
        setAnimation(0);
    }

    final void setAnimation(int animation) {
        if (this.animation != animation) {
            this.animation = animation;
            animationChanged = 1;
        }
    }

    /** 0: on screen; 1: inside the window where sprites move. */
    final boolean isActive(int mode) {
        if (parent == null) {
            return true;
        }
        int margin = mode == 0 ? 24 : 96;
        int screenX = (x + parent.x) >> 8;
        int screenY = (y + parent.y) >> 8;
        return screenX > -margin && screenX < 108 + margin && screenY > -margin && screenY < 106 + margin;
    }

    private static boolean solid(int x8, int y8) {
        return GameScreen3.getTileAt(x8 >> 8, y8 >> 8) != 0;
    }

    /** The cell now shown, as an offset into the sheet's frameInfo; -1 when there is none. */
    private int entry() {
        if (sheet == null || sheet.animations == null || animation << 1 >= sheet.animations.length
                || sheet.animations[animation << 1] == 0) {
            return -1;
        }
        return sheet.animations[(animation << 1) + 1] + frame % sheet.animations[animation << 1] << 2;
    }

    /** True when the point (8.8) lies in the box of the cell shown, anchored at the sprite's feet. */
    final boolean contains(int px, int py) {
        int entry = entry();
        if (entry < 0) {
            return false;
        }
        int cell = (sheet.frameInfo[entry] & 0xff) << 2;
        int halfWidth = (sheet.cellData[cell] & 0xff) * 8 / 26 << 8;
        int height = (sheet.cellData[cell + 1] & 0xff) * 16 / 26 << 8;
        return px >= x - halfWidth && px <= x + halfWidth && py <= y && py >= y - height;
    }

    final void hurt(int damage) {
        if (health <= 0 || damage <= 0) {
            return;
        }
        health -= damage;
        if (this == GameScreen3.mainSprite) {
            GameScreen3.hudDrawn = 0;
        }
        if (health <= 0) {
            health = 0;
            state = 17;
            speedX = 0;
            timer = 0;
            setAnimation(6);
            if ((type & 0x10000) != 0) {
                GameScreen3.stats[1]++;
                GameScreen3.triggerEvent(params[1]);
            }
        }
    }

    private void fire(boolean byPlayer, int damage) {
        boolean left = (flags & 0x1000000) != 0;
        Sprite2 bullet = new Sprite2(8, 0, parent, (x >> 8) + (left ? -8 : 8),
                (y >> 8) - ((stateFlags & 1) != 0 ? 8 : 16), 0, 1);
        bullet.flags = flags & 0x1000000 | 0x20000000;
        bullet.speedX = (left ? -5 : 5) << 8;
        bullet.params[0] = damage;
        bullet.params[1] = byPlayer ? 1 : 0;
    }

    /** Per frame: animation, then what the type does. */
    final void update() {
        if (animationChanged != 0) {
            animationChanged = 0;
            frame = 0;
            frameTime = 0;
        }
        int entry = entry();
        if (entry >= 0 && sheet.frameInfo[entry + 1] > 0 && ++frameTime >= sheet.frameInfo[entry + 1]) {
            frameTime = 0;
            frame++;
        }
        Sprite2 player = GameScreen3.player;
        switch (type & 0xff) {
            case 1:
                updatePlayer();
                break;
            case 2:
            case 4:
            case 25:
                updateEnemy(player);
                break;
            case 5:
                if ((type & 0x20000) != 0 && timer-- <= 0 && player.contains(x, y - 256)) {
                    player.hurt(params[0]);
                    timer = 10;
                }
                break;
            case 12:
                if (Math.abs(player.x - x) < 12 << 8 && Math.abs(player.y - y) < 16 << 8 && player.state != 17) {
                    if (params[0] == 0) {
                        player.health = player.maxHealth;
                    } else {
                        GameScreen3.weaponsOwned[params[0] & 3] = true;
                        GameScreen3.ammo[params[0] & 3] += params[1];
                        GameScreen3.currentWeapon = params[0] & 3;
                    }
                    GameScreen3.hudDrawn = 0;
                    GameScreen3.removeSprite(this);
                }
                break;
            case 14:
            case 20:
            case 21:
                updateZone(player);
                break;
            case 22:
                if (++timer > params[1]) {
                    GameScreen3.removeSprite(this);
                }
                break;
            default:
                break;
        }
    }

    private void updatePlayer() {
        if (this != GameScreen3.player) {
            if (state == 0 && (params[5] & 0x800) != 0) {
                // partner modes follow the player
                int distance = GameScreen3.player.x - x;
                speedX = distance > 24 << 8 ? 256 : distance < -24 << 8 ? -256 : 0;
                setAnimation(speedX != 0 ? 1 : 0);
            }
            return;
        }
        GameScreen3.timeRunning = true;
        if (state == 17) {
            if (++GameScreen3.deathCounter > 10) {
                GameScreen3.playerDying = true;
            }
            return;
        }
        if (state != 0 || params[5] != 0) {
            speedX = 0;
            return;
        }
        int held = GameScreen3.heldKeys;
        int pressed = GameScreen3.pressedKeys;
        boolean onGround = solid(x, y) && speedY >= 0;
        speedX = 0;
        if ((held & 0x20004) != 0 && onGround) {
            stateFlags |= 1;
        } else if ((held & 0x20004) == 0) {
            stateFlags &= ~1;
        }
        if ((held & 0x2008) != 0 && (stateFlags & 1) == 0) {
            speedX = -384;
            flags |= 0x1000000;
        } else if ((held & 0x8010) != 0 && (stateFlags & 1) == 0) {
            speedX = 384;
            flags &= ~0x1000000;
        }
        if ((pressed & 0x802) != 0 && onGround) {
            speedY = -1280;
        }
        if ((pressed & 0x100000) != 0) {
            do {
                GameScreen3.currentWeapon = GameScreen3.currentWeapon + 1 & 3;
            } while (!GameScreen3.weaponsOwned[GameScreen3.currentWeapon]);
            GameScreen3.hudDrawn = 0;
        }
        if (timer > 0) {
            timer--;
        } else if ((held & 0x4001) != 0 && GameScreen3.ammo[GameScreen3.currentWeapon] != 0) {
            fire(true, 5 + 5 * GameScreen3.currentWeapon);
            GameScreen3.stats[0]++;
            timer = 3;
            if (GameScreen3.ammo[GameScreen3.currentWeapon] > 0
                    && --GameScreen3.ammo[GameScreen3.currentWeapon] == 0) {
                GameScreen3.currentWeapon = 0;
                GameScreen3.hudDrawn = 0;
            }
        }
        GameScreen3.cameraYOffset = (stateFlags & 1) != 0 ? -16 << 8 : 0;
        setAnimation((stateFlags & 1) != 0 ? 3 : !onGround ? 2 : speedX != 0 ? 1 : 0);
    }

    private void updateEnemy(Sprite2 player) {
        if (state == 17) {
            if (++timer > 10) {
                GameScreen3.removeSprite(this);
            }
            return;
        }
        if (state == 30 || !isActive(0)) {
            return;
        }
        if ((type & 0xff) == 25) {
            // the boss's script: states 0 and 33 head for the target (8.8 x [2], y [3]) it set, the others keep the
            // speed it set; while [1] < 0 and the target is above, it jumps at [1] >> 4 and [1] steps by [4]
            if (state == 0 || state == 33) {
                speedX = params[2] == 0 ? 0 : params[2] > x + 512 ? 256 : params[2] < x - 512 ? -256 : 0;
            }
            if (params[1] < 0 && params[3] < y && speedY >= 0 && solid(x, y)) {
                speedY = params[1] >> 4;
                params[1] += params[4];
            }
            setAnimation(state != 0 ? params[5] : speedX != 0 ? 1 : 0);
        } else {
            speedX = params[7] != 0 && Math.abs(player.x - x) > 48 << 8 ? player.x < x ? -256 : 256 : 0;
            setAnimation(speedX != 0 ? 1 : 0);
        }
        flags = player.x < x ? flags | 0x1000000 : flags & ~0x1000000;
        if (++timer > 25 && player.state != 17 && Math.abs(player.y - y) < 24 << 8) {
            fire(false, (type & 0xff) == 25 ? 1 : params[4]);
            timer = 0;
        }
    }

    private void updateZone(Sprite2 player) {
        boolean inside = enabled && player.x >= x && player.x < x + (params[5] << 8) && player.y > y
                && player.y <= y + (params[6] << 8);
        if ((type & 0xff) == 21) {
            if (inside) {
                GameScreen3.cameraLocked = true;
                GameScreen3.cameraTarget[0] = x;
                GameScreen3.cameraTarget[1] = y;
            } else if (timer != 0) {
                GameScreen3.cameraLocked = false;
            }
            timer = inside ? 1 : 0;
            return;
        }
        if (!inside) {
            return;
        }
        GameScreen3.removeSprite(this);
        if ((type & 0xff) == 14) {
            GameScreen3.triggerEvent(params[2]);
            return;
        }
        if (params[3] != 0) {
            GameScreen3.showMessage(params[3] - 1);
        }
        if (params[4] != 0) {
            GameScreen3.setCheckpoint(player.x >> 8, player.y >> 8, (player.flags & 0x1000000) != 0, params[4] == 2);
        }
        GameScreen3.triggerEvent(params[0]);
    }

    /** Physics: gravity and tile collision for bodies, straight flight and hits for bullets. */
    final void move() {
        if ((type & 0xff) == 8) {
            x += speedX;
            boolean hit = solid(x, y) || !isActive(1);
            for (int index = 0; index < GameScreen3.spriteCount && !hit; index++) {
                Sprite2 target = GameScreen3.sprites[index];
                if (target != null && target.health > 0 && (params[1] != 0 ? (target.type & 0x10000) != 0
                        && target.state != 30 : target == GameScreen3.player) && target.contains(x, y)) {
                    target.hurt(params[0]);
                    hit = true;
                }
            }
            if (hit) {
                GameScreen3.removeSprite(this);
            }
            return;
        }
        if ((type & 0xff) != 1 && (type & 0x10000) == 0) {
            return;
        }
        int side = speedX > 0 ? 5 << 8 : -5 << 8;
        if (speedX != 0 && !solid(x + speedX + side, y - 256) && !solid(x + speedX + side, y - (14 << 8))) {
            x += speedX;
        }
        speedY += 96;
        if (speedY > 1536) {
            speedY = 1536;
        }
        int nextY = y + speedY;
        if (speedY > 0 && solid(x, nextY)) {
            y = (nextY >> 8 & ~7) << 8;
            speedY = 0;
        } else if (speedY < 0 && solid(x, nextY - (20 << 8))) {
            speedY = 0;
        } else {
            y = nextY;
        }
    }

    final void draw(Graphics graphics) {
        int entry = entry();
        if (entry < 0) {
            return;
        }
        boolean mirrored = (flags & 0x1000000) != 0;
        int drawX = (x >> 8) + (mirrored ? -sheet.frameInfo[entry + 2] : sheet.frameInfo[entry + 2]);
        int drawY = (y >> 8) + sheet.frameInfo[entry + 3];
        if (parent != null) {
            drawX += parent.x >> 8;
            drawY += parent.y >> 8;
        }
        if (sheet.sheetId == 26) {
            // the variant's palette; one the level does not keep gives way to the level's first
            sheet.palette = palette < SpriteSheet.imageCache[26].length && SpriteSheet.imageCache[26][palette] != null
                    ? palette : SpriteSheet.levelPalettes[GameScreen3.level - 1][0];
        } else if (sheet.sheetId == 25) {
            // the partner's sheet keeps only palette 1 in carnage mode (the chapter card sets sheet 24's)
            sheet.palette = GameScreen3.carnageMode[0] ? 1 : 0;
        }
        int cell = (sheet.frameInfo[entry] & 0xff) << 2;
        sheet.draw(graphics, cell, drawX, drawY, flags & 0x3000000 | (parent == null ? 0x4000 : 0));
        if (parent == null) {
            // screen coordinates: the background under the picture is redrawn once it is gone
            SpriteSheet.invalidate(drawX - sheet.cellData[cell + 2], drawY - sheet.cellData[cell + 3],
                    sheet.cellData[cell] & 0xff, sheet.cellData[cell + 1] & 0xff);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("f");
        spawnParams = new int[16];
        scripted = false;
    }

    public static void staticSuperCleaningRoutine() {
        spawnParams = null;
        scripted = false;
    }
}
