/*
 * Starts the client in the headless emulator and checks the first screens: a login screen within
 * ten seconds, opened after the splash screen's message, with its form items and OK command.
 */
package dalvoro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvoro.client.message.Message;
import dalvoro.client.screen.LoginScreen;
import dalvoro.client.services.ServiceProvider;

public class ClientStartTest {

	@Test
	public void startShowsSplashThenLoginScreen() throws Exception {
		Emulator.start("dalvoro.client.DalvoRoClientMIDlet");
		// waitForScreen polls every 50 ms and fails with the current displayable in its message
		// once ten seconds pass.
		LoginScreen login = Emulator.waitForScreen(LoginScreen.class, 10000);
		// the screen shown before the login screen was the splash screen
		Message previous = (Message) Emulator.field(ServiceProvider.getInstance().getScreenManager(), "m_lastScreen");
		assertEquals(2002, previous.m_type);
		assertEquals(3, login.size());
		assertTrue(Emulator.hasCommand(login, "m_cmdOk"));
	}
}
