/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Appearance extends Object3D {

	/**
	 * There are always two units here, while in M3G the count varies by device.
	 */
	private Texture2D[] m_textures = new Texture2D[2];
	private CompositingMode m_compositingMode;
	private Fog m_fog;
	private int m_layer;

	public Texture2D getTexture(int _index) { return m_textures[_index]; }

	public void setTexture(int _index, Texture2D _texture) { m_textures[_index] = _texture; }

	public CompositingMode getCompositingMode() { return m_compositingMode; }

	public void setCompositingMode(CompositingMode _mode) { m_compositingMode = _mode; }

	public void setFog(Fog _fog) { m_fog = _fog; }

	public void setLayer(int _layer) { m_layer = _layer; }
}
