/*
 * Builds and runs the M3G scene for a battle view. initialize loads a base world and several unit
 * model files, merging every loaded child into m_world, which then serves as a library searched by
 * user id; what is actually drawn (terrain meshes, cameras, billboards and hit sprites) is moved
 * or added into the separate m_scene. Game objects join the scene through register, and each frame
 * the caller runs update, which steps timers, the camera, billboard alignment and objects, then
 * render. The constructor publishes the instance for getInstance, and initialize must finish
 * before register, update, render or key input, since they use m_scene, m_fog and m_camera.
 */
package dalvoro.client.game3d;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.utils.Float11;
import dalvoro.utils.HelperConverter;
import dalvoro.utils.Util;

public class Game3dEngine implements MessageDispatcher{
	
	//Camera Stuff
	private static final int KEY_CAMERA_SWITCH			= Canvas.KEY_NUM1;
	private static final int KEY_CAMERA_LOOK_UP			= Canvas.UP;
	private static final int KEY_CAMERA_LOOK_DOWN		= Canvas.DOWN;
	private static final int KEY_CAMERA_LOOK_LEFT		= Canvas.LEFT;
	private static final int KEY_CAMERA_LOOK_RIGHT		= Canvas.RIGHT;
	private static final int KEY_CAMERA_MOVE_FORWARD	= Canvas.KEY_NUM4;
	private static final int KEY_CAMERA_MOVE_BACKWARD	= Canvas.KEY_STAR;
	private static final int KEY_CAMERA_MOVE_UP			= Canvas.KEY_NUM3;
	private static final int KEY_CAMERA_MOVE_DOWN		= Canvas.KEY_NUM6;
	private static final int KEY_CAMERA_STRAFE_LEFT		= Canvas.KEY_NUM7;
	private static final int KEY_CAMERA_STRAFE_RIGHT	= Canvas.KEY_NUM9;
	private static final int MAX_SPRITE_FX = 20;
	
	//Singleton
	private static Game3dEngine m_instance;
	/**
	 * Library built from all loaded files; nodes are looked up here by id and some are moved out
	 * into m_scene.
	 */
	private World m_world;
	private Vector m_gameObjects;
	
	/**
	 * The world that render actually draws.
	 */
	private World m_scene;	
	
	// cameras
	private int m_curCamera;
	/**
	 * Cameras cycled by the switch key; m_curCamera indexes into this list.
	 */
	private Vector m_cameras;
	private GameCamera m_camera;
	private boolean m_userChangeableCam;
	private Vector m_billboards;
	private GameCamera m_winScreenCamera = null;
	private boolean m_useFreeLookCameras = false;
	
	//Start and End postions
	private Node m_AttackerPosition;
	private Node m_DefenderPosition;
	
	//Transformation Postions
	private Transform m_TransAttack ;
	private Transform m_TransDef;
	
	//Distance
	private float m_distance = 0;
	
	//Step
	private float m_deltaDistance = 0;
	
	//Test
	private float[] m_attackArray; 
	private float[] m_defendArray;
	
	/**
	 * Fixed pool of MAX_SPRITE_FX hit sprites that displayHit reuses.
	 */
	private Vector m_spriteFX;
	
	//Debug
	private boolean m_debug = false;
	private short m_debugI = 0;
	
	//Fog
	private Fog m_fog = null;
	
	
	public Game3dEngine(){

		m_instance = this;
		m_gameObjects = new Vector<GameObject>();
		m_cameras = new Vector<GameCamera>();
		m_billboards = new Vector<GameBillboard>();
		
		// Init the scale lookup table
		Util.initScaleLookupTable();
		
	}
	
	/**
	 * Needs initialize to have run, because it adds the object's group to m_scene and applies
	 * m_fog to the first appearance of its mesh node, which must be a Mesh for the cast to
	 * succeed.
	 */
	public void register(GameObject _go){
		m_gameObjects.addElement(_go);
		m_scene.addChild(_go.m_group);
		((Mesh)_go.m_meshNode).getAppearance(0).setFog(m_fog);
	}
	
