package unnamed;

import calrarel.CalraRel;

/**
 * The level being played: map attributes, entities, zones and doors as GameCanvas loads them, the camera,
 * the render state GameCanvas draws from, and the rules that end the level. Zones are walkable rectangles;
 * a door joins two zones at a point that lies inside both, and a locked door cannot be passed.
 */
public class Level {
    static short maxScrollX;
    static short maxScrollY;
    static int mapWidth;
    static int mapHeight;
    static int tileSize;
    static int tileShift;
    /** Low three bits: 7 is a wall, 1 is open sky; 0x40 and 0x80 flip the tile. */
    static byte[] tileAttributes;
    static Entity[] entities;
    static short[][] zoneBounds;
    static byte[] zoneDoorCount;
    static byte[][] zoneDoors;
    static boolean[] doorLocked;
    static short[] doorX;
    static short[] doorY;
    static byte[] doorZoneA;
    static byte[] doorZoneB;
    static byte[] doorIndex;
    static String[] levelStrings;
    static Entity[] teamTemplates;
    static Entity markerSprite;
    static Entity objectiveSprite;
    static Entity timerSprite;
    static Entity doorPanel;
    static Entity alertSprite;
    static byte bodySpriteId;
    static Entity factory;
    static Entity mission;
    /** [0] score, [1] seconds, [2] enemies, [3] shot, [4] melee, [8] items thrown, [9] squad lost, [10] seconds left. */
    static int[] stats;
    static boolean scoreBlocked;
    static boolean levelDone;
    static boolean escapeHeld;
    static boolean followCamera;
    /** Per tile attribute, whether the cursor may rest on it. */
    static byte[] mapMask;
    /** Set by GameCanvas's key sequences 0 to 2: lock 0 spares the squad damage, lock 2 keeps the stocks. */
    static boolean[] locks;

    static int[] state;
    static short drawHead;
    static short[] drawNext;
    static Entity[] drawables;
    static int hiddenCount;
    static int[] hiddenIndices;
    static short scrollX;
    static short scrollY;
    static int radarCount;
    static int[][] radarBlips;
    static int markerCount;
    static short[] markerX;
    static short[] markerY;
    static int bannerTimer;
    static int cutsceneTimer;
    static int countdown;
    static String[] messageLines;
    static int shakeLevel;
    static int shakeTime;
    static int endTimer;
    static int fuseShown;
    static Entity panelTarget;

    static {
        CalraRel.classLoaded("bs");
        staticInit();
    }

    static void staticInit() {
        stats = new int[11];
        locks = new boolean[3];
        mapMask = new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
        markerX = new short[8];
        markerY = new short[8];
        drawHead = -1;
    }

    /**
     * Starts the loaded level, the same way for a retry: every entity is initialised and spawned, the first Unit to spawn
     * leads the squad, and the HUD, radar, counters and the stage's time limit are switched on.
     */
    static void start(boolean restart) {
        Unit.restart = true;
        stats = new int[11];
        levelDone = false;
        endTimer = 0;
        factory = new Entity();
        factory.spriteId = bodySpriteId;
        factory.bounds = new short[4];
        factory.params = new short[11];
        for (int i = 0; i < entities.length; i++) {
            Entity entity = entities[i];
            if (entity != null) {
                entity.initialize();
                entity.spawn();
                if (entity instanceof Unit) {
                    Entity.team.addElement(entity);
                } else if (mission == null && entity.kind == 5) {
                    mission = entity;
                }
            }
        }
        // The mission's name (params[10]) is the objective's, or the leader's in a level without one.
        if (mission == null) {
            mission = Unit.head;
        }
        radarBlips = new int[entities.length][3];
        hiddenIndices = new int[entities.length];
        focusOn(Unit.head.posX, Unit.head.posY, 0, 0);
        followCamera = true;
        countdown = GameCanvas.stageTimes[GameCanvas.selectedLevel][GameCanvas.selectedStage];
        setState(countdown > 0 ? 1 : 0, 17);
        setState(1, 7);
        setState(1, 9);
        setState(1, 11);
        setState(1, 18);
    }

