/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Mesh extends Node {

	private VertexBuffer m_vertices;
	private IndexBuffer[] m_submeshes;
	private Appearance[] m_appearances;

	public Mesh(VertexBuffer _vertices, IndexBuffer _submesh, Appearance _appearance) {
		// Null arguments are kept here, while M3G throws NullPointerException.
		m_vertices = _vertices;
		m_submeshes = new IndexBuffer[] { _submesh };
		m_appearances = new Appearance[] { _appearance };
	}

	public int getSubmeshCount() { return m_submeshes.length; }

	public VertexBuffer getVertexBuffer() { return m_vertices; }

	public Appearance getAppearance(int _index) { return m_appearances[_index]; }
}
