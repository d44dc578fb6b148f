/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class World extends Group {

	private Camera m_activeCamera;
	private Background m_background;

	public void setActiveCamera(Camera _camera) { m_activeCamera = _camera; }

	public void setBackground(Background _background) { m_background = _background; }
}
