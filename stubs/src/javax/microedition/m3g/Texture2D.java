/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {

	public static final int FILTER_LINEAR = 209;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_CLAMP = 240;

	private Image2D m_image;
	private int m_blending;

	/**
	 * Any image is accepted, while M3G demands power-of-two sizes.
	 */
	public Texture2D(Image2D _image) { m_image = _image; }

	public void setBlending(int _function) { m_blending = _function; }

	/** Filtering and wrapping change nothing visible in this stand-in. */
	public void setFiltering(int _levelFilter, int _imageFilter) {}

	public void setWrapping(int _wrapS, int _wrapT) {}
}
