/*
 * Runs a scripted 3D battle demo on a full-screen canvas. initStage2 creates the engine and ten
 * game objects: four attackers at positions 0 to 10 and six defenders at 20 to 40. It then starts
 * run on its own thread. run drives a time-based script of state and position changes, and each
 * frame it updates and renders the engine, flushes and sleeps 5 ms until stop clears m_running.
 * keyPressed handles pound and 0 itself and passes other keys to the engine.
 */
package dalvoro.client.game3d;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import dalvoro.client.gameobjects.Archer;
import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.gameobjects.GameObjectFactory;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;

public class Game3dCanvas extends GameCanvas implements Runnable {
	private Game3dEngine m_engine;
	private volatile boolean m_running;
	private Graphics m_graphics;
	private long m_startTime;
	private GameObject m_attacker;
	private GameObject m_knight;
	private GameObject m_defArcher;
	private GameObject m_defKnight;
	private GameObject m_spear;
	private Archer m_archer;
	private GameObject m_defHorse;
	private GameObject m_defArcher2;
	/**
	 * Every object created in initStage2, in creation order; the spawning and dying loops walk
	 * this list.
	 */
	private Vector m_gameObjects;

	public Game3dCanvas() {
		super(false);
		setFullScreenMode(true);
		m_running = false;
		m_gameObjects = new Vector();
	}

	/**
	 * Must run before key events arrive, since keyPressed uses m_engine and the named objects
	 * directly. If the engine or any object fails with IOException, the stack trace is printed and
	 * the MIDlet quits.
	 */
	public void initStage2() {
		m_engine = new Game3dEngine();
		try {
			m_engine.initialize();

			m_attacker = GameObjectFactory.CreateHorse(true);
			m_gameObjects.addElement(m_attacker);
			m_archer = GameObjectFactory.CreateArcher(true);
			m_gameObjects.addElement(m_archer);
			m_archer.m_position = 2;

			m_spear = GameObjectFactory.CreateSpearman(true);
			m_gameObjects.addElement(m_spear);
			m_spear.m_position = 10;

			m_knight = GameObjectFactory.CreateKnight(true);
			m_gameObjects.addElement(m_knight);
			m_knight.m_position = 4;

			m_defKnight = GameObjectFactory.CreateKnight(false);
			m_gameObjects.addElement(m_defKnight);
			m_defKnight.m_position = 20;

			m_defHorse = GameObjectFactory.CreateHorse(false);
			m_gameObjects.addElement(m_defHorse);
			m_defHorse.m_position = 28;
			
			GameObject gameObj = GameObjectFactory.CreateSpearman(false);
			m_gameObjects.addElement(gameObj);
			gameObj.m_position = 32;

			gameObj = GameObjectFactory.CreateKnight(false);
			m_gameObjects.addElement(gameObj);
			gameObj.m_position = 36;

			m_defArcher2 = GameObjectFactory.CreateArcher(false);
			m_gameObjects.addElement(m_defArcher2);
			m_defArcher2.m_position = 38;
			
			m_defArcher = GameObjectFactory.CreateArcher(false);
			m_gameObjects.addElement(m_defArcher);
			m_defArcher.m_position = 40;
			
			// The render thread starts only after every object exists, because run() dereferences
			// them all. The flag is set before it starts, so an earlier stop() is not undone.
			m_running = true;
			new Thread(this).start();
		} catch (IOException e) {
			e.printStackTrace();
			((Test3dMIDlet) ServiceProvider.getInstance().getMidlet()).quit();
		}
	}