    static void update() {
        if (bannerTimer > 0) {
            bannerTimer--;
        }
        if (shakeTime > 0) {
            shakeTime--;
        }
        if (state[4] > 0 && --GameCanvas.flashTimers[4] <= 0) {
            setState(0, 4);
        }
        if (state[8] > 0) {
            if (Projectile.nextFuse > Projectile.fuseWarning) {
                Projectile.nextFuse--;
            } else if (++fuseShown > 20) {
                fuseShown = 0;
                setState(0, 8);
            }
        }
        // A lost level waits for the answer to "retry?"; a won one ends after its banner.
        if (state[15] == 2) {
            if (GameCanvas.isKeyPressed(393728, true)) {
                GameCanvas.endLevel(false, true);
            } else if (GameCanvas.isKeyPressed(65536, true)) {
                GameCanvas.endLevel(false, false);
            }
            return;
        }
        if (levelDone && ++endTimer > 30) {
            GameCanvas.endLevel(true, false);
            return;
        }
        if (state[12] > 0) {
            choose();
        }
        Unit.target = null;
        for (int i = 0; i < entities.length; i++) {
            Entity entity = entities[i];
            if (entity != null && entity.kind > 0 && entity.kind != 6 && !(entity instanceof Unit)
                    && (entity.flags & 0x40) == 0 && entity.isAlive()) {
                short[] bounds = entity.getBounds();
                if (Unit.cursor.posX >= bounds[0] && Unit.cursor.posX <= bounds[2] && Unit.cursor.posY >= bounds[1]
                        && Unit.cursor.posY <= bounds[3]) {
                    Unit.target = entity;
                }
            }
        }
        // Aim mode fires the rifle; otherwise the squad fires single shots, or fights in melee in
        // chase mode, where Unit sets the weapon itself.
        if (Unit.state != 1) {
            Unit.weapon = (byte) (Unit.state == 2 ? 3 : 1);
        }
        for (int i = 0; i < entities.length; i++) {
            if (entities[i] != null && (entities[i].flags & 0x40) == 0) {
                entities[i].tick();
            }
        }
        for (int i = 0; i < Projectile.count; i++) {
            if (Projectile.items[i] != null) {
                Projectile.items[i].tick();
            }
        }
        for (int i = 0; i < Entity.team.size(); i++) {
            Unit unit = (Unit) Entity.team.elementAt(i);
            unit.params[8] = (short) (unit.health / 2);
        }
        radarCount = 0;
        hiddenCount = 0;
        for (int i = 0; i < entities.length; i++) {
            Entity entity = entities[i];
            if (entity == null || (entity.flags & 0x40) != 0) {
                continue;
            }
            int kind = -1;
            if (entity instanceof Unit) {
                kind = 0;
            } else if (entity.kind == 5) {
                kind = 1;
            } else if (entity.kind == 1 && entity.isAlive()) {
                kind = (entity.cooldown > 8 ? 3 : 2) | entity.dir << 8;
            } else if (entity.kind == 6) {
                // A cover hides what lies under it until the leader stands inside it.
                short[] bounds = entity.getBounds();
                if (Unit.head.posX >= bounds[0] && Unit.head.posX <= bounds[2] && Unit.head.posY >= bounds[1]
                        && Unit.head.posY <= bounds[3]) {
                    entity.unlink();
                } else {
                    hiddenIndices[hiddenCount++] = i;
                }
            }
            if (kind >= 0) {
                radarBlips[radarCount][0] = entity.posX;
                radarBlips[radarCount][1] = entity.posY;
                radarBlips[radarCount++][2] = kind;
            }
        }
        if (!levelDone && state[15] == 0) {
            if (Entity.remaining <= 0) {
                levelDone = true;
                end(1);
            } else if (Unit.unitCount <= 0 || countdown == 0 && state[17] == 0 && GameCanvas.stageTimes[GameCanvas.selectedLevel][GameCanvas.selectedStage] > 0) {
                Unit.inputEnabled = false;
                end(2);
            }
        }
        buildDrawList();
    }

    static void end(int banner) {
        stats[9] = Unit.nextSlot - Unit.unitCount;
        setState(banner, 15);
        bannerTimer = 20;
    }

    /**
     * The door panel: left throws a flashbang through the door, right a grenade, confirm only
     * opens it, and the left soft key closes the panel.
     */
    static void choose() {
        int code = -1;
        if (GameCanvas.isKeyPressed(260, true) && Unit.flashbangs > 0) {
            code = 67 | 8;
        } else if (GameCanvas.isKeyPressed(1032, true) && Unit.bombs > 0) {
            code = 67 | 4;
        } else if (GameCanvas.isKeyPressed(393728, true)) {
            code = 67;
        } else if (GameCanvas.isKeyPressed(65536, true)) {
            code = 0;
        }
        if (code >= 0) {
            setState(0, 12);
            Unit.inputEnabled = true;
            if (code > 0) {
                Unit.issueOrder(code, panelTarget, panelTarget.posX, panelTarget.posY);
            }
        }
    }

