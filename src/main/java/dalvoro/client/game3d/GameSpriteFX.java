package dalvoro.client.game3d;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.ServiceProvider;

/**
 * This class implements a sprite featuring billboard functionality. It is
 * intended for short visual effects.
 * 
 */
public class GameSpriteFX implements MessageDispatcher {
	
	/** Default constructor initializing all members. */
	public GameSpriteFX(Image2D _image) {
		// Each sprite gets its own Appearance so its blending setting does not affect other
		// sprites.
		Appearance app = new Appearance();
		CompositingMode compMode = new CompositingMode();
		// Alpha blending lets the transparent parts of the image show the scene behind the effect.
		compMode.setBlending(CompositingMode.ALPHA);
		app.setCompositingMode(compMode);
		// Scaled sprite, so its size follows the distance to the camera like any other scene
		// object.
		m_sprite = new Sprite3D(true, _image, app);
		m_sprite.setRenderingEnable(false);
	}

	// Public operations (MessageDispatcher)
	
	public boolean dispatch(Message _msg) {
		// Only the hide message from the timer started in display() is handled; returning false
		// leaves other messages to other dispatchers.
		if (_msg.m_type == MSG_HIDE) {
			m_active = false;
			m_sprite.setRenderingEnable(false);
			return true;
		}
		return false;
	}
	
	// Public operations
	
	/** Returns the underlying M3G representation. */
	public Sprite3D getSprite() { return m_sprite; }
	
	/**
	 * Makes the sprite visible for _time milliseconds at position
	 * (_x, _y, _z).
	 */
	public void display(int _time, float _x, float _y, float _z) {
		// Set before the timer fires; a second display() before the hide starts another timer, and
		// the first timer to expire hides the sprite.
		m_active = true;
		m_sprite.setTranslation(_x, _y, _z);
		m_sprite.setRenderingEnable(true);
		
		// One-shot timer that hides the sprite again
		ServiceProvider.getInstance().getTimerService().addTimer(
				this, MSG_HIDE, (short) 1, _time);
	}
	
	/** Is sprite currently displayed. */
	public boolean isActive() { return m_active; }

	// Private data members
	
	/** Sprite currently visible. */
	private boolean m_active = false;
	
	/** Underlying M3G sprite object. */
	private Sprite3D m_sprite;

	/** Msg ID. */
	private static final int MSG_HIDE = 901;

}
