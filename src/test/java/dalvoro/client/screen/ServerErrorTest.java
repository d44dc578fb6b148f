package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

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
		Emulator.waitUntil("the form", () -> Emulator.hasCommand(login, "m_cmdOk"), 10000);
		// a request without a login: the server answers with an ERROR text
		ServiceProvider.getInstance().sendNetworkMessage(new GameObjectListRequestMessage((byte) 1));
		Emulator.waitUntil("the server error", () -> Emulator.current() instanceof Alert
				&& ((Alert) Emulator.current()).getString().startsWith(StringTable.getText("connectionhandler.servererrordetected")), 5000);
		assertEquals(StringTable.getText("connectionhandler.servererrordetected") + "ERROR not logged in",
				((Alert) Emulator.current()).getString());
		Emulator.waitUntil("the MIDlet to be destroyed",
				() -> (Boolean) Emulator.field(ServiceProvider.getInstance().getMidlet(), "destroyed"), 10000);
	}
}
