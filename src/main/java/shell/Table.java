/*
 * Builds a possible-losses message tagged with the table id, logs it to standard output and
 * returns it.
 */
package shell;

import util.Log;

public class Table {
  private String id;

  public Table(String id) {
    this.id = id;
  }

  public String getPossibleLossesError(String reason) {
    String ret = String.format("table %s: possible losses: %s", id, reason);
    Log.sl("%s", ret);
    return ret;
  }
}
