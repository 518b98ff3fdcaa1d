package game;

import static game.GameNlhTest.game;
import static game.GameNlhTest.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import game.Game.Nw;
import game.Game.Type;
import shell.EmShell;
import shell.Room;
import shell.Session;
import shell.Shell;
import shell.Table;
import util.cfg.Cfg;

class PayWinsTest {

  static final String SEATS = "A:10000,B:10000,C:10000";
  static final String PREFLOP = "5 B 50; 6 C 100; 1 A AhKh; 13 A 300; 10 B 250; 10 C 200";
  // B takes 900 uncontested on the flop
  static final String FLOP_WIN = PREFLOP + "; 2 - 2c7d9s; 12 B 1000; 9 C 0; 9 A 0";
  // Three players check it down; A's ace high wins 900, or ties B's, or C's too
  static final String WIN = PREFLOP + "; 2 - 2c7d9s; 8 B 0; 8 C 0; 8 A 0; 3 - Ts; 8 B 0; 8 C 0; 8 A 0;"
      + "4 - 3h; 8 B 0; 8 C 0; 8 A 0; 31 B QdJd; 31 C 4c5c";
  /**
   * B's AsKd ties A's AhKh on this board, so the 900 splits 450 each; THREE_WAY adds C's AcKc for
   * a three-way tie.
   */
  static final String TIE = WIN.replace("QdJd", "AsKd");
  static final String THREE_WAY = TIE.replace("4c5c", "AcKc");
  // With these stacks, A's aces take the main pot of 3000 and B's kings the side pot of 4000
  static final String SIDE_SEATS = "A:1000,B:3000,C:5000";
  static final String SIDE_POT = "5 B 50; 6 C 100; 50 - 0; 15 A 1000; 10 B 950; 10 C 900;"
      + "2 - 2c7d9s; 14 B 2000; 10 C 2000; 3 - Ts; 4 - 3h; 31 A AhAd; 31 B KhKd; 31 C QhQd";

  @AfterEach
  void resetShell() {
    // Tests change static Shell and Room state, so it is reset after each test to keep later tests
    // from seeing it.
    Shell.cfg = new Cfg(new Properties());
    Shell.curSes = null;
    Shell.room = new Room();
    EmShell.emSessions.clear();
    Room.currentPlayTables.clear();
  }

  static GameNlh paid(Nw nw, Type t, String seats, String events) throws Exception {
    GameNlh g = game(nw, t, seats.split(","));
    // On Ppp the blinds are not taken from the posts
    g.sb = 50;
    g.bb = 100;
    play(g, events);
    g.payWins("club");
    return g;
  }

  static int rake(Nw nw, String events) throws Exception {
    int ret = 0;
    for (PlayerNlh p : paid(nw, Type.NLH, SEATS, events).getAllPlayers())
      ret += p.rake;
    return ret;
  }

  static void cfg(String name) {
    Properties props = new Properties();
    props.setProperty(name, "true");
    Shell.cfg = new Cfg(props);
  }

  @Test
  void uncontestedPotGoesWholeToTheLastPlayer() throws Exception {
    GameNlh g = paid(Nw.Upoker, Type.NLH, SEATS, "5 B 50; 6 C 100; 1 A AhKh; 13 A 300; 9 B 0; 9 C 0");
    PlayerNlh a = g.getPlayer("A");
    // A's 200 uncalled is not in the pot, so A wins 50 + 100 + 100 = 250 and loses only the 100
    // that was called.
    assertEquals(250, a.won);
    assertEquals(100, a.lost);
    assertEquals(0, a.rake);
    assertEquals(50, g.getPlayerFromAll("B").lost);
    g = paid(Nw.Upoker, Type.NLH, SEATS, FLOP_WIN);
    assertEquals(900, g.getPlayer("B").won);
    assertEquals(300, g.getPlayer("B").lost);
    // 45 is 5% of 900.
    assertEquals(45, g.getPlayer("B").rake);
  }

  @Test
  void showdownPaysTheBestHandOfEachPot() throws Exception {
    GameNlh g = paid(Nw.PokerMaster, Type.NLH, SEATS, WIN);
    assertEquals(900, g.getPlayer("A").won);
    assertEquals(0, g.getPlayer("B").won);
    // A tie splits the pot
    g = paid(Nw.PokerMaster, Type.NLH, SEATS, TIE);
    assertEquals(450, g.getPlayer("A").won);
    assertEquals(450, g.getPlayer("B").won);
    // A side pot goes to the best hand among its own players
    g = paid(Nw.PokerMaster, Type.NLH, SIDE_SEATS, SIDE_POT);
    assertEquals(3000, g.getPlayer("A").won);
    assertEquals(4000, g.getPlayer("B").won);
    assertEquals(0, g.getPlayer("C").won);
    GameNlh bad = play(game(Nw.PokerMaster, Type.NLH, SEATS.split(",")), WIN);
    // Ts is already on the board, so this duplicate card makes payWins refuse to pay.
    bad.getPlayer("A").holes = Card.str2Cards("Ts2h");
    assertEquals("Incorrect cards for paying wins", assertThrows(GameException.class, () -> bad.payWins("club")).getMessage());
  }

