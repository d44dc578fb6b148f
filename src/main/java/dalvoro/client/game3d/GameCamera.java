/*
 * Base for the engine's cameras: it owns an M3G Camera node and a Transform and gives the update
 * and navigation hooks empty bodies, so a subclass overrides only the moves it supports.
 */
package dalvoro.client.game3d;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public abstract class GameCamera
{
	protected Camera m_camera;
	protected Transform m_transform;
	public GameCamera(){
		
		m_camera = new Camera();
		m_transform = new Transform();
		
	}
	
	/**
	 * Returns the held Transform itself; displayHit reads its translation as the camera position.
	 */
	public Transform getTransform(){
		return m_transform;
	}
	
	public Camera getCamera(){
		return m_camera;
	}
	
	// NULL functions, to be overridden.
	public void update(int _time){}
	public void lookUp(){}
	public void lookDown(){}
	public void lookLeft(){}
	public void lookRight(){}
	public void moveForward(){}
	public void moveBackward(){}
	public void moveUp(){}
	public void moveDown(){}
	public void strafeLeft(){}
	public void strafeRight(){}
}
