// Stand-in for the host's post-startup hook: an action the container runs once its start is over.
package atg.nucleus;

public interface PostStartupAction {
  void performAction();
}
