package dalvoro.client.gameobjects;

import java.io.IOException;

import javax.microedition.m3g.Node;

/**
 * This class contains client-side Game Object implementation.
 * 
 */
public class Archer extends GameObject  {
	
	/**
	 * Creates a new mesh representing this GameObject.
	 */
	public void loadMesh(Node _meshNode) throws IOException {
		super.loadMesh(_meshNode);
		// Overrides any scale value set by the base loadMesh.
		m_initScale = 0.07F;
		
		// Turns the mesh half a turn about the y axis.
		m_meshNode.postRotate(180, 0, 1, 0);
		// Each archer owns one arrow, created for the same side and hidden until a shooting state.
		m_arrow = GameObjectFactory.CreateArrow(m_isAttacker);		
		m_arrow.m_group.setRenderingEnable(false);
	}
	
	/**
	 * Overloaded setState method as we shall show/hide arrow 
	 * depending on current state.
	 */
	public void setState(short _state) {
		// ATTACKING and SHOOTING show the flying arrow; the archer itself uses ATTACKING
		if (_state == STATE_ATTACKING || _state == STATE_SHOOTING) {
			m_arrow.m_group.setRenderingEnable(true);
			m_arrow.setState(STATE_SHOOTING);
			// The arrow is put in SHOOTING while the archer itself is put in ATTACKING.
			_state = STATE_ATTACKING;
		} else {
			m_arrow.m_group.setRenderingEnable(false);
			m_arrow.setState(_state);
		}
		super.setState(_state);
	}

	// Protected operations

	/** Updates arrows position */
	protected void handleStateMoving(int _tick) {
		if (m_lastPosition != m_position) {
			m_arrow.m_position = m_position;
		}
		super.handleStateMoving(_tick);
	}

	/** Updates arrows position */
	protected void handleStateInit(int _tick) {
		m_arrow.m_position = m_position;
		super.handleStateInit(_tick);
	}
	
	/**
	 * Switches target of arrow.
	 */
	protected void handleStateAttacking(int _tick) {
		// Starts -1, so the first attack always sets a target; later the arrow is retargeted only
		// when the shoot position changes.
		if (m_lastShootPosition != m_shootPosition) {
			m_arrow.setTargetPosition(m_shootPosition, _tick);
			m_lastShootPosition = m_shootPosition; 
		}

		super.handleStateAttacking(_tick);
	}

	// Private data members
	
	/** Arrow. */
	private Arrow m_arrow;
	
	/** State information arrow. */
	private int m_lastShootPosition;

	// Protected constructors
	
	/**
	 * Protected constructor.
	 */
	protected Archer() {
		m_lastShootPosition = -1;
	}
}
