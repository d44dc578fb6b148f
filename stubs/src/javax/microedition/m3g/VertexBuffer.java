/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

	private VertexArray m_positions;
	private VertexArray[] m_texCoords = new VertexArray[2];
	private VertexArray m_colors;
	private int m_defaultColor = 0xFFFFFFFF;

	/**
	 * Scale and bias are dropped, while M3G applies them to positions.
	 */
	public void setPositions(VertexArray _positions, float _scale, float[] _bias) { m_positions = _positions; }

	public void setTexCoords(int _index, VertexArray _texCoords, float _scale, float[] _bias) { m_texCoords[_index] = _texCoords; }

	public VertexArray getColors() { return m_colors; }

	public void setDefaultColor(int _argb) { m_defaultColor = _argb; }
}
