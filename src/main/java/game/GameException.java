/*
 * The checked exception procEvent throws, with validateEvent's error text as its message.
 */
package game;

public class GameException extends Exception {
  public GameException(String message) {
    super(message);
  }
}
