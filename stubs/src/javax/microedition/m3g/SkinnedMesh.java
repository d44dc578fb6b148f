/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh {

	private Group m_skeleton;

	public SkinnedMesh(VertexBuffer _vertices, IndexBuffer _submesh, Appearance _appearance, Group _skeleton) {
		super(_vertices, _submesh, _appearance);
		m_skeleton = _skeleton;
	}

	public Group getSkeleton() { return m_skeleton; }
}
