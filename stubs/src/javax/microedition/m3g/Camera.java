/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

public class Camera extends Node {

	/** The projection changes nothing visible in this stand-in. */
	public void setPerspective(float _fovy, float _aspectRatio, float _near, float _far) {}
}
