package dalvoro.client.game3d;

/**
 * Central resource file for all mesh/texture ID's.
 * 
 */
public class Resources3D {
	
	/**
	 * Start camera.
	 */
	public static final int STARTUP_CAMERA = 19;
	/**
	 * Fixed camera at team0 base.
	 */
	public static final int CAMERA_0 = 10;
	/**
	 * Fixed camera at team1 base.
	 */
	public static final int CAMERA_1 = 11;
	/**
	 * Fixed camera at attacker base.
	 */
	public static final int CAMERA_2 = 12;
	/**
	 * Fixed camera at attacker base.
	 */
	public static final int CAMERA_3 = 13;
	
	/**
	 * Starting id for world resources.
	 */
	public static final int RESOURCE_WORLD_START = 120;
	/**
	 * Number of world resources.
	 */
	public static final int RESOURCE_WORLD_COUNT = 4;
	
	/**
	 * Default walk animation duration.
	 */
	public static final int ANIMATION_WALK_DURATION = 1000;
	
	// Horseman
	/**
	 * Horseman mesh file.
	 */
	public static final String RESOURCE_UNIT_HORSE_FILE = "/assets3d/horse.m3g";
	/**
	 * Resource ids for units are 21, 23, 24 and 25; each unit's walk, stand and fight animation
	 * ids keep the same last digit, e.g. 31, 41 and 61 for id 21.
	 */
	public static final int RESOURCE_UNIT_HORSE = 21;
	/**
	 * Animation ID for walk animation.
	 */
	public static final int ANIMATION_WALK_HORSE = 31;
	/**
	 * Walk animation duration.
	 */
	public static final int ANIMATION_WALK_DURATION_HORSE = 2400;
	/**
	 * Animation ID for stand animation.
	 */
	public static final int ANIMATION_STAND_HORSE = 41;
	/**
	 * Stand animation duration.
	 */
	public static final int ANIMATION_STAND_DURATION_HORSE = 40;
	/**
	 * Animation ID for fight animation.
	 */
	public static final int ANIMATION_FIGHT_HORSE = 61;
	/**
	 * Fight animation duration.
	 */
	public static final int ANIMATION_FIGHT_DURATION_HORSE = 1600;

	// Swordman
	/**
	 * Swordman mesh file.
	 */
	public static final String RESOURCE_UNIT_KNIGHT_FILE = "/assets3d/sword.m3g";
	/**
	 * Mesh id for the swordman; its animation ids 33, 43 and 63 end in the same digit.
	 */
	public static final int RESOURCE_UNIT_KNIGHT = 23;
	/**
	 * Animation ID for walk animation.
	 */
	public static final int ANIMATION_WALK_KNIGHT = 33;
	/**
	 * Walk animation duration.
	 */
	public static final int ANIMATION_WALK_DURATION_KNIGHT = 2400;
	/**
	 * Animation ID for stand animation.
	 */
	public static final int ANIMATION_STAND_KNIGHT = 43;
	/**
	 * Stand animation duration.
	 */
	public static final int ANIMATION_STAND_DURATION_KNIGHT = 40;
	/**
	 * Animation ID for fight animation.
	 */
	public static final int ANIMATION_FIGHT_KNIGHT = 63;
	/**
	 * Fight animation duration.
	 */
	public static final int ANIMATION_FIGHT_DURATION_KNIGHT = 1600;

	// Archer
	/**
	 * Archer mesh file.
	 */
	public static final String RESOURCE_UNIT_ARCHER_FILE = "/assets3d/archer.m3g";
	/**
	 * Mesh id for the archer; its animation ids 34, 44 and 64 end in the same digit.
	 */
	public static final int RESOURCE_UNIT_ARCHER = 24;
	/**
	 * Animation ID for walk animation.
	 */
	public static final int ANIMATION_WALK_ARCHER = 34;
	/**
	 * Walk animation duration.
	 */
	public static final int ANIMATION_WALK_DURATION_ARCHER = 2400;
	/**
	 * Animation ID for stand animation.
	 */
	public static final int ANIMATION_STAND_ARCHER = 44;
	/**
	 * Stand animation duration.
	 */
	public static final int ANIMATION_STAND_DURATION_ARCHER = 40;
	/**
	 * Animation ID for fight animation.
	 */
	public static final int ANIMATION_FIGHT_ARCHER = 64;
	/**
	 * Fight animation duration.
	 */
	public static final int ANIMATION_FIGHT_DURATION_ARCHER = 1600;

