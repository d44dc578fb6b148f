/*
 * Each test builds a message with its field constructor, serializes it with the bytes helper, then
 * rebuilds it with the same class's byte-array constructor and compares the getters. The helper is
 * the shared step: it sets the user id and checks the five-byte header before any body is parsed.
 * A layout mismatch between writing and parsing, in the header or the body, fails here.
 */
package dalvoro.client.comm.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every message client and server exchange is built, turned into bytes and parsed back the way
 * the other side reads it: header (id, user id, body length) and body must come back the same.
 */
public class MessageLayoutTest {

	/**
	 * Header layout: byte 0 is the message id, bytes 1 and 2 the user id (high byte first), bytes
	 * 3 and 4 the body length, so the body starts at byte 5.
	 */
	private static byte[] bytes(BaseMessage _msg, int _id, int _userId) {
		// The user id is set before getBytes so that the header carries it.
		_msg.setUserId((short) _userId);
		byte[] b = _msg.getBytes();
		assertEquals(_id, b[0]);
		// b[1] stays signed so the high byte keeps the short's sign, and only b[2] is masked; user
		// id 3 gives 0 and 3, so (0 << 8) | 3 = 3.
		assertEquals(_userId, (b[1] << 8) | (b[2] & 0xFF));
		// Both length bytes are masked, so the length is read unsigned up to 65535; a 300-byte
		// body gives 1 and 44, so 256 + 44 = 300.
		assertEquals(b.length - 5, ((b[3] & 0xFF) << 8) | (b[4] & 0xFF));
		return b;
	}

	@Test
	public void requestsRoundTrip() {
		LoginRequestMessage login = new LoginRequestMessage(bytes(new LoginRequestMessage("alice", "secret"), 1, 0));
		assertEquals("alice", login.getUsername());
		assertEquals("secret", login.getPassword());

		assertEquals(1, new GameObjectListRequestMessage(bytes(new GameObjectListRequestMessage((byte) 1), 14, 3)).getGoType());

		ProductionCostRequestMessage cost = new ProductionCostRequestMessage(bytes(new ProductionCostRequestMessage((byte) 0, (short) 5), 20, 3));
		assertEquals(5, cost.getObjectId());

		GameObjectRequestMessage go = new GameObjectRequestMessage(bytes(new GameObjectRequestMessage((byte) 1, (short) 4), 7, 3));
		assertEquals(1, go.getGameObjectType());
		assertEquals(4, go.getGameObjectId());

		// An amount of 70000 is above any 16-bit value, so it only comes back if the amount
		// travels with more than two bytes.
		BuildUnitRequestMessage build = new BuildUnitRequestMessage(bytes(new BuildUnitRequestMessage((short) 3, 70000), 10, 3));
		assertEquals(3, build.getGameObjectId());
		assertEquals(70000, build.getAmount());

		GameActionRequestMessage action = new GameActionRequestMessage(bytes(new GameActionRequestMessage((short) 300, (byte) 5), 9, 3));
		assertEquals(300, action.getTagId());
		assertEquals(5, action.getGameActionId());

		ProductionQueueRequestMessage queue = new ProductionQueueRequestMessage(bytes(new ProductionQueueRequestMessage((byte) 1, (short) 0), 22, 3));
		assertEquals(1, queue.getType());

		// The attacker side has one unit group and the defender side two; the defender amount
		// 100000 again needs more than 16 bits.
		FightResultMessage fight = new FightResultMessage(bytes(new FightResultMessage((short) 3, (short) 2, (byte) 0, true,
				(short) 1, new short[] { 2 }, new int[] { 7 }, new short[] { 0 },
				(short) 2, new short[] { 5, 4 }, new int[] { 1, 100000 }, new short[] { 4, 36 }), 16, 3));
		assertEquals(2, fight.getTagId());
		assertTrue(fight.isSuccess());
		assertArrayEquals(new int[] { 7 }, fight.getAmountsAtt());
		assertArrayEquals(new short[] { 5, 4 }, fight.getGoIdsDef());
		assertArrayEquals(new int[] { 1, 100000 }, fight.getAmountsDef());
		assertArrayEquals(new short[] { 4, 36 }, fight.getPositionsDef());
	}

