/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {

	public static final int ALPHA = 256;
	public static final int ORIENTATION = 268;
	public static final int TRANSLATION = 275;

	private KeyframeSequence m_sequence;
	private int m_property;
	private AnimationController m_controller;

	/**
	 * Unlike M3G, this stub accepts a null sequence or a mismatched property without throwing.
	 */
	public AnimationTrack(KeyframeSequence _sequence, int _property) {
		m_sequence = _sequence;
		m_property = _property;
	}

	public AnimationController getController() { return m_controller; }

	public void setController(AnimationController _controller) { m_controller = _controller; }

	public Object3D find(int _userID) {
		Object3D found = super.find(_userID);
		if (found == null && m_controller != null) {
			found = m_controller.find(_userID);
		}
		return (found == null) ? m_sequence.find(_userID) : found;
	}
}
