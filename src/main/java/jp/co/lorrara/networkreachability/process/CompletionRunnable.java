/*
 * Final step queued on a session's executor: ends the controller's session with completed set to
 * true.
 */
package jp.co.lorrara.networkreachability.process;

public class CompletionRunnable implements Runnable {

  public final NetworkTestController controller;

  public CompletionRunnable(NetworkTestController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    this.controller.stopTasks(true);
  }
}