	@Test
	public void answersRoundTrip() {
		// The value 2 is both the header user id and the constructor argument, so getUserId
		// returns 2 whichever of the two it reads.
		LoginResponseMessage login = new LoginResponseMessage(bytes(new LoginResponseMessage((short) 2, true), 2, 2));
		assertEquals(2, login.getUserId());
		assertTrue(login.getSuccess());

		// The empty second description must come back as an empty string, not be dropped or shift
		// the fields after it.
		GameObjectListResponseMessage list = new GameObjectListResponseMessage(bytes(new GameObjectListResponseMessage((byte) 2,
				new short[] { 2, 3 }, new String[] { "Horseman", "Swordsman" }, new byte[] { 1, 1 }, new String[] { "fast", "" }), 15, 0));
		assertArrayEquals(new short[] { 2, 3 }, list.getGoIds());
		assertArrayEquals(new String[] { "Horseman", "Swordsman" }, list.getGoNames());
		assertArrayEquals(new byte[] { 1, 1 }, list.getGoTypes());
		assertArrayEquals(new String[] { "fast", "" }, list.getGoDescriptions());

		// Only the second multiplier pair is compared, which also shows that the pairs keep their
		// order.
		ProductionCostResponseMessage cost = new ProductionCostResponseMessage(bytes(new ProductionCostResponseMessage((byte) 0, (short) 5,
				35, 40L, (short) 10, (short) 3, new int[][] { { 2, 200 }, { 4, 50 } }), 21, 0));
		assertEquals(35, cost.getAmount());
		assertEquals(40L, cost.getTime());
		assertEquals(10, cost.getHitPoints());
		assertEquals(3, cost.getAttackPoints());
		assertArrayEquals(new int[] { 4, 50 }, cost.getMultipliers()[1]);

		// A carriage return inside the text must survive, so the text encoding must not treat it
		// as a separator.
		assertEquals("Hello\rworld", new ArbitraryInformationMessage(bytes(new ArbitraryInformationMessage("Hello\rworld"), 17, 0)).getInfoString());

		// 123456 is above any 16-bit value, so the amount needs more than two bytes.
		GameObjectResponseMessage go = new GameObjectResponseMessage(bytes(new GameObjectResponseMessage((byte) 0, (short) 1, 123456), 8, 0));
		assertEquals(0, go.getGameObjectType());
		assertEquals(123456, go.getAmount());

		GameActionResponseMessage action = new GameActionResponseMessage(bytes(new GameActionResponseMessage(true, (short) 3), 13, 0));
		assertTrue(action.getSuccess());
		assertEquals(3, action.getGameActionId());

		ProductionQueueResponseMessage queue = new ProductionQueueResponseMessage(bytes(new ProductionQueueResponseMessage((short) 2, (byte) 0,
				new short[] { 2, 5 }, new int[] { 3, 1 }, new long[] { 100, 5 }), 23, 0));
		assertArrayEquals(new short[] { 2, 5 }, queue.getObjectId());
		assertArrayEquals(new int[] { 3, 1 }, queue.getCount());
		assertArrayEquals(new long[] { 100, 5 }, queue.getTime());

		TagVisitResponseMessage visit = new TagVisitResponseMessage(bytes(new TagVisitResponseMessage((short) 2, "Old Mill", "bob", (byte) 2, "A mill."), 11, 0));
		assertEquals("Old Mill", visit.getTagName());
		assertEquals("bob", visit.getTagOwner());
		assertEquals(2, visit.getExtensionLevel());
		assertEquals("A mill.", visit.getTagDescription());
	}

	@Test
	public void unsignedShortsAndChangedTextsRoundTrip() {
		// a tag number above 32767 travels as an unsigned 16-bit value
		assertEquals((short) 40000, new GameActionRequestMessage(bytes(new GameActionRequestMessage((short) 40000, (byte) 0), 9, 3)).getTagId());
		// The text is changed after construction, so getBytes must use the new text, and its body
		// length, rather than the empty one.
		ArbitraryInformationMessage info = new ArbitraryInformationMessage("");
		info.setInfoString("Welcome back");
		assertEquals("Welcome back", new ArbitraryInformationMessage(bytes(info, 17, 0)).getInfoString());
	}

	@Test
	public void tagUnitMessagesRoundTrip() {
		// The same three arrays feed all three classes; 70000 again needs more than 16 bits.
		short[] ids = { 5, 2 };
		int[] amounts = { 2, 70000 };
		short[] positions = { 4, 12 };
		// The array's element type is TagAttackResponseMessage, so the other two classes are
		// assignable to it, and one loop checks all three with its getters, with an empty owner
		// and ids 12, 19 and 18.
		TagAttackResponseMessage[] parsed = {
			new TagAttackResponseMessage(bytes(new TagAttackResponseMessage((short) 2, "Old Mill", "", (byte) 0, "A mill.", (short) 2, ids, amounts, positions), 12, 0)),
			new TagUnitsResponseMessage(bytes(new TagUnitsResponseMessage((short) 2, "Old Mill", "", (byte) 0, "A mill.", (short) 2, ids, amounts, positions), 19, 0)),
			new TagDefenseAlignmentMessage(bytes(new TagDefenseAlignmentMessage((short) 2, "Old Mill", "", (byte) 0, "A mill.", (short) 2, ids, amounts, positions), 18, 1)) };
		for (int i = 0; i < parsed.length; i++) {
			assertEquals("Old Mill", parsed[i].getTagName());
			assertEquals("", parsed[i].getTagOwner());
			assertEquals("A mill.", parsed[i].getTagDescription());
			assertArrayEquals(ids, parsed[i].getGoIds());
			assertArrayEquals(amounts, parsed[i].getAmounts());
			assertArrayEquals(positions, parsed[i].getPositions());
		}
	}
}
