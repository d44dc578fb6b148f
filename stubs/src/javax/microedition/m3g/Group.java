/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

	private Vector m_children = new Vector();

	public void addChild(Node _child) {
		// A World child is accepted here, while M3G refuses it.
		if (_child.m_parent != null) {
			throw new IllegalArgumentException("Node already has a parent");
		}
		_child.m_parent = this;
		m_children.addElement(_child);
	}

	public void removeChild(Node _child) {
		if (m_children.removeElement(_child)) {
			_child.m_parent = null;
		}
	}

	public Node getChild(int _index) { return (Node) m_children.elementAt(_index); }

	public int getChildCount() { return m_children.size(); }

	public Object3D find(int _userID) {
		Object3D found = super.find(_userID);
		for (int i = 0; found == null && i < m_children.size(); i++) {
			found = getChild(i).find(_userID);
		}
		return found;
	}

	/** A duplicated group holds duplicates of the children. */
	void copyOwnState() {
		super.copyOwnState();
		Vector children = m_children;
		m_children = new Vector();
		for (int i = 0; i < children.size(); i++) {
			addChild((Node) ((Node) children.elementAt(i)).duplicate());
		}
	}
}