	// Pikes
	/**
	 * Pikes mesh file.
	 */
	public static final String RESOURCE_UNIT_PIKES_FILE = "/assets3d/pikes.m3g";
	/**
	 * Mesh id for the pikes unit; its animation ids 35, 45 and 65 end in the same digit.
	 */
	public static final int RESOURCE_UNIT_PIKES = 25;
	/**
	 * Animation ID for walk animation.
	 */
	public static final int ANIMATION_WALK_PIKES = 35;
	/**
	 * Walk animation duration.
	 */
	public static final int ANIMATION_WALK_DURATION_PIKES = 2400;
	/**
	 * Animation ID for stand animation.
	 */
	public static final int ANIMATION_STAND_PIKES = 45;
	/**
	 * Stand animation duration.
	 */
	public static final int ANIMATION_STAND_DURATION_PIKES = 40;
	/**
	 * Animation ID for fight animation.
	 */
	public static final int ANIMATION_FIGHT_PIKES = 65;
	/**
	 * Fight animation duration.
	 */
	public static final int ANIMATION_FIGHT_DURATION_PIKES = 1600;

	// Arrow
	/**
	 * Arrow unit
	 */
	public static final int RESOURCE_UNIT_ARROW = 29;
	/**
	 * Arrow shoot animation duration.
	 */
	public static final int ANIMATION_ARROW_SHOOT_DURATION = 1600;
	
	/** Test cube resource. */
	public static final int RESOURCE_TEST_CUBE = 30;

	// Billboard icons
	/**
	 * Starting id for tree resources.
	 */
	public static final int RESOURCE_BILLBOARD_TREE_START = 140;
	/**
	 * Number of tree resources.
	 */
	public static final int RESOURCE_BILLBOARD_TREE_COUNT = 11;

	/**
	 * Starting id for bush resources.
	 */
	public static final int RESOURCE_BILLBOARD_BUSH_START = 180;
	/**
	 * Number of bush resources.
	 */
	public static final int RESOURCE_BILLBOARD_BUSH_COUNT = 0;
		
	/**
	 * Dying animation duration.
	 */
	public static final int ANIMATION_DYING_DURATION = 1000;

	/**
	 * Spawning animation duration.
	 */
	public static final int ANIMATION_SPAWNING_DURATION = 4000;

	/**
	 * Meta Object ID for attacker position.
	 */
	public static final int META_OBJ_ID_ATTACKER_POS = 100;
	/**
	 * Meta Object ID for defender position.
	 */
	public static final int META_OBJ_ID_DEFENDER_POS = 101;
	
	// Mesh settings.
	
	/**
	 * Maximum size of a unit.
	 */
	public static final int UNIT_MAX_SIZE = 2;
	/**
	 * Maximum number of visible units on a field.
	 */
	public static final int UNIT_MAX_COUNT = 100;

	/**
	 * Maximum number of fields rendered.
	 */
	public static final int GAME_MAX_FIELDS = 40;
	/**
	 * Increases units scale depending on factor.
	 */
	public static final float UNIT_SCALEING_FACTOR = 1.52F;
	
	// Images (not resources!!)
	/**
	 * Tree billboard image.
	 */
	public static final String IMAGE_TREE = "/assets3d/tree.png";
	/**
	 * Bush billboard image.
	 */
	public static final String IMAGE_BUSH = "/assets3d/tree.png";
	/**
	 * Fight billboard image.
	 */
	public static final String IMAGE_HIT = "/assets3d/bang.png";
}