	public void unregister(GameObject _go){
		m_gameObjects.removeElement(_go);
		m_scene.removeChild(_go.m_group);
	}
	
	/**
	 * Order matters: m_world must exist before the unit files merge into it, and m_scene before
	 * createWorld, the cameras, billboards and sprites add to it. createWorld also creates m_fog,
	 * which register uses later.
	 */
	public void  initialize() throws IOException{
		
		// Load world (batch!)
		Object3D[] allNodes = Loader.load("/assets3d/world.m3g");
        // If the base file holds several World objects, the last one found is kept.
        for (int i = 0; i < allNodes.length; i++) {
            if (allNodes[i] instanceof World) {
               m_world = (World) allNodes[i];
            }
        }
		
		// Load all models		
        loadM3GFile(Resources3D.RESOURCE_UNIT_HORSE_FILE);
        loadM3GFile(Resources3D.RESOURCE_UNIT_KNIGHT_FILE);
        loadM3GFile(Resources3D.RESOURCE_UNIT_ARCHER_FILE);
        loadM3GFile(Resources3D.RESOURCE_UNIT_PIKES_FILE);
        
		// Init the scene
		m_scene = new World();
		// Color and depth clearing are off on this background; render clears the target itself
		// with Graphics3D.clear(null) before drawing.
		Background bg = new Background();
		bg.setColorClearEnable(false);
		bg.setDepthClearEnable(false);
		m_scene.setBackground(bg);
		
		// Find start and end position nodes
		findStartAndEndPositions();
		
		// create the world
		createWorld();
		
		// Load Cameras
		createCameras();
		
		// Load Billboards
		loadBillboards();
		
		//Load FX
		createSpriteFX();
		
		FPSCounter.initialize();
		
		if (m_debug){
			
		}
	}
	
	
	private void loadM3GFile(String _m3gFile) throws IOException {
		/* Load the model. */
		System.out.println("Loading: " + _m3gFile);
		Object3D[] allNodes = Loader.load(_m3gFile);
        World world = null;
        int i;
        
        // get World instance
        for (i = 0; i < allNodes.length; i++) {
            if (allNodes[i] instanceof World) {
               world = (World) allNodes[i];
               break;
            }
        }
        
        if (world == null){
        	throw new NullPointerException("World Instance not found in m3g file!");
        }
        
        // Move all children of the loaded world into the main world
        while(world.getChildCount() > 0){
        	Node n = world.getChild(0);
        	world.removeChild(n); 
        	m_world.addChild(n);
        }
	}
	
	private void createSpriteFX() throws IOException{
		m_spriteFX = new Vector();
		Image2D hit = new Image2D(Image2D.RGBA, Image.createImage(Resources3D.IMAGE_HIT));
		
		// All sprites are created up front and added to the scene; displayHit only reuses inactive
		// ones, so at most MAX_SPRITE_FX hits show at once.
		for (int i = 0; i < MAX_SPRITE_FX; i++){
			GameSpriteFX sprite = new GameSpriteFX(hit);
			m_spriteFX.addElement(sprite);
			m_scene.addChild(sprite.getSprite());
		}
	}
	
