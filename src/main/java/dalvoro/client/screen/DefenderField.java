/*
 * Holds one defender slot: its position index, unit type and count, all plain mutable fields; the
 * alignment screen creates 40, indexed 0 to 39, and edits type and amount.
 */
package dalvoro.client.screen;

import dalvoro.client.gameobjects.GameObject;

public class DefenderField {
	
	short m_index;
	short m_amount;
	short m_type;
	
	public DefenderField(short _index){
		m_index = _index;
		// TYPE_NONE marks the slot as empty; the amount starts at 0.
		m_type = GameObject.TYPE_NONE;
		
	}

	public short getIndex() {
		return m_index;
	}

	public void setIndex(short _index) {
		m_index = _index;
	}

	public short getAmount() {
		return m_amount;
	}

	public void setAmount(short _amount) {
		m_amount = _amount;
	}

	public short getType() {
		return m_type;
	}

	public void setType(short _type) {
		m_type = _type;
	}
	
	public void increaseAmount(){
		m_amount++;
	}
	
	/**
	 * No lower bound: calling this at zero leaves -1.
	 */
	public void decreaseAmount(){
		m_amount--;
	}

}
