/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Fog extends Object3D {

	public static final int EXPONENTIAL = 80;

	private int m_color;
	private float m_density;
	private int m_mode;

	public void setColor(int _rgb) { m_color = _rgb; }

	/**
	 * A negative density is kept, while M3G throws.
	 */
	public void setDensity(float _density) { m_density = _density; }

	public void setMode(int _mode) { m_mode = _mode; }
}
