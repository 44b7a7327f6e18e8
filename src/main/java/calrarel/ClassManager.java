/*
 * Maps a class key string to one static hook on the class it names: reinitClass calls that class's
 * staticClinitSuperClone, and cleanClass calls its staticSuperCleaningRoutine. Both methods test
 * the key against the same keys, in the same order, mapped to the same classes. The first key that
 * equals the argument wins, so at most one hook runs per call. A key that matches nothing returns
 * with no call and no error, and a null key throws NullPointerException at the first equals. The
 * class keeps no state, so the order of reinit and clean calls is up to the callers.
 */
package calrarel;

import LethalMission.LethalMission;

import game.BackgroundWorker;
import game.GameCanvas;
import game.GameMidlet;

import com.telrivia.fullscreen.FullCn;
import com.telrivia.fullscreen.game.GAMECANVAS;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphicsImplemented;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import unnamed.BIA;
import unnamed.DieHard;
import unnamed.GameMIDlet;
import unnamed.GloftDIEH;
import unnamed.GameDisplay;
import unnamed.Joe;
import unnamed.RedFaction;
import unnamed.ba;
import unnamed.ActionScript;
import unnamed.BitmapFont;
import unnamed.TileMap;
import unnamed.GameState;
import unnamed.GameAssets;
import unnamed.MapEntity;
import unnamed.GameScreen;
import unnamed.MenuCanvas;
import unnamed.Worker;
import unnamed.SaveData;
import unnamed.SplashScreen;
import unnamed.SaveManager;
import unnamed.RedFactionCanvas;
import unnamed.MenuScreen;
import unnamed.SoundPlayer;
import unnamed.PlayScreen;
import unnamed.Level;
import unnamed.Unit;
import unnamed.Entity;
import unnamed.Projectile;
import unnamed.c;
import unnamed.cMIDlet;
import unnamed.d;
import unnamed.e;
import unnamed.Sprite2;
import unnamed.Context;
import unnamed.TileGrid;
import unnamed.j;
import unnamed.k;
import unnamed.l;
import unnamed.m;
import unnamed.n;
import unnamed.Renderer;
import unnamed.SpriteFrame;
import unnamed.GameScreen3;
import unnamed.SpriteSheet;
import unnamed.MapObject;
import unnamed.GameMidlet2;
import unnamed.AnimSequence;
import unnamed.Effect;
import unnamed.World;
import unnamed.IndexedResourceReader;
import unnamed.Actor;

