/*
 * Drives a scripted 3D test scene: initStage2 builds and initializes a Game3dEngine, creates one
 * archer and starts a thread whose run loop advances a timed script, updates and renders the
 * engine, then flushes the off-screen buffer about every 5 ms. Key events are turned into game
 * actions when negative and passed to the engine, and stop clears the volatile flag the loop
 * tests.
 */
package dalvoro.client.game3d;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.gameobjects.GameObjectFactory;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;

public class Game3dCanvasTest1 extends GameCanvas implements Runnable{
	private Game3dEngine m_engine;
    private volatile boolean m_running;
    private Graphics m_graphics;
    private long m_startTime;
    
    private GameObject m_defArcher;
	
	public Game3dCanvasTest1(){
		super(false);
		setFullScreenMode(true);
		m_running = false;
	}
	
	/**
	 * Must run before any key event reaches the canvas, since the key handlers use m_engine
	 * without a null check. If the engine fails to load, the trace is printed and the MIDlet is
	 * asked to quit, so the loop never starts.
	 */
	public void initStage2(){
		m_engine = new Game3dEngine();
		try{
			m_engine.initialize();
			
			//testing...
			m_defArcher = GameObjectFactory.CreateArcher(false);
			m_defArcher.m_position = 20;
			
			// set before the thread starts, so an earlier stop() is not undone
			m_running = true;
			new Thread(this).start();
		} catch (IOException e) {
			e.printStackTrace();
			((Test3dMIDlet)ServiceProvider.getInstance().getMidlet()).quit();
		}
	}
	
	
	public void run(){
		m_startTime = System.currentTimeMillis();
		m_graphics = getGraphics();
		int timeSinceStep = 0;
		int dt = 0;
		int lastTime = 0;
		while(m_running){
            try{
				// Milliseconds since the loop started, cast to int; dt is the gap since the
				// previous frame.
				int time = (int)(System.currentTimeMillis() - m_startTime);
				dt = time - lastTime;
				lastTime = time;
				
				timeSinceStep += dt;
				// The script is checked only after more than 1000 ms have built up since the last
				// check. A check at time 4800 sets moving, one at 7000 sets attacking with shoot
				// position 10, and every check from 10001 to 51000 sets the winning camera again.
				if(timeSinceStep > 1000){
					timeSinceStep = 0;
							
					//testing
					if(time <= 10000+41000){
						if(time > 10000){
							m_engine.setWinningCamera();
						}else if(time > 5000){
							if (m_defArcher.m_state != GameObject.STATE_ATTACKING){
								m_defArcher.setState(GameObject.STATE_ATTACKING);
								m_defArcher.m_shootPosition = 10;
							}
						}else if(time > 4500){
							if (m_defArcher.m_state != GameObject.STATE_MOVING){
								m_defArcher.setState(GameObject.STATE_MOVING);
							}
						}else if(time > 500){
							if (m_defArcher.m_state != GameObject.STATE_SPAWNING){
								m_defArcher.setState(GameObject.STATE_SPAWNING);
							}
						}
					}
				}
				
				m_engine.update(time);
				m_engine.render(m_graphics);
            }catch(Exception e){
				e.printStackTrace();
            	Log.error("FUCK - 3D Renderer abgschmiert", e.getMessage());
            }
            flushGraphics();
            
            try{
            	Thread.sleep(5);
            }catch(InterruptedException e){
            	e.printStackTrace();
            }
		}
	}
	
	protected void keyPressed(int _keyCode){
		if(_keyCode < 0){
			// Negative codes are mapped to game actions such as Canvas.UP, the values the engine's
			// look keys compare against; positive codes such as KEY_NUM1 pass through unchanged.
			_keyCode = getGameAction(_keyCode);
		}
		switch (_keyCode){
			// ignored
			case Canvas.KEY_POUND:
			break;
			//Winning Camera
			case Canvas.KEY_NUM0:
				m_engine.setWinningCamera();
			break;
			default:
				m_engine.keyPressed(_keyCode);
			break;
		}
	}
	
	
	protected void keyRepeated(int _keyCode){
		if(_keyCode < 0){
			_keyCode = getGameAction(_keyCode);
		}
		m_engine.keyRepeated(_keyCode);
	}

	
	protected void keyReleased(int _keyCode){
		if(_keyCode < 0){
			_keyCode = getGameAction(_keyCode);
		}
		m_engine.keyReleased(_keyCode);
	}
	
	
	public void stop(){
		m_running = false;
	}
}
