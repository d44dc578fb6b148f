/*
 * Holds one battlefield unit's combat numbers (position, unit count, hit points) together with its
 * M3G scene nodes and animation controllers. attack and rangeAttack change hp and size on this
 * object and on the target, while update(tick) runs the handler for the current state and rescales
 * the mesh whenever the size has changed. setState raises m_stateChanged, so each handler does its
 * one-time animation setup on the next update and then clears the flag. loadMesh must run before
 * initAnimation, and both must run before update, because the handlers use m_group, m_meshNode and
 * the controllers.
 */
package dalvoro.client.gameobjects;

import java.io.IOException;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

import dalvoro.client.game3d.Game3dEngine;
import dalvoro.client.game3d.Resources3D;
import dalvoro.client.model.UnitInfo;
import dalvoro.client.services.Log;
import dalvoro.utils.HelperConverter;
import dalvoro.utils.Util;

public abstract class GameObject {
	
	/**
	 * The type codes are matched against the ids from UnitInfo.getMultObjectId in the combat
	 * methods, and switched on in handleStateAttacking to choose a fight animation length.
	 */
	public final static short TYPE_NONE = -99;
	public final static short TYPE_ARCHER = 4;
	public final static short TYPE_KNIGHT = 3;
	public final static short TYPE_HORSE = 2;
	public final static short TYPE_SPEARMAN = 5;
	public final static short TYPE_ARROW = 0;
	public final static short TYPE_TEST_CUBE = 30;
	
	
	
	
	/**
	 * Each state except STATE_RUNNING has a case in update; for that value update only does the
	 * size check.
	 */
	public final static short STATE_STOPPED = 0;
	public final static short STATE_MOVING = 1;
	public final static short STATE_RUNNING = 2;
	public final static short STATE_ATTACKING = 3;
	public final static short STATE_DEFENDING = 4;
	public final static short STATE_DYING = 5;
	public final static short STATE_DEAD = 6;
	public final static short STATE_INIT = 7;
	public final static short STATE_SHOOTING = 8;
	public final static short STATE_SPAWNING = 9;
	
	public final static short ARCHER_RANGE = 10;
	public final static short	ARCHER_DAMAGE	= 2;
	
	protected boolean m_debug = false;
	
	/**
	 * The two transforms are allocated here so that the debug logging in loadMesh has objects to
	 * print.
	 */
	public GameObject() {
		m_startTime = -1;
		m_transform = new Transform();
		m_originalRotation = new Transform();
	}

	/**
	 * Position on the battlefield
	 */
	public short				m_position      = 0;
	/**
	 * Set by rangeAttack to the target's position at the moment of the shot.
	 */
	public short				m_shootPosition = 0;
	/**
	 * Number of soldiers in the unit. The combat methods keep it equal to ceil(m_hp / hit points
	 * per soldier), and update rescales the mesh when it changes.
	 */
	public int					m_size          = 1;
	public UnitInfo				m_unitInfo;
	public int					m_hp;
	/**
	 * Decides whether loadMesh turns the mesh around, how the INIT state is handled, and on which
	 * side of m_position a melee hit is shown.
	 */
	protected boolean				m_isAttacker;
	public long					m_spawnedTime;
	
	/**
	 * Type of this unit
	 * Is one of the follwoing:
	 * TYPE_SPEARMAN, TYPE_HORSE... 
	 */
	public  short 				m_type;

	/** the current state of this object */
	public short                m_state        = STATE_INIT;
	/**
	 * Starts true so the first update performs the setup for STATE_INIT.
	 */
	public boolean              m_stateChanged = true;
	protected int					m_startTime;
	
	
	protected Transform m_transform;
	protected Transform m_originalRotation;