// Dispatches by class key: each string is the key that its class registers with CalraRel.classLoaded.
public abstract class ClassManager {
   /**
    * Walks the chain from top to bottom with String.equals, which is case-sensitive, so "i" would
    * not select the class under "I". A key near the end, such as "bw", is compared against every
    * earlier key first. Any new class needs a branch here and a matching branch in cleanClass, or
    * only one of its two hooks can be reached.
    */
   public static void reinitClass(String s) {
      // Classes outside the unnamed and game packages use their full package name as the key, as
      // here. The short keys such as "a" or "bq" carry no prefix.
      if(s.equals("com.telrivia.fullscreen.game.GAMECANVAS")) {
         GAMECANVAS.staticClinitSuperClone();
      } else if(s.equals("Z.b")) {
         // The Z keys are the classes of package game.
         GameCanvas.staticClinitSuperClone();
      } else if(s.equals("Z.Z")) {
         // The simple name GameMidlet resolves to game.GameMidlet through the import. The
         // unnamed-package class of the same name is reached only through "bu" further down, where
         // it is written in full.
         GameMidlet.staticClinitSuperClone();
      } else if(s.equals("Z.a")) {
         BackgroundWorker.staticClinitSuperClone();
      } else if(s.equals("a")) {
         // Classes in the unnamed package are keyed by their bare simple name, with no package
         // prefix.
         unnamed.GameController.staticClinitSuperClone();
      } else if(s.equals("b")) {
         // The class b in the unnamed package is named in full here rather than imported.
         unnamed.b.staticClinitSuperClone();
      } else if(s.equals("c")) {
         c.staticClinitSuperClone();
      } else if(s.equals("d")) {
         d.staticClinitSuperClone();
      } else if(s.equals("GloftDIEH")) {
         GloftDIEH.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.FullCn")) {
         FullCn.staticClinitSuperClone();
      } else if(s.equals("GameMIDlet")) {
         GameMIDlet.staticClinitSuperClone();
      } else if(s.equals("I")) {
         // A key need not equal the Java name of its class: "I" selects GameDisplay, "o" selects
         // Renderer, and "p", "f", "r", "q" and the two-letter "b" keys below each select a class
         // with a different name.
         GameDisplay.staticClinitSuperClone();
      } else if(s.equals("m")) {
         m.staticClinitSuperClone();
      } else if(s.equals("n")) {
         n.staticClinitSuperClone();
      } else if(s.equals("BIA")) {
         BIA.staticClinitSuperClone();
      } else if(s.equals("o")) {
         Renderer.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DirectGraphicsImplemented")) {
         DirectGraphicsImplemented.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DirectUtils")) {
         DirectUtils.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.FullCanvas")) {
         FullCanvas.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DeviceControl")) {
         DeviceControl.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.sound.Sound")) {
         // The Nokia keys are the full class names, and they select the imported Nokia classes.
         Sound.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.b")) {
         // Written in full: the simple names c to e resolve through the imports to the unnamed package.
         com.telrivia.fullscreen.MotoFullscreenCanvas.staticClinitSuperClone();
      } else if(s.equals("p")) {
         SpriteFrame.staticClinitSuperClone();
      } else if(s.equals("e")) {
         e.staticClinitSuperClone();
      } else if(s.equals("f")) {
         Sprite2.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.c")) {
         // The one-letter suffix in these fullscreen keys does not match the class it selects:
         // ".c" calls E398FullscreenCanvas, just as ".b" calls MotoFullscreenCanvas.
         com.telrivia.fullscreen.E398FullscreenCanvas.staticClinitSuperClone();
      } else if(s.equals("cMIDlet")) {
         cMIDlet.staticClinitSuperClone();
      } else if(s.equals("r")) {
         GameScreen3.staticClinitSuperClone();
      } else if(s.equals("q")) {
         SpriteSheet.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.game.b")) {
         // This b is the class in package com.telrivia.fullscreen.game. It is separate from the
         // unnamed-package b under key "b" and from game.GameCanvas under "Z.b".
         com.telrivia.fullscreen.game.b.staticClinitSuperClone();
      } else if(s.equals("t")) {
         MapObject.staticClinitSuperClone();
      } else if(s.equals("u")) {
         AnimSequence.staticClinitSuperClone();
      } else if(s.equals("v")) {
         Effect.staticClinitSuperClone();
      } else if(s.equals("w")) {
         World.staticClinitSuperClone();
      } else if(s.equals("x")) {
         IndexedResourceReader.staticClinitSuperClone();
      } else if(s.equals("y")) {
         Actor.staticClinitSuperClone();
      } else if(s.equals("g")) {
         Context.staticClinitSuperClone();
      } else if(s.equals("h")) {
         TileGrid.staticClinitSuperClone();
      } else if(s.equals("ba")) {
         ba.staticClinitSuperClone();
      } else if(s.equals("j")) {
         j.staticClinitSuperClone();
      } else if(s.equals("Joe")) {
         Joe.staticClinitSuperClone();
      } else if(s.equals("k")) {
         k.staticClinitSuperClone();
      } else if(s.equals("l")) {
         l.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.d")) {
         com.telrivia.fullscreen.SoftKeyFullscreenCanvas.staticClinitSuperClone();
      } else if(s.equals("LethalMission.LethalMission")) {
         // The key repeats both the package and the class name, which matches the imported
         // LethalMission.LethalMission.
         LethalMission.staticClinitSuperClone();
      } else if(s.equals("bb")) {
         ActionScript.staticClinitSuperClone();
      } else if(s.equals("bc")) {
         BitmapFont.staticClinitSuperClone();
      } else if(s.equals("bd")) {
         TileMap.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.e")) {
         com.telrivia.fullscreen.MotoTallFullscreenCanvas.staticClinitSuperClone();
      } else if(s.equals("be")) {
         GameState.staticClinitSuperClone();
      } else if(s.equals("DieHard")) {
         DieHard.staticClinitSuperClone();
      } else if(s.equals("bf")) {
         GameAssets.staticClinitSuperClone();
      } else if(s.equals("bg")) {
         MapEntity.staticClinitSuperClone();
      } else if(s.equals("bh")) {
         GameScreen.staticClinitSuperClone();
      } else if(s.equals("bi")) {
         MenuCanvas.staticClinitSuperClone();
      } else if(s.equals("bj")) {
         Worker.staticClinitSuperClone();
      } else if(s.equals("bk")) {
         SaveData.staticClinitSuperClone();
      } else if(s.equals("bl")) {
         SplashScreen.staticClinitSuperClone();
      } else if(s.equals("bm")) {
         SaveManager.staticClinitSuperClone();
      } else if(s.equals("tx")) {
         // "tx" sits between the "bm" and "bn" keys. No two keys in the chain are equal, so moving
         // a branch changes only how many comparisons run before it, never which class is chosen.
         GameMidlet2.staticClinitSuperClone();
      } else if(s.equals("bn")) {
         RedFactionCanvas.staticClinitSuperClone();
      } else if(s.equals("bo")) {
         MenuScreen.staticClinitSuperClone();
      } else if(s.equals("bp")) {
         SoundPlayer.staticClinitSuperClone();
      } else if(s.equals("bq")) {
         PlayScreen.staticClinitSuperClone();
      } else if(s.equals("RedFaction")) {
         RedFaction.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.f")) {
         com.telrivia.fullscreen.E398ExtFullscreenCanvas.staticClinitSuperClone();
      } else if(s.equals("br")) {
         // Written in full because the simple name GameCanvas is imported from package game, and
         // that class answers "Z.b" instead.
         unnamed.GameCanvas.staticClinitSuperClone();
      } else if(s.equals("bs")) {
         Level.staticClinitSuperClone();
      } else if(s.equals("bt")) {
         Unit.staticClinitSuperClone();
      } else if(s.equals("bu")) {
         // The same split as "br": the simple name GameMidlet belongs to game.GameMidlet under
         // "Z.Z", so the unnamed-package class is written in full.
         unnamed.GameMidlet.staticClinitSuperClone();
      } else if(s.equals("bv")) {
         Entity.staticClinitSuperClone();
      } else if(s.equals("bw")) {
         // The chain has no final else, so an unknown or mistyped key gets no hook call and no
         // sign of the miss.
         Projectile.staticClinitSuperClone();
      }

   }

