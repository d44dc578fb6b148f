/*
 * Holds the stats of one unit type, and toString renders them as one line. It resolves each
 * multiplier target's id to a name through the DalvoRoModel singleton, so that model's id table
 * must be filled before toString is called.
 */
package dalvoro.client.model;

public class UnitInfo {

	private short 		m_id;
	private String 		m_name;
	private int 		m_cost;
	private long 		m_productionTime;
	private short 		m_hitPoints;
	private short 		m_attackPoints;
	/**
	 * m_multObjectId and m_multiplier are parallel: entry i of m_multiplier applies to the unit
	 * whose id is m_multObjectId[i], so m_multiplier must be at least as long.
	 */
	private int 		m_multObjectId[];
	private float 		m_multiplier[];
	

	/**
	 * The arrays are kept by reference, as are those returned by the getters and passed to the
	 * setters, so later changes by the caller show up here.
	 */
	public UnitInfo(short _id, String _name, int _cost, long _productionTime, 
						short _hitPoints, short _attackPoints, int _multObjectId[], float _multiplier[]) {
		this.m_id = _id;
		this.m_name = _name;
		this.m_cost = _cost;
		this.m_productionTime = _productionTime;
		this.m_hitPoints = _hitPoints;
		this.m_attackPoints = _attackPoints;
		this.m_multObjectId = _multObjectId;
		this.m_multiplier = _multiplier;
	}
	
	public String toString() {
		String multStr = "";
		// For ids {3} and multipliers {1.5f}, with unit 3 named Archer, this appends ", Archer(3):
		// 1.5"; an empty id array leaves multStr empty.
		for(int i=0; i<m_multObjectId.length; i++) {
			// The int id is cast to short for the lookup, so ids outside the short range wrap
			// before being matched.
			multStr += 
				", " + DalvoRoModel.getInstance().getUnitNameById((short)m_multObjectId[i]) + 
				"("+m_multObjectId[i]+")" + ": " + m_multiplier[i];
		}
		return 
			"Unit: " + m_name + "("+m_id+")" + 
			" costs " + m_cost + ", " + "production time " + m_productionTime + ", " + 
			m_hitPoints + "hp, " + m_attackPoints + "ap" +
			multStr;
	}

	/**
	 * @return the hitPoints
	 */
	public short getHitPoints() {
		return m_hitPoints;
	}

	/**
	 * @param _hitPoints the hitPoints to set
	 */
	public void setHitPoints(short _hitPoints) {
		this.m_hitPoints = _hitPoints;
	}

	/**
	 * @return the attackPoints
	 */
	public short getAttackPoints() {
		return m_attackPoints;
	}

	/**
	 * @param _attackPoints the attackPoints to set
	 */
	public void setAttackPoints(short _attackPoints) {
		this.m_attackPoints = _attackPoints;
	}

	
	public short getId() {
		return m_id;
	}
	public void setId(short _id) {
		this.m_id = _id;
	}

	public String getName() {
		return m_name;
	}
	public void setName(String _name) {
		this.m_name = _name;
	}

	public int getCost() {
		return m_cost;
	}
	public void setCost(int _cost) {
		this.m_cost = _cost;
	}

	public long getProductionTime() {
		return m_productionTime;
	}
	public void setProductionTime(long _productionTime) {
		this.m_productionTime = _productionTime;
	}

	public int[] getMultObjectId() {
		return m_multObjectId;
	}
	public void setMultObjectId(int[] _multObjectId) {
		this.m_multObjectId = _multObjectId;
	}

	public float[] getMultiplier() {
		return m_multiplier;
	}
	public void setMultiplier(float[] _multiplier) {
		this.m_multiplier = _multiplier;
	}

}