	/**
	 * A change away from DEAD is logged but still applied. The flag is raised even when the state
	 * is the same, so setting the same state again restarts that state's animations on the next
	 * update.
	 */
	public void setState(short _state) {
		if(m_state==GameObject.STATE_DEAD && _state!=GameObject.STATE_DEAD){
			Log.info(this, "ERROR: Zombie, Game Object changed state from DEAD to something else ("+_state+")");
		}
		m_state = _state;
		m_stateChanged = true;
	}
	
	
	/**
	 * Resolves a whole melee in one call. Each side's multiplier is the entry in its own UnitInfo
	 * whose object id equals the other side's type, or 1.0 if there is none; the first match wins.
	 * Per-round damage is fixed from the sizes at the start, so losses during the fight do not
	 * weaken either side. Example: attacker hp 30, size 3, 2 attack points, multiplier 1.5 deals
	 * 9; defender hp 20, size 2, 3 attack points, multiplier 1 deals 6; 10 hit points each. The
	 * rounds go 24/11, 18/2, 12/-7. The attacker ends with size 2, and the defender is clamped to
	 * 0/0.
	 */
	public void attack(GameObject _target) {
		Log.info(this, " attacking " + _target.getClass().toString());
		
		// Get attacker multiplier
		float attackerMultiplier = 1.0f;
		// getMultObjectId and getMultiplier are read as parallel arrays, so index i of one pairs
		// with index i of the other.
		int[] objIds = m_unitInfo.getMultObjectId();
		for (int i = 0; i < objIds.length; ++i) {
			if (objIds[i] == _target.m_type) {
				attackerMultiplier = m_unitInfo.getMultiplier()[i];
				break;
			}
		}
		Log.info(this,"Attacker multiplier: "+attackerMultiplier);
		
		// Get defender multiplier
		float defenderMultiplier = 1.0f;
		objIds = _target.m_unitInfo.getMultObjectId();
		for (int i = 0; i < objIds.length; ++i) {
			if (objIds[i] == m_type) {
				defenderMultiplier = _target.m_unitInfo.getMultiplier()[i];
				break;
			}
		}
		Log.info(this,"Defender multiplier: "+defenderMultiplier);
		
		// Calculate the damage
		int damageAttacker = (int)(m_unitInfo.getAttackPoints() * m_size * attackerMultiplier);
		int damageDefender = (int)(_target.m_unitInfo.getAttackPoints() * _target.m_size * defenderMultiplier);
		
		Log.info(this,"Damage Attacker: "+damageAttacker+" Defender: "+damageDefender);
		Log.info(this,"Attacker: ("+m_size+"/"+m_hp+") Defender: ("+_target.m_size+"/"+_target.m_hp+")");
		
		// exchange hits until one side is gone
		while (m_hp > 0 && _target.m_hp > 0) {
			m_hp -= damageDefender;
			_target.m_hp -= damageAttacker;
                        // ceil: subtract 1 and then do integer divide
			m_size =(m_hp + m_unitInfo.getHitPoints()-1)/ m_unitInfo.getHitPoints();
			_target.m_size =(_target.m_hp + _target.m_unitInfo.getHitPoints()-1)/ _target.m_unitInfo.getHitPoints();
		}
		
		// The ceil formula can leave negative hp and sizes of 0 or below, so the loser is clamped
		// to exactly 0 hp and 0 size.
		if (m_hp <= 0) {
			m_hp = 0;
			m_size = 0;
		}
		if (_target.m_hp <= 0) {
			_target.m_hp = 0;
			_target.m_size = 0;
		}
		Log.info(this,"Attacker: ("+m_size+"/"+m_hp+") Defender: ("+_target.m_size+"/"+_target.m_hp+")");

	}

