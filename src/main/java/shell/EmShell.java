package shell;

import java.util.HashMap;
import java.util.Map;

/**
 * A static plain HashMap, shared by the whole program and not synchronized.
 */
public class EmShell {
  // Emulator sessions by hero name
  public static Map<String, Session> emSessions = new HashMap<>();
}
