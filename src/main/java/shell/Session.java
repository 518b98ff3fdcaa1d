package shell;

/**
 * A new session is not a tournament until isMtt is set.
 */
public class Session {
  // A tournament session
  public boolean isMtt;
}
