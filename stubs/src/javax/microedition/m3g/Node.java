/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	public static final int NONE = 144;
	public static final int ORIGIN = 145;
	public static final int X_AXIS = 146;
	public static final int Y_AXIS = 147;
	public static final int Z_AXIS = 148;

	Node m_parent;
	private boolean m_renderingEnabled = true;

	public Node getParent() { return m_parent; }

	public void setRenderingEnable(boolean _enable) { m_renderingEnabled = _enable; }

	public boolean isRenderingEnabled() { return m_renderingEnabled; }

	/** Alignment changes nothing visible in this stand-in. */
	public void setAlignment(Node _zRef, int _zTarget, Node _yRef, int _yTarget) {}

	/**
	 * This does nothing, while M3G applies the alignments that were set.
	 */
	public void align(Node _reference) {}

	void copyOwnState() {
		m_parent = null;
	}
}
