/*
 * Builds bare units with a size and UnitInfo and checks the hit points and sizes left after attack
 * and rangeAttack.
 */
package dalvoro.client.gameobjects;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import dalvoro.client.model.UnitInfo;
import dalvoro.client.services.Log;

/** The fight rules: melee and ranged damage with the multipliers of both units' UnitInfo. */
public class GameObjectTest {

	@BeforeClass
	public static void initLog() {
		Log.initialize(null);
	}

	/**
	 * Does not go through GameObjectFactory, so there is no model lookup, mesh or engine
	 * registration; hit points are size times UnitInfo hit points, so two pikemen at 10 give 20.
	 */
	private static GameObject unit(short _type, int _size, int _hitPoints, int _attackPoints, int[] _multIds, float[] _mults) {
		GameObject go = new GameObject() {};
		go.m_type = _type;
		go.m_unitInfo = new UnitInfo(_type, "unit", 0, 0, (short) _hitPoints, (short) _attackPoints, _multIds, _mults);
		go.m_size = _size;
		go.m_hp = _size * _hitPoints;
		return go;
	}

	@Test
	public void meleeUsesEachSidesMultiplierAgainstTheOther() {
		// horseman: half damage against pikemen; pikemen: double damage against horsemen
		GameObject horse = unit(GameObject.TYPE_HORSE, 1, 12, 5, new int[] { 4, 5 }, new float[] { 1.5f, 0.5f });
		GameObject pikes = unit(GameObject.TYPE_SPEARMAN, 2, 10, 3, new int[] { 2 }, new float[] { 2.0f });
		horse.attack(pikes);
		assertEquals(0, horse.m_hp);
		assertEquals(0, horse.m_size);
		// The pikemen lose 2 of their 20 hp and keep both men, while the horseman falls.
		assertEquals(18, pikes.m_hp);
		assertEquals(2, pikes.m_size);

		// without multipliers the hits are exchanged until one side is gone; sizes follow the hp
		GameObject knights = unit(GameObject.TYPE_KNIGHT, 3, 10, 4, new int[0], new float[0]);
		GameObject archer = unit(GameObject.TYPE_ARCHER, 1, 6, 3, new int[0], new float[0]);
		archer.attack(knights);
		assertEquals(0, archer.m_hp);
		// The knights go from 30 hp to 27 and still count 3 men.
		assertEquals(27, knights.m_hp);
		assertEquals(3, knights.m_size);
	}

	@Test
	public void rangeAttackHitsOnceWithoutAnswerAndClampsAtZero() {
		GameObject archers = unit(GameObject.TYPE_ARCHER, 2, 6, 3, new int[] { 3 }, new float[] { 1.3f });
		GameObject knight = unit(GameObject.TYPE_KNIGHT, 1, 14, 4, new int[0], new float[0]);
		knight.m_position = 12;
		archers.rangeAttack(knight);
		// The shot is aimed at the target's slot, 12.
		assertEquals(12, archers.m_shootPosition);
		// The archers keep their 12 hp: a ranged attack gets no answer.
		assertEquals(12, archers.m_hp);
		assertEquals(7, knight.m_hp);
		assertEquals(1, knight.m_size);
		archers.rangeAttack(knight);
		// The second volley would take more than the remaining 7 hp, yet hp stop at 0.
		assertEquals(0, knight.m_hp);
		assertEquals(0, knight.m_size);
	}
}
