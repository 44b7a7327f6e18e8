package unnamed;

import calrarel.CalraRel;

/**
 * Efecto aplicado a un actor.
 */
public final class Effect {
    /**
     * Tipo de efecto.
     */
    public byte type;

    /**
     * Propietario del efecto.
     */
    public Actor owner;

    /**
     * Siguiente efecto de la cadena.
     */
    public Effect next;

    /**
     * Duraci\u00f3n del efecto.
     */
    public int duration;

    /**
     * Tiempo que se mantiene el efecto (-1 = indefinido, 0 = instant\u00e1neo).
     */
    public int holdTime;

    /**
     * Momento en que expira el efecto.
     */
    public long expireTime;

    public int value;
    public byte param;

    public Effect() {
    }

    /**
     * Reads 5 bytes from pos: type, holdTime, duration, value, param. Durations are in units of
     * 250, so 4 becomes 1000. A holdTime value of -1 is kept as the indefinite marker.
     */
    public Effect(Actor owner, byte[] in, int pos) {
        this.owner = owner;
        this.type = in[pos++];
        holdTime = in[pos++];
        duration = in[pos++] * 250;
        value = in[pos++];
        param = in[pos++];
        if (holdTime != -1)
            holdTime *= 250;

        if (this.type == 9)
            value *= 100;
    }

    /**
     * Extends the owner's effectEndTime and applies at once, using Context.currentActor as the
     * source. An instant effect (holdTime 0) hands over to the next in the chain immediately
     * without becoming the active effect.
     */
    public void activate(Context context, long tick) {
        if (tick + duration > owner.effectEndTime)
            owner.effectEndTime = tick + duration;
        apply(Context.currentActor);
        if (holdTime == 0) {
            expireTime = 0L;
            if (next != null)
                next.activate(context, tick);
            return;
        }
        context.activeEffect = this;
        if (holdTime == -1)
            expireTime = Long.MAX_VALUE;
        else
            expireTime = tick + holdTime;
    }

    /**
     * Ends after expireTime. An indefinite effect ends early when its type is above 18 or the
     * owner stops effects. The next link then starts at this tick.
     */
    public void tick(Context context, long tick) {
        if (holdTime == -1 && (type > 18 || owner.stopEffects) || tick > expireTime) {
            context.activeEffect = null;
            cancel();
            if (next != null)
                next.activate(context, tick);
        }
    }

    public void apply(Actor source) {
        switch (this.type) {
            case 0: {
                owner.applyEffect((byte) 0, null, 0, 0);
                break;
            }
            case 1: {
                owner.applyEffect(type, source, value, param);
                break;
            }
            case 2: {
                owner.applyEffect(type, source, value, param);
                break;
            }
            case 3: {
                pickTarget();
                break;
            }
            case 5: {
                owner.applyEffect(type, source, value, param);
                break;
            }
            case 6: {
                owner.applyEffect((byte) 6, null, World.tileToX(value), World.tileToY(param));
                break;
            }
            case 4: {
                owner.applyEffect((byte) 4, null, 0, 0);
                break;
            }
            case 10: {
                owner.applyEffect(type, null, 0, 0);
                break;
            }
            case 11: {
                owner.applyEffect(type, null, 0, 0);
                break;
            }
            // An instant type 14 applies at once. A timed one sets effectActive, which cancel()
            // clears.
            case 14: {
                if (holdTime == 0) {
                    owner.applyInstantEffect();
                    break;
                }
                owner.effectActive = true;
                break;
            }
            case 16: {
                owner.effectActive = false;
                break;
            }
            case 9: {
                // Passes the horizontal distance to the player in place of value.
                this.owner.applyEffect(this.type, source, Math.abs(Actor.player.x - this.owner.x), this.param);
                break;
            }
            case 7: {
                owner.applyEffect(type, source, value, param);
                break;
            }
            case 8: {
                owner.applyEffect(type, source, value, param);
                break;
            }
            case 15: {
                owner.setEffectState((byte) value);
                break;
            }
        }
    }

    /**
     * Busca una casilla libre cerca del jugador y mueve al propietario hasta ella.
     */
    private void pickTarget() {
        int tx;
        int ty;
        while (true) {
            tx = World.xToTile(Actor.player.x) + Math.abs(Context.random.nextInt()) % 20 - 10;
            if (tx < 0)
                tx = 0;
            if (tx > World.tileMap.cells[0].length - 1)
                tx = World.tileMap.cells[0].length - 1;
            ty = World.tileMap.rowCount - 1;
            while (true) {
                if (World.tileMap.tileTypes[World.tileMap.cells[ty][tx] & 255] == 0 || ty <= 0)
                    break;
                ty -= 1;
            }
            int top = ty;
            while (true) {
                if (World.tileMap.tileTypes[World.tileMap.cells[top][tx] & 255] != 0 || top <= 0)
                    break;
                top -= 1;
            }
            if (ty > top) {
                // The row is picked between top + 1 and ty. If it lands on a cell of non-zero
                // type, the outer loop retries with a new column.
                ty = top + 1 + Math.abs(Context.random.nextInt()) % (ty - top);
            }
            if (World.tileMap.tileTypes[World.tileMap.cells[ty][tx] & 255] == 0)
                break;
        }
        this.owner.applyEffect((byte) 6, null, World.tileToX(tx), World.tileToY(ty));
    }

    /**
     * Types 1-10 are undone through type 4 and types 14-16 clear effectActive. Other types leave
     * nothing to undo.
     */
    public void cancel() {
        if (type >= 1 && type < 11) {
            owner.applyEffect((byte) 4, null, 0, 0);

        } else if (type >= 14 && type <= 16) {
            owner.effectActive = false;
        }
    }

    /**
     * Copies the whole chain for the new owner. expireTime is not copied, so the copy starts at 0.
     */
    public Effect copy(Actor owner) {
        Effect copied = new Effect();
        copied.owner = owner;
        copied.type = this.type;
        copied.holdTime = this.holdTime;
        copied.duration = this.duration;
        copied.value = this.value;
        copied.param = this.param;
        copied.next = this.next == null ? null : this.next.copy(owner);

        return copied;
    }

    static {
        CalraRel.classLoaded("v");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
