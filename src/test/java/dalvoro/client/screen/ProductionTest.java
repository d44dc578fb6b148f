/*
 * As alice, tests the unit production form and the production queue against one login that all
 * cases share. Name order matters. a_ sees the queue empty before b_ orders two horsemen, and c_
 * then finds that order in the queue with its remaining time. The helpers open a screen through
 * the main menu and wait on a private field for the server's data, so the checks never read a
 * half-loaded screen.
 */
package dalvoro.client.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.services.StringTable;

/** Unit production and the production queue, as alice (1000 gold, horseman 50 each). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProductionTest {

	private static MainScreen s_main;

	@BeforeClass
	public static void start() throws Exception {
		s_main = Session.startAndLogin("alice");
	}

	private static ProductionQueueScreen openQueue() throws Exception {
		// Menu index 2 is the production queue; MainMenuTest.open selects it and waits for the
		// screen.
		final ProductionQueueScreen queue = MainMenuTest.open(s_main, 2, ProductionQueueScreen.class);
		// m_isLoading turning false is the sign that the server's queue answer has been applied.
		Emulator.waitUntil("the queue", () -> !((Boolean) Emulator.field(queue, "m_isLoading")), 5000);
		return queue;
	}

	private static UnitProductionScreen openProduction() throws Exception {
		final UnitProductionScreen production = MainMenuTest.open(s_main, 1, UnitProductionScreen.class);
		// The amount fields are only built once the screen has its data, so null means not ready
		// yet.
		Emulator.waitUntil("the amount fields", () -> Emulator.field(production, "m_tfArray") != null, 5000);
		return production;
	}

	private static void assertAlert(String _textKey) throws Exception {
		Emulator.waitForAlert(StringTable.getText(_textKey), 5000);
	}

	@Test
	public void a_emptyQueueHasNoItems() throws Exception {
		ProductionQueueScreen queue = openQueue();
		assertEquals(0, ((short[]) Emulator.field(queue, "m_objectIds")).length);
		assertFalse((Boolean) Emulator.field(queue, "m_isBaseUpgrade"));
		Emulator.command(queue, "m_cmdBack");
		s_main = Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void b_orderIsCheckedSentAndPaid() throws Exception {
		final UnitProductionScreen production = openProduction();
		assertEquals("1000 Gold", ((StringItem) production.get(0)).getText());
		TextField[] fields = (TextField[]) Emulator.field(production, "m_tfArray");

		// An empty amount brings the invalid-amount alert rather than an order.
		fields[0].setString("");
		Emulator.command(production, "m_cmdBuild");
		assertAlert("unitprodscreen.invalidamounttxt");

		// 21 horsemen at 50 gold cost 1050, more than alice's 1000; 20 would cost exactly 1000.
		fields[0].setString("21");
		Emulator.command(production, "m_cmdBuild");
		assertAlert("unitprodscreen.insufficientfundstxt");

		// 2 horsemen cost 100 gold, which the server accepts; success shows up as the screen's
		// title.
		fields[0].setString("2");
		Emulator.command(production, "m_cmdBuild");
		Emulator.waitUntil("the server's answer",
				() -> StringTable.getText("unitprodscreen.buildok").equals(production.getTitle()), 5000);
		Emulator.command(production, "m_cmdBack");
		s_main = Emulator.waitForScreen(MainScreen.class, 5000);

		UnitProductionScreen again = openProduction();
		// A freshly opened screen reads the gold from the server again: 1000 − 2 × 50 = 900.
		assertEquals("900 Gold", ((StringItem) again.get(0)).getText());
		Emulator.command(again, "m_cmdBack");
		s_main = Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void c_queueShowsOrderedUnitsWithRemainingTime() throws Exception {
		ProductionQueueScreen queue = openQueue();
		assertArrayEquals(new short[] { 2 }, (short[]) Emulator.field(queue, "m_objectIds"));
		assertArrayEquals(new int[] { 2 }, (int[]) Emulator.field(queue, "m_count"));
		assertArrayEquals(new String[] { "Horseman" }, (String[]) Emulator.field(queue, "m_objectNames"));
		// Remaining time in seconds: two horsemen at 60 s each make 120 s. The server rounds up,
		// so the value is at most 120 right after ordering and stays above 100 while the tests run
		// quickly.
		long remaining = ((long[]) Emulator.field(queue, "m_time"))[0];
		assertTrue("remaining " + remaining, remaining > 100 && remaining <= 120);
	}
}
