package dalvoro.client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvoro.client.screen.LoginScreen;
import dalvoro.client.screen.SplashScreen;

public class ClientStartTest {

	@Test
	public void startShowsSplashThenLoginScreen() throws Exception {
		Emulator.start("dalvoro.client.DalvoRoClientMIDlet");
		Emulator.waitForScreen(SplashScreen.class, 10000);
		LoginScreen login = Emulator.waitForScreen(LoginScreen.class, 10000);
		assertTrue(login.size() == 3);
	}
}
