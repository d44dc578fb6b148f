/*
 * As alice, works on her tag 1 and on bob's tag 2 through screens opened directly by a tag id
 * rather than by scanning. In name order, the cases first visit tag 1 and upgrade it from level 1
 * to 2. Next they place units on its defender alignment screen, save, and reopen the screen to see
 * the saved layout. Last, they check that aligning bob's tag is refused and that nothing can be
 * saved. One login serves all cases, so server state such as the reserve counts carries over from
 * one case to the next.
 */
package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.services.StringTable;

/**
 * Visit, upgrade and defender alignment of alice's tag 1 (swordsmen 4 at slot 8, archers 2 at
 * slot 16; alice has 5 of each unit in reserve).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TagActionsTest {

	@BeforeClass
	public static void start() throws Exception {
		Session.startAndLogin("alice");
	}

	/** Opens a tag's visit screen as a scanned tag does, and waits for its data. */
	private static VisitTagScreen visit(int _tagId) throws Exception {
		final VisitTagScreen visit = Emulator.openScreen(2006, new Short((short) _tagId), VisitTagScreen.class, 5000);
		// m_tagName stays null until the server's tag data has arrived.
		Emulator.waitUntil("the tag data", () -> Emulator.field(visit, "m_tagName") != null, 5000);
		return visit;
	}

	private static DefenderAlignmentScreen align(int _tagId) throws Exception {
		return Emulator.openScreen(2015, new Short((short) _tagId), DefenderAlignmentScreen.class, 5000);
	}

	private static int slotAmount(DefenderAlignmentScreen _screen, int _slot, int _type) throws Exception {
		// m_defenders is indexed by slot. A slot holding another unit type counts as 0, so each
		// check also confirms the type; slot 8, for example, holds type 3.
		DefenderField field = ((DefenderField[]) Emulator.field(_screen, "m_defenders"))[_slot];
		return field.getType() == _type ? field.getAmount() : 0;
	}

	@Test
	public void a_ownerGetsPositioningAndUpgradeThatRaisesTheLevel() throws Exception {
		VisitTagScreen visit = visit(1);
		assertEquals("Castle Rock", Emulator.field(visit, "m_tagName"));
		assertEquals("alice", Emulator.field(visit, "m_tagOwner"));
		assertEquals((byte) 1, Emulator.field(visit, "m_tagExtensionLvl"));
		assertTrue(Emulator.hasCommand(visit, "m_cmdUnitPos"));
		assertTrue(Emulator.hasCommand(visit, "m_cmdUpgrade"));
		assertFalse(Emulator.hasCommand(visit, "m_cmdAttack"));

		Emulator.command(visit, "m_cmdUpgrade");
		Emulator.waitForAlert(StringTable.getText("visitscreen.upgradeOKtxt"), 5000);
		// A fresh visit screen reads the level from the server again: the upgrade took it from 1
		// to 2.
		assertEquals((byte) 2, Emulator.field(visit(1), "m_tagExtensionLvl"));
	}

	@Test
	public void b_alignmentLoadsPlacesSavesAndShowsAgain() throws Exception {
		Emulator.command(visit(1), "m_cmdUnitPos");
		final DefenderAlignmentScreen screen = Emulator.waitForScreen(DefenderAlignmentScreen.class, 5000);
		// m_loadingState 1 means the tag's defenders and alice's reserve have both loaded; c_
		// shows it stays 0 when the tag is refused.
		Emulator.waitUntil("the defenders and the reserve", () -> (Integer) Emulator.field(screen, "m_loadingState") == 1, 5000);
		assertEquals(4, slotAmount(screen, 8, 3));
		assertEquals(2, slotAmount(screen, 16, 4));
		// Alice holds five horsemen in reserve before anything is placed.
		assertEquals(5, Emulator.field(screen, "m_countAvailHorses"));

		// field 1 (slot 4): two horsemen placed, one taken back
		Emulator.key(screen, 50);
		// 50 and 49 are the MIDP key codes of the '2' and '1' keys.
		Emulator.key(screen, 50);
		Emulator.key(screen, 49);
		// field 2 (slot 8): one more swordsman; a horseman does not fit there
		Emulator.key(screen, -4);
		// 53 is the MIDP key code of the '5' key.
		Emulator.key(screen, 53);
		Emulator.key(screen, 50);
		// Each unit placed leaves the reserve: one horseman at slot 4 and one more unit at slot 8
		// bring both counts from 5 to 4, while slot 16 keeps its two.
		assertEquals(1, slotAmount(screen, 4, 2));
		assertEquals(5, slotAmount(screen, 8, 3));
		assertEquals(4, Emulator.field(screen, "m_countAvailHorses"));
		assertEquals(4, Emulator.field(screen, "m_countAvailKnights"));

		Emulator.key(screen, -7);
		// The success text in m_statusText means the server accepted the alignment and moved the
		// units between the reserve and the tag.
		Emulator.waitUntil("the server's answer",
				() -> StringTable.getText("defalign.alignmentsuccess").equals(Emulator.field(screen, "m_statusText")), 5000);
		Emulator.key(screen, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);

		// Reopening by id reads everything from the server again, so these values prove the
		// alignment was stored: 1 horseman at slot 4, 5 at slot 8, 2 at slot 16, and 4 of each in
		// reserve.
		final DefenderAlignmentScreen again = align(1);
		Emulator.waitUntil("the saved alignment", () -> (Integer) Emulator.field(again, "m_loadingState") == 1, 5000);
		assertEquals(1, slotAmount(again, 4, 2));
		assertEquals(5, slotAmount(again, 8, 3));
		assertEquals(2, slotAmount(again, 16, 4));
		assertEquals(4, Emulator.field(again, "m_countAvailHorses"));
		assertEquals(4, Emulator.field(again, "m_countAvailKnights"));
		Emulator.key(again, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void c_alignmentOfAnotherPlayersTagIsNotAllowed() throws Exception {
		// Tag 2 is bob's, so the server refuses to give alice its defenders.
		final DefenderAlignmentScreen screen = align(2);
		Emulator.waitUntil("the refusal",
				() -> StringTable.getText("defalign.attacknotallowed").equals(Emulator.field(screen, "m_statusText")), 5000);
		assertEquals(0, Emulator.field(screen, "m_loadingState"));
		// without the tag's data there is nothing to save
		Emulator.key(screen, -7);
		// A fixed pause instead of a wait, because the expected outcome is that nothing changes;
		// 500 ms gives any answer time to arrive.
		Thread.sleep(500);
		assertEquals(0, Emulator.field(screen, "m_loadingState"));
		assertEquals(StringTable.getText("defalign.attacknotallowed"), Emulator.field(screen, "m_statusText"));
		Emulator.key(screen, -6);
		Emulator.waitForScreen(MainScreen.class, 5000);
	}
}
