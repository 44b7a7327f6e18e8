package calrarel;

import LethalMission.LethalMission;

import Z.Z;
import Z.a;
import Z.b;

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
import unnamed.I;
import unnamed.Joe;
import unnamed.RedFaction;
import unnamed.ba;
import unnamed.bb;
import unnamed.bc;
import unnamed.bd;
import unnamed.be;
import unnamed.bf;
import unnamed.bg;
import unnamed.bh;
import unnamed.bi;
import unnamed.bj;
import unnamed.bk;
import unnamed.bl;
import unnamed.bm;
import unnamed.bn;
import unnamed.bo;
import unnamed.bp;
import unnamed.bq;
import unnamed.br;
import unnamed.bs;
import unnamed.bt;
import unnamed.bu;
import unnamed.bv;
import unnamed.bw;
import unnamed.c;
import unnamed.cMIDlet;
import unnamed.d;
import unnamed.e;
import unnamed.f;
import unnamed.g;
import unnamed.h;
import unnamed.j;
import unnamed.k;
import unnamed.l;
import unnamed.m;
import unnamed.n;
import unnamed.o;
import unnamed.p;
import unnamed.r;
import unnamed.t;
import unnamed.tx;
import unnamed.u;
import unnamed.v;
import unnamed.w;
import unnamed.x;
import unnamed.y;

