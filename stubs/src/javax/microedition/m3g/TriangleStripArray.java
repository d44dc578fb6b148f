/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

	private int[] m_indices;
	private int[] m_stripLengths;

	public TriangleStripArray(int[] _indices, int[] _stripLengths) {
		m_indices = _indices;
		m_stripLengths = _stripLengths;
	}
}
