/*
 * Logs in once as bob and walks the main menu by list index. Indexes 0 to 4 each open their
 * screen, and the back command returns to the menu. The base management screen lists bob's three
 * of each unit, and index 5 destroys the MIDlet. That last case is named z_ so it runs after
 * everything else. s_main is replaced after every return, because the menu that comes back is the
 * screen waitForScreen finds, and later selections act on it.
 */
package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.message.Message;
import dalvoro.client.services.ServiceProvider;

/** The main menu's entries, as bob; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	private static MainScreen s_main;

	@BeforeClass
	public static void start() throws Exception {
		s_main = Session.startAndLogin("bob");
	}

	/** Selects a menu entry and waits for the screen it opens. */
	static <T> T open(MainScreen _main, int _index, Class<T> _screen) throws Exception {
		// Selecting the index and then firing SELECT_COMMAND with the list itself as source is
		// what a device does when the user presses select on a List.
		_main.setSelectedIndex(_index, true);
		_main.commandAction(List.SELECT_COMMAND, _main);
		return Emulator.waitForScreen(_screen, 5000);
	}

	private static void back(Displayable _screen, String _backField) throws Exception {
		Emulator.command(_screen, _backField);
		// Later opens select on s_main, so it must hold the menu screen that is showing now.
		s_main = Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void a_eachEntryOpensItsScreenAndBackReturns() throws Exception {
		back(open(s_main, 0, ScanTagScreen.class), "m_cmdBack");
		back(open(s_main, 1, UnitProductionScreen.class), "m_cmdBack");
		back(open(s_main, 2, ProductionQueueScreen.class), "m_cmdBack");
		back(open(s_main, 3, UnitInfoScreen.class), "m_cmdBack");
		CreditsScreen credits = open(s_main, 4, CreditsScreen.class);
		assertTrue(((StringItem) credits.get(0)).getText().startsWith("DalvoRo is being developed by"));
		// The credits screen's back command is found under the field name cmdBack, without the m_
		// prefix the other screens use.
		back(credits, "cmdBack");
	}

	@Test
	public void b_baseManagementShowsOwnedAmountOfEachUnit() throws Exception {
		final UnitInfoScreen info = open(s_main, 3, UnitInfoScreen.class);
		// Four items, one per unit type, appear only after the server has answered for each unit.
		Emulator.waitUntil("the unit amounts", () -> info.size() == 4, 5000);
		// Bob owns three of each unit, so the first and fourth lines both read 3.
		assertEquals("3 Horseman", ((StringItem) info.get(0)).getText());
		assertEquals("3 Pikeman", ((StringItem) info.get(3)).getText());
		// a late answer about another object, here the gold, changes nothing
		assertTrue(info.dispatch(new Message(info, 4000, new GameObjectResponseMessage((byte) 0, (short) 1, 500))));
		// dispatch returned true, so the message was accepted, yet the list still has its four
		// items.
		assertEquals(4, info.size());
		back(info, "m_cmdBack");
	}

	@Test
	public void z_exitQuitsTheApplication() throws Exception {
		// Index 5 is the exit entry; nothing runs after this, since the MIDlet is destroyed.
		s_main.setSelectedIndex(5, true);
		s_main.commandAction(List.SELECT_COMMAND, s_main);
		Emulator.waitUntil("the MIDlet to be destroyed",
				() -> (Boolean) Emulator.field(ServiceProvider.getInstance().getMidlet(), "destroyed"), 5000);
	}
}
