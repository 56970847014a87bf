package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The online store sync tool (DialogOnlineStoreSyncTool, as its main starts it on the sync
 * station): its Shutdown button stops the tool's threads behind a progress bar.
 */
public class OnlineStoreSyncToolTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("synctool");
		// The tool is started as on the sync station, so this station is marked as one before the
		// tool is built.
		SmokeUtils.setSyncStation();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void shutdownPutsUpNoBox() throws Exception {
		// as its main starts it: its start tells, box by box, what this store does not have
		DialogOnlineStoreSyncTool[] started = new DialogOnlineStoreSyncTool[1];
		// answerAll closes the boxes the constructor opens, so the constructor can return.
		ScreenAnswers.answerAll(() -> started[0] = new DialogOnlineStoreSyncTool());
		DialogOnlineStoreSyncTool tool = started[0];
		ScreenAnswers.onEventThread(() -> tool.setVisible(true));
		AbstractButton shutdown = ScreenAnswers.find(tool.getContentPane(), AbstractButton.class).stream()
				.filter(b -> b.getText().contains("Shutdown")).findFirst().get();
		// the heartbeat, stopped last, ends the program: here it only says it would
		AtomicInteger exit = new AtomicInteger(-1);
		// checkExit records the status and throws, so System.exit cannot end the JVM; the empty
		// checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit.set(status);
				throw new SecurityException("exit " + status);
			}
		});
		List<String> boxes;
		try {
			boxes = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> shutdown.doClick()));
			long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
			// The shutdown reaches its exit call on another thread, so the status is polled until
			// it is set or PATIENCE_MS passes.
			while (exit.get() == -1 && System.currentTimeMillis() < until) {
				Thread.sleep(20);
			}
		} finally {
			// Removed in finally so the manager never outlives this test.
			System.setSecurityManager(null);
		}
		// Status 0 shows the shutdown reached its exit call.
		assertEquals(0, exit.get());
		// the progress bar, opened with no user over an unattended station, puts up no box
		assertEquals(List.of(), boxes);
		ScreenAnswers.onEventThread(() -> tool.dispose());
	}
}
