package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.StringTable;

/**
 * Attacks as alice. Bob's tag 2 has 2 pikemen at slot 4 and 2 horsemen at slot 12; a single
 * swordsman (14 hp, 4 ap) loses the first clash against the pikemen (20 hp, 3 ap each).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

	@BeforeClass
	public static void start() throws Exception {
		// Login happens once for the class. Tests run in name order, and each sees the server's
		// units as earlier tests left them.
		Session.startAndLogin("alice");
	}

	/** Opens the fight screen for a tag as the visit screen's attack does. */
	private static FightScreen attack(int _tagId) throws Exception {
		return Emulator.openScreen(2008, "dalvoro://" + _tagId, FightScreen.class, 10000);
	}

	private static void waitForState(final FightScreen _fight, final int _state, long _timeoutMs) throws Exception {
		// The state field must hold an Integer, which is unboxed for the comparison.
		Emulator.waitUntil("loading state " + _state, () -> (Integer) Emulator.field(_fight, "m_networkLoadingState") == _state, _timeoutMs);
	}

	/** The server stand-in's record of a tag's defenders, or of a player's stock, of one unit type. */
	private static int serverAmount(String _table, Object _key, String _list, int _type) throws Exception {
		// m_stock maps a unit type to an Integer count. A defender list is a Vector of entries,
		// and the amounts of matching types are summed.
		Object owner = ((Hashtable) Emulator.field(Session.s_server, _table)).get(_key);
		if (_list.equals("m_stock")) {
			return ((Integer) ((Hashtable) Emulator.field(owner, _list)).get(new Short((short) _type))).intValue();
		}
		int sum = 0;
		Vector units = (Vector) Emulator.field(owner, _list);
		for (int i = 0; i < units.size(); i++) {
			if (((Short) Emulator.field(units.elementAt(i), "m_type")).intValue() == _type) {
				sum += (Integer) Emulator.field(units.elementAt(i), "m_amount");
			}
		}
		return sum;
	}

	@Test
	public void a_ownTagCannotBeAttacked() throws Exception {
		// Tag 1 belongs to alice.
		final FightScreen fight = attack(1);
		Emulator.waitUntil("the refusal",
				() -> StringTable.getText("fightscreen.attacknotallowed").equals(Emulator.field(fight, "m_statusText")), 5000);
		Emulator.key(fight, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void ab_whileUnitAmountsLoadTheHeaderShowsAndCancelReturns() throws Exception {
		// without the unit list no amounts are asked for, so the screen stays in loading state 1
		DalvoRoModel model = DalvoRoModel.getInstance();
		short[] unitIds = model.m_unitIds;
		model.m_unitIds = null;
		try {
			FightScreen fight = attack(2);
			waitForState(fight, 1, 5000);
			Image image = Image.createImage(fight.getWidth(), fight.getHeight());
			fight.paint(image.getGraphics());
			// This reads a strip 16 pixels high, inset 2 pixels from the edges. Any pixel that is
			// not white, with alpha ignored, shows that something was drawn.
			int width = image.getWidth() - 4;
			int[] header = new int[width * 16];
			image.getRGB(header, 0, width, 2, 2, width, 16);
			boolean drawn = false;
			for (int i = 0; i < header.length; i++) {
				drawn |= (header[i] & 0xFFFFFF) != 0xFFFFFF;
			}
			assertTrue("the header is drawn", drawn);
			Emulator.key(fight, -6);
			Emulator.waitForScreen(MainScreen.class, 5000);
		} finally {
			// The unit list is restored so that later tests load amounts again.
			model.m_unitIds = unitIds;
		}
	}

	@Test
	public void b_noUnitChosenDoesNotStartAndCancelReturns() throws Exception {
		FightScreen fight = attack(2);
		waitForState(fight, 2, 5000);
		// alice has 5 swordsmen available before any are chosen.
		assertEquals(5, Emulator.field(fight, "m_countAvailKnights"));
		Emulator.key(fight, -7);
		// With no unit chosen, key -7 leaves the screen in state 2.
		assertEquals(2, Emulator.field(fight, "m_networkLoadingState"));
		Emulator.key(fight, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void c_attackIsFoughtAndItsResultReachesTheServer() throws Exception {
		final FightScreen fight = attack(2);
		waitForState(fight, 2, 5000);
		Emulator.key(fight, 53);
		Emulator.key(fight, -4);
		// One swordsman moves from available to used: 5 becomes 1 plus 4.
		assertEquals(1, Emulator.field(fight, "m_countUsedKnights"));
		assertEquals(4, Emulator.field(fight, "m_countAvailKnights"));
		Emulator.key(fight, -7);
		waitForState(fight, 3, 1000);
		Emulator.key(fight, 53);

		waitForState(fight, 4, 30000);
		assertTrue((String) Emulator.field(fight, "m_statusText"), ((String) Emulator.field(fight, "m_statusText")).startsWith("Defender won"));
		// The server applies the result on its own thread, hence the wait. The pikemen (type 5)
		// drop from 2 to 1.
		Emulator.waitUntil("the fight result at the server", () -> serverAmount("m_tags", new Short((short) 2), "m_defenders", 5) == 1, 5000);
		assertEquals(2, serverAmount("m_tags", new Short((short) 2), "m_defenders", 2));
		// The lost swordsman leaves alice's stock at 4.
		assertEquals(4, serverAmount("m_players", "alice", "m_stock", 3));
		Emulator.key(fight, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void d_attackersReachingTwoDefendersInOneStepFightOneDuelAtATime() throws Exception {
		// tag 2 now: 1 pikeman at slot 4, 2 horsemen at slot 12
		final FightScreen fight = attack(2);
		waitForState(fight, 2, 5000);
		Emulator.key(fight, 50);
		Emulator.key(fight, -4);
		Emulator.key(fight, 53);
		Emulator.key(fight, -4);
		Emulator.key(fight, -7);
		waitForState(fight, 3, 1000);
		// a horseman one step before the pikeman and a swordsman one step before the horsemen
		GameObject[] attackers = (GameObject[]) Emulator.field(fight, "m_attackers");
		attackers[0].m_position = 3;
		attackers[1].m_position = 11;
		attackers[0].setState(GameObject.STATE_MOVING);
		attackers[1].setState(GameObject.STATE_MOVING);
		// the horseman's duel with the pikeman is fought to its end: the horseman falls
		Emulator.waitUntil("the horseman's duel to end", () -> attackers[0].m_state == GameObject.STATE_DEAD, 8000);
	}
}
