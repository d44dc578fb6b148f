/*
 * Moves a camera in response to discrete commands: each look or move method changes m_transform by
 * 10 degrees or 0.5 units, and update copies that transform into the camera.
 */
package dalvoro.client.game3d;

import java.io.IOException;

import javax.microedition.m3g.Camera;

public class FreelookCamera extends GameCamera {

	private static final float ROTATION_STEP = 10.0f;
	private static final float MOVE_STEP = .5f;

	public FreelookCamera() {
		m_camera.setPerspective(60.0f, 4.0f / 3.0f, 0.1f, 100);
	}

	/**
	 * Starts from the world node's current transform, so the first update leaves the camera where
	 * it was.
	 */
	public FreelookCamera(final int _id) throws IOException {
		m_camera = (Camera) Game3dEngine.getInstance().findNodeInWorld(_id);
		m_camera.getTransform(m_transform);
	}

	public void update(int _tick) {
		m_camera.setTransform(m_transform);
	}

	/**
	 * postRotate and postTranslate apply in the camera's own frame, so forward means along the
	 * current view direction (negative z).
	 */
	public void lookUp() {
		m_transform.postRotate(ROTATION_STEP, 1.0f, 0f, 0f);
	}

	public void lookDown() {
		m_transform.postRotate(ROTATION_STEP, -1.0f, 0f, 0f);
	}

	public void lookLeft() {
		m_transform.postRotate(ROTATION_STEP, 0f, 1.0f, 0f);
	}

	public void lookRight() {
		m_transform.postRotate(ROTATION_STEP, 0f, -1.0f, 0f);
	}

	public void moveForward() {
		m_transform.postTranslate(0f, 0f, -MOVE_STEP);
	}

	public void moveBackward() {
		m_transform.postTranslate(0f, 0f, MOVE_STEP);
	}

	public void moveUp() {
		m_transform.postTranslate(0f, MOVE_STEP, 0f);
	}

	public void moveDown() {
		m_transform.postTranslate(0f, -MOVE_STEP, 0f);
	}

	public void strafeLeft() {
		m_transform.postTranslate(-MOVE_STEP, 0f, 0f);
	}

	public void strafeRight() {
		m_transform.postTranslate(MOVE_STEP, 0f, 0f);
	}
}
