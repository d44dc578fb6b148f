/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

	public static final int ALPHA = 64;

	private int m_blending;
	private float m_alphaThreshold;

	public void setBlending(int _mode) { m_blending = _mode; }

	/**
	 * Any threshold is kept, while M3G requires one from 0 to 1.
	 */
	public void setAlphaThreshold(float _threshold) { m_alphaThreshold = _threshold; }
}