	private void createCameras() throws IOException{
		if(m_useFreeLookCameras){
			m_cameras.addElement(new AnimatedCamera(Resources3D.STARTUP_CAMERA));
			m_cameras.addElement(new FreelookCamera(Resources3D.CAMERA_2));  
		    m_cameras.addElement(new FreelookCamera(Resources3D.CAMERA_1));
		    m_cameras.addElement(new FreelookCamera(Resources3D.CAMERA_3));  
		}else{
			// Index 0 is the animated startup camera and becomes the active one below; the three
			// static cameras follow in the order CAMERA_3, CAMERA_2, CAMERA_1.
			m_cameras.addElement(new AnimatedCamera(Resources3D.STARTUP_CAMERA));
			m_cameras.addElement(new StaticCamera(Resources3D.CAMERA_3));  
		    m_cameras.addElement(new StaticCamera(Resources3D.CAMERA_2));
		    m_cameras.addElement(new StaticCamera(Resources3D.CAMERA_1));  
		}
		m_userChangeableCam = true;
		m_curCamera = 0;
		m_camera = (GameCamera) m_cameras.elementAt(m_curCamera);

		// load winning screen camera
		m_winScreenCamera = new StaticCamera(Resources3D.CAMERA_0);
		// Added only so the loop below moves its camera node into m_scene too; it is then taken
		// out of the cycle list so the switch key never reaches it.
		m_cameras.addElement(m_winScreenCamera);
		
		// add cameras to scene
		Enumeration objs = m_cameras.elements();
		while (objs.hasMoreElements()){
			Camera cam = ((GameCamera)objs.nextElement()).getCamera();
			
			((Group)cam.getParent()).removeChild(cam);
			
			m_scene.addChild(cam);
		}
		
		//Remove WinningCamera -> no active camera
		m_cameras.removeElement(m_winScreenCamera);
		
		// Set initial cam position
	    m_camera.getCamera().setTranslation(0, 0, 0);
	    m_camera.getCamera().setScale(1, 1, 1);
	    m_camera.getCamera().setOrientation(0, 1, 1, 1);
	    
	    m_scene.setActiveCamera(m_camera.getCamera());
	}
	
	private void createWorld() throws IOException{
		//Start fogging
		if (m_fog == null){
			   m_fog = new Fog();
			   m_fog.setColor(0xAAAAAA);
			   m_fog.setDensity(0.075F);
			   m_fog.setMode(Fog.EXPONENTIAL);
		}	
		
		// Moves each node in the RESOURCE_WORLD id range from m_world into m_scene; every such
		// node must be a Mesh whose first appearance has a texture.
		for(int i = Resources3D.RESOURCE_WORLD_START; i < Resources3D.RESOURCE_WORLD_START + Resources3D.RESOURCE_WORLD_COUNT; i++){
			// meshes & models
			Node curNode = findNodeInWorld(i);
				   				
			// Attach geometry/model group to scene
			((Group)curNode.getParent()).removeChild(curNode);
			m_scene.addChild(curNode);
						
			//Set texture filtering, fog and layer
			((Mesh)curNode).getAppearance(0).getTexture(0).setFiltering(Texture2D.FILTER_LINEAR,
						Texture2D.FILTER_LINEAR);
			((Mesh)curNode).getAppearance(0).setFog(m_fog);
			((Mesh)curNode).getAppearance(0).setLayer(-1);
		}
	}
	
	private void loadBillboards() throws IOException{
		Image2D tree = new Image2D(Image2D.RGBA, Image.createImage(Resources3D.IMAGE_TREE));
		Image2D bush = new Image2D(Image2D.RGBA, Image.createImage(Resources3D.IMAGE_BUSH));
		
		// Tree billboards use ids 140 to 150. The bush loop has no iterations because the bush
		// count is 0.
		for(int i = Resources3D.RESOURCE_BILLBOARD_TREE_START; i < Resources3D.RESOURCE_BILLBOARD_TREE_START + Resources3D.RESOURCE_BILLBOARD_TREE_COUNT; i++){
			Transform transform = new Transform();
			((Node)m_world.find(i)).getCompositeTransform(transform);
			m_billboards.addElement(new GameBillboard(tree, transform));
		}
		for(int i = Resources3D.RESOURCE_BILLBOARD_BUSH_START; i < Resources3D.RESOURCE_BILLBOARD_BUSH_START + Resources3D.RESOURCE_BILLBOARD_BUSH_COUNT; i++){
			Transform transform = new Transform();
			((Node)m_world.find(i)).getTransform(transform);
			m_billboards.addElement(new GameBillboard(bush, transform));
		}
		
		Enumeration objs = m_billboards.elements();
    	while (objs.hasMoreElements()){
    		GameBillboard board = (GameBillboard)objs.nextElement();
    		m_scene.addChild(board.getBillboard());
    		// Each board's Z axis is aligned to the scene's Y axis; the Y target has no reference
    		// node, so the node passed to align in update, the camera, serves for it.
    		board.getBillboard().setAlignment(m_scene, Node.Y_AXIS, null, Node.ORIGIN);
    	}
	}
	
