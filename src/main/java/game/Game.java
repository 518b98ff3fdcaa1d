package game;

import java.lang.reflect.Array;
import java.util.Date;

import shell.Session;
import util.Log;

/**
 * One hand of a game. The caller fills players and allPlayers with the seated players in seat
 * order before the first event: allPlayers keeps the seats, players becomes the acting order of
 * those still in the hand.
 */
public abstract class Game {

  public enum Type { NLH, NLHB, NLP, PLO, PLO5, PLO6, CSDNL, CSDNLB }

  public enum Nw {
    PokerMaster, CityOfPoker, WePoker, WePokerClub, PokerWorldEco, PokerKing, Dollaro, Chico,
    PokerStars, EuropeBet, Ppp, PokerWorld, Upoker, PokerClans, Peoples, Xpoker, PokerBros,
    PokerTime, Pocket52, Spartan, InssaPoker, Bovada, Ipoker
  }

  public Nw network;
  public Type type;
  /**
   * Empty rather than null, so lookups before setup find nothing instead of throwing.
   */
  public Player[] players = new Player[0];
  public Player[] allPlayers = new Player[0];
  public String id;
  public String tableId;    // key of Room.currentPlayTables
  public Date date;
  public String heroName;
  public String buttonName;
  /**
   * Index into players; outside it (-1 between stages) there is no current mover.
   */
  public int curMovePlayerInd;
  public int mcount;

  /**
   * With validate, an event that validateEvent rejects throws GameException with its text. The
   * event itself is applied by the subclass.
   */
  public void procEvent(Event event, boolean validate) throws GameException, Exception {
    if (validate) {
      String err = this.validateEvent(event);
      if (err != null)
        throw new GameException(err);
    }
  }

  // The error text, or null when the event is valid
  public abstract String validateEvent(Event event) throws Exception;

  public abstract boolean isFinished();

  /**
   * Also null while curMovePlayerInd is -1 between stages.
   */
  public Player getCurMovePlayer() {
    if (this.curMovePlayerInd < 0 || this.curMovePlayerInd >= this.players.length)
      return null;
    return this.players[this.curMovePlayerInd];
  }

  public Player getPlayer(String name) {
    int ind = getPlayerInd(name);
    return ind == -1 ? null : this.players[ind];
  }

  public int getPlayerInd(String name) {
    return getPlayerInd(this.players, name);
  }

  public Player getPlayerFromAll(String name) {
    int ind = getPlayerIndAll(name);
    return ind == -1 ? null : this.allPlayers[ind];
  }

  public int getPlayerIndAll(String name) {
    return getPlayerInd(this.allPlayers, name);
  }

  /**
   * Compared by name with equals; the first match wins. Entries must not be null.
   */
  private static int getPlayerInd(Player[] pls, String name) {
    for (int i = 0; i < pls.length; i++)
      if (pls[i].name.equals(name))
        return i;
    return -1;
  }

  public boolean hasPlayer(Player p) {
    return getElementInd(this.players, p) != -1;
  }

  /**
   * Reorders players so that the first player after the button in seat order acts first and the
   * button acts last.
   */
  public void setButtonPlayer() {
    // bt is -1 when buttonName is not seated; the walk then runs from seat 0 to the last seat.
    int bt = getPlayerIndAll(this.buttonName);
    // Made from players' own array type, so a PlayerNlh[] stays a PlayerNlh[].
    Player[] ret = newArray(this.players, 0);
    // The walk runs from the seat after the button round to the button itself, so the button comes
    // last. Seats no longer in players are skipped. Example: seats A B C D with button A give B C
    // D A.
    for (int i = 1; i <= this.allPlayers.length; i++) {
      Player p = this.allPlayers[(bt + i) % this.allPlayers.length];
      if (hasPlayer(p))
        ret = insertElement(ret, ret.length, p);
    }
    this.players = ret;
  }

  // By identity; -1 when absent
  public static int getElementInd(Object[] a, Object e) {
    // Compared by ==, so an equal but separate object is not found.
    for (int i = 0; i < a.length; i++)
      if (a[i] == e)
        return i;
    return -1;
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] newArray(T[] a, int len) {
    // Built from a's runtime component type, since Java cannot create new T[] directly.
    return (T[]) Array.newInstance(a.getClass().getComponentType(), len);
  }

  /**
   * A new array one longer; a is not changed. ind may be a.length to append.
   */
  public static <T> T[] insertElement(T[] a, int ind, T e) {
    T[] ret = newArray(a, a.length + 1);
    System.arraycopy(a, 0, ret, 0, ind);
    ret[ind] = e;
    System.arraycopy(a, ind, ret, ind + 1, a.length - ind);
    return ret;
  }

  /**
   * ind must be within a; a is not changed.
   */
  public static <T> T[] removeElement(T[] a, int ind) {
    T[] ret = newArray(a, a.length - 1);
    System.arraycopy(a, 0, ret, 0, ind);
    System.arraycopy(a, ind + 1, ret, ind, a.length - ind - 1);
    return ret;
  }

  // Rotates a so that e comes first, keeping the seat cycle
  public static <T> T[] setFirst(T[] a, T e) {
    // e must be in a: with ind -1 the first read is a[-1] and throws. Example: [A, B, C, D] with C
    // gives [C, D, A, B].
    int ind = getElementInd(a, e);
    T[] ret = newArray(a, a.length);
    for (int i = 0; i < a.length; i++)
      ret[i] = a[(ind + i) % a.length];
    return ret;
  }

  /**
   * Reports an event of the hero's own that puts more than his stack. ses is the hero's emulator
   * session, or null.
   */
  public void checkWrongBet(int stack, int put, String fmt, Session ses) {
    // Only logs. The put amount fills fmt's first placeholder and the stack its second; ses is not
    // read here.
    Log.sl(fmt, put, stack);
  }
}
