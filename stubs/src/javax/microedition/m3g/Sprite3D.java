/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Sprite3D extends Node {

	private Image2D m_image;
	private Appearance m_appearance;

	/**
	 * The scaled flag is dropped, unlike in M3G's Sprite3D.
	 */
	public Sprite3D(boolean _scaled, Image2D _image, Appearance _appearance) {
		m_image = _image;
		m_appearance = _appearance;
	}
}