// Dispatches by class name, so the classes referenced here keep the names the strings spell out.
public abstract class ClassManager {
   /**
    * Calls staticClinitSuperClone on the class whose name equals s exactly, case-sensitive. A name
    * that is not listed falls through every branch and does nothing, with no error raised. A null
    * s throws NullPointerException at the first equals call. Branches are tested top to bottom, so
    * names near the end cost more comparisons. If a name were listed twice, only its first branch
    * would ever run.
    */
   public static void reinitClass(String s) {
      // Only the exact fully qualified string matches. "GAMECANVAS" alone reaches no branch.
      if(s.equals("com.telrivia.fullscreen.game.GAMECANVAS")) {
         GAMECANVAS.staticClinitSuperClone();
      } else if(s.equals("Z.b")) {
         // The bare names b and a resolve to Z.b and Z.a through the single-type imports. So this
         // branch reaches the Z package class and not the one in unnamed.
         b.staticClinitSuperClone();
      } else if(s.equals("Z.Z")) {
         Z.staticClinitSuperClone();
      } else if(s.equals("Z.a")) {
         a.staticClinitSuperClone();
      } else if(s.equals("a")) {
         // Classes in the unnamed package are keyed by their bare simple name, with no package
         // prefix. The calls for "a" and "b" must still write out unnamed.a and unnamed.b, because
         // the imports bind the short names a and b to the Z package.
         unnamed.a.staticClinitSuperClone();
      } else if(s.equals("b")) {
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
         I.staticClinitSuperClone();
      } else if(s.equals("m")) {
         m.staticClinitSuperClone();
      } else if(s.equals("n")) {
         n.staticClinitSuperClone();
      } else if(s.equals("BIA")) {
         BIA.staticClinitSuperClone();
      } else if(s.equals("o")) {
         o.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DirectGraphicsImplemented")) {
         DirectGraphicsImplemented.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DirectUtils")) {
         DirectUtils.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.FullCanvas")) {
         FullCanvas.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.ui.DeviceControl")) {
         DeviceControl.staticClinitSuperClone();
      } else if(s.equals("com.nokia.mid.sound.Sound")) {
         Sound.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.b")) {
         // This is written in full because the simple names b to f already resolve through the
         // imports: b to Z.b, and c to f to the unnamed package.
         com.telrivia.fullscreen.b.staticClinitSuperClone();
      } else if(s.equals("p")) {
         p.staticClinitSuperClone();
      } else if(s.equals("e")) {
         e.staticClinitSuperClone();
      } else if(s.equals("f")) {
         f.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.c")) {
         com.telrivia.fullscreen.c.staticClinitSuperClone();
      } else if(s.equals("cMIDlet")) {
         cMIDlet.staticClinitSuperClone();
      } else if(s.equals("r")) {
         r.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.game.b")) {
         com.telrivia.fullscreen.game.b.staticClinitSuperClone();
      } else if(s.equals("t")) {
         t.staticClinitSuperClone();
      } else if(s.equals("u")) {
         u.staticClinitSuperClone();
      } else if(s.equals("v")) {
         v.staticClinitSuperClone();
      } else if(s.equals("w")) {
         w.staticClinitSuperClone();
      } else if(s.equals("x")) {
         x.staticClinitSuperClone();
      } else if(s.equals("y")) {
         y.staticClinitSuperClone();
      } else if(s.equals("g")) {
         g.staticClinitSuperClone();
      } else if(s.equals("h")) {
         h.staticClinitSuperClone();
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
         com.telrivia.fullscreen.d.staticClinitSuperClone();
      } else if(s.equals("LethalMission.LethalMission")) {
         LethalMission.staticClinitSuperClone();
      } else if(s.equals("bb")) {
         bb.staticClinitSuperClone();
      } else if(s.equals("bc")) {
         bc.staticClinitSuperClone();
      } else if(s.equals("bd")) {
         bd.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.e")) {
         com.telrivia.fullscreen.e.staticClinitSuperClone();
      } else if(s.equals("be")) {
         be.staticClinitSuperClone();
      } else if(s.equals("DieHard")) {
         DieHard.staticClinitSuperClone();
      } else if(s.equals("bf")) {
         bf.staticClinitSuperClone();
      } else if(s.equals("bg")) {
         bg.staticClinitSuperClone();
      } else if(s.equals("bh")) {
         bh.staticClinitSuperClone();
      } else if(s.equals("bi")) {
         bi.staticClinitSuperClone();
      } else if(s.equals("bj")) {
         bj.staticClinitSuperClone();
      } else if(s.equals("bk")) {
         bk.staticClinitSuperClone();
      } else if(s.equals("bl")) {
         bl.staticClinitSuperClone();
      } else if(s.equals("bm")) {
         bm.staticClinitSuperClone();
      } else if(s.equals("tx")) {
         tx.staticClinitSuperClone();
      } else if(s.equals("bn")) {
         bn.staticClinitSuperClone();
      } else if(s.equals("bo")) {
         bo.staticClinitSuperClone();
      } else if(s.equals("bp")) {
         bp.staticClinitSuperClone();
      } else if(s.equals("bq")) {
         bq.staticClinitSuperClone();
      } else if(s.equals("RedFaction")) {
         RedFaction.staticClinitSuperClone();
      } else if(s.equals("com.telrivia.fullscreen.f")) {
         com.telrivia.fullscreen.f.staticClinitSuperClone();
      } else if(s.equals("br")) {
         br.staticClinitSuperClone();
      } else if(s.equals("bs")) {
         bs.staticClinitSuperClone();
      } else if(s.equals("bt")) {
         bt.staticClinitSuperClone();
      } else if(s.equals("bu")) {
         bu.staticClinitSuperClone();
      } else if(s.equals("bv")) {
         bv.staticClinitSuperClone();
      } else if(s.equals("bw")) {
         bw.staticClinitSuperClone();
      }

   }

