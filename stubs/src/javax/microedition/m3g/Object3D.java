/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {

	private int m_userID;
	private Vector m_tracks = new Vector();

	public int getUserID() { return m_userID; }

	public void setUserID(int _userID) { m_userID = _userID; }

	/**
	 * A null or repeated track is added here, while M3G refuses both.
	 */
	public void addAnimationTrack(AnimationTrack _track) { m_tracks.addElement(_track); }

	public void removeAnimationTrack(AnimationTrack _track) { m_tracks.removeElement(_track); }

	public AnimationTrack getAnimationTrack(int _index) { return (AnimationTrack) m_tracks.elementAt(_index); }

	public int getAnimationTrackCount() { return m_tracks.size(); }

	/** Animation changes nothing visible in this stand-in. */
	public int animate(int _worldTime) { return 0; }

	/** This object, or the first object with that user id among the ones it references. */
	public Object3D find(int _userID) {
		if (m_userID == _userID) {
			return this;
		}
		for (int i = 0; i < m_tracks.size(); i++) {
			Object3D found = getAnimationTrack(i).find(_userID);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A copy that shares the objects this one references; nodes copy their own state. */
	public final Object3D duplicate() {
		try {
			Object3D copy = (Object3D) clone();
			copy.m_tracks = (Vector) m_tracks.clone();
			copy.copyOwnState();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Replaces, in a fresh copy, the state that must not be shared with the original. */
	void copyOwnState() {
	}
}