   /**
    * Mirrors reinitClass key for key and calls staticSuperCleaningRoutine instead. The two chains
    * have to be kept in step: a key present in only one of them is silently ignored by the other,
    * so that class could be reinitialised but never cleaned, or cleaned but never reinitialised.
    */
   public static void cleanClass(String s) {
      if(s.equals("com.telrivia.fullscreen.game.GAMECANVAS")) {
         // The keys are tested in the same order as in reinitClass, so a key costs the same number
         // of comparisons in both methods.
         GAMECANVAS.staticSuperCleaningRoutine();
      } else if(s.equals("Z.b")) {
         // As in reinitClass, the Z keys are the classes of package game.
         GameCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("Z.Z")) {
         GameMidlet.staticSuperCleaningRoutine();
      } else if(s.equals("Z.a")) {
         BackgroundWorker.staticSuperCleaningRoutine();
      } else if(s.equals("a")) {
         // Key "a" selects unnamed.GameController here, written in full as in reinitClass.
         unnamed.GameController.staticSuperCleaningRoutine();
      } else if(s.equals("b")) {
         unnamed.b.staticSuperCleaningRoutine();
      } else if(s.equals("c")) {
         c.staticSuperCleaningRoutine();
      } else if(s.equals("d")) {
         d.staticSuperCleaningRoutine();
      } else if(s.equals("GloftDIEH")) {
         GloftDIEH.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.FullCn")) {
         FullCn.staticSuperCleaningRoutine();
      } else if(s.equals("GameMIDlet")) {
         GameMIDlet.staticSuperCleaningRoutine();
      } else if(s.equals("I")) {
         GameDisplay.staticSuperCleaningRoutine();
      } else if(s.equals("m")) {
         m.staticSuperCleaningRoutine();
      } else if(s.equals("n")) {
         n.staticSuperCleaningRoutine();
      } else if(s.equals("BIA")) {
         BIA.staticSuperCleaningRoutine();
      } else if(s.equals("o")) {
         // "o" selects Renderer here too, so every key reaches the same class in both methods.
         Renderer.staticSuperCleaningRoutine();
      } else if(s.equals("com.nokia.mid.ui.DirectGraphicsImplemented")) {
         DirectGraphicsImplemented.staticSuperCleaningRoutine();
      } else if(s.equals("com.nokia.mid.ui.DirectUtils")) {
         DirectUtils.staticSuperCleaningRoutine();
      } else if(s.equals("com.nokia.mid.ui.FullCanvas")) {
         FullCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("com.nokia.mid.ui.DeviceControl")) {
         DeviceControl.staticSuperCleaningRoutine();
      } else if(s.equals("com.nokia.mid.sound.Sound")) {
         Sound.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.b")) {
         com.telrivia.fullscreen.MotoFullscreenCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("p")) {
         SpriteFrame.staticSuperCleaningRoutine();
      } else if(s.equals("e")) {
         e.staticSuperCleaningRoutine();
      } else if(s.equals("f")) {
         Sprite2.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.c")) {
         com.telrivia.fullscreen.E398FullscreenCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("cMIDlet")) {
         cMIDlet.staticSuperCleaningRoutine();
      } else if(s.equals("r")) {
         GameScreen3.staticSuperCleaningRoutine();
      } else if(s.equals("q")) {
         SpriteSheet.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.game.b")) {
         // Uses the same fully qualified b as reinitClass, distinct from the unnamed b under "b"
         // and from GameCanvas under "Z.b".
         com.telrivia.fullscreen.game.b.staticSuperCleaningRoutine();
      } else if(s.equals("t")) {
         MapObject.staticSuperCleaningRoutine();
      } else if(s.equals("u")) {
         AnimSequence.staticSuperCleaningRoutine();
      } else if(s.equals("v")) {
         Effect.staticSuperCleaningRoutine();
      } else if(s.equals("w")) {
         World.staticSuperCleaningRoutine();
      } else if(s.equals("x")) {
         IndexedResourceReader.staticSuperCleaningRoutine();
      } else if(s.equals("y")) {
         Actor.staticSuperCleaningRoutine();
      } else if(s.equals("g")) {
         Context.staticSuperCleaningRoutine();
      } else if(s.equals("h")) {
         TileGrid.staticSuperCleaningRoutine();
      } else if(s.equals("ba")) {
         ba.staticSuperCleaningRoutine();
      } else if(s.equals("j")) {
         j.staticSuperCleaningRoutine();
      } else if(s.equals("Joe")) {
         Joe.staticSuperCleaningRoutine();
      } else if(s.equals("k")) {
         k.staticSuperCleaningRoutine();
      } else if(s.equals("l")) {
         l.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.d")) {
         com.telrivia.fullscreen.SoftKeyFullscreenCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("LethalMission.LethalMission")) {
         LethalMission.staticSuperCleaningRoutine();
      } else if(s.equals("bb")) {
         ActionScript.staticSuperCleaningRoutine();
      } else if(s.equals("bc")) {
         BitmapFont.staticSuperCleaningRoutine();
      } else if(s.equals("bd")) {
         TileMap.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.e")) {
         // These fullscreen keys end in a single letter but call the named canvas classes,
         // matching their reinitClass branches one for one.
         com.telrivia.fullscreen.MotoTallFullscreenCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("be")) {
         GameState.staticSuperCleaningRoutine();
      } else if(s.equals("DieHard")) {
         DieHard.staticSuperCleaningRoutine();
      } else if(s.equals("bf")) {
         GameAssets.staticSuperCleaningRoutine();
      } else if(s.equals("bg")) {
         MapEntity.staticSuperCleaningRoutine();
      } else if(s.equals("bh")) {
         GameScreen.staticSuperCleaningRoutine();
      } else if(s.equals("bi")) {
         MenuCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("bj")) {
         Worker.staticSuperCleaningRoutine();
      } else if(s.equals("bk")) {
         SaveData.staticSuperCleaningRoutine();
      } else if(s.equals("bl")) {
         SplashScreen.staticSuperCleaningRoutine();
      } else if(s.equals("bm")) {
         SaveManager.staticSuperCleaningRoutine();
      } else if(s.equals("tx")) {
         // "tx" keeps its place among the "b" keys in this chain as well.
         GameMidlet2.staticSuperCleaningRoutine();
      } else if(s.equals("bn")) {
         RedFactionCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("bo")) {
         MenuScreen.staticSuperCleaningRoutine();
      } else if(s.equals("bp")) {
         SoundPlayer.staticSuperCleaningRoutine();
      } else if(s.equals("bq")) {
         PlayScreen.staticSuperCleaningRoutine();
      } else if(s.equals("RedFaction")) {
         RedFaction.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.f")) {
         com.telrivia.fullscreen.E398ExtFullscreenCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("br")) {
         // As in reinitClass, "br" and "Z.b" reach two different GameCanvas classes: this one is
         // the unnamed-package class, named in full.
         unnamed.GameCanvas.staticSuperCleaningRoutine();
      } else if(s.equals("bs")) {
         Level.staticSuperCleaningRoutine();
      } else if(s.equals("bt")) {
         Unit.staticSuperCleaningRoutine();
      } else if(s.equals("bu")) {
         // The unnamed-package GameMidlet is named in full. The imported game.GameMidlet is the
         // one cleaned under "Z.Z".
         unnamed.GameMidlet.staticSuperCleaningRoutine();
      } else if(s.equals("bv")) {
         Entity.staticSuperCleaningRoutine();
      } else if(s.equals("bw")) {
         // This is the last key, with no fallback, so a key that is null-free but unknown returns
         // here without calling any cleaning routine.
         Projectile.staticSuperCleaningRoutine();
      }

   }
}
