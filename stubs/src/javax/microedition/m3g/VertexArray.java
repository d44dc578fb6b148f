/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {

	private int m_components;
	private short[] m_values;

	/**
	 * The component size is ignored, while M3G stores bytes for size 1.
	 */
	public VertexArray(int _numVertices, int _numComponents, int _componentSize) {
		m_components = _numComponents;
		m_values = new short[_numVertices * _numComponents];
	}

	public void set(int _firstVertex, int _numVertices, short[] _values) {
		System.arraycopy(_values, 0, m_values, _firstVertex * m_components, _numVertices * m_components);
	}
}
