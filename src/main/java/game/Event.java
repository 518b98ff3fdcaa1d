package game;

/**
 * One event of a hand, as Game.procEvent and Game.validateEvent take it.
 */
public abstract class Event {
}
