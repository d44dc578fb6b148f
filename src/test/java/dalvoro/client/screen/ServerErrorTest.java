/*
 * Starts its own server and client and fails a login as bob, so the client stays connected but is
 * not logged in. It then sends an object list request straight through the service provider. The
 * server's answer text has to show up in an alert after the client's server-error prefix, and the
 * MIDlet must then be destroyed.
 */
package dalvoro.client.screen;

import org.junit.Test;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.comm.messages.GameObjectListRequestMessage;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;

public class ServerErrorTest {

	@Test
	public void serverErrorIsShownThenTheApplicationQuits() throws Exception {
		LoginScreen login = Session.startServerAndClient();
		Session.submitLogin(login, "bob", "wrong");
		// Waiting for the OK command makes sure the refused login has been answered before the
		// unauthorised request goes out.
		Emulator.waitUntil("the form", () -> Emulator.hasCommand(login, "m_cmdOk"), 10000);
		// a request without a login: the server answers with an ERROR text
		ServiceProvider.getInstance().sendNetworkMessage(new GameObjectListRequestMessage((byte) 1));
		Emulator.waitForAlert(StringTable.getText("connectionhandler.servererrordetected") + "ERROR not logged in", 5000);
		Emulator.waitUntil("the MIDlet to be destroyed",
				() -> (Boolean) Emulator.field(ServiceProvider.getInstance().getMidlet(), "destroyed"), 10000);
	}
}
