/* Stand-in for JSR 184 (M3G), which no registry serves: scene graph kept for real, nothing drawn. */
package javax.microedition.m3g;

/** The renderer: it draws nothing. */
public class Graphics3D {

	public static final int ANTIALIAS = 2;
	public static final int DITHER = 4;
	public static final int TRUE_COLOR = 8;
	public static final int OVERWRITE = 16;

	private static Graphics3D s_instance = new Graphics3D();

	public static Graphics3D getInstance() { return s_instance; }

	/**
	 * Rebinding is allowed here, while M3G throws IllegalStateException.
	 */
	public void bindTarget(Object _target, boolean _depthBuffer, int _hints) {}

	public void clear(Background _background) {}

	public void render(World _world) {}

	public void releaseTarget() {}
}
