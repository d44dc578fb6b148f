package dalvoro.client.gameobjects;

import java.io.IOException;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Node;

import dalvoro.client.game3d.Game3dEngine;
import dalvoro.client.game3d.Resources3D;

/**
 * This class contains client-side Game Object implementation.
 * 
 */
public class Arrow extends GameObject  {
	/**
	 * Creates a new mesh representing this GameObject.
	 */
	public void loadMesh(Node _meshNode) throws IOException {
		super.loadMesh(_meshNode);

		m_group.setRenderingEnable(false);
	}

	/** Empty controllers. Don't want to clutter with pointless animations. */
	protected void initAnimation(int _resourceId) throws IOException {
		// Empty controllers keep the base class from using null controllers when it switches
		// animations.
		m_initAnimation = new AnimationController();
		m_dyingAnimation = new AnimationController();
		m_walkingAnimation = new AnimationController();
		m_standingAnimation = new AnimationController();
		m_fightAnimation = new AnimationController();
	}
	
	/**
	 * Shoot target - only moving/rotating 1 axis.
	 */
	protected void loadAnimation() throws IOException {
		// Moving
		{
			// Create animation
			m_moveAnimation = new AnimationController();
			// Position
			m_moveSequence = new KeyframeSequence(5, 3, KeyframeSequence.SPLINE);
			// Looping replays the flight for as long as the shooting state lasts.
			m_moveSequence.setRepeatMode(KeyframeSequence.LOOP);
			m_moveSequence.setDuration(Resources3D.ANIMATION_ARROW_SHOOT_DURATION);

			AnimationTrack moveTrack = new AnimationTrack(m_moveSequence, AnimationTrack.TRANSLATION);
			moveTrack.setController(m_moveAnimation);

			m_meshNode.addAnimationTrack(moveTrack);

			// Rotation
			int rot_steps = 2;
			KeyframeSequence rotKS = 
				new KeyframeSequence(rot_steps, 4, KeyframeSequence.SLERP);
			// Attackers and defenders fire in opposite z directions, so the pitch arcs are
			// mirrored: 45 to -60 degrees or 135 to 240 degrees.
			if (m_isAttacker) {
				rotKS.setKeyframe(0, 0, rotXQuat(45));
				rotKS.setKeyframe(1, Resources3D.ANIMATION_ARROW_SHOOT_DURATION, rotXQuat(-60));
			} else {
				rotKS.setKeyframe(0, 0, rotXQuat(135));
				rotKS.setKeyframe(1, Resources3D.ANIMATION_ARROW_SHOOT_DURATION, rotXQuat(240));
			}
			rotKS.setRepeatMode(KeyframeSequence.LOOP);
			rotKS.setDuration(Resources3D.ANIMATION_ARROW_SHOOT_DURATION);
			
			AnimationTrack rotTrack = new AnimationTrack(rotKS, AnimationTrack.ORIENTATION);
			rotTrack.setController(m_moveAnimation);
			m_meshNode.addAnimationTrack(rotTrack);

			// An interval of 0 to 0 keeps the controller always active; its weight decides whether
			// it shows.
			m_moveAnimation.setActiveInterval(0, 0);
		}
	}

	/**
	 * Updates an arrows target.
	 */
	public void setTargetPosition(short _targetPosition, int _tick) {
		m_shootPosition = _targetPosition;
		float delta = Game3dEngine.getInstance().getDeltaIndexPosition();
		
		// Get delta
		int distance = Math.abs(m_position - _targetPosition);
		// Example: with a delta of 1.5 and a distance of 4 fields the arrow travels 6 units along
		// z; defenders get -6.
		float deltaDist = delta * distance;
		if (!m_isAttacker) {
			deltaDist *= -1;
		}
		// Keyframes 0 and 1 share time 0, as do 3 and 4, so launch and landing have a short fixed
		// approach direction for the spline, pointing along the flight (mirrored for defenders).
		float step = m_isAttacker ? 0.1F : -0.1F;
		m_moveSequence.setKeyframe(0, 0, new float[] {0, ARROW_START_END_HEIGHT, 0});
		m_moveSequence.setKeyframe(1, 0, new float[] {0, ARROW_START_END_HEIGHT+0.1F, step});
		// Midway the arrow reaches its peak height at half the distance.
		m_moveSequence.setKeyframe(2, Resources3D.ANIMATION_ARROW_SHOOT_DURATION/2, new float[] {0, ARROW_SHOOT_HEIGHT, 0.5F*deltaDist});
		m_moveSequence.setKeyframe(3, Resources3D.ANIMATION_ARROW_SHOOT_DURATION, new float[] {0, ARROW_START_END_HEIGHT-0.1F, deltaDist-step});
		m_moveSequence.setKeyframe(4, Resources3D.ANIMATION_ARROW_SHOOT_DURATION, new float[] {0, ARROW_START_END_HEIGHT, deltaDist});
		
		m_startTime = _tick;		
	}
	
	/**
	 * Update spawning.
	 */
	protected void handleStateSpawning(int _tick) {
		if (m_lastPosition != m_position) {
			// Just update position
			updateNodeTransform();
			m_lastPosition = m_position;
		}
	}
	
	/**
	 * Updates fight status. Shoots at current target.
	 */
	protected void handleStateShooting(int _tick) {
		// -1 means no shot has started yet, so the first tick becomes the start time.
		if (m_startTime == -1) {
			m_startTime = _tick;
		}
		if (m_stateChanged) {
			// Switch from previous animation
			disableAllAnimationController();
		
			m_moveAnimation.setWeight(1);

			m_stateChanged = false;
			// The sequence position is 0 at 70 ms after the current tick.
			m_moveAnimation.setPosition(0, _tick+70);
		}

		// Wrapper to balance animation cycles via "position".
		float seqTime = m_moveAnimation.getPosition(_tick);
		// After one full flight the start time is reset to the current tick.
		if (seqTime > Resources3D.ANIMATION_ARROW_SHOOT_DURATION) {
			m_startTime = _tick;
		}
		
		// Animate
		m_group.animate(_tick);
	}

	// Private operations
		
	/**
	 * Returns quaternion for selected rotation around x.
	 */
	private float[] rotXQuat(double angle) {
		double radianAngle;

		// Half the angle, as a rotation quaternion needs: 90 degrees gives sin(45°)≈0.707 and
		// cos(45°)≈0.707.
		radianAngle = Math.toRadians(angle)/2.0;
		
		float quatQ[] = new float[4];
		// Values are stored in x, y, z, w order; only x is non-zero for a rotation about the x
		// axis.
		quatQ[0] = (float) Math.sin( radianAngle );
		quatQ[1] = 0;
		quatQ[2] = 0;
		quatQ[3] = (float) Math.cos( radianAngle );
		
		return quatQ;
		
	}

	// Private constants
	private final static float ARROW_SHOOT_HEIGHT = 2.5F;
	/**
	 * Launch and landing height; ARROW_SHOOT_HEIGHT is the peak of the arc.
	 */
	private final static float ARROW_START_END_HEIGHT = 0.5F;

	/**
	 * Protected constructor.
	 */
	protected Arrow() {}
}
