package update;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class UpdateWindow {

	public static volatile boolean canRun = true; // 쓰레드 종료를 위한 변수
	public static int downValue = 0; // 다운로드 퍼센트

	// 프레임
	public static JFrame frmMain;

	// 컨테이너
	public static Container pane;
	// 버튼
	public static JButton btnDo;

	// 프로그레스 바
	public static JProgressBar barDo;


	// 다른 메서드에서 참조하기 위해 필드로 선언
	int width;
	int height;
	int x_l;
	int y_l;

	boolean canRunUpdateWindow = true;

	public UpdateWindow() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();

		// 창 높이, 넓이 지정
		width = 300;
		height = 100;

		// 창이 실행되는 x, y좌표 설정
		x_l = screenSize.width / 2 - width / 2;
		y_l = screenSize.height / 2 - height / 2;
	}

	public boolean isCanRunUpdateWindow() {
		if (canRunUpdateWindow) {
			System.out.println("==== isCanRunUpdateWindow : TRUE");
		}
		else {
			System.out.println("==== isCanRunUpdateWindow : FALSE");
		}
		return canRunUpdateWindow;

	}
	static String url;
	/**
	 * Kept in a static field so the static btnDoAction can pass it to DownloadThread.
	 */
	public void UpdateWindowFrame(String URL) {
		url = URL;
		if (canRunUpdateWindow) {
			canRunUpdateWindow = false; //true인 상태일때만 실행, 실행중이면 무시
			// 프레임 생성 및 크기 설정
			frmMain = new JFrame("Update");
			frmMain.setSize(width, height);

			// 창이 실행되는 x, y좌표 설정
			frmMain.setLocation(x_l, y_l);

			// 컨텐츠 패널
			pane = frmMain.getContentPane();
			// With no layout manager, the setBounds calls below place each component directly.
			pane.setLayout(null);

			// 버튼 생성
			btnDo = new JButton("Update");

			// 프로그레스바 생성
			barDo = new JProgressBar(0, 100);
			pane.add(btnDo);
			pane.add(barDo);

			// 컴포넌트 위치 배치
			barDo.setBounds(10, 10, 280, 20);
			btnDo.setBounds(100, 35, 100, 25);

			frmMain.setResizable(false); // JFrame 창크기 고정
			// 프레임 보이기 설정
			frmMain.setVisible(true);

			// 창을 닫으면 다시 실행할 수 있도록 플래그 복원
			frmMain.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					canRunUpdateWindow = true;
				}
			});

			// 버튼 리스너 등록
			btnDo.addActionListener(new btnDoAction());
		}
	}

	// 버튼 리스너

	public static class btnDoAction implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			btnDo.setEnabled(false); // 다운로드 중 중복 실행 방지
			// Reset because an earlier finished or failed download left it false; otherwise the
			// new progress thread would exit at once.
			canRun = true;

			// 프로그램이 설치될 위치 생성
			MakeDirectory("C:\\MyRemote\\", "MyRemote_install.exe");

			// 프로그레스 쓰레드 생성
			Thread mUpdateProgressThread = new updateProgressThread();
			mUpdateProgressThread.start();

			// 다운로드 쓰레드 생성
			Thread mDownloadThread = new DownloadThread(url, "C:\\MyRemote\\", "MyRemote_install.exe");
			mDownloadThread.start();
		}
	}

	// 프로그래스바 값 조정을 위한 쓰레드

	public static class updateProgressThread extends Thread {
		public void run() {
			while (UpdateWindow.canRun) {
				barDo.setValue(downValue);
				barDo.repaint();
			}
			System.out.println("END of updateProgressThread");
		}
	}

	// 파일 다운로드 쓰레드

	public static class DownloadThread extends Thread {

		URLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;

		String address;
		String filePath;
		String localFileName;

		public DownloadThread(String address, String filePath, String localFileName) {
			this.address = address;
			this.filePath = filePath;
			this.localFileName = localFileName;
		}

		public void run() {
			boolean completed = false;
			try {
				URL url = new URL(address);
				conn = url.openConnection();
				out = new BufferedOutputStream(new FileOutputStream(filePath + localFileName));
				in = conn.getInputStream();

				System.out.println("파일이름 : " + localFileName);
				System.out.println("파일경로: " + filePath);
				System.out.println("파일크기 : " + conn.getContentLengthLong());

				// Step is one percent of the reported size; a 250,000-byte file gives 2,500, so
				// every 2,500 bytes moves the bar by one. An unknown length (-1) or a file under
				// 100 bytes gives a step of 0 or less, so the bar jumps straight to 100 at the
				// end.
				long step = conn.getContentLengthLong() / 100;
				byte[] buffer = new byte[1024];
				int numWritten;
				long cp = 0;
				int total_step = 0;

				while ((numWritten = in.read(buffer)) != -1) {

					out.write(buffer, 0, numWritten);
					cp += numWritten;
					if (step > 0 && cp >= step) {
						total_step++;
						cp = 0;

						System.out.print(">" + total_step);
						downValue = total_step;
						try {
							sleep(10);
						} catch (InterruptedException ie) {
						}
					}
				}

				// 100%
				downValue = 100;
				// Clearing this ends the updateProgressThread loop.
				canRun = false;
				System.out.println(" 100%");
				frmMain.dispose();
				completed = true;

			} catch (Exception e) {
				e.printStackTrace();
				// Stops the progress thread and re-enables the button so the user can retry.
				canRun = false;
				btnDo.setEnabled(true);
				JOptionPane.showMessageDialog(frmMain, "Download failed: " + e);
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();

					// Runs only after both streams are closed, so the installer file is fully
					// written before it starts.
					if (completed)
						fileExecute("C:\\MyRemote\\MyRemote_install.exe");
				} catch (IOException ioe) {
				}
			}
		}
	}

	public static void MakeDirectory(String filePath, String localFileName) {
		try {
			File dir = new File(filePath);

			if (!dir.isDirectory()) {// 디렉토리가 없으면 디렉토리 생성
				dir.mkdirs();// 디렉토리 생성
			}

			// 처음 다운로드 시 해당파일이름의 파일이 존재하지 않으면 파일 생성
			File f = new File(filePath + localFileName); // 다운로드할 파일의 이름 생성 및 파일 객체 생성
			if (!f.exists()) {
				// 해당 파일의 존재유무를 확인 후 없다면 생성
				try {
					f.createNewFile();
				} catch (Exception e) {
				}
			}
			if (f.canRead()) { // 읽기가 가능하다면
				if (!f.canWrite()) { // 쓰기가 불가능하다면
					System.out.println("해당 파일은 읽기전용입니다.");
					f.setWritable(true, true); // 쓰기가능으로 바꿔줌
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void fileExecute(String filePath) {
		System.out.println("Install Update File Path : " + filePath);

		try {
			final ProcessBuilder builder = new ProcessBuilder(new String[] { "cmd.exe", "/C", filePath });
			final Process process = builder.start();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The program ends here once the installer process returns, whatever its exit code.
		System.exit(0);
	}

}