    /**
     * Draw order: lower layers first, then from the top of the map down.
     */
    static void buildDrawList() {
        int size = entities.length + Projectile.count;
        // Fresh arrays, handed over whole, so a paint running meanwhile walks a complete list.
        Entity[] items = new Entity[size];
        short[] next = new short[size];
        short head = -1;
        short count = 0;
        for (int i = 0; i < size; i++) {
            Entity entity = i < entities.length ? entities[i] : Projectile.items[i - entities.length];
            if (entity == null || entity.kind == 6) {
                continue;
            }
            items[count] = entity;
            short previous = -1;
            short node = head;
            while (node >= 0 && (items[node].layer < entity.layer
                    || items[node].layer == entity.layer && items[node].posY <= entity.posY)) {
                previous = node;
                node = next[node];
            }
            next[count] = node;
            if (previous < 0) {
                head = count;
            } else {
                next[previous] = count;
            }
            count++;
        }
        drawHead = -1;
        drawables = items;
        drawNext = next;
        drawHead = head;
    }

    /**
     * Ends play: drops the level's entities and the render state. The stats and countdown stay for
     * finish().
     */
    static void clear() {
        entities = null;
        drawHead = -1;
        state = new int[19];
        markerCount = 0;
        hiddenCount = 0;
        radarCount = 0;
        bannerTimer = 0;
        shakeTime = 0;
        mission = null;
        levelDone = false;
        followCamera = false;
        Unit.inputEnabled = false;
        Unit.head = null;
        Unit.target = null;
        Unit.selected = null;
        Unit.indicator = null;
        Entity.remaining = 0;
        Entity.team.removeAllElements();
        for (int i = 0; i < Projectile.count; i++) {
            Projectile.items[i] = null;
            Projectile.radius[i] = 0;
        }
        Projectile.nextFuse = Projectile.fuseWarning;
    }

    /**
     * The score of a won stage: its points, 100 for each enemy down and 10 for each second left.
     */
    static void finish() {
        stats[10] = countdown;
        stats[0] = GameCanvas.stagePoints[GameCanvas.selectedLevel][GameCanvas.selectedStage] + 100 * (stats[3] + stats[4]) + 10 * stats[10];
    }

    /**
     * The white and red flashes last one frame.
     */
    static void postDraw() {
        state[2] = 0;
        state[3] = 0;
    }

    static int[] getState() {
        int offset = shakeTime > 0 && (shakeTime & 1) == 0 ? shakeLevel : 0;
        state[0] = scrollX + offset;
        state[1] = scrollY + offset;
        return state;
    }

    static void setState(int value, int index) {
        state[index] = value;
    }

    static void shake(byte level, int frames) {
        shakeLevel = level;
        shakeTime = frames;
    }

    /**
     * A non-negative mode keeps the camera on the squad; a negative one centres it on entity and
     * holds it there.
     */
    static void follow(Entity entity, int mode) {
        followCamera = entity != null && mode >= 0;
        if (entity != null && mode < 0) {
            focusOn(entity.posX, entity.posY, 0, 0);
        }
    }

    /**
     * Moves the camera towards centring x, y: 1/2^shift of the way, and at least step pixels.
     */
    static void focusOn(int x, int y, int shift, int step) {
        scrollX = (short) approach(scrollX, Math.max(0, Math.min(maxScrollX, x - 88)), shift, step);
        scrollY = (short) approach(scrollY, Math.max(0, Math.min(maxScrollY, y - 91)), shift, step);
    }

    static int approach(int from, int to, int shift, int step) {
        int move = to - from >> shift;
        if (Math.abs(move) < step) {
            move = Math.max(-step, Math.min(step, to - from));
        }
        return from + move;
    }