	private void findStartAndEndPositions() throws IOException{
		
		m_AttackerPosition = findNodeInWorld(Resources3D.META_OBJ_ID_ATTACKER_POS);
		m_DefenderPosition = findNodeInWorld(Resources3D.META_OBJ_ID_DEFENDER_POS);
		
		//Transformation Postions
		m_TransAttack  = new Transform();
		m_TransDef = new Transform();
		
		// Local transforms of the two marker nodes; Transform.get fills a row-major 4x4 array, so
		// indices 3, 7 and 11 hold the x, y and z translation.
		m_AttackerPosition.getTransform(m_TransAttack);
		m_DefenderPosition.getTransform(m_TransDef);
		
		//Test
		m_attackArray = new float[16]; 
		m_defendArray = new float[16];
		
		m_TransAttack.get(m_attackArray);
		m_TransDef.get(m_defendArray);
		
		// Only the z difference counts, since track positions vary only along z. With attacker z 2
		// and defender z 10, m_distance is 8 and m_deltaDistance, one index step, is 8/40 = 0.2.
		m_distance = m_defendArray[11] - m_attackArray[11];

		float pos1 = getPositionByIndex(1);
		float pos2 = getPositionByIndex(2);
		m_deltaDistance = pos2 - pos1;	
		
		if (m_debug){
			Log.info(this, new StringBuffer().append("Attack Matrix: ").append(HelperConverter.MatrixToString(m_attackArray)).toString());
			Log.info(this, new StringBuffer().append("Defend Matrix: ").append(HelperConverter.MatrixToString(m_defendArray)).toString());		
			Log.info(this, new StringBuffer().append("\nDistance: ").append(m_distance).append("; deltaDist: ").append(m_deltaDistance).toString());
		}
	}
	
	/**
	 * Maps an index on a 40-step track to a z coordinate: index 0 gives the attacker's z, 40 the
	 * defender's, and values outside 0..40 extrapolate. With attacker z 2 and distance 8, index 20
	 * gives 2 + 8*0.5 = 6.
	 */
	public float getPositionByIndex(int _index){
		float ratio = _index / 40.0f;
		float dZ = this.m_distance*ratio;
				
		return dZ + m_attackArray[11];
		
	}
	

	/**
	 * Copies _origTransform into _newTransform and post-translates it by the track z, so the
	 * offset applies in the original transform's local frame.
	 */
	public void getPositionTransform(int _index, Transform _origTransform, Transform _newTransform){
				
		float z = getPositionByIndex(_index);
		
		_newTransform.set(_origTransform);
		_newTransform.postTranslate(0, 0, z);

	}
	
	public float getDeltaIndexPosition(){
		
		return this.m_deltaDistance;
		
	
	}
	
	public Node findNodeInWorld(int _id) throws IOException{
		Object3D temp = m_world.find(_id);

		if (temp == null){
			throw new IOException("Could not find resource with id: " + _id);
		}
		return (Node) temp;	
	}
	
	/**
	 * A null _node searches the whole library world, otherwise only that node's subtree. A missing
	 * id or one that is not an animation raises IOException, as findNodeInWorld does.
	 */
	public AnimationController findAnimationInWorld(int _id, Node _node) throws IOException{
		Object3D temp = null;
		
		if (_node == null){
			_node = m_world;
		}
		
		temp = _node.find(_id);
		
		if (temp == null){
			throw new IOException("Could not find resource with id: " + _id);
		}
		
		if(!(temp instanceof AnimationController)){
			throw new IOException("Animation id (" + _id + ") supplied is not an animation.");
		}
		
		return (AnimationController)temp;
	}
	