  @Test
  void newcomerPaysHisBigBlindOnce() throws Exception {
    GameNlh g = paid(Nw.PokerMaster, Type.NLH, "A:1000,B:1000,C:1000,D:1000",
        "5 A 50; 6 B 100; 7 D 150; 50 - 0; 9 C 0; 9 D 0; 9 A 0");
    // D's 150 stays in the pot, so B wins 50 + 100 + 150 = 300.
    assertEquals(150, g.getPlayerFromAll("D").lost);
    assertEquals(300, g.getPlayer("B").won);
    assertEquals(100, g.getPlayer("B").lost);
  }

  @Test
  void pppRake() throws Exception {
    // 5% capped at 3 bb, nothing under 5 bb
    assertEquals(45, rake(Nw.Ppp, FLOP_WIN));
    // Here the pot is 300, under 5 bb = 500, so no rake is taken.
    assertEquals(0, rake(Nw.Ppp, "5 B 50; 6 C 100; 50 - 0; 10 A 100; 10 B 50; 8 C 0; 2 - 2c7d9s; 12 B 100; 9 C 0; 9 A 0"));
    // 5% of 15000 is 750, capped at 3 bb = 300.
    assertEquals(300, rake(Nw.Ppp, PREFLOP.replace("300", "5000").replace("250", "4950").replace("200", "4900") + "; 2 - 2c7d9s; 12 B 100; 9 C 0; 9 A 0"));
    // Heads-up play: the club's own rake where it covers the bb, else 3% capped at 2 bb
    cfg("PppPlayOnlyHu");
    // 3% of 900 = 27, under the 2 bb cap.
    assertEquals(27, rake(Nw.Ppp, FLOP_WIN));
    Shell.room.cid2rake.put("club", new Room.rakeCfgProp(Set.of(100), 4f, 1));
    // A club entry with bb 100 takes 4% of 900 = 36; the entry with 200 only does not apply, so it
    // falls back to 27.
    assertEquals(36, rake(Nw.Ppp, FLOP_WIN));
    Shell.room.cid2rake.put("club", new Room.rakeCfgProp(Set.of(200), 4f, 1));
    assertEquals(27, rake(Nw.Ppp, FLOP_WIN));
    // A three-way split is raked at half rate per winner, unless play is heads-up only
    assertEquals(0, rake(Nw.Ppp, THREE_WAY));
    resetShell();
    assertEquals(3 * 22, rake(Nw.Ppp, THREE_WAY));
    assertEquals(45, rake(Nw.Ppp, WIN));
  }

  static int heroRake() throws Exception {
    GameNlh g = game(Nw.Ppp, Type.NLH, SEATS.split(","));
    g.heroName = "A";
    g.sb = 50;
    g.bb = 100;
    play(g, FLOP_WIN);
    g.payWins("club");
    return g.getPlayer("B").rake;
  }

  @Test
  void pppTakesNoRakeInTournaments() throws Exception {
    Session mtt = new Session();
    mtt.isMtt = true;
    Shell.curSes = mtt;
    assertEquals(0, heroRake());
    // The emulator's session of the hero counts when the room uses it
    Shell.room.useEmu = true;
    EmShell.emSessions.put("A", new Session());
    // The emulator session of A is not a tournament, so rake is taken even though Shell.curSes
    // still is one.
    assertEquals(45, heroRake());
    EmShell.emSessions.put("A", mtt);
    assertEquals(0, heroRake());
  }