   /**
    * Mirrors reinitClass, calling staticSuperCleaningRoutine with the same keys in the same order.
    * A class added to one method needs a branch in the other as well. Otherwise one of the two
    * calls for that name silently does nothing.
    */
   public static void cleanClass(String s) {
      // Classes outside the unnamed package are keyed by their fully qualified name, for example
      // "com.nokia.mid.ui.FullCanvas". The bare simple name does not match.
      if(s.equals("com.telrivia.fullscreen.game.GAMECANVAS")) {
         GAMECANVAS.staticSuperCleaningRoutine();
      } else if(s.equals("Z.b")) {
         // As in reinitClass, the bare names b and a resolve to the Z package here. The
         // unnamed-package a and b below are written out in full.
         b.staticSuperCleaningRoutine();
      } else if(s.equals("Z.Z")) {
         Z.staticSuperCleaningRoutine();
      } else if(s.equals("Z.a")) {
         a.staticSuperCleaningRoutine();
      } else if(s.equals("a")) {
         unnamed.a.staticSuperCleaningRoutine();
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
         I.staticSuperCleaningRoutine();
      } else if(s.equals("m")) {
         m.staticSuperCleaningRoutine();
      } else if(s.equals("n")) {
         n.staticSuperCleaningRoutine();
      } else if(s.equals("BIA")) {
         BIA.staticSuperCleaningRoutine();
      } else if(s.equals("o")) {
         o.staticSuperCleaningRoutine();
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
         com.telrivia.fullscreen.b.staticSuperCleaningRoutine();
      } else if(s.equals("p")) {
         p.staticSuperCleaningRoutine();
      } else if(s.equals("e")) {
         e.staticSuperCleaningRoutine();
      } else if(s.equals("f")) {
         f.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.c")) {
         com.telrivia.fullscreen.c.staticSuperCleaningRoutine();
      } else if(s.equals("cMIDlet")) {
         cMIDlet.staticSuperCleaningRoutine();
      } else if(s.equals("r")) {
         r.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.game.b")) {
         com.telrivia.fullscreen.game.b.staticSuperCleaningRoutine();
      } else if(s.equals("t")) {
         t.staticSuperCleaningRoutine();
      } else if(s.equals("u")) {
         u.staticSuperCleaningRoutine();
      } else if(s.equals("v")) {
         v.staticSuperCleaningRoutine();
      } else if(s.equals("w")) {
         w.staticSuperCleaningRoutine();
      } else if(s.equals("x")) {
         x.staticSuperCleaningRoutine();
      } else if(s.equals("y")) {
         y.staticSuperCleaningRoutine();
      } else if(s.equals("g")) {
         g.staticSuperCleaningRoutine();
      } else if(s.equals("h")) {
         h.staticSuperCleaningRoutine();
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
         com.telrivia.fullscreen.d.staticSuperCleaningRoutine();
      } else if(s.equals("LethalMission.LethalMission")) {
         LethalMission.staticSuperCleaningRoutine();
      } else if(s.equals("bb")) {
         bb.staticSuperCleaningRoutine();
      } else if(s.equals("bc")) {
         bc.staticSuperCleaningRoutine();
      } else if(s.equals("bd")) {
         bd.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.e")) {
         com.telrivia.fullscreen.e.staticSuperCleaningRoutine();
      } else if(s.equals("be")) {
         be.staticSuperCleaningRoutine();
      } else if(s.equals("DieHard")) {
         DieHard.staticSuperCleaningRoutine();
      } else if(s.equals("bf")) {
         bf.staticSuperCleaningRoutine();
      } else if(s.equals("bg")) {
         bg.staticSuperCleaningRoutine();
      } else if(s.equals("bh")) {
         bh.staticSuperCleaningRoutine();
      } else if(s.equals("bi")) {
         bi.staticSuperCleaningRoutine();
      } else if(s.equals("bj")) {
         bj.staticSuperCleaningRoutine();
      } else if(s.equals("bk")) {
         bk.staticSuperCleaningRoutine();
      } else if(s.equals("bl")) {
         bl.staticSuperCleaningRoutine();
      } else if(s.equals("bm")) {
         bm.staticSuperCleaningRoutine();
      } else if(s.equals("tx")) {
         tx.staticSuperCleaningRoutine();
      } else if(s.equals("bn")) {
         bn.staticSuperCleaningRoutine();
      } else if(s.equals("bo")) {
         bo.staticSuperCleaningRoutine();
      } else if(s.equals("bp")) {
         bp.staticSuperCleaningRoutine();
      } else if(s.equals("bq")) {
         bq.staticSuperCleaningRoutine();
      } else if(s.equals("RedFaction")) {
         RedFaction.staticSuperCleaningRoutine();
      } else if(s.equals("com.telrivia.fullscreen.f")) {
         com.telrivia.fullscreen.f.staticSuperCleaningRoutine();
      } else if(s.equals("br")) {
         br.staticSuperCleaningRoutine();
      } else if(s.equals("bs")) {
         bs.staticSuperCleaningRoutine();
      } else if(s.equals("bt")) {
         bt.staticSuperCleaningRoutine();
      } else if(s.equals("bu")) {
         bu.staticSuperCleaningRoutine();
      } else if(s.equals("bv")) {
         bv.staticSuperCleaningRoutine();
      } else if(s.equals("bw")) {
         bw.staticSuperCleaningRoutine();
      }

   }
}
