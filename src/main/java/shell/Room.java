package shell;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Room {
  public boolean useEmu;
  // Club id to that club's rake
  public Map<String, rakeCfgProp> cid2rake = new HashMap<>();
  // Table id to table
  public static Map<String, Table> currentPlayTables = new HashMap<>();

  /**
   * A club's rake: the bb sizes it covers, the rake in percent and its cap in bb.
   */
  public static class rakeCfgProp {
    /**
     * The set passed in is kept, not copied, so later changes to the caller's set show here.
     */
    private Set<Integer> limits;
    private float rake;
    private int capBB;

    public rakeCfgProp(Set<Integer> limits, float rake, int capBB) {
      this.limits = limits;
      this.rake = rake;
      this.capBB = capBB;
    }

    public boolean hasLimit(int bb) {
      return limits.contains(bb);
    }

    public float getRake() {
      return rake;
    }

    public int getCapBB() {
      return capBB;
    }
  }
}