	public void run() {
		m_startTime = System.currentTimeMillis();

		// The attacking horse is placed at 0 only here, once the thread has started.
		m_attacker.m_position = 0;

		m_graphics = getGraphics();

		int timeSinceStep = 0;

		int dt = 0;
		int lastTime = 0;
		while (m_running) {
			try {
				// Milliseconds since the loop started. dt feeds the step accumulator, which is
				// reset to 0 rather than reduced, so steps come more than 1000 ms apart.
				int time = (int) (System.currentTimeMillis() - m_startTime);
				dt = time - lastTime;
				lastTime = time;

				// scripted demo sequence, advanced about once per second
				timeSinceStep += dt;
				if (timeSinceStep > 1000) {
					timeSinceStep = 0;
					// Thresholds are tested from latest to earliest, so at each step only the
					// latest phase already passed acts. For example, at 43000 ms only the 42000
					// branch runs.
					if (time > 51000) {
						if (m_spear.m_state != GameObject.STATE_DEAD) {
							m_spear.setState(GameObject.STATE_DEAD);
						}
					} else if (time > 47000) {
						if (m_spear.m_state != GameObject.STATE_DYING) {
							m_spear.setState(GameObject.STATE_DYING);
							m_defHorse.setState(GameObject.STATE_STOPPED);
							m_defArcher2.setState(GameObject.STATE_STOPPED);
							m_defArcher.setState(GameObject.STATE_STOPPED);
							m_knight.setState(GameObject.STATE_STOPPED);
							m_archer.setState(GameObject.STATE_STOPPED);
							m_attacker.setState(GameObject.STATE_STOPPED);
						}
					} else if (time > 42000) {
						if (m_defKnight.m_state != GameObject.STATE_DEAD) {
							m_defKnight.setState(GameObject.STATE_DEAD);
						}
						if (m_spear.m_state != GameObject.STATE_ATTACKING) {
							m_spear.setState(GameObject.STATE_ATTACKING);
							m_defHorse.setState(GameObject.STATE_ATTACKING);
							m_defArcher2.setState(GameObject.STATE_ATTACKING);
							m_defArcher.setState(GameObject.STATE_ATTACKING);
							
							m_defArcher2.m_shootPosition = m_spear.m_position;
							m_defArcher.m_shootPosition = m_spear.m_position;
							m_archer.m_shootPosition = m_defHorse.m_position;
							m_knight.setState(GameObject.STATE_ATTACKING);
							m_archer.setState(GameObject.STATE_ATTACKING);
							m_attacker.setState(GameObject.STATE_ATTACKING);
						}
					} else if (time > 34000) {
						// The state check makes these state changes happen once, on entering the
						// phase, while the positions below advance on every step.
						if (m_spear.m_state != GameObject.STATE_MOVING) {
							m_spear.setState(GameObject.STATE_MOVING);
							m_knight.setState(GameObject.STATE_MOVING);
							m_archer.setState(GameObject.STATE_MOVING);
							m_attacker.setState(GameObject.STATE_MOVING);
							m_defKnight.setState(GameObject.STATE_DEAD);
						}
						m_spear.m_position++;
						m_knight.m_position++;
						m_archer.m_position++;
						m_attacker.m_position++;
					} else if (time > 30000) {
						if (m_defKnight.m_state != GameObject.STATE_DYING) {
							m_defKnight.setState(GameObject.STATE_DYING);
							m_archer.setState(GameObject.STATE_STOPPED);
							m_spear.setState(GameObject.STATE_STOPPED);
						}
					} else if (time > 7000) {
						// Marching moves the four attackers one position per step until the knight
						// reaches 13, nine steps from 4. Then the archer targets the defending
						// knight and the fight starts. Nothing moves unless the horse is still
						// MOVING.
						if (m_attacker.m_state == GameObject.STATE_MOVING) {
							if (m_knight.m_position < 13) {
								m_spear.m_position++;
								m_knight.m_position++;
								m_archer.m_position++;
								m_attacker.m_position++;
								m_attacker.m_shootPosition = m_knight.m_position;
								m_defArcher.m_shootPosition = m_knight.m_position;
								Log.info(this, "Position: " + m_knight.m_position);
							} else {
								m_archer.m_shootPosition = m_defKnight.m_position;
								if (m_defKnight.m_state != GameObject.STATE_ATTACKING) {
									m_spear.setState(GameObject.STATE_ATTACKING);
									m_archer.setState(GameObject.STATE_ATTACKING);
									m_defKnight.setState(GameObject.STATE_ATTACKING);
								}
							}
						}
					} else if (time > 4000) {
						m_attacker.setState(GameObject.STATE_MOVING);
						m_knight.setState(GameObject.STATE_MOVING);
						m_spear.setState(GameObject.STATE_MOVING);
						m_archer.setState(GameObject.STATE_MOVING);
					} else if (time > 500) {
						Enumeration objs = m_gameObjects.elements();
						while (objs.hasMoreElements()) {
							GameObject go = (GameObject) objs.nextElement();
							if (go.m_state != GameObject.STATE_SPAWNING) {
								go.setState(GameObject.STATE_SPAWNING);
							}
						}
					}
				}
				// Engine update and render run on every pass, not just on script steps. An
				// exception here or in the script is logged, and the loop flushes and goes on to
				// the next frame.
				m_engine.update(time);
				m_engine.render(m_graphics);
			} catch (final Exception e) {
				e.printStackTrace();
				Log.error("FUCK - 3D Renderer abgschmiert", e.getMessage());
			}
			flushGraphics();
			try {
				Thread.sleep(5);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void keyPressed(int _keyCode) {
		// Negative codes are device-specific, so they are mapped to game actions.
		if (_keyCode < 0) {
			_keyCode = getGameAction(_keyCode);
		}
		// Pound toggles two modes. While the horse moves, six units attack, and the horse and the
		// defending archer aim at the attacking knight; otherwise the four attackers start moving.
		if (_keyCode == Canvas.KEY_POUND) {
			if (m_attacker.m_state == GameObject.STATE_MOVING) {
				m_attacker.setState(GameObject.STATE_ATTACKING);
				m_archer.setState(GameObject.STATE_ATTACKING);
				m_defArcher.setState(GameObject.STATE_ATTACKING);
				m_defKnight.setState(GameObject.STATE_ATTACKING);
				m_knight.setState(GameObject.STATE_ATTACKING);
				m_spear.setState(GameObject.STATE_ATTACKING);
				m_attacker.m_shootPosition = m_knight.m_position;
				m_defArcher.m_shootPosition = m_knight.m_position;
			} else {
				m_attacker.setState(GameObject.STATE_MOVING);
				m_knight.setState(GameObject.STATE_MOVING);
				m_spear.setState(GameObject.STATE_MOVING);
				m_archer.setState(GameObject.STATE_MOVING);
			}
		} else if (_keyCode == Canvas.KEY_NUM0) {
			// Key 0 toggles on the defending archer's state: unless it is DYING, every object not
			// yet DEAD is set to DYING; if it is DYING, every object respawns.
			if (m_defArcher.m_state != GameObject.STATE_DYING) {
				Enumeration objs = m_gameObjects.elements();
				while (objs.hasMoreElements()) {
					GameObject go = (GameObject) objs.nextElement();
					if (go.m_state != GameObject.STATE_DEAD) {
						// Objects already DEAD are left as they are; all others are set to
						// DYING.
						go.setState(GameObject.STATE_DYING);
					}
				}
			} else {
				Enumeration objs = m_gameObjects.elements();
				while (objs.hasMoreElements()) {
					GameObject go = (GameObject) objs.nextElement();
					if (go.m_state != GameObject.STATE_SPAWNING) {
						go.setState(GameObject.STATE_SPAWNING);
					}
				}
			}
		} else {
			// Any other key, including game actions mapped from negative codes, goes to the
			// engine.
			m_engine.keyPressed(_keyCode);
		}
	}

	/**
	 * Unlike keyPressed, repeats and releases forward every code to the engine, pound and 0
	 * included.
	 */
	protected void keyRepeated(int _keyCode) {
		if (_keyCode < 0) {
			_keyCode = getGameAction(_keyCode);
		}
		m_engine.keyRepeated(_keyCode);
	}

	protected void keyReleased(int _keyCode) {
		if (_keyCode < 0) {
			_keyCode = getGameAction(_keyCode);
		}
		m_engine.keyReleased(_keyCode);
	}

	/**
	 * m_running is volatile, so the render thread sees the change and exits after finishing its
	 * current frame.
	 */
	public void stop() {
		m_running = false;
	}
}
