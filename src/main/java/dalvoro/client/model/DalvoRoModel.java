/*
 * Keeps the game's unit and resource data in one shared, lazily created instance. Its parallel
 * arrays are indexed alike, so position i in m_unitIds, m_unitNames, m_unitCost and
 * m_unitProductionTime describes one unit.
 */
package dalvoro.client.model;

import java.util.Hashtable;

/**
 * The magic content of the DalvoRoGame.
 */
public class DalvoRoModel {

	/*
	 * ********************************
	 * private member variables  
	 * *******************************
	 */
	
	
	// singleton instance
	private static DalvoRoModel INSTANCE = null;
	
	/*
	 * ********************************
	 * public member variables
	 * ********************************
	 */
	
	public short[] m_unitIds = null;
	public String[] m_unitNames = null;
	public int[] m_unitCost;
	public long[] m_unitProductionTime;
	public short m_ressourceId;
	public String m_ressourceName; 
	public Hashtable m_units = new Hashtable();
	/*
	 * ********************************
	 * constructor & getInstance()
	 * ********************************
	 */

	
	private DalvoRoModel() {
	}
	
	public static DalvoRoModel getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new DalvoRoModel();
		}
		return INSTANCE;
	}
	
	/**
	 * Scans m_unitIds linearly and returns the name at the matching index, so m_unitNames must be
	 * filled in the same order; an unknown id throws instead of returning null.
	 */
	public String getUnitNameById(short id) {
		for(int i=0; i<m_unitIds.length; i++) {
			if(m_unitIds[i] == id) return m_unitNames[i];
		}
		throw new RuntimeException("No unit name with id " + id + " found.");
	}
	
	
}
