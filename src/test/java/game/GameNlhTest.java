/*
 * Drives GameNlh through scripted hands written as compact event strings, checking acting order,
 * pots, validation messages and payouts. The helpers build a game from "name:stack" seats, parse
 * each "type who value" event and replay a semicolon-separated list through procEvent with
 * validation on. A rejected event therefore fails the test with a GameException, while err asks
 * validateEvent alone. Tests cover blinds, antes, straddles and newcomers, side pots, ties,
 * short-deck showdowns, uncalled bets, raise sizes by network, cloning, seat changes and the
 * printed layout.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import game.Game.Nw;
import game.Game.Type;

class GameNlhTest {

  // Seats like "A:10000", in seat order
  static GameNlh game(Nw nw, Type t, String... seats) {
    GameNlh g = new GameNlh(nw, t);
    g.allPlayers = new PlayerNlh[seats.length];
    for (int i = 0; i < seats.length; i++)
      g.allPlayers[i] = new PlayerNlh(seats[i].split(":")[0], Integer.parseInt(seats[i].split(":")[1]));
    g.players = g.allPlayers.clone();
    return g;
  }

  static GameNlh game(String... seats) {
    return game(Nw.PokerStars, Type.NLH, seats);
  }

  // "type who value": who is - for none, the value chips or cards
  static EventNlh ev(String e) {
    // Trim first: parts after ";" keep a leading space.
    String[] f = e.trim().split(" ");
    // All digits means chips; anything else is a card string turned into a mask, so "2 - Kd7h2c"
    // deals that flop.
    long v = f[2].matches("\\d+") ? Long.parseLong(f[2]) : Card.cards2Mask(Card.str2Cards(f[2]));
    return new EventNlh(Integer.parseInt(f[0]), f[1].equals("-") ? null : f[1], v);
  }

  static GameNlh play(GameNlh g, String events) throws Exception {
    for (String e : events.split(";"))
      g.procEvent(ev(e), true);
    return g;
  }

  static String err(GameNlh g, String event) throws Exception {
    return g.validateEvent(ev(event));
  }

  static String order(GameNlh g) {
    String ret = "";
    for (PlayerNlh p : g.getPlayers())
      ret += p.name;
    return ret;
  }

  static final String BLINDS3 = "5 B 50; 6 C 100; 1 A AhKh";

  @Test
  void replayWholeHand() throws Exception {
    GameNlh g = play(game("A:10000", "B:10000", "C:10000"), BLINDS3);
    // The blinds fix the acting order: sb, bb, then the button A.
    assertEquals("BCA", order(g));
    assertEquals("A", g.buttonName);
    assertEquals("A", g.getCurMovePlayer().name);
    play(g, "13 A 300; 9 B 0; 10 C 200; 2 - Kd7h2c; 12 C 400; 10 A 400; 3 - 9s; 8 C 0; 8 A 0; 4 - 3d; 8 C 0; 8 A 0");
    assertTrue(g.isMovesFinished());
    assertTrue(g.isFinished());
    assertEquals(1450, g.pot);
    // Each street's cards come out in ascending index order, so the flop Kd7h2c prints as 2c7hKd,
    // followed by the turn and the river.
    assertEquals("2c7hKd9s3d", Card.cards2Str(g.board));
    play(g, "32 - 0; 31 C Kc7c; 31 A AhKh");
    assertFalse(g.isMovesFinished());
    // The pot is 1450; the accepted range appears in the message.
    assertEquals("Incorrect won amount 1300. Expected from 1362.0 to 1451", err(g, "19 C 1300"));
    assertEquals("Amount of players who tied the pot cannot be less then 2. Actual amount: 1", err(g, "19 C 700"));
    // AhKh make a pair of kings, below C's kings and sevens.
    assertTrue(err(g, "19 A 1450").startsWith("Won player 'A' has weaker cards"));
    play(g, "19 C 1450; 63 - 0");
    assertEquals(1450, g.getPlayerFromAll("C").won);
    // This is 10000 less the 700 C put in; the win goes to won, not to stack.
    assertEquals(9300, g.getPlayerFromAll("C").stack);
  }

  @Test
  void blindsFixTheActingOrder() throws Exception {
    // Heads-up where the sb is the button: he acts first preflop and last after the flop
    GameNlh g = play(game(Nw.PokerMaster, Type.NLH, "A:1000", "B:1000"), "5 B 50; 6 A 100; 50 - 0");
    assertEquals("B", g.buttonName);
    assertEquals("B", g.getCurMovePlayer().name);
    // B completes, A checks, and the flop turns the order round.
    play(g, "10 B 50; 8 A 0; 2 - Kd7h2c");
    assertEquals("A", g.getCurMovePlayer().name);
    // Without that rule the sb acts first after the flop
    g = play(game("A:1000", "B:1000"), "5 B 50; 6 A 100; 50 - 0; 10 B 50; 8 A 0; 2 - Kd7h2c");
    assertEquals("A", g.buttonName);
    assertEquals("B", g.getCurMovePlayer().name);
    // A known button orders the seats from the one after it, though that seat posts no sb
    g = game("A:1000", "B:1000", "C:1000", "D:1000");
    g.buttonName = "A";
    // Only the bb is posted; D, the seat after the bb, is first to act.
    play(g, "6 C 100; 50 - 0");
    assertEquals("BCDA", order(g));
    assertEquals("D", g.getCurMovePlayer().name);
    // B posted nothing, so he calls the full 100.
    play(g, "10 D 100; 10 A 100; 10 B 100; 8 C 0");
    assertTrue(g.stageFinished);
  }

  @Test
  void antesAndAnAnteAllinBigBlind() throws Exception {
    // C's stack of 20 goes all-in on the ante.
    GameNlh g = play(game("A:1000", "B:1000", "C:20", "D:1000"), "46 A 20; 46 B 20; 47 C 20; 46 D 20; 5 B 50");
    // C, all-in on the ante, is skipped; his bb post only marks the bb as posted
    assertEquals("D", g.getCurMovePlayer().name);
    assertNull(err(g, "45 C 0"));
    play(g, "45 C 0; 50 - 0");
    assertTrue(g.bbPosted);
    assertEquals(20, g.ante);
    // The bb carries no chips, so calls match the sb's 50.
    play(g, "10 D 50; 10 A 50; 8 B 0");
    assertTrue(g.stageFinished);
    // C plays for the first pot, of the antes only
    GameNlh.Pot[] pots = g.getPots();
    assertEquals(2, pots.length);
    // Four antes of 20.
    assertEquals(80, pots[0].size);
    assertEquals(4, pots[0].players.length);
    // A, B and D at 50 each.
    assertEquals(150, pots[1].size);
    assertEquals("ABD", pots[1].players[0].name + pots[1].players[1].name + pots[1].players[2].name);
  }

  @Test
  void straddleNewcomerAndDeadMoney() throws Exception {
    GameNlh g = play(game("A:1000", "B:1000", "C:1000", "D:1000", "E:1000"), "5 A 50; 6 B 100; 65 C 200; 7 E 150; 64 D 30; 50 - 0");
    assertEquals("C", g.stName);
    assertEquals("D", g.getUtgPlayer().name);
    assertEquals("D", g.getCurMovePlayer().name);
    // Facing the 200 straddle.
    assertEquals(200, g.getCall());
    // The newcomer's bb counts toward his bet; his sb is dead money
    play(g, "10 D 200");
    // E owes 200 less his live 100.
    assertEquals(100, g.getCall());
    play(g, "10 E 100; 10 A 150; 10 B 100");
    assertEquals("C", g.getCurMovePlayer().name);
    play(g, "8 C 0");
    assertTrue(g.stageFinished);
    // Five players at 200 each, plus D's dead 30 and E's dead 50.
    assertEquals(1080, g.pot);
    // The dead 30 plus 50.
    assertEquals(80, g.guestPot);
    assertEquals(1080, g.getPots()[0].size);
  }

  @Test
  void invalidEventsAreRejected() throws Exception {
    GameNlh g = play(game("A:10000", "B:10000", "C:10000"), BLINDS3);
    EventNlh unknown = new EventNlh(0, null, 0);
    unknown.fromString = "Ann does a dance";
    assertEquals("Unknown event. From string: 'Ann does a dance'", g.validateEvent(unknown));
    // procEvent throws with the same text that validateEvent returns.
    GameException e = assertThrows(GameException.class, () -> g.procEvent(unknown, true));
    assertEquals(g.validateEvent(unknown), e.getMessage());
    assertEquals("Incorrect player moved. Expected: 'A', Actual: 'B'", err(g, "10 B 50"));
    // Facing the bb of 100, the smallest raise reaches 200.
    assertEquals("Player 'A' raised 150 that is less than minimum raise 200", err(g, "13 A 150"));
    assertEquals("Player 'A' bet, but only raise is possible", err(g, "12 A 300"));
    assertEquals("Player 'A' call or check is incorrect. Expected call size: 100, actual call size: 50, player stack: 10000", err(g, "10 A 50"));
    assertEquals("Incorrect call amount: 200, expected: 100", err(g, "10 A 200"));
    // Raising the whole stack must use the all-in type 15.
    assertEquals("Player 'A' put to pot all his stack 10000. This must be all-in", err(g, "13 A 10000"));
    assertEquals("Player 'A' put to pot 10001, but this is more than his stack 10000", err(g, "15 A 10001"));
    // Preflop action is still open.
    assertEquals("Unexpected board event 2 null 2c7hKd. Game stage is not finished", err(g, "2 - Kd7h2c"));
    play(g, "13 A 300; 9 B 0; 10 C 200");
    // Ah and Kh are already A's hole cards.
    assertEquals("Repeated cards are delt to board. Delt: 2cKhAh, existing: KhAh", err(g, "2 - AhKh2c"));
    assertEquals("Incorrect board length after board is delt. Expected: 3, Actual: 1", err(g, "3 - 9s"));
    assertEquals("Repeated delt holes cards. Delt: 2cAh, existing: KhAh", err(g, "1 C Ah2c"));
    // NLP takes only all-ins and folds
    GameNlh nlp = play(game(Nw.PokerKing, Type.NLP, "A:1000", "B:1000", "C:1000"), "5 B 50; 6 C 100; 50 - 0");
    assertEquals("Event is not all-in for NLP game: 10 A 100", err(nlp, "10 A 100"));
    assertNull(err(nlp, "15 A 1000"));
    assertNull(err(nlp, "9 A 0"));
  }

  @Test
  void sidePotsAreWonApart() throws Exception {
    // A raises all-in for 1000, and B and C call what their blinds leave; on the flop B bets his
    // last 2000 and C calls.
    GameNlh g = play(game("A:1000", "B:3000", "C:5000"), "5 B 50; 6 C 100; 1 A AhAd; 15 A 1000; 10 B 950; 10 C 900;"
        + "2 - 2c7d9s; 14 B 2000; 10 C 2000");
    // Nobody left to act: the rest of the board runs out
    assertEquals(-1, g.curMovePlayerInd);
    play(g, "3 - Ts; 4 - 3h; 32 - 0");
    GameNlh.Pot[] pots = g.getPots();
    // Main pot: 1000 from each of three players; side pot: the further 2000 from B and C.
    assertEquals("Pot size=3000 raise=1000 A B C ", pots[0].toString());
    assertEquals("Pot size=4000 raise=3000 B C ", pots[1].toString());
    // B can win both pots, A only the main one.
    assertEquals(7000, g.getPotForPlayer(g.getPlayer("B")));
    assertEquals(3000, g.getPotForPlayer(g.getPlayer("A")));
    play(g, "31 B KhKd; 31 C QhQd");
    // The side pot has to be paid before the main pot.
    assertEquals("Player 'B' won main pot, but there are not paied side pots", err(g, "19 B 4000"));
    assertEquals("Player 'A' is not involved to the pot number 1 to be paied", err(g, "62 A 4000"));
    play(g, "62 B 4000; 31 A AhAd");
    assertEquals("Player 'A' won side pot, but there is only main pot", err(g, "62 A 3000"));
    // The hand cannot end while the main pot is unpaid.
    assertEquals("Game is finished but not all the pots are paied. Paied: 1, Total: 2", err(g, "63 - 0"));
    play(g, "19 A 3000; 63 - 0");
    assertEquals(3000, g.getPlayer("A").won);
    assertEquals(4000, g.getPlayer("B").won);
  }

  @Test
  void tieSplitsThePotAndMuckedHandsWinNothing() throws Exception {
    // Everyone checks down a 300 pot; A and B hold the same ace-king, and C mucks.
    GameNlh g = play(game("A:1000", "B:1000", "C:1000"), BLINDS3 + "; 10 A 100; 10 B 50; 8 C 0;"
        + "2 - 2c7d9s; 8 B 0; 8 C 0; 8 A 0; 3 - Ts; 8 B 0; 8 C 0; 8 A 0; 4 - 3h; 8 B 0; 8 C 0; 8 A 0; 32 - 0;"
        + "31 A AhKh; 31 B AdKd; 33 C 0");
    assertEquals("Player 'C' mucked. He cannot win any pot", err(g, "19 C 300"));
    // Each share of the 300 tie is 150.
    assertEquals("Incorrect tied value 100. Expected from 140.0 to 151", err(g, "19 A 100"));
    play(g, "19 A 150");
    // The pot counts as paid only after both tied shares.
    assertEquals(0, g.potPaidCount);
    play(g, "19 B 150; 63 - 0");
    assertEquals(1, g.potPaidCount);
    assertEquals(150, g.getPlayer("B").won);
  }

  @Test
  void shortDeckShowdownFollowsShortDeckOrder() throws Exception {
    // Board ThTc9h8h6s: B's nines make a full house, A's hearts a flush.
    String hand = "5 A 50; 6 B 100; 50 - 0; 10 A 50; 8 B 0; 2 - ThTc9h; 8 B 0; 8 A 0; 3 - 8h; 8 B 0; 8 A 0; 4 - 6s; 8 B 0; 8 A 0;"
        + "32 - 0; 31 B 9c9s; 31 A AhKh";
    // The flush beats the full house
    GameNlh g = play(game(Nw.PokerKing, Type.CSDNL, "A:1000", "B:1000"), hand);
    assertTrue(err(g, "19 B 200").startsWith("Won player 'B' has weaker cards"));
    play(g, "19 A 200; 63 - 0");
    assertEquals(200, g.getPlayer("A").won);
    g = play(game(Nw.PokerKing, Type.CSDNL, "A:1000", "B:1000"), hand);
    // payWins pays the pot without any win event having been played.
    g.payWins("club");
    assertEquals(200, g.getPlayer("A").won);
    assertEquals(0, g.getPlayer("B").won);
    // A-6-7-8-9 beats a pair
    g = play(game(Nw.PokerKing, Type.CSDNL, "A:1000", "B:1000"), hand.replace("ThTc9h", "AhKd8s")
        .replace("8h", "7h").replace("9c9s", "9sJs").replace("AhKh", "KcQc"));
    assertTrue(err(g, "19 A 200").startsWith("Won player 'A' has weaker cards"));
    play(g, "19 B 200; 63 - 0");
    assertEquals(200, g.getPlayer("B").won);
  }

  @Test
  void uncalledBetIsReturned() throws Exception {
    GameNlh g = play(game("A:1000", "B:1000", "C:1000"), BLINDS3 + "; 9 A 0; 10 B 50; 8 C 0; 2 - 2c7d9s; 12 B 400");
    // 200 from the blinds and B's call, plus the 400 bet.
    assertEquals(600, g.pot);
    play(g, "9 C 0");
    // C folds: the uncalled 400 returns to B, leaving a pot of 200 and B at 900.
    assertEquals(200, g.pot);
    assertEquals(900, g.getPlayer("B").stack);
    assertTrue(g.isFinished());
    // A walk: the bb gets back what the sb did not match
    g = play(game("A:1000", "B:1000", "C:1000"), BLINDS3 + "; 9 A 0; 9 B 0");
    assertTrue(g.stageFinished);
    assertEquals(100, g.pot);
    // C gets back 50 of his 100, leaving a 100 pot.
    assertEquals(950, g.getPlayer("C").stack);
  }

  @Test
  void bettingFigures() throws Exception {
    GameNlh g = play(game("A:10000", "B:10000", "C:10000"), BLINDS3);
    assertEquals(100, g.getCall());
    // A must reach 200, double the bb.
    assertEquals(200, g.getMinRaise());
    assertEquals(2, g.countPlayersToMoveInStage());
    assertEquals("A", g.getUtgPlayer().name);
    play(g, "13 A 300");
    // B has 50 in, so he calls 250 to reach 300.
    assertEquals(250, g.getCall());
    // The smallest re-raise reaches 500, that is 300 plus the last raise of 200, less B's 50.
    assertEquals(450, g.getMinRaise());
    // The call over the pot after calling: 450 in the middle plus 250.
    assertEquals(250.0 / (450 + 250), g.getCallEq(), 1e-12);
    assertEquals(1, g.countPlayersToMoveInStage());
    // The next raise builds on the raise level itself
    g = play(game(Nw.Dollaro, Type.NLH, "A:10000", "B:10000", "C:10000"), BLINDS3 + "; 13 A 300");
    // The level doubles to 600; less B's 50, that gives 550.
    assertEquals(550, g.getMinRaise());

    // After a short all-in raise, the raiser may not raise again unless the network allows it
    String shortAllin = BLINDS3 + "; 13 A 300; 10 B 250; 15 C 450";
    // C's all-in to 450 raises only 150, short of the 200 a full raise needs.
    g = play(game("A:10000", "B:10000", "C:450"), shortAllin);
    // A owes 450 less his 300.
    assertEquals(150, g.getCall());
    assertEquals(-1, g.getMinRaise());
    assertEquals(-1, g.getMaxEffectiveRaiseLevel());
    assertEquals("Player 'A' raised while raise is not possible", err(g, "13 A 700"));
    g = play(game(Nw.Upoker, Type.NLH, "A:10000", "B:10000", "C:450"), shortAllin);
    assertEquals(200, g.getMinRaise());
    assertEquals(10000, g.getMaxEffectiveRaiseLevel());

    // Facing an all-in with everybody else all-in
    String allin = "5 A 50; 6 B 100; 50 - 0; 15 A 300";
    g = play(game("A:300", "B:1000"), allin);
    assertEquals(-1, g.getMinRaise());
    g = play(game(Nw.Ipoker, Type.NLH, "A:300", "B:1000"), allin);
    // B has 100 in and may raise to 500, adding 400.
    assertEquals(400, g.getMinRaise());
    assertEquals(300, g.getMaxEffectiveRaiseLevel());
    // A call all-in counts only what the caller can win
    g = play(game("A:1000", "B:300"), allin.replace("300", "1000"));
    // B's stack of 300 less his 100 bb.
    assertEquals(200, g.getCall());
    // B can win only 300 from A, so the pot he plays for is 600.
    assertEquals(200.0 / 600, g.getCallEq(), 1e-12);
  }

  @Test
  void cloneAndSeatChanges() throws Exception {
    GameNlh g = play(game("A:10000", "B:10000", "C:10000"), BLINDS3 + "; 13 A 300");
    GameNlh c = g.clone();
    // The clone plays on; the original must stay as it was.
    play(c, "9 B 0; 10 C 200; 2 - 2c7d9s");
    assertEquals(3, g.players.length);
    assertEquals(0, g.board.length);
    assertEquals(9950, g.getPlayer("B").stack);
    assertEquals(9700, c.getPlayer("C").stack);
    assertEquals(9900, g.getPlayer("C").stack);
    // Inside the clone, players and allPlayers share the same objects.
    assertSame(c.getPlayer("A"), c.getPlayerFromAll("A"));
    assertFalse(c.getPlayer("A") == g.getPlayer("A"));
    // Hole cards are copied too, not shared.
    assertFalse(c.getPlayer("A").holes == g.getPlayer("A").holes);

    // B is to act and C acts last; D comes in before B
    PlayerNlh d = new PlayerNlh("D", 5000);
    g.insertPlayerBeforeCurMove(d);
    assertEquals("DBCA", order(g));
    assertSame(d, g.getCurMovePlayer());
    assertEquals("C", g.players[g.lastToMoveInStagePlayerInd].name);
    // In the seat list D goes right before B, at index 1.
    assertSame(d, g.allPlayers[1]);
    g.removePlayer(g.getPlayer("A"));
    assertEquals("DBC", order(g));
    assertSame(d, g.getCurMovePlayer());
    g.removePlayer(d);
    // With D gone, the turn passes to B.
    assertEquals("B", g.getCurMovePlayer().name);
    assertEquals("C", g.players[g.lastToMoveInStagePlayerInd].name);
    assertEquals(2, g.allPlayers.length);
  }

  @Test
  void toStringShowsPotsBoardAndMarkers() throws Exception {
    GameNlh g = play(game("A:10000", "B:10000", "C:10000"), BLINDS3);
    g.id = "7";
    String s = g.toString();
    // A header line, then the pot, board and raise figures.
    assertTrue(s.startsWith("---------------- Game #7 -----------------\npot1: 150 (1), board: , raised: 100"), s);
    assertTrue(s.contains(" minRaise=200 getCall=100"), s);
    assertTrue(s.contains("\n  (sb)B "), s);
    assertTrue(s.contains("\n -(bb)C "), s);
    // A, the button and first to act, prints with his holes KhAh.
    assertTrue(s.contains("\n* (bt)A[KhAh] "), s);
    assertTrue(s.contains(" 9950  50  50\n"), s);
  }
}
