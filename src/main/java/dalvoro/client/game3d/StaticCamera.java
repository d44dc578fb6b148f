package dalvoro.client.game3d;

import java.io.IOException;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * This class implements some features needed by a static camera,
 * e.g. not changing it's location after once being placed.
 * 
 */
public class StaticCamera extends GameCamera {

	/** Constructor from a camera node stored in the world. */
	public StaticCamera(int _id) throws IOException {
		// The id must name a Camera node in the loaded world, or the cast throws
		// ClassCastException.
		m_camera = (Camera)Game3dEngine.getInstance().findNodeInWorld(_id);
		m_camera.getTransform(m_transform);
	}
	
	/** Constructor from Transform. */
	public StaticCamera(Transform _transform) {
		// This constructor stores the caller's Transform and sets no camera node.
		m_transform = _transform;
	}
}
