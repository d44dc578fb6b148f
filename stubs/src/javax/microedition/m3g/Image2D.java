/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Image2D extends Object3D {

	public static final int RGBA = 100;

	private int m_format;
	private Object m_image;

	public Image2D(int _format, Object _image) {
		m_format = _format;
		m_image = _image;
	}
}
