package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Context;
import unnamed.Effect;
import unnamed.IndexedResourceReader;
import unnamed.Renderer;
import unnamed.SpriteFrame;
import unnamed.World;

public class BiaJoeTest {
    static final Condition LIST_BACK = new Condition() {
        public boolean holds() { return listIsBack(); }
    };

    static void waitForScreen(final Class screen) throws Exception {
        waitFor(new Condition() {
            public boolean holds() { return screen.isInstance(current()); }
        });
    }

    static int at(int[] screen, int x, int y) {
        return screen[y * 176 + x] & 0xFFFFFF;
    }

    @Test
    public void biaDrawsItsSpriteFramesAndEndsOnASoftKey() throws Exception {
        startGame("unnamed.BIA");
        waitForScreen(Renderer.class);
        int[] screen = screen();
        // region 0 of the one frame, drawn at (32, 16 + 32) by both sub-frames; region 1 mirrored
        // left of x 64 by the first, at (64, 64) by the second
        assertEquals(0xFFFFFF, at(screen, 40, 56));
        assertTrue(at(screen, 50, 56) != at(screen, 70, 72));
        assertEquals(0, at(screen, 20, 56));
        assertEquals(0, at(screen, 100, 150));
        key("keyPressed", -21);
        waitFor(LIST_BACK);
    }

    @Test
    public void joeDrawsItsWorldRunsThePlayersEffectsAndEnds() throws Exception {
        startGame("unnamed.Joe");
        waitForScreen(World.class);
        int[] screen = screen();
        assertEquals(0xFFFFFF, at(screen, 5, 180));
        assertEquals(0xFFFFFF, at(screen, 40, 168));
        assertEquals(0, at(screen, 136, 168));
        press(-20);
        // the chain moves the player to tile (8, 10) at once, then holds effect 1 for a second
        assertEquals(128, Actor.player.x);
        assertEquals(1, Actor.player.effect);
        screen = screen();
        assertEquals(0, at(screen, 40, 168));
        assertEquals(0xFFFFFF, at(screen, 136, 168));
        waitFor(new Condition() {
            public boolean holds() { return Actor.player.effect == 0; }
        });
        Actor player = Actor.player;
        for (int i = 0; i < 20; i++) {
            press(-2);
        }
        assertEquals(0, player.x);
        for (int i = 0; i < 20; i++) {
            press(-5);
        }
        assertEquals((World.tileMap.cells[0].length - 1) * 16, player.x);
        key("keyPressed", CalraRel.END_KEY);
        waitFor(LIST_BACK);
        assertTrue(player.stopEffects);
    }

    @Test
    public void indexedResourceReaderSeeksBackwards() throws Exception {
        CalraRel.game = MicroEmuTestSupport.indexOf("unnamed.Joe");
        byte[] map = new IndexedResourceReader("/world").readRecord(1);
        byte[] sequence = new IndexedResourceReader("/world").readRecord(3);
        IndexedResourceReader irr = new IndexedResourceReader("/world");
        irr.readRecord(4);
        assertArrayEquals(map, irr.readRecord(1));
        assertArrayEquals(sequence, irr.readRecord(3));
    }

    @Test
    public void anEffectChainRunsOnTimeAndIsUndone() throws Exception {
        Actor a = new Actor(null, 0, 0);
        Context c = new Context();
        // instant move to tile (2, 3); type 1 for 1000 ms lasting 500; instant type 14
        byte[] chain = {6, 0, 0, 2, 3, 1, 4, 2, 5, 7, 14, 0, 0, 0, 0};
        Effect head = new Effect(null, chain, 0);
        head.next = new Effect(null, chain, 5);
        head.next.next = new Effect(null, chain, 10);
        head.copy(a).activate(c, 1000);
        assertEquals(32, a.x);
        assertEquals(48, a.y);
        assertEquals(1, a.effect);
        assertEquals(1500, a.effectEndTime);
        c.activeEffect.tick(c, 2000);
        assertEquals(1, a.effect);
        c.activeEffect.tick(c, 2001);
        assertEquals(0, a.effect);
        assertEquals(1, a.instantEffects);
        assertNull(c.activeEffect);

        Effect forever = new Effect(a, new byte[] {5, -1, 0, 9, 0}, 0);
        forever.activate(c, 3000);
        c.activeEffect.tick(c, Long.MAX_VALUE - 1);
        assertEquals(5, a.effect);
        a.stopEffects = true;
        c.activeEffect.tick(c, 3001);
        assertEquals(0, a.effect);
    }

    @Test
    public void spriteFramesClipToThePlayAreaAndMirror() throws Exception {
        launcher();
        // a 4x4 image whose column n has blue n and whose row m has green m
        int[] argb = new int[16];
        for (int i = 0; i < 16; i++) {
            argb[i] = 0xFF000000 | (i / 4) << 8 | i % 4;
        }
        Renderer.images = new Image[26];
        Renderer.images[1] = Image.createRGBImage(argb, 4, 4, false);
        Image target = Image.createImage(176, 204);
        Renderer.graphics = target.getGraphics();
        // image 131; region 0 is the left 2x4; one sub-frame, no anchors, its cell at (dx 0, dy 0)
        byte[] data = {0, (byte) 131, 0, 1, 0, 0, 2, 4, 0, 3, 1, 0, 0, 0, 0, 0};
        SpriteFrame f = new SpriteFrame();
        f.read(new DataInputStream(new ByteArrayInputStream(data)));
        f.loadImage();
        f.draw(0, 10, 14, false, false);
        f.draw(0, 30, 20, true, false);
        f.draw(0, 175, 40, false, false);
        int[] px = new int[176 * 204];
        target.getRGB(px, 0, 176, 0, 0, 176, 204);
        // rows above y 16 are cut from the top of the source; the region stops at its width
        assertEquals(0xFFFFFF, at(px, 10, 15));
        assertEquals(0x0200, at(px, 10, 16));
        assertEquals(0x0301, at(px, 11, 17));
        assertEquals(0xFFFFFF, at(px, 12, 16));
        // mirrored, the cell ends at x 30 and its columns run backwards
        assertEquals(0x0001, at(px, 28, 20));
        assertEquals(0x0000, at(px, 29, 20));
        assertEquals(0xFFFFFF, at(px, 30, 20));
        // at the right edge only the first column is drawn
        assertEquals(0x0100, at(px, 175, 41));
    }
}