    /**
     * The direction from the origin to dx, dy: 0 up, then clockwise.
     */
    static byte dirTo(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ay > ax * 2) {
            return (byte) (dy < 0 ? 0 : 4);
        }
        if (ax > ay * 2) {
            return (byte) (dx > 0 ? 2 : 6);
        }
        if (dx > 0) {
            return (byte) (dy < 0 ? 1 : 3);
        }
        return (byte) (dy < 0 ? 7 : 5);
    }

    /**
     * A hit mark at x, y.
     */
    static void markHit(short x, short y) {
        if (markerCount < markerX.length) {
            markerX[markerCount] = x;
            markerY[markerCount++] = y;
            setState(1, 14);
        }
    }

    static boolean isLocked(int lock) {
        return locks[lock];
    }

    /**
     * The cursor rests inside the view, on tiles whose attribute mask allows.
     */
    static boolean isOpen(byte[] mask, int x, int y) {
        return x >= scrollX && y >= scrollY && x <= scrollX + 176 && y <= scrollY + 182
                && mask[checkTile(x, y, true, 7)] != 0;
    }

    /**
     * The tile attribute under x, y masked by mask; off the map, a wall or 0 by outsideClosed.
     */
    static int checkTile(int x, int y, boolean outsideClosed, int mask) {
        if (x < 0 || y < 0 || x >> tileShift >= mapWidth || y >> tileShift >= mapHeight) {
            return outsideClosed ? 7 & mask : 0;
        }
        return tileAttributes[(y >> tileShift) * mapWidth + (x >> tileShift)] & mask;
    }

    /**
     * True when a wall lies on the line, sampled every step pixels, leaving size pixels at each end.
     */
    static boolean blockedBetween(int x1, int y1, int x2, int y2, int step, int mask, int size) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int length = Math.max(Math.abs(dx), Math.abs(dy));
        for (int d = size; d < length - size; d += step) {
            if ((checkTile(x1 + dx * d / length, y1 + dy * d / length, true, mask) & 7) == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the stock panel up and the squad's input held until a choice is made.
     */
    static void showPanel(byte kind, int time) {
        panelTarget = Unit.target;
        Unit.inputEnabled = false;
    }

    static void clearSelection() {
        Unit.target = null;
    }

    /**
     * The zone key of x, y: the zones that hold it, trying a and b first; -1 for none. A point
     * in one zone gives it twice.
     */
    static byte[] zonesAt(int x, int y, int a, int b) {
        byte first = -1;
        byte second = -1;
        for (int i = -2; i < zoneBounds.length && second < 0; i++) {
            int zone = i == -2 ? a : i == -1 ? b : i;
            if (zone >= 0 && zone < zoneBounds.length && zone != first && x >= zoneBounds[zone][0]
                    && x <= zoneBounds[zone][2] && y >= zoneBounds[zone][1] && y <= zoneBounds[zone][3]) {
                if (first < 0) {
                    first = (byte) zone;
                } else {
                    second = (byte) zone;
                }
            }
        }
        return new byte[]{first, second < 0 ? first : second};
    }

    /**
     * The direction for entity's next step towards x, y in zones a or b: straight on when it
     * shares a zone with the goal, else towards the first door of the shortest way through
     * unlocked doors; -1 when no way leads there.
     */
    static byte traceMove(Entity entity, int x, int y, int a, int b, boolean unused) {
        if (a < 0) {
            return -1;
        }
        byte[] from = zonesAt(entity.posX, entity.posY, entity.zoneA, entity.zoneB);
        if (from[0] < 0 || from[0] == a || from[0] == b || from[1] == a || from[1] == b) {
            return dirTo(x - entity.posX, y - entity.posY);
        }
        int zones = zoneBounds.length;
        int[] via = new int[zones];
        int[] queue = new int[zones];
        int first = 0;
        int last = 0;
        for (int i = 0; i < zones; i++) {
            via[i] = -2;
        }
        via[from[0]] = -1;
        queue[last++] = from[0];
        if (via[from[1]] == -2) {
            via[from[1]] = -1;
            queue[last++] = from[1];
        }
        while (first < last) {
            int zone = queue[first++];
            if (zone == a || zone == b) {
                return dirTo(doorX[via[zone]] - entity.posX, doorY[via[zone]] - entity.posY);
            }
            for (int i = 0; i < zoneDoorCount[zone]; i++) {
                int door = zoneDoors[zone][i];
                int other = doorZoneA[door] == zone ? doorZoneB[door] : doorZoneA[door];
                if (!doorLocked[door] && via[other] == -2) {
                    via[other] = via[zone] == -1 ? door : via[zone];
                    queue[last++] = other;
                }
            }
        }
        return -1;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bs");
        staticInit();
    }

    public static void staticSuperCleaningRoutine() {
        maxScrollX = 0;
        maxScrollY = 0;
        mapWidth = 0;
        mapHeight = 0;
        tileSize = 0;
        tileShift = 0;
        tileAttributes = null;
        entities = null;
        zoneBounds = null;
        zoneDoorCount = null;
        zoneDoors = null;
        doorLocked = null;
        doorX = null;
        doorY = null;
        doorZoneA = null;
        doorZoneB = null;
        doorIndex = null;
        levelStrings = null;
        teamTemplates = null;
        markerSprite = null;
        objectiveSprite = null;
        timerSprite = null;
        doorPanel = null;
        alertSprite = null;
        bodySpriteId = 0;
        factory = null;
        mission = null;
        stats = null;
        scoreBlocked = false;
        levelDone = false;
        escapeHeld = false;
        followCamera = false;
        mapMask = null;
        locks = null;
        state = null;
        drawHead = 0;
        drawNext = null;
        drawables = null;
        hiddenCount = 0;
        hiddenIndices = null;
        scrollX = 0;
        scrollY = 0;
        radarCount = 0;
        radarBlips = null;
        markerCount = 0;
        markerX = null;
        markerY = null;
        bannerTimer = 0;
        cutsceneTimer = 0;
        countdown = 0;
        messageLines = null;
        shakeLevel = 0;
        shakeTime = 0;
        endTimer = 0;
        fuseShown = 0;
        panelTarget = null;
    }
}
