/*
 * A shared signal handler whose handle does nothing, so signals routed to it are absorbed without
 * any action.
 */
package app.signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalListener implements SignalHandler {

  public static final SignalListener INSTANCE = new SignalListener();

  @Override
  public void handle(Signal sig) {
    // The received signal is ignored.
  }
}
