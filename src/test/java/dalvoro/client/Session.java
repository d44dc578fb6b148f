package dalvoro.client;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import dalvoro.client.screen.LoginScreen;
import dalvoro.client.screen.MainScreen;
import dalvoro.client.screen.MessageScreen;
import dalvoro.client.services.ServiceProvider;
import dalvoro.stubserver.GameServer;

/**
 * Test helper: the game server stand-in on a free loopback port and the client started against it.
 */
public class Session {

	public static GameServer s_server;

	public static LoginScreen startServerAndClient() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		s_server = new GameServer(0);
		new Thread(s_server).start();
		Emulator.start("dalvoro.client.DalvoRoClientMIDlet");
		LoginScreen login = Emulator.waitForScreen(LoginScreen.class, 10000);
		// The port is set once the client is up and before any login is submitted.
		pointClientAt(s_server.getPort());
		return login;
	}

	/** Sets the client's server.url setting to that port on this machine. */
	public static void pointClientAt(int _port) throws Exception {
		Hashtable config = (Hashtable) Emulator.field(ServiceProvider.getInstance().getStringTable(), "m_configTable");
		// The setting is changed in place, so every later connection of this client in the JVM
		// goes to that port.
		config.put("server.url", "socket://localhost:" + _port);
	}

	/** Reads one message that the client sent to a server scripted in a test. */
	public static byte[] readMessage(Socket _socket) throws Exception {
		// A 10 s read timeout makes a message that never arrives fail the test instead of hanging
		// it.
		_socket.setSoTimeout(10000);
		return GameServer.readMessage(new DataInputStream(_socket.getInputStream()));
	}

	public static void submitLogin(LoginScreen _screen, String _user, String _password) throws Exception {
		((TextField) Emulator.field(_screen, "m_tfUsername")).setString(_user);
		((TextField) Emulator.field(_screen, "m_tfPwd")).setString(_password);
		Emulator.command(_screen, "m_cmdOk");
	}

	/** Starts server and client, logs in and goes on to the main menu. */
	public static MainScreen startAndLogin(String _user) throws Exception {
		submitLogin(startServerAndClient(), _user, "secret");
		Emulator.waitUntil("the game data", () -> {
			Displayable d = Emulator.current();
			return d instanceof MessageScreen || d instanceof MainScreen;
		}, 15000);
		// After the game data a MessageScreen may come first. Key 53 on it leads on to the main
		// menu.
		if (Emulator.current() instanceof MessageScreen) {
			Emulator.key(Emulator.current(), 53);
		}
		return Emulator.waitForScreen(MainScreen.class, 5000);
	}
}
