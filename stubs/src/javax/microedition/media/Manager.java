/* Stand-in for the JSR 135 Manager (MicroEmulator's createPlayer(String) returns null): a
 * capture:// locator gives the camera stand-in, CameraPlayer; other locators are not supported. */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	public static Player createPlayer(String _locator) throws IOException, MediaException {
		if (_locator != null && _locator.startsWith("capture://")) {
			return new CameraPlayer();
		}
		// A null locator also lands here; JSR 135 throws IllegalArgumentException instead.
		throw new MediaException("No player for " + _locator);
	}
}
