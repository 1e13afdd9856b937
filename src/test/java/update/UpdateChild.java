package update;

// Run by UpdateWindowTest in a child JVM: opens the update window for the URL and clicks Update twice.
public class UpdateChild {

	public static void main(String[] args) {
		new UpdateWindow().UpdateWindowFrame(args[0]);
		UpdateWindow.btnDo.doClick();
		// The second click lands mid-download; the test expects one request.
		UpdateWindow.btnDo.doClick();
	}
}