  @Test
  void networkRakes() throws Exception {
    assertEquals(45, rake(Nw.Dollaro, FLOP_WIN));
    cfg("DollaroPlayOnlyHu");
    assertEquals(27, rake(Nw.Dollaro, FLOP_WIN));
    // Split between the two winners of a tie
    assertEquals(2 * 13, rake(Nw.Dollaro, TIE));
    // CityOfPoker: 2% for three or four players, capped by the bb
    assertEquals(18, rake(Nw.CityOfPoker, FLOP_WIN));
    assertEquals(18, rake(Nw.CityOfPoker, WIN));
    assertEquals(18, rake(Nw.CityOfPoker, TIE));
    // Each pot is raked on its own, and a winner of two pots pays for both
    GameNlh side = paid(Nw.CityOfPoker, Type.NLH, SIDE_SEATS, SIDE_POT);
    // 2% of the 3000 main pot is 60, and 2% of the 4000 side pot is 80.
    assertEquals(60, side.getPlayer("A").rake);
    assertEquals(80, side.getPlayer("B").rake);
    // Dollaro, still at its heads-up 3%: B's kings take both pots
    assertEquals(210, paid(Nw.Dollaro, Type.NLH, SIDE_SEATS, SIDE_POT.replace("AhAd", "JhJd")).getPlayer("B").rake);
    GameNlh hu = paid(Nw.CityOfPoker, Type.NLH, "A:1000,B:1000", "5 B 50; 6 A 100; 50 - 0; 13 B 300; 10 A 200; 2 - 2c7d9s; 12 A 600; 9 B 0");
    // 6 is 1% of the 600 pot.
    assertEquals(6, hu.getPlayer("A").rake);
    assertEquals(0, rake(Nw.CityOfPoker, FLOP_WIN.replace("50; 6 C 100", "60; 6 C 120").replace("250", "240").replace("200", "180")));
    // 5% capped at 5 bb, none on a split
    assertEquals(45, rake(Nw.PokerBros, WIN));
    assertEquals(0, rake(Nw.Xpoker, TIE));
    side = paid(Nw.Upoker, Type.NLH, SIDE_SEATS, SIDE_POT);
    // 5% of 3000 is 150 and 5% of 4000 is 200.
    assertEquals(150, side.getPlayer("A").rake);
    assertEquals(200, side.getPlayer("B").rake);
    // 5% of 15000 is 750, capped at 5 bb = 500.
    assertEquals(500, rake(Nw.Upoker, PREFLOP.replace("300", "5000").replace("250", "4950").replace("200", "4900") + "; 2 - 2c7d9s; 12 B 100; 9 C 0; 9 A 0"));
    assertEquals(45, rake(Nw.Spartan, FLOP_WIN));
    // 4% of 900 = 36.
    assertEquals(36, rake(Nw.InssaPoker, FLOP_WIN));
    assertEquals(36, rake(Nw.Ipoker, FLOP_WIN));
    assertEquals(45, rake(Nw.Ipoker, WIN));
    assertEquals(0, rake(Nw.Spartan, TIE));
    assertEquals(0, rake(Nw.PokerKing, FLOP_WIN));
    assertEquals(0, rake(Nw.Bovada, WIN));
  }

  @Test
  void pokerKingNlpRakesTheNetWin() throws Exception {
    GameNlh g = paid(Nw.PokerKing, Type.NLP, SEATS, "5 B 50; 6 C 100; 50 - 0; 15 A 10000; 9 B 0; 9 C 0");
    assertEquals(250, g.getPlayer("A").won);
    assertEquals(10, g.getPlayer("A").rake);
    g = paid(Nw.PokerKing, Type.NLP, "A:1000,B:1000,C:1000", "5 B 50; 6 C 100; 50 - 0; 15 A 1000; 9 B 0; 11 C 900;"
        + "2 - 2c7d9s; 3 - Ts; 4 - 3h; 31 A AhAd; 31 C KhKd");
    assertEquals(20, g.getPlayer("A").rake);
    assertEquals(0, g.getPlayer("C").rake);
    g = paid(Nw.PokerKing, Type.NLP, SEATS, "5 B 50; 6 C 100; 50 - 0; 15 A 10000; 9 B 0; 11 C 9900;"
        + "2 - 2c7d9s; 3 - Ts; 4 - 3h; 31 A AhAd; 31 C KhKd");
    assertEquals(201, g.getPlayer("A").rake);
  }

  @Test
  void payWinsErrors() throws Exception {
    GameException e = assertThrows(GameException.class, () -> paid(Nw.PokerStars, Type.NLH, SEATS, FLOP_WIN));
    // No rake scheme is known for PokerStars, so payWins throws.
    assertEquals("Unknown rake network", e.getMessage());
    assertThrows(GameException.class, () -> paid(Nw.PokerStars, Type.NLH, SEATS, WIN));
    // Upoker with no hero pays nothing before the hand can be paid
    GameNlh g = paid(Nw.Upoker, Type.NLH, SEATS, PREFLOP + "; 2 - 2c7d9s");
    assertEquals(0, g.getPlayer("A").won + g.getPlayer("B").won + g.getPlayer("C").won);
    // Elsewhere the table reports the possible losses, then payWins throws
    Room.currentPlayTables.put("t1", new Table("t1"));
    GameNlh h = game(Nw.PokerMaster, Type.NLH, SEATS.split(","));
    h.tableId = "t1";
    play(h, PREFLOP + "; 2 - 2c7d9s");
    // System.out is captured to read the table's message and restored in finally, so a failed
    // assertion does not leave output redirected.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf));
    try {
      e = assertThrows(GameException.class, () -> h.payWins("club"));
    } finally {
      System.setOut(out);
    }
    assertEquals("Incorrect stage for paying wins on stage id: 3 (is finished false)", e.getMessage());
    assertTrue(buf.toString().contains("table t1: possible losses: calc win error"), buf.toString());
  }
}