	/**
	 * A single shot with no return damage, and the target's own multiplier is not used. Example: 2
	 * attack points, size 4, multiplier 1 gives 8 damage. A target with hp 15 and 10 hit points
	 * drops to hp 7 and size (7+9)/10 = 1.
	 */
	public void rangeAttack(GameObject _target) {
		m_shootPosition = _target.m_position;
		float multiplier = 1.0f;
		int[] objIds = m_unitInfo.getMultObjectId();
		for (int i = 0; i < objIds.length; ++i) {
			if (objIds[i] == _target.m_type) {
				multiplier = m_unitInfo.getMultiplier()[i];
				break;
			}
		}
		Log.info(this,"Range Attacker: ("+m_size+"/"+m_hp+") Target: ("+_target.m_size+"/"+_target.m_hp+")");
		int damage = (int)(m_unitInfo.getAttackPoints() * m_size * multiplier);
		Log.info(this,"Damage Attacker: "+damage);
			
		// do 1 hit!
		_target.m_hp -= damage;
		_target.m_size = (_target.m_hp + _target.m_unitInfo.getHitPoints()-1) / _target.m_unitInfo.getHitPoints();
		if (_target.m_hp <= 0) {
			_target.m_hp = 0;
			_target.m_size = 0;
		}
		Log.info(this,"Range Attacker: ("+m_size+"/"+m_hp+") Target: ("+_target.m_size+"/"+_target.m_hp+")");
	}
	
	
	/**
	 * Refills hp for the new size and drops any earlier damage: size 2 with hp 13 at 10 hit points
	 * becomes size 3 with hp 30.
	 */
	public void increaseSize() {
		m_size += 1;
		m_hp = m_unitInfo.getHitPoints() * m_size;
	}
	
	
	/**
	 * After the state handler runs, the mesh is rescaled if the size differs from the last scaled
	 * size. m_lastUnitSize starts at -1, so the first update always scales, which needs m_meshNode
	 * to be loaded.
	 */
	public void update(int _tick) {
		switch (m_state) {
		case GameObject.STATE_STOPPED:
			handleStateStopped(_tick);
			break;
		case GameObject.STATE_MOVING:
			handleStateMoving(_tick);
			break;
		case GameObject.STATE_ATTACKING:
			handleStateAttacking(_tick);
			break;
		case GameObject.STATE_DEFENDING:
			handleStateDefending(_tick);
			break;
		case GameObject.STATE_DYING:
			handleStateDying(_tick);						
			break;
		case GameObject.STATE_DEAD:
			handleStateDead(_tick);
			break;
		case GameObject.STATE_SPAWNING:
			handleStateSpawning(_tick);
			break;
		case GameObject.STATE_INIT:
			handleStateInit(_tick);
			break;
		case GameObject.STATE_SHOOTING:
			handleStateShooting(_tick);
			break;
		}
		if ( m_lastUnitSize!= m_size) {
			scaleUnit();
			m_lastUnitSize = m_size;
		}

	}

	/* variables for the 3D data */
	protected int                     m_lastPosition     = -1;

	protected int m_lastUnitSize = -1;

	
	protected KeyframeSequence        m_moveSequence;
	protected AnimationController m_moveAnimation;
	protected AnimationController m_initAnimation;
	protected AnimationController m_dyingAnimation;
	protected AnimationController m_walkingAnimation;
	protected AnimationController m_standingAnimation;
	protected AnimationController m_fightAnimation;

	/**
	 * A factor applied on top of the size-based scale in scaleUnit. loadMesh resets it to 1.
	 */
	protected float                     m_initScale = 1.0f;

	public Node                      m_meshNode;
	public Group                     m_group;

	/**
	 * Duplicates the shared node so each object has its own copy, and wraps it in a Group. The
	 * group carries the battlefield translation while the mesh carries rotation and scale.
	 * Defenders are turned 180 degrees about Y to face the other way. The cast needs a Mesh, and
	 * initAnimation later needs a SkinnedMesh.
	 */
	public void loadMesh(Node _meshNode) throws IOException {
		
		m_meshNode = (Node) _meshNode.duplicate();
		m_group = new Group();
		// the mesh is added to a group
		m_group.addChild(m_meshNode);
		
		m_initScale = 1.0f;
		if (!m_isAttacker) {
			m_meshNode.postRotate(180.0f, 0.0f, 1.0f, 0.0f);
		}

		// set texture blend mode and update alpha threshold
		Mesh mesh = (Mesh) m_meshNode;
		// Only submesh 0 is set up. A vertex buffer without colors gets opaque white, the texture
		// is modulated, and alpha blending with a zero threshold is set so the ALPHA tracks added
		// in initAnimation can fade the unit in and out.
		if(mesh.getSubmeshCount()>0){
				VertexBuffer vertexBuff = mesh.getVertexBuffer();
				if (vertexBuff.getColors() == null)
					vertexBuff.setDefaultColor(0xffffffff);

				Appearance appear = mesh.getAppearance(0);
				Texture2D texture = appear.getTexture(0);
				if (texture != null) {
					texture.setBlending(Texture2D.FUNC_MODULATE);
					appear.setTexture(0, texture);
				}
				CompositingMode mode = appear.getCompositingMode();
				if (mode == null) {
					mode = new CompositingMode();
				}
				mode.setAlphaThreshold(0.0f);
				mode.setBlending(CompositingMode.ALPHA);
				appear.setCompositingMode(mode);
		}
		
		if(m_debug){
			Log.info(this, "Orientaion: " + HelperConverter.MatrixToString(m_originalRotation));
			Log.info(this, "Node.getTransform().get(): " + HelperConverter.MatrixToString(m_transform));
			
		}
	}

