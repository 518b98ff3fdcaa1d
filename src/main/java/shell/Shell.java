package shell;

import java.util.Properties;

import util.cfg.Cfg;

/**
 * State shared by the whole program. The caller sets curSes and cfg; cfg starts with no
 * properties, so every flag reads false.
 */
public class Shell {
  public static Room room = new Room();
  /**
   * Null until the caller sets it.
   */
  public static Session curSes;
  public static Cfg cfg = new Cfg(new Properties());
}
