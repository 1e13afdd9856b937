// Plays the calling program: opens the update window for the URL given as the first argument.
import update.UpdateWindow;

public class UpdateExample {

	public static void main(String[] args) {
		UpdateWindow updateWindow = new UpdateWindow();
		if (updateWindow.isCanRunUpdateWindow()) {
			// Needs a URL argument; without one this line throws.
			updateWindow.UpdateWindowFrame(args[0]);
		}
	}
}
