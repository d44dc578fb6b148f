/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Background extends Object3D {

	private boolean m_colorClear = true;
	private boolean m_depthClear = true;

	public void setColorClearEnable(boolean _enable) { m_colorClear = _enable; }

	public void setDepthClearEnable(boolean _enable) { m_depthClear = _enable; }
}