	/**
	 * Scale is applied to the mesh node, not the group, so the group translation set by
	 * updateNodeTransform is not scaled.
	 */
	protected void scaleUnit() {
		float scale = Util.getScaleValue(m_size);
		scale *= m_initScale;
		
		if(m_debug){
			Log.info(this, "Size: "+m_size+"; Scale: "+scale);
		}
		m_meshNode.setScale(scale, scale, scale);
	}

	/**
	 * Walking, standing and fight controllers are found in the world at resource id +10, +20 and
	 * +40. Each is replaced by a private copy that is bound to this skeleton. If the IOException
	 * path leaves any controller null, an empty one is created, so later setWeight and setPosition
	 * calls have a target. The three sequences built here are a move track from -delta to 0 on z
	 * relative to the group, an alpha fade-in (0 to 1) for spawning and an alpha fade-out (1 to 0)
	 * for dying. CONSTANT repeat holds each at its last keyframe.
	 */
	protected void initAnimation(int _resourceId) throws IOException {
		try {
			m_walkingAnimation =  Game3dEngine.getInstance().findAnimationInWorld(_resourceId+10, m_meshNode);
			m_standingAnimation = Game3dEngine.getInstance().findAnimationInWorld(_resourceId+20, m_meshNode);
			m_fightAnimation = Game3dEngine.getInstance().findAnimationInWorld(_resourceId+40, m_meshNode);
		      /*
	         * Give each animation its own duplicated controller and move the
	         * matching skeleton tracks over to it.
	         */
	        m_walkingAnimation = setNewAnimationController((SkinnedMesh) m_meshNode, m_walkingAnimation);
	        m_standingAnimation = setNewAnimationController((SkinnedMesh) m_meshNode, m_standingAnimation);
	        m_fightAnimation = setNewAnimationController((SkinnedMesh) m_meshNode, m_fightAnimation);
	        
	        
		} catch (IOException e) {
			/* This is a fail safe: if something went wrong, load an empty controller, so the program will at least not break */
			Log.info(this, "Can't find Animation controller for resource with Id = '"+_resourceId+"'" +
					"\nMessage: "+e.getMessage());
		}
		// If something did go wrong, we don't have any controllers, so create new ones 
		if(m_walkingAnimation == null){
			m_walkingAnimation = new AnimationController();
		}
		if(m_standingAnimation == null){
			m_standingAnimation = new AnimationController();
		}
		if(m_fightAnimation == null){
			m_fightAnimation = new AnimationController();
		}
		
		
		float delta = Game3dEngine.getInstance().getDeltaIndexPosition();
		m_moveSequence = new KeyframeSequence(2, 3, KeyframeSequence.LINEAR);
		m_moveSequence.setRepeatMode(KeyframeSequence.CONSTANT);

		m_moveSequence.setKeyframe(0, 0, new float[] { 0, 0, -delta });
		m_moveSequence.setKeyframe(1, Resources3D.ANIMATION_WALK_DURATION, new float[] { 0, 0, 0 });
		m_moveSequence.setDuration(Resources3D.ANIMATION_WALK_DURATION);

		AnimationTrack moveTrack = new AnimationTrack(m_moveSequence, AnimationTrack.TRANSLATION);
		m_moveAnimation = new AnimationController();
		moveTrack.setController(m_moveAnimation);
		m_meshNode.addAnimationTrack(moveTrack);

		KeyframeSequence initSequence = new KeyframeSequence(2, 1, KeyframeSequence.LINEAR);
		initSequence.setRepeatMode(KeyframeSequence.CONSTANT);
		initSequence.setKeyframe(0, 0, new float[] { 0 });
		initSequence.setKeyframe(1, Resources3D.ANIMATION_SPAWNING_DURATION, new float[] { 1 });
		initSequence.setDuration(Resources3D.ANIMATION_SPAWNING_DURATION);

		m_initAnimation = new AnimationController();
		AnimationTrack initTrack = new AnimationTrack(initSequence, AnimationTrack.ALPHA);
		initTrack.setController(m_initAnimation);

		m_meshNode.addAnimationTrack(initTrack);

		KeyframeSequence dyingSequence = new KeyframeSequence(2, 1, KeyframeSequence.LINEAR);
		dyingSequence.setRepeatMode(KeyframeSequence.CONSTANT);
		dyingSequence.setKeyframe(0, 0, new float[] { 1 });
		dyingSequence.setKeyframe(1, Resources3D.ANIMATION_DYING_DURATION, new float[] { 0 });
		dyingSequence.setDuration(Resources3D.ANIMATION_DYING_DURATION);

		m_dyingAnimation = new AnimationController();
		AnimationTrack dyingTrack = new AnimationTrack(dyingSequence, AnimationTrack.ALPHA);
		dyingTrack.setController(m_dyingAnimation);

		m_meshNode.addAnimationTrack(dyingTrack);

		// The walk cycle plays at 2.4 times normal speed.
		m_walkingAnimation.setSpeed(2.4f, 0);

		// In M3G an active interval with equal start and end means always active, so only the
		// weights below decide which animations have an effect.
		m_walkingAnimation.setActiveInterval(0, 0);
		m_standingAnimation.setActiveInterval(0, 0);
		m_moveAnimation.setActiveInterval(0, 0);
		m_initAnimation.setActiveInterval(0, 0);
		m_dyingAnimation.setActiveInterval(0, 0);
		m_fightAnimation.setActiveInterval(0, 0);

		m_initAnimation.setWeight(1);
		m_dyingAnimation.setWeight(0);
		m_walkingAnimation.setWeight(0);
		m_standingAnimation.setWeight(1);
		m_moveAnimation.setWeight(0);
		m_fightAnimation.setWeight(0);

	}
	
