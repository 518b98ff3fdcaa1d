package game;

/**
 * A hold'em event. iVal holds chips, or a card mask for card events. For bets and raises it is
 * the level reached in the stage; for calls, what the call adds.
 */
public class EventNlh extends Event {
  public int type;
  public String who;          // player name
  /**
   * A long, so a card mask of up to 52 bits fits.
   */
  public long iVal;
  public String fromString;   // the text the event was read from

  /*
   *  0 text not understood        1 holes dealt            2, 3, 4 flop, turn, river
   *  5 sb, 6 bb, 7 newcomer's sb and bb                    8 check, 9 fold
   * 10 call, 11 call all-in      12 bet, 13 raise         14 bet all-in, 15 raise all-in
   * 19 wins the main pot         31 shows, 32 showdown    33 mucks
   * 45 bb all-in                 46 ante, 47 ante all-in  50 cards dealt, none known
   * 62 wins a side pot           63 hand finished         64 dead money
   * 65 straddle                  66 board run twice       69 sb all-in, 70 straddle all-in
   */
  public EventNlh(int type, String who, long iVal) {
    this.type = type;
    this.who = who;
    this.iVal = iVal;
  }

  @Override
  public String toString() {
    // Card events print their mask as card text, lowest index first; the others print the number.
    return String.format("%d %s %s", type, who, isCards() ? Card.mask2Str(iVal) : Long.toString(iVal));
  }

  private boolean is(int... types) {
    for (int t : types)
      if (type == t)
        return true;
    return false;
  }

  public boolean isCards()       { return is(1, 2, 3, 4, 31); }
  public boolean isBoard()       { return is(2, 3, 4); }
  public boolean isBlind()       { return is(5, 6, 7, 45, 69, 70); }
  /**
   * Blinds, straddles and moves count; antes (46, 47) and dead money (64) do not.
   */
  public boolean isPutToPot()    { return is(5, 6, 7, 10, 11, 12, 13, 14, 15, 45, 65, 69, 70); }
  /**
   * 8..15 covers check, fold, both calls, bets and raises, the all-in forms included.
   */
  public boolean isMove()        { return type >= 8 && type <= 15; }
  public boolean isCheck()       { return type == 8; }
  public boolean isFold()        { return type == 9; }
  public boolean isCall()        { return is(10, 11); }
  public boolean isCallOrCheck() { return is(8, 10, 11); }
  public boolean isBet()         { return is(12, 14); }
  public boolean isRaise()       { return is(13, 15); }
  public boolean isBetOrRaise()  { return type >= 12 && type <= 15; }
  /**
   * Also true for the ante and blind all-ins, not only for moves.
   */
  public boolean isAllIn()       { return is(11, 14, 15, 45, 47, 69, 70); }
  public boolean isAnte()        { return is(46, 47); }
  public boolean is2Showdowns()  { return type == 66; }
}
