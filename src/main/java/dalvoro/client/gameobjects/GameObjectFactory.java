package dalvoro.client.gameobjects;

import java.io.IOException;

import dalvoro.client.game3d.Game3dEngine;
import dalvoro.client.game3d.Resources3D;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.model.UnitInfo;
import dalvoro.client.services.Log;

/**
 * Creates the units of the 3D fight: type, side and unit info are set, the mesh and its
 * animations are loaded from the engine's world, and the unit is registered with the engine.
 */
public class GameObjectFactory {

	public static GameObject CreateHorse(boolean _isAttacker) {
		return create(new GameObject() {}, GameObject.TYPE_HORSE, _isAttacker, Resources3D.RESOURCE_UNIT_HORSE);
	}

	public static GameObject CreateKnight(boolean _isAttacker) {
		return create(new GameObject() {}, GameObject.TYPE_KNIGHT, _isAttacker, Resources3D.RESOURCE_UNIT_KNIGHT);
	}

	public static GameObject CreateSpearman(boolean _isAttacker) {
		return create(new GameObject() {}, GameObject.TYPE_SPEARMAN, _isAttacker, Resources3D.RESOURCE_UNIT_PIKES);
	}

	public static Archer CreateArcher(boolean _isAttacker) {
		// create returns the object it was given, so this cast always holds.
		return (Archer) create(new Archer(), GameObject.TYPE_ARCHER, _isAttacker, Resources3D.RESOURCE_UNIT_ARCHER);
	}

	public static Arrow CreateArrow(boolean _isAttacker) {
		return (Arrow) create(new Arrow(), GameObject.TYPE_ARROW, _isAttacker, Resources3D.RESOURCE_UNIT_ARROW);
	}

	/**
	 * Type, side, unit info and hit points are set before the mesh is loaded, so the unit is
	 * complete when the engine gets it. If loading throws an IOException, the unit is still
	 * returned, but it is not registered with the engine.
	 */
	private static GameObject create(GameObject _go, short _type, boolean _isAttacker, int _resourceId) {
		_go.m_type = _type;
		_go.m_isAttacker = _isAttacker;
		// the unit info is known after the login has loaded the unit costs
		_go.m_unitInfo = (UnitInfo) DalvoRoModel.getInstance().m_units.get(new Short(_type));
		// Before the login has loaded the unit costs there is no unit info, and m_hp keeps
		// whatever value it already had.
		if (_go.m_unitInfo != null) {
			_go.m_hp = _go.m_unitInfo.getHitPoints();
		}
		try {
			Game3dEngine engine = Game3dEngine.getInstance();
			_go.loadMesh(engine.findNodeInWorld(_resourceId));
			_go.initAnimation(_resourceId);
			// Only arrows load this extra animation, after the mesh and before registration.
			if (_go instanceof Arrow) {
				((Arrow) _go).loadAnimation();
			}
			engine.register(_go);
		} catch (IOException e) {
			Log.error("GameObjectFactory", "Could not create unit of type " + _type + ": " + e.getMessage());
		}
		return _go;
	}
}