	  /**
	   * Duplicates the controller and moves every skeleton track driven by the old controller onto
	   * the copy. This lets this object's weights and positions change without touching other
	   * nodes that still use the old controller. The skeleton is read from m_meshNode.
	   */
	  private AnimationController setNewAnimationController(SkinnedMesh _meshNode, AnimationController _controller) {
             Group bones = ((SkinnedMesh)m_meshNode).getSkeleton();
             
	        /* Duplicate the controller and let it control all animation tracks of the merged model. */
	        AnimationController newController = (AnimationController) _controller.duplicate();

	        setAnimationController(bones, _controller, newController);

	        return newController;
	    }

	    /**
	     * Tracks bound to the old controller are collected first and then swapped. Removing tracks
	     * inside the first loop would shift the indices being walked. Every child is cast to
	     * Group, so the skeleton must contain only Groups.
	     */
	    private void setAnimationController(Group _bones, AnimationController _oldController, AnimationController _newController) {
	        int num = _bones.getChildCount();
	        /*
	         * Walk the bone groups recursively; every track driven by the old controller
	         * is replaced by a duplicate driven by the new controller.
	         */
	        for (int i = 0; i < num; i++) {
	            Group skeletonGrp = (Group) _bones.getChild(i);
	            int tracks = skeletonGrp.getAnimationTrackCount();
	            if (tracks > 0) {
	                /*
	                 * Collect the matching tracks first, then replace them.
	                 */
	                AnimationTrack tmpTracks[] = new AnimationTrack[tracks];
	                int k = 0;
	                for (int j = 0; j < tracks; j++) {
	                    AnimationTrack track = skeletonGrp.getAnimationTrack(j);
	                    AnimationController ctrl = track.getController();
	                    if (ctrl == _oldController) {
	                        tmpTracks[k] = track;
	                        ++k;
	                    }
	                }
                   for (int j = 0; j < k; j++) {
                       // duplicate the track and set the new controller
                       AnimationTrack track = tmpTracks[j];
                       AnimationTrack newtrack = (AnimationTrack) track.duplicate();
                       skeletonGrp.removeAnimationTrack(track);
                       skeletonGrp.addAnimationTrack(newtrack);
                       newtrack.setController(_newController);
                   }
	               
	            }
	                /*
	                 * if the iterated child is itself a group we want to descend this child node to check
	                 * if there are animation tracks to change.
	                 */
	                if (skeletonGrp.getChildCount() > 0) {
	                    setAnimationController(skeletonGrp, _oldController, _newController);
	                }
	            }
	        }

