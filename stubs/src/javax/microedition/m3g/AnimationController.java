/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

/** Maps world time to sequence time: position = reference sequence time + speed * (world time - reference world time). */
public class AnimationController extends Object3D {

	private float m_weight = 1;
	private float m_speed = 1;
	private float m_refSequenceTime;
	private int m_refWorldTime;
	private int m_activeStart;
	private int m_activeEnd;

	/**
	 * Any weight is kept here, while M3G throws for a negative one.
	 */
	public void setWeight(float _weight) { m_weight = _weight; }

	public void setActiveInterval(int _start, int _end) {
		m_activeStart = _start;
		m_activeEnd = _end;
	}

	public void setPosition(float _sequenceTime, int _worldTime) {
		m_refSequenceTime = _sequenceTime;
		m_refWorldTime = _worldTime;
	}

	public float getPosition(int _worldTime) {
		return m_refSequenceTime + m_speed * (_worldTime - m_refWorldTime);
	}

	/** The position at _worldTime stays where it is; from there on it runs at the new speed. */
	public void setSpeed(float _speed, int _worldTime) {
		m_refSequenceTime = getPosition(_worldTime);
		m_refWorldTime = _worldTime;
		m_speed = _speed;
	}
}
