/*
 * Drives one login screen through a fixed sequence of cases. First comes a port where nothing
 * listens. Then a bare loopback socket plays the server by hand: it answers the first loading
 * requests and then closes. Then a wrong password, and finally a good login that loads the game
 * data and leads through the welcome message to the main menu. Name-ascending order (a_, aa_, b_,
 * c_, d_) is what makes this work: each failing case must bring the form back so the next one can
 * submit again. c_ also relies on b_ having pointed the client back at the real server's port.
 */
package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.comm.messages.GameObjectListResponseMessage;
import dalvoro.client.comm.messages.LoginResponseMessage;
import dalvoro.client.comm.messages.ProductionCostResponseMessage;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.model.UnitInfo;
import dalvoro.client.services.StringTable;

/** Logging in against the server stand-in, in order: its mistakes first, then a good login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	/**
	 * The only login screen in the class, shared by all cases, so every failure case has to leave
	 * it showing the form again.
	 */
	private static LoginScreen s_login;

	@BeforeClass
	public static void start() throws Exception {
		s_login = Session.startServerAndClient();
	}

	@Test
	public void a_serverNotRunningGivesNetworkErrorAndFormBack() throws Exception {
		// Port 0 lets the system choose a free port. Closing the socket right away leaves a port
		// with nothing listening, so the client's connection attempt fails.
		ServerSocket unused = new ServerSocket(0);
		int closedPort = unused.getLocalPort();
		unused.close();
		Session.pointClientAt(closedPort);
		Session.submitLogin(s_login, "alice", "secret");
		Emulator.waitForAlert(StringTable.getText("common.networkErrTxt"), 10000);
		// The form holding three items again is the sign used here that the login screen rebuilt
		// itself after the alert.
		Emulator.waitUntil("the form", () -> s_login.size() == 3, 5000);
		assertTrue(Emulator.hasCommand(s_login, "m_cmdOk"));
	}

	@Test
	public void aa_serverWithoutResourcesGoneWhileLoadingGivesNetworkErrorAndFormBack() throws Exception {
		// A bare server socket on loopback lets the test decide exactly which answers the client
		// gets and at what point the connection drops.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Session.pointClientAt(server.getLocalPort());
		Session.submitLogin(s_login, "alice", "secret");
		// Set before accept, this timeout makes the test fail after 10 seconds instead of blocking
		// forever if the client never connects.
		server.setSoTimeout(10000);
		Socket socket = server.accept();
		OutputStream out = socket.getOutputStream();
		// The first byte of each message is its id, and 1 is the login request; the answer grants
		// player id 1.
		assertEquals(1, Session.readMessage(socket)[0]);
		out.write(new LoginResponseMessage((short) 1, true).getBytes());
		// Id 14 asks for an object list; the first answer lists two units, ids 2 and 3, so two
		// cost requests (id 20) follow later.
		assertEquals(14, Session.readMessage(socket)[0]);
		out.write(new GameObjectListResponseMessage((byte) 2, new short[] { 2, 3 }, new String[] { "Horseman", "Swordsman" },
				new byte[] { 1, 1 }, new String[] { "", "" }).getBytes());
		// an empty resource list
		assertEquals(14, Session.readMessage(socket)[0]);
		out.write(new GameObjectListResponseMessage((byte) 0, new short[0], new String[0], new byte[0], new String[0]).getBytes());
		// the server goes away after the first unit's cost
		assertEquals(20, Session.readMessage(socket)[0]);
		out.write(new ProductionCostResponseMessage((byte) 0, (short) 2, 50, 60L, (short) 12, (short) 5, new int[0][]).getBytes());
		// The second cost request, for unit 3, is read but never answered, so the client is still
		// waiting for data when the sockets close.
		assertEquals(20, Session.readMessage(socket)[0]);
		// Both the listening socket and the accepted connection are closed, leaving the client
		// nothing to reconnect to.
		server.close();
		socket.close();
		Emulator.waitForAlert(StringTable.getText("common.networkErrTxt"), 10000);
		Emulator.waitUntil("the form", () -> s_login.size() == 3, 5000);
	}

	@Test
	public void b_wrongPasswordGivesAlertAndFormBack() throws Exception {
		// Both earlier cases pointed the client at other ports; this puts it back on the real
		// server, which c_ also uses without pointing again.
		Session.pointClientAt(Session.s_server.getPort());
		Session.submitLogin(s_login, "alice", "wrong");
		// The alert text differs from a_ and aa_: the server answered, but it refused the
		// password.
		Emulator.waitForAlert(StringTable.getText("loginscreen.errorTxt"), 10000);
		Emulator.waitUntil("the form", () -> s_login.size() == 3, 5000);
		assertTrue(Emulator.hasCommand(s_login, "m_cmdOk"));
	}

	/** Loads all again after the lost connection of aa_. */
	@Test
	public void c_loginLoadsGameDataAndShowsWelcome() throws Exception {
		Session.submitLogin(s_login, "alice", "secret");
		MessageScreen welcome = Emulator.waitForScreen(MessageScreen.class, 10000);
		DalvoRoModel model = DalvoRoModel.getInstance();
		// Four unit ids, not the two from aa_'s partial load, show the model now holds what the
		// real server sent.
		assertEquals(4, model.m_unitIds.length);
		assertEquals("Gold", model.m_ressourceName);
		// Unit id 5 is the fourth unit. The server sends its multiplier against unit 2 as 200
		// percent, which arrives here as 2.0.
		UnitInfo pikeman = (UnitInfo) model.m_units.get(new Short((short) 5));
		assertNotNull(pikeman);
		assertEquals(35, pikeman.getCost());
		assertEquals(2.0f, pikeman.getMultiplier()[0], 0.001f);
		// costs arrive in the order of the unit list
		assertEquals(50, model.m_unitCost[0]);
		assertEquals(35, model.m_unitCost[3]);
		// Three messages, because the welcome text the server sends has three lines split by \r.
		// b_'s wrong password did not count as a login.
		assertEquals(3, ((java.util.Vector) Emulator.field(welcome, "m_messages")).size());
	}

	@Test
	public void d_anyKeyOnWelcomeGoesToMainMenu() throws Exception {
		// 49 is the MIDP key code of the '1' key; any key should leave the welcome screen.
		Emulator.key(Emulator.current(), 49);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}
}
