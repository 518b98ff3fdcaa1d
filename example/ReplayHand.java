/*
 * Builds a three-seat game with the first seat as hero, then feeds it a full scripted hand, from
 * blinds through showdown to the win, with validation switched on. Because of that, the first
 * rejected event ends the run with a GameException. The out-of-turn probe is asked just before the
 * flop bet is applied, while the bb still holds the turn.
 */
import game.Card;
import game.EventNlh;
import game.Game;
import game.GameNlh;
import game.PlayerNlh;

/**
 * Replays one three-handed hold'em hand through GameNlh, checking each event, then prints the
 * game, its pots, and what validateEvent says of a move out of turn.
 */
public class ReplayHand {
  /**
   * Turns two-character cards into a bit mask, e.g. "AhKh" sets bits 50 and 46.
   */
  static long cards(String s) {
    return Card.cards2Mask(Card.str2Cards(s));
  }

  public static void main(String[] args) throws Exception {
    GameNlh g = new GameNlh(Game.Nw.PokerStars, Game.Type.NLH);
    g.id = "1";
    g.allPlayers = new PlayerNlh[] {new PlayerNlh("Ann", 10000), new PlayerNlh("Bob", 10000), new PlayerNlh("Cid", 10000)};
    // A separate array over the same players, so the game can reorder players while allPlayers
    // keeps seat order.
    g.players = g.allPlayers.clone();
    g.heroName = "Ann";

    EventNlh[] hand = {
        new EventNlh(5, "Bob", 50),
        new EventNlh(6, "Cid", 100),
        new EventNlh(1, "Ann", cards("AhKh")),
        new EventNlh(13, "Ann", 300),
        new EventNlh(9, "Bob", 0),
        new EventNlh(10, "Cid", 200),
        new EventNlh(2, null, cards("Kd7h2c")),
        new EventNlh(12, "Cid", 400),
        new EventNlh(10, "Ann", 400),
        new EventNlh(3, null, cards("9s")),
        new EventNlh(8, "Cid", 0),
        new EventNlh(8, "Ann", 0),
        new EventNlh(4, null, cards("3d")),
        new EventNlh(8, "Cid", 0),
        new EventNlh(8, "Ann", 0),
        new EventNlh(32, null, 0),
        new EventNlh(31, "Cid", cards("Kc7c")),
        new EventNlh(31, "Ann", cards("AhKh")),
        new EventNlh(19, "Cid", 1450),
        new EventNlh(63, null, 0),
    };
    for (EventNlh ev : hand) {
      // Only the flop bet has type 12; at that point the bb is to act, so a check by the hero is
      // out of turn.
      if (ev.type == 12)
        System.out.println("Ann checking before Cid on the flop: " + g.validateEvent(new EventNlh(8, "Ann", 0)));
      g.procEvent(ev, true);
    }
    System.out.println(g);
    for (GameNlh.Pot pot : g.getPots())
      System.out.println(pot);
    System.out.println("finished: " + g.isFinished());
  }
}
