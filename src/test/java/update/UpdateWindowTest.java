package update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

public class UpdateWindowTest {

	@Test
	public void opensOneWindowAtATimeAndAgainAfterClosing() {
		UpdateWindow updateWindow = new UpdateWindow();
		assertTrue(updateWindow.isCanRunUpdateWindow());

		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		JFrame first = UpdateWindow.frmMain;
		assertTrue(first.isVisible());
		assertEquals("Update", first.getTitle());
		assertEquals(List.of(UpdateWindow.btnDo, UpdateWindow.barDo), List.of(first.getContentPane().getComponents()));
		assertFalse(updateWindow.isCanRunUpdateWindow());

		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		assertSame(first, UpdateWindow.frmMain);

		first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
		assertTrue(updateWindow.isCanRunUpdateWindow());
		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		assertNotSame(first, UpdateWindow.frmMain);
		UpdateWindow.frmMain.dispose();
		first.dispose();
	}
}
