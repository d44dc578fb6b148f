/* Stand-in for the JSR 135 VideoControl, which MicroEmulator lacks: the members the camera screen
 * and the snapshot thread call. The camera stand-in (javax.microedition.media.CameraPlayer)
 * implements it. */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int _mode, Object _arg);

	void setDisplayLocation(int _x, int _y);

	void setDisplaySize(int _width, int _height) throws MediaException;

	void setVisible(boolean _visible);

	byte[] getSnapshot(String _imageType) throws MediaException;
}