	/**
	 * Uses the first inactive pooled sprite, or drops the hit when all are active. The point is
	 * pulled 0.2 units toward the camera's translation so the sprite sits in front of the unit: a
	 * hit 5 units straight ahead of the camera ends up 4.8 units away. When the hit is at the
	 * camera, the scale is 0 and the point stays unchanged.
	 */
	private void displayHit(int duration, float _x, float _y, float _z){
		Enumeration e = m_spriteFX.elements();
		while (e.hasMoreElements()){
			GameSpriteFX sprite = (GameSpriteFX)e.nextElement();
			if (!sprite.isActive()){
				float[] transArray = new float[16];
				m_camera.getTransform().get(transArray);

				float vx = transArray[3] - _x;
				float vy = transArray[7] - _y;
				float vz = transArray[11] - _z;
				
				float unified = (float)Math.sqrt(Float11.pow(vx, 2) + Float11.pow(vy, 2) + Float11.pow(vz, 2));
				unified = unified == 0 ? 0 : (1f/unified * 0.2f);
				
				vx *= unified;
				vy *= unified;
				vz *= unified;
				
				sprite.display(duration, _x + vx, _y + vy, _z + vz);
				return;
			}
		}
	
	}
	
	public void displayHit(int duration, int _index){
		// Places the hit at the attacker marker's x, 0.4 above its y, and the track z for _index.
		float x = m_attackArray[3];
		float y = m_attackArray[7] + 0.4f;
		float z = getPositionByIndex(_index);
		
		displayHit(duration, x, y, z);		
	}
	
	public boolean dispatch(Message _msg){
		// Message 3001 drops the camera passed as its parameter from the cycle, returns to camera
		// index 0 and re-enables switching; other types return false as unhandled.
		if (_msg.m_type == 3001){
			m_cameras.removeElement(_msg.m_parameter);
			this.setCamera(0);
			m_userChangeableCam = true;
			return true;
		}
			
		return false;
	}	
	
    public void update(int _tick){
    	ServiceProvider.getInstance().getTimerService().tick();
    	
    	FPSCounter.update();
    	
    	// The camera updates before the billboards align, so they face its pose for this frame.
    	m_camera.update(_tick);
    	
    	Enumeration objs;
		objs = m_billboards.elements();
    	while (objs.hasMoreElements()){
    		GameBillboard board = (GameBillboard)objs.nextElement();
    		board.getBillboard().align(m_camera.getCamera());
    	}
    	
    	//update all game objects
    	objs = m_gameObjects.elements();
		while (objs.hasMoreElements()){
			GameObject go = (GameObject)objs.nextElement();
			go.update(_tick);
		}
    }
    
    public void render(Graphics _g){
    	Graphics3D g = Graphics3D.getInstance();
    	// bindTarget must be matched by releaseTarget before the 2D debug text below draws on the
    	// same Graphics.
    	g.bindTarget(_g, true, Graphics3D.ANTIALIAS | Graphics3D.DITHER | Graphics3D.TRUE_COLOR | Graphics3D.OVERWRITE);
    	g.clear(null);
    	g.render(m_scene); 
        g.releaseTarget();
        
        if(m_debug){
        	GameObject go;
        	// Debug rows are 10 pixels apart starting at y 10; objects of other types still
        	// advance the row counter but draw nothing.
        	m_debugI = 0;
        	Enumeration objs = m_gameObjects.elements();
    		while (objs.hasMoreElements()){
    			go = (GameObject)objs.nextElement();
    			m_debugI++;
    			_g.setColor(Util.COLOR_ORANGE);
    			switch(go.m_type){
    				case GameObject.TYPE_ARROW:
    					_g.drawString(new StringBuffer().append(m_debugI).append("> Arro: ").append(go.getDebugString()).toString(), 5, m_debugI*10, Graphics.TOP|Graphics.LEFT);
    					break;
    				case GameObject.TYPE_HORSE:
    					_g.drawString(new StringBuffer().append(m_debugI).append("> Hrse: ").append(go.getDebugString()).toString(), 5, m_debugI*10, Graphics.TOP|Graphics.LEFT);
    					break;					
    				case GameObject.TYPE_KNIGHT:
    					_g.drawString(new StringBuffer().append(m_debugI).append("> Kngh: ").append(go.getDebugString()).toString(), 5, m_debugI*10, Graphics.TOP|Graphics.LEFT);
    					break;
    				case GameObject.TYPE_ARCHER:
    					_g.drawString(new StringBuffer().append(m_debugI).append("> Arch: ").append(go.getDebugString()).toString(), 5, m_debugI*10, Graphics.TOP|Graphics.LEFT);
    					break;
    				case GameObject.TYPE_SPEARMAN:
    					_g.drawString(new StringBuffer().append(m_debugI).append("> Sper: ").append(go.getDebugString()).toString(), 5, m_debugI*10, Graphics.TOP|Graphics.LEFT);
    					break;
    			}
    		}	
        }
    }
    