	/**
	 * Only z is set, from the engine's index-to-coordinate mapping; x and y are always 0.
	 */
	protected void updateNodeTransform() {
		float z = Game3dEngine.getInstance().getPositionByIndex(m_position);
		
			m_group.setTranslation(0,0,z);
	}

	/**
	 * Transform.get fills a row-major 4x4 matrix, so elements 3, 7 and 11 are the group's x, y and
	 * z translation.
	 */
	protected float [] getPositionVector(){
		float [] orig = new float[16];
		Transform trans = new Transform();
		m_group.getCompositeTransform(trans);
		trans.get(orig);
		return new float [] {orig[3],orig[7],orig[11]};	
	}
	
	
	public String getDebugString() {
		Transform trans = new Transform();
		m_group.getCompositeTransform(trans);

		float transMat[] = new float[16];
		trans.get(transMat);

		// Rounds to two decimals by adding 0.005 and truncating: 1.237 becomes 1.24. Because the
		// cast truncates toward zero, -1.237 becomes -1.23.
		float xCoord = ((int) ((transMat[3] + 0.005) * 100)) / 100.0f;
		float yCoord = ((int) ((transMat[7] + 0.005) * 100)) / 100.0f;
		float zCoord = ((int) ((transMat[11] + 0.005) * 100)) / 100.0f;

		return "(" + xCoord + ", " + yCoord + ", " + zCoord + "); 1D Pos: "
				+ m_position + "; size: " + m_size;
	}

	/**
	 * Does nothing if any controller is still null, as before initAnimation, so handleStateInit
	 * can run early.
	 */
	protected void disableAllAnimationController() {
		if ((m_initAnimation == null) || (m_dyingAnimation == null)
				|| (m_walkingAnimation == null)
				|| (m_standingAnimation == null) || (m_moveAnimation == null)
				|| (m_fightAnimation == null))
			return;

		m_initAnimation.setWeight(0);
		m_dyingAnimation.setWeight(0);
		m_walkingAnimation.setWeight(0);
		m_standingAnimation.setWeight(0);
		m_moveAnimation.setWeight(0);
		m_fightAnimation.setWeight(0);

	}

	/**
	 * Attackers stay hidden with all animations off until they are given another state. Defenders
	 * move straight to SPAWNING, and setState leaves the flag raised so the spawning setup runs on
	 * the next update.
	 */
	protected void handleStateInit(int _tick) {

		if (m_lastPosition != m_position) {
			updateNodeTransform();
			m_lastPosition = m_position;
		}

		if (m_stateChanged) {

			if (m_isAttacker) {
				disableAllAnimationController();
				m_group.setRenderingEnable(false);
				m_stateChanged = false;
			} else {
				setState(GameObject.STATE_SPAWNING);
				
			}
		}

	}

	/**
	 * Makes the group visible and restarts the alpha fade-in and standing pose at this tick. The
	 * object stays in this state until setState changes it.
	 */
	protected void handleStateSpawning(int _tick) {

		if (m_lastPosition != m_position) {
			updateNodeTransform();
			m_lastPosition = m_position;
		}

		if (m_stateChanged) {
			disableAllAnimationController();
			m_group.setRenderingEnable(true);

			m_initAnimation.setWeight(1);
			m_initAnimation.setPosition(0, _tick);

			m_standingAnimation.setWeight(1);
			m_standingAnimation.setPosition(0, _tick);
			m_stateChanged = false;
		}

		m_group.animate(_tick);

	}

