/*
 * Lifecycle and filter calls that a tabbed explorer page answers. WaitState is a timer task
 * holding a state token and a deleted flag, with an empty run for subclasses to override.
 */
package gr.belvitor.sns.explorer.common;

import java.util.TimerTask;

/**
 * @Class A public interface use from pages and other.
 */
public interface IQuerySelectedPage {

	void OnDestroy();

	public class WaitState extends TimerTask {
		public int state;
		public boolean deleted = false;
		public WaitState(int state) {
			this.state = state;
		}
		@Override
		public void run() {
		}
	}
	void OnShow();

	void Show() throws NoSuchMethodException, Exception;

	void OnStart();

	void Start();

	void Query(String filterText);
}
