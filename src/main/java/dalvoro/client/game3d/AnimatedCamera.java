/*
 * Plays a camera animation found in the world by node id. The constructor rewinds animation track
 * 0 to position 0, and update animates by the time elapsed since its own first call, for up to
 * 9000 ms.
 */
package dalvoro.client.game3d;

import java.io.IOException;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

import dalvoro.client.message.Message;

public class AnimatedCamera extends GameCamera {
	private int m_startTime = -1;
	private int m_duration = -1;

	public AnimatedCamera(final int _id) throws IOException {
		m_camera = (Camera) Game3dEngine.getInstance().findNodeInWorld(_id);
		m_camera.getAnimationTrack(0).getController().setPosition(0f, 0);
		m_camera.getTransform(m_transform);
		m_duration = 9000; // milliseconds
	}

	public Transform getTransform() {
		m_camera.getCompositeTransform(m_transform);
		return m_transform;
	}

	public void update(int _time) {
		if (this.m_startTime == -1) {
			this.m_startTime = _time;
		}
		int timeElapsed = _time - this.m_startTime;

		// Past 9000 ms, message 3001 goes to the engine on every update call, not just once.
		if (timeElapsed <= this.m_duration) {
			try {
				this.m_camera.animate(timeElapsed);
			} catch (IllegalStateException ise) {
				System.out.println("ISE: timeElapsed = " + timeElapsed);
			}
		} else {
			// signal the engine that the camera animation has finished
			Message.sendMsg(Game3dEngine.getInstance(), 3001, this);
		}
	}
}
