/*
 * Tests UpdateWindow through its static fields, which all three tests share. The first test drives
 * the window in-process to check that a second window is refused until the first closes. The
 * second runs UpdateChild in a separate JVM against a local HTTP server, with a stub directory
 * placed first on PATH. The third points the window at a closed port and waits for an error
 * dialog.
 */
package update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class UpdateWindowTest {

	@Test
	public void opensOneWindowAtATimeAndAgainAfterClosing() {
		UpdateWindow updateWindow = new UpdateWindow();
		assertTrue(updateWindow.isCanRunUpdateWindow());

		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		JFrame first = UpdateWindow.frmMain;
		assertTrue(first.isVisible());
		assertEquals("Update", first.getTitle());
		// List equality is ordered, so the content pane must hold exactly the button followed by
		// the bar.
		assertEquals(List.of(UpdateWindow.btnDo, UpdateWindow.barDo), List.of(first.getContentPane().getComponents()));
		assertFalse(updateWindow.isCanRunUpdateWindow());

		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		assertSame(first, UpdateWindow.frmMain);

		// A closing event is sent instead of calling dispose, so the window's own close handling
		// runs before the flag is read again.
		first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
		assertTrue(updateWindow.isCanRunUpdateWindow());
		updateWindow.UpdateWindowFrame("http://127.0.0.1/");
		assertNotSame(first, UpdateWindow.frmMain);
		UpdateWindow.frmMain.dispose();
		first.dispose();
	}

	@Test
	public void updateDownloadsAndRunsTheInstaller(@TempDir Path dir) throws Exception {
		String token = UUID.randomUUID().toString();
		// The script writes a random token into token.txt in the child's working directory;
		// reading the token back proves the downloaded bytes were executed.
		byte[] installer = ("echo " + token + " > token.txt\n").getBytes();
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps the sleeping handler from blocking later requests, so a download
		// started by the second click would be counted.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/install", exchange -> {
			requests.incrementAndGet();
			try {
				Thread.sleep(1000); // the second click comes while the first download waits
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, installer.length);
			exchange.getResponseBody().write(installer);
			exchange.close();
		});
		server.start();
		try {
			ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), UpdateChild.class.getName(),
					"http://127.0.0.1:" + server.getAddress().getPort() + "/install");
			// The child runs in the temporary directory, and stdout and stderr both go to out.txt.
			builder.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
			// Commands in basedir/stubs shadow any with the same name elsewhere on PATH.
			builder.environment().put("PATH", Path.of(System.getProperty("basedir"), "stubs") + File.pathSeparator + System.getenv("PATH"));
			Process process = builder.start();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
			assertTrue(Files.readString(dir.resolve("out.txt")).contains(" 100%"));
			assertEquals(token, Files.readString(dir.resolve("token.txt")).trim());
			// The count must be one even though UpdateChild clicks Update twice.
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedDownloadRunsNoInstallerAndTellsTheUser() throws Exception {
		// The port is opened and then closed, so it is free and nothing listens on it.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		socket.close();
		new UpdateWindow().UpdateWindowFrame("http://127.0.0.1:" + socket.getLocalPort() + "/install");
		UpdateWindow.btnDo.doClick();
		JDialog dialog = null;
		// The loop polls up to 100 times at 100 ms each, which allows about 10 seconds for a
		// showing JDialog.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog = (JDialog) window;
		}
		assertNotNull(dialog);
		assertFalse(UpdateWindow.canRun);
		assertTrue(UpdateWindow.btnDo.isEnabled());
		assertNotEquals(100, UpdateWindow.downValue);
		dialog.dispose();
		UpdateWindow.frmMain.dispose();
	}
}
