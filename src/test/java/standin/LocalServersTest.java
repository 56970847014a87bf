package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * ./start.sh --stand-ins: the program behind LocalServers reaches the stand-ins, which it does
 * only while its internet check finds a connection.
 */
public class LocalServersTest {

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void onAFreshStoreTheInternetCheckAssumesAConnection() throws Exception {
		TestDatabases.create("localservers");
		LocalServers.start();
		assertEquals(0, ThreadCheckInternet.getMethod());
	}
}