	protected void handleStateStopped(int _tick) {
		if (m_debug) Log.info(this, "Stopped!");
		if (m_stateChanged) {
			disableAllAnimationController();
			m_standingAnimation.setWeight(1);
			m_standingAnimation.setPosition(0, _tick);
			m_stateChanged = false;
		}
		m_group.animate(_tick);
	}

	/**
	 * Each new position restarts the walk cycle and the move track and shifts the group. The mesh
	 * therefore starts delta behind the new spot and slides into place over the walk duration.
	 */
	protected void handleStateMoving(int _tick) {

		if (m_stateChanged) {
			disableAllAnimationController();
			m_moveAnimation.setWeight(1);
			m_walkingAnimation.setWeight(1);
			m_moveAnimation.setPosition(0, _tick);
			m_walkingAnimation.setPosition(0, _tick);
			m_stateChanged = false;
		}

		if (m_lastPosition != m_position) {
			m_moveAnimation.setPosition(0, _tick);
			m_walkingAnimation.setPosition(0, _tick);
			updateNodeTransform();
			m_lastPosition = m_position;
		}

		m_group.animate(_tick);
	}

	/**
	 * Plays the alpha fade-out from full to zero over the dying duration.
	 */
	protected void handleStateDying(int _tick) {
		if (m_stateChanged) {
			disableAllAnimationController();
			m_dyingAnimation.setWeight(1);
			m_dyingAnimation.setPosition(0, _tick);
			m_stateChanged = false;
		}
		m_group.animate(_tick);
	}

	/**
	 * Hides both the group and the mesh and skips animate, so a dead object stays invisible.
	 */
	protected void handleStateDead(int _tick) {
		if (m_stateChanged) {
			disableAllAnimationController();
			m_group.setRenderingEnable(false);
			m_meshNode.setRenderingEnable(false);
			m_stateChanged = false;
		}
	}

	/**
	 * The fight animation is looped by hand. Once its position passes the length for this type, it
	 * restarts at this tick and, except for archers, a hit is shown on the next index toward the
	 * enemy: an attacker at 5 shows it at 6, a defender at 5 at 4. Types not listed in the switch
	 * never restart.
	 */
	protected void handleStateAttacking(int _tick) {
		// Melee Fight

		if (m_stateChanged) {
			disableAllAnimationController();
			m_fightAnimation.setWeight(1);
			m_fightAnimation.setPosition(0, _tick);
			m_stateChanged = false;
		}

		float animPos = m_fightAnimation.getPosition(_tick);

		boolean resetAnim = false;

		switch (m_type) {
		case TYPE_HORSE:
			resetAnim = (animPos > Resources3D.ANIMATION_FIGHT_DURATION_HORSE);
			break;
		case TYPE_KNIGHT:
			resetAnim = (animPos > Resources3D.ANIMATION_FIGHT_DURATION_KNIGHT);
			break;
		case TYPE_ARCHER:
			resetAnim = (animPos > Resources3D.ANIMATION_FIGHT_DURATION_ARCHER);
			break;	
		case TYPE_SPEARMAN:
			resetAnim = (animPos > Resources3D.ANIMATION_FIGHT_DURATION_PIKES);
			break;
		}

		if (resetAnim) {
			if (m_type != TYPE_ARCHER) {
				Game3dEngine.getInstance().displayHit(100 ,
						(m_position + (m_isAttacker ? 1 : -1)));
			}
			m_fightAnimation.setPosition(0, _tick);
		}
		m_group.animate(_tick);
	}

	/**
	 * Defending uses the same fight loop and hit display as attacking.
	 */
	protected void handleStateDefending(int _tick) {
		handleStateAttacking(_tick);
	}



	/**
	 * Empty here, so the SHOOTING state neither animates nor changes anything unless a subclass
	 * overrides this method.
	 */
	protected void handleStateShooting(int _tick) {
	}




}
