package dalvoro.client.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.comm.messages.ArbitraryInformationMessage;
import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.LoginRequestMessage;
import dalvoro.client.comm.messages.LoginResponseMessage;
import dalvoro.client.screen.LoginScreen;
import dalvoro.client.services.ServiceProvider;

/**
 * The client's connection against a server scripted here on a loopback port: message framing, the
 * server closing the connection, and messages sent while there is no connection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionHandlerTest {

	/**
	 * These fields are shared by tests that run in name order. Test b relies on the server socket
	 * and connection that test a leaves behind.
	 */
	private static ServerSocket s_server;
	private static Socket s_socket;
	private static ConnectionHandler s_handler;
	/** what the client handed to its dispatcher: parsed messages (4000) and error texts (4001) */
	private static final Vector<Object> s_received = new Vector<Object>();

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("dalvoro.client.DalvoRoClientMIDlet");
		Emulator.waitForScreen(LoginScreen.class, 10000);
		// Backlog 50, bound to loopback only, with port 0 so the system picks a free port.
		s_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Session.pointClientAt(s_server.getLocalPort());
		s_handler = ServiceProvider.getInstance().getConnectionHandler();
		// From here on, the client's network messages and error texts end up in s_received instead
		// of reaching the screens.
		s_handler.setNetworkMsgDispatcher(_msg -> s_received.add(_msg.m_parameter));
	}

	private static Socket accept() throws Exception {
		// With 10 s as the limit, a client that never connects fails the test instead of hanging
		// it.
		s_server.setSoTimeout(10000);
		return s_server.accept();
	}

	@Test
	public void a_bodyInPiecesIsOneMessageAndAClosedConnectionIsOpenedAgain() throws Exception {
		s_handler.sendMessage(new LoginRequestMessage("alice", "secret"));
		Socket socket = accept();
		// Byte 0 is the message id, and 1 is the login request.
		assertEquals(1, Session.readMessage(socket)[0]);
		OutputStream out = socket.getOutputStream();
		byte[] login = new LoginResponseMessage((short) 1, true).getBytes();
		byte[] info = new ArbitraryInformationMessage("Hello").getBytes();
		// The login answer is cut inside its 5-byte header. The second write carries the rest of
		// it plus the info message's header and 2 body bytes. So the client must join pieces from
		// several reads and also split one read into two messages.
		out.write(login, 0, 3);
		out.flush();
		// The pauses make it likely that the pieces arrive in separate reads.
		Thread.sleep(300);
		out.write(login, 3, login.length - 3);
		out.write(info, 0, 7);
		out.flush();
		Thread.sleep(300);
		out.write(info, 7, info.length - 7);
		out.flush();
		Emulator.waitUntil("both messages", () -> s_received.size() >= 2, 5000);
		assertTrue(((LoginResponseMessage) s_received.elementAt(0)).getSuccess());
		assertEquals("Hello", ((ArbitraryInformationMessage) s_received.elementAt(1)).getInfoString());

		// the server ends the connection: the client connects again and logs in again
		socket.close();
		s_socket = accept();
		assertEquals(1, Session.readMessage(s_socket)[0]);
	}

	/** Waits for the client's next report of a failed connection, then for its reading thread to end. */
	private static void waitForNetworkError() throws Exception {
		final int errors = errors();
		Emulator.waitUntil("the network error", () -> errors() > errors, 10000);
		// The count was taken before waiting, so an earlier error does not count. The half second
		// gives the reading thread time to end.
		Thread.sleep(500);
	}

	private static int errors() {
		int n = 0;
		// The vector is copied first because the client's thread may append while this counts.
		for (Object o : new Vector<Object>(s_received)) {
			n += (o instanceof String) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void b_messagesSentWithoutConnectionGoOutOnceOnTheNextConnection() throws Exception {
		// the server is gone: reconnecting fails and the client reports it
		int port = s_server.getLocalPort();
		// The listening socket is closed first, so the client's reconnect attempt finds no server.
		s_server.close();
		s_socket.close();
		waitForNetworkError();

		// a request finds no server; two more are sent while the client waits to try again
		s_handler.sendMessage(new GameObjectRequestMessage((byte) 1, (short) 2));
		Thread.sleep(300);
		s_handler.sendMessage(new GameObjectRequestMessage((byte) 1, (short) 3));
		s_handler.sendMessage(new GameObjectRequestMessage((byte) 1, (short) 4));
		// Address reuse allows binding the same port again right after the close. The client's
		// setting still points at that port.
		s_server = new ServerSocket();
		s_server.setReuseAddress(true);
		s_server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		waitForNetworkError();

		// the next request connects: the login again first, then every request once, in any order
		s_handler.sendMessage(new GameObjectRequestMessage((byte) 1, (short) 5));
		Socket socket = accept();
		assertEquals(1, Session.readMessage(socket)[0]);
		Set<Integer> units = new HashSet<Integer>();
		// Four requests: the three sent without a connection, plus request 5. Their order is not
		// fixed.
		for (int i = 0; i < 4; i++) {
			units.add((int) new GameObjectRequestMessage(Session.readMessage(socket)).getGameObjectId());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5)), units);
		// Any further byte within 1 s would mean a request went out twice.
		socket.setSoTimeout(1000);
		try {
			socket.getInputStream().read();
			fail("a message was sent twice");
		} catch (SocketTimeoutException e) {
		}
		// If no new connection comes within half a second, all requests shared one connection.
		s_server.setSoTimeout(500);
		try {
			s_server.accept();
			fail("a second connection was opened");
		} catch (SocketTimeoutException e) {
		}
	}
}