    /**
     * Returns the most recently constructed engine, or null before the first one.
     */
    public static Game3dEngine getInstance(){
    	return m_instance;
    }
    
    public void keyPressed(int _keyCode){
		switch (_keyCode){
			case KEY_CAMERA_LOOK_UP:
				m_camera.lookUp();
				break;
			case KEY_CAMERA_LOOK_LEFT:
				m_camera.lookLeft();
				break;
			case KEY_CAMERA_LOOK_RIGHT:
				m_camera.lookRight();
				break;
			case KEY_CAMERA_LOOK_DOWN:
				m_camera.lookDown();
				break;
			case KEY_CAMERA_MOVE_FORWARD:
				m_camera.moveForward();
				break;
			case KEY_CAMERA_MOVE_BACKWARD:
				m_camera.moveBackward();
				break;
			case KEY_CAMERA_MOVE_UP:
				m_camera.moveUp();
				break;
			case KEY_CAMERA_MOVE_DOWN:
				m_camera.moveDown();
				break;
			case KEY_CAMERA_STRAFE_LEFT:
				m_camera.strafeLeft();
				break;
			case KEY_CAMERA_STRAFE_RIGHT:
				m_camera.strafeRight();
				break;
		}
	}
    
	/**
	 * Mirrors keyPressed, so holding a key keeps turning or moving the camera.
	 */
	public void keyRepeated(int _keyCode){
		switch (_keyCode){
			case KEY_CAMERA_LOOK_UP:
				m_camera.lookUp();
				break;
			case KEY_CAMERA_LOOK_LEFT:
				m_camera.lookLeft();
				break;
			case KEY_CAMERA_LOOK_RIGHT:
				m_camera.lookRight();
				break;
			case KEY_CAMERA_LOOK_DOWN:
				m_camera.lookDown();
				break;
			case KEY_CAMERA_MOVE_FORWARD:
				m_camera.moveForward();
				break;
			case KEY_CAMERA_MOVE_BACKWARD:
				m_camera.moveBackward();
				break;
			case KEY_CAMERA_MOVE_UP:
				m_camera.moveUp();
				break;
			case KEY_CAMERA_MOVE_DOWN:
				m_camera.moveDown();
				break;
			case KEY_CAMERA_STRAFE_LEFT:
				m_camera.strafeLeft();
				break;
			case KEY_CAMERA_STRAFE_RIGHT:
				m_camera.strafeRight();
				break;
		}
	}

	public void keyReleased(int _keyCode){
		switch (_keyCode){
		case KEY_CAMERA_SWITCH:
			if (m_userChangeableCam){
				nextCamera();
			}
			break;
		}
	}
	
	private void nextCamera(){
		if(m_cameras.size() > 0){
			// Wraps to the start: with four cameras, index 3 goes to 0. The size check keeps an
			// empty list, as left by setWinningCamera, from a modulo by zero.
			setCamera((m_curCamera + 1) % m_cameras.size());
		}
	}
	
	private void setCamera(int _camera){
		m_curCamera = _camera;
		m_camera = (GameCamera)m_cameras.elementAt(_camera);
		
		m_scene.setActiveCamera(m_camera.getCamera());
	}
	
	/**
	 * Empties the cycle list, so the switch key does nothing afterwards; createCameras already
	 * placed the winning camera in m_scene, so it can be made active directly.
	 */
	public void setWinningCamera(){
		m_cameras.removeAllElements();
		m_curCamera = 0;
		m_camera = m_winScreenCamera;
		
		m_scene.setActiveCamera(m_winScreenCamera.getCamera());
	}
	
}
