/*
 * Runs one attack on a tag, from network loading through unit placement to a fight whose result
 * goes back to the server. The constructor requests the tag; dispatch() builds the defenders from
 * the reply, requests the player's unit amounts and advances m_networkLoadingState, which selects
 * what paint() draws and where keys go. Placement keys shift units between available and used
 * counts; the start key reports them, builds the attackers and starts run() on its own thread,
 * which steps the battle about once a second, renders the engine each frame and calls
 * finishFight(). Key events and the fight thread share the reserve counts and attacker states.
 */
package dalvoro.client.screen;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import dalvoro.client.comm.messages.FightResultMessage;
import dalvoro.client.comm.messages.GameActionRequestMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.GameObjectType;
import dalvoro.client.comm.messages.TagAttackResponseMessage;
import dalvoro.client.game3d.Game3dEngine;
import dalvoro.client.game3d.Resources3D;
import dalvoro.client.game3d.Test3dMIDlet;
import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.gameobjects.GameObjectFactory;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * The FightScreen is shown at the start of a duel.
 */
public class FightScreen extends GameCanvas
        implements MessageDispatcher, CommandListener, Runnable {

    // *********************************************************************
    // PRIVATE member variables
    // *********************************************************************
    // Constants
    private final boolean ENABLE_DEBUG = false;

    // Current State of the GameCanvas
    private final short STATE_FIGHTING = 0;
    private final short STATE_MOVING = 1;
    private final short STATE_FINISHED = 2;

    // Winning Team in the 3D fight
    private static final int ATTACKER_WON = 1;
    /**
     * Passed to finishFight(); only ATTACKER_WON is reported to the server as a success.
     */
    private static final int DEFENDER_WON = 2;


    // Constants for key events
    private final short KEY_SHOW_OVERVIEW = -5;
    /**
     * The digit keys are compared by character code, for example 50 is '2'. They pick a row while
     * placing units and launch or reinforce a unit type while fighting; m_chosenUnit holds one of
     * these four codes.
     */
    private final short KEY_START_HORSE = 50; // 2 key
    private final short KEY_START_KNIGHT = 53; // 5 key
    private final short KEY_START_ARCHER = 56; // 8 key
    private final short KEY_START_SPEAR = 48; // 0 key
    private final short KEY_START_FIGHT = -7; // right function key
    private final short KEY_CANCEL = -6; // left function key
    /**
     * These negative codes drive the placement list: add and remove move one unit of the selected
     * type, and next and previous move the selection by one row.
     */
    private final short KEY_ADD_UNIT = -4;
    private final short KEY_REM_UNIT = -3;
    private final short KEY_SELECT_NEXT = -1;
    private final short KEY_SELECT_PREV = -2;


    /**
     * Phase of the fight thread. STATE_MOVING advances attackers once per second, STATE_FIGHTING
     * plays out one duel on a timer, and STATE_FINISHED stops both and shows the back prompt.
     */
    private short m_state;
    /**
     * Created in the constructor; if initialize() throws an IOException, the application is asked
     * to quit.
     */
    private Game3dEngine m_engine;
    /**
     * Loop flag for run(). It is set true when the loop starts, and afterwards only the cancel key
     * in phase 4 clears it.
     */
    private boolean m_running;
    /**
     * Target frame rate; run() derives a 40 ms frame budget from it (1000 / 25).
     */
    private final int FIGHT_FPS = 25;
    /**
     * Built by startFighting() with one object per used unit, grouped as horses, knights,
     * spearmen, archers. Objects still in INIT form the undeployed pool that launchGameObject()
     * draws from.
     */
    private GameObject[] m_attackers;
    /**
     * Built by dispatch() from the tag reply, one object per entry, with size, hit points and
     * position taken from the server.
     */
    private GameObject[] m_defenders;
    /**
     * Bottom strip with unit pictures and key prompts, built once by createOverlay() before the
     * fight thread starts.
     */
    private Image m_overlayImage;
    /**
     * Key code of the row highlighted on the placement screen; it starts on the horse row.
     */
    private int m_chosenUnit = KEY_START_HORSE;
    Font m_titleFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font m_defaultFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // counts for units
    int m_countHorses = 0;
    /**
     * During the fight these four counts are the reserve of each type not yet sent into the field.
     * startFighting() sets them from the used counts, and each launch or reinforcement lowers one
     * of them by one.
     */
    int m_countArchers = 0;
    int m_countSpears = 0;
    int m_countKnights = 0;

    // counts for avail units
    int m_countAvailHorses = -99;
    /**
     * Units of each type the player owns, as reported by the server; -99 means no answer has
     * arrived yet for that type. The placement keys shift units between these and the used counts
     * below.
     */
    int m_countAvailArchers = -99;
    int m_countAvailSpears = -99;
    int m_countAvailKnights = -99;

    // counts of units for tag
    int m_countUsedHorses = 0;
    /**
     * Units of each type chosen on the placement screen. Their sum is the length of m_attackers,
     * and they are reported to the server when the fight starts.
     */
    int m_countUsedArchers = 0;
    int m_countUsedSpears = 0;
    int m_countUsedKnights = 0;

    Image m_horseImage;
    Image m_knightImage;
    Image m_archerImage;
    Image m_spearImage;
    /**
     * Phase of the screen: 0 waits for the tag, 1 waits for unit amounts, 2 is unit placement, 3
     * is the running fight, and 4 comes after the result was sent. paint(), keyPressed() and
     * keyReleased() all branch on it.
     */
    int m_networkLoadingState = 0;
    /**
     * True only while the overview key is held on the placement screen; keyReleased() clears it
     * again.
     */
    boolean m_drawAvailUnits = false;

    // net
    private String m_statusText = StringTable.getText("fightscreen.networkwaiting");
    /**
     * Parsed from the constructor argument and sent in the attack and cancel requests; -99 until
     * then.
     */
    short m_tagId = -99;
    /**
     * Tag reply from the server, null until dispatch() receives it. Its fields are echoed in the
     * messages sent when the fight starts and when it ends.
     */
    private TagAttackResponseMessage m_tag = null;
    /**
     * Most recently launched stack. While its position is still 0, digit keys reinforce it instead
     * of launching a new unit, and the overlay outlines show which type may still be added.
     */
    private GameObject m_lastObjectLaunched;

    // *********************************************************************
    // PUBLIC interface
    // *********************************************************************
    /**
     * Constructor
     *
     * @param _msg a string containing the tag Id
     */
    public FightScreen(String _msg) {
        // Passing false keeps the normal key events enabled, which keyPressed(), keyRepeated() and
        // keyReleased() depend on.
        super(false);
        try {
            // Create 3D Engine instance
            m_engine = new Game3dEngine();
            m_engine.initialize();
        } catch (IOException e1) {
            // Without an engine the screen cannot run, so the application is shut down; the cast
            // expects the running MIDlet to be a Test3dMIDlet.
            Log.error(this, "Error while creating Game3DEngine");
            ((Test3dMIDlet) ServiceProvider.getInstance().getMidlet()).quit();
        }

        // Set Message Dispatcher
        ServiceProvider.getInstance().getConnectionHandler().setNetworkMsgDispatcher(this);

        setFullScreenMode(true);


        // initialize
        m_running = false;


        // get id
        m_tagId = Util.getTagIdFromString(_msg);
        Log.info(this, "id: " + m_tagId);

        // A missing picture is only logged. drawPlacementScreen() and createOverlay() draw these
        // images later.
        try {
            // load images
            m_horseImage = Image.createImage("/units/Horseman.png");
            m_knightImage = Image.createImage("/units/Swordsman.png");
            m_archerImage = Image.createImage("/units/Archer.png");
            m_spearImage = Image.createImage("/units/Pikeman.png");
        } catch (IOException ex) {
            Log.error(this, ex.toString());
        }

        // send tag action request

        GameActionRequestMessage msg =
                new GameActionRequestMessage(m_tagId, GameActionRequestMessage.ATTACK_TAG);
        // The attack request opens the exchange. The server's TagAttackResponseMessage, handled in
        // dispatch(), moves the screen from loading phase 0 to 1.
        ServiceProvider.getInstance().sendNetworkMessage(msg);

    }

    // *********************************************************************
    // PRIVATE functions
    // *********************************************************************
    private void startFighting() {
        // Reached from the start key after at least one unit was chosen. Without a tag reply it
        // only updates the status text. Otherwise it reports the chosen units, builds the
        // attackers and starts the fight thread, in that order.
        if (m_tag != null) {

            // send message to server:
            sendAttackUnitsUsedToServer();

            // create attackers
            int countAll = m_countUsedHorses + m_countUsedArchers
                    + m_countUsedKnights + m_countUsedSpears;

            // Example: 2 horses and 1 archer used give an array of 3, holding two horse objects
            // followed by one archer.
            m_attackers = new GameObject[countAll];

            int attackCounter = 0;
            for (int i = 0; i < m_countUsedHorses; i++) {
                m_attackers[attackCounter] = GameObjectFactory.CreateHorse(true);
                attackCounter++;
            }
            // The reserve for each type starts equal to its used count, because none of these
            // objects is in the field yet.
            m_countHorses = m_countUsedHorses;

            for (int i = 0; i < m_countUsedKnights; i++) {
                m_attackers[attackCounter] = GameObjectFactory.CreateKnight(true);
                attackCounter++;
            }
            m_countKnights = m_countUsedKnights;

            for (int i = 0; i < m_countUsedSpears; i++) {
                m_attackers[attackCounter] = GameObjectFactory.CreateSpearman(true);
                attackCounter++;
            }
            m_countSpears = m_countUsedSpears;

            for (int i = 0; i < m_countUsedArchers; i++) {
                m_attackers[attackCounter] = GameObjectFactory.CreateArcher(true);
                attackCounter++;
            }
            m_countArchers = m_countUsedArchers;

            // create Overlay
            m_overlayImage = createOverlay();

            // start Fight screen as thread
            new Thread(this).start();

        } else {
            // Without the tag reply no attackers are built and no thread starts; only the status
            // text changes and a repaint is requested.
            m_statusText = StringTable.getText("fightscreen.networknotfinished");
            repaint();
        } // network message not available

    } // startFighting()

    /**
     * Reports the chosen army as a TagAttackResponseMessage. It copies the tag's own fields and
     * carries four entries, one per unit type in the order horse, knight, archer, spearman, each
     * at position 0. It needs m_tag to be set.
     */
    private void sendAttackUnitsUsedToServer() {
        short[] goIds = new short[4];
        int[] amounts = new int[4];
        short[] positions = new short[4];

        goIds[0] = GameObject.TYPE_HORSE;
        amounts[0] = m_countUsedHorses;
        positions[0] = 0;

        goIds[1] = GameObject.TYPE_KNIGHT;
        amounts[1] = m_countUsedKnights;
        positions[1] = 0;

        goIds[2] = GameObject.TYPE_ARCHER;
        amounts[2] = m_countUsedArchers;
        positions[2] = 0;

        goIds[3] = GameObject.TYPE_SPEARMAN;
        amounts[3] = m_countUsedSpears;
        positions[3] = 0;

        TagAttackResponseMessage msg = new TagAttackResponseMessage(m_tag.getTagId(),
                m_tag.getTagName(),
                m_tag.getTagOwner(),
                m_tag.getExtensionLevel(),
                m_tag.getTagDescription(),
                (short) 4, goIds, amounts, positions);

        ServiceProvider.getInstance().sendNetworkMessage(msg);
        Log.info(this, "TagAttackResponseMessage sent!");

    }

    /**
     * Draws a 70-pixel-high strip as wide as the canvas, with four 60-pixel cells for horse,
     * knight, archer and spearman, matching keys 2, 5, 8 and 0. Cell positions are fixed, so the
     * cells cover 240 pixels whatever the width. run() later writes each type's reserve count at
     * the lower left of its cell.
     */
    private Image createOverlay() {
        // set dark surface

        int width = this.getWidth();
        Log.info(this, "width" + width);

        Image img = Image.createImage(width, 70);
        Graphics g = img.getGraphics();
        g.setColor(50, 50, 50);
        g.fillRect(0, 0, width, 70);

        // draw images
        g.drawImage(m_horseImage, 30, 5, Graphics.TOP | Graphics.HCENTER);

        g.drawImage(m_knightImage, 90, 5, Graphics.TOP | Graphics.HCENTER);

        g.drawImage(m_archerImage, 150, 5, Graphics.TOP | Graphics.HCENTER);

        g.drawImage(m_spearImage, 210, 5, Graphics.TOP | Graphics.HCENTER);
        // draw button prompts
        int w2 = g.getFont().charWidth('2');
        int w5 = g.getFont().charWidth('5');
        int w8 = g.getFont().charWidth('8');
        int w0 = g.getFont().charWidth('0');
        int charHeight = g.getFont().getHeight() + 2;
        // Each key prompt gets a box as wide as the widest of the four digits plus 4. Example: a
        // widest digit of 6 pixels gives charWidth 10, so the horse box spans x 45 to 55 and its
        // digit starts at x 48, bottom-aligned at y 65.
        int charWidth = Math.max(w2, Math.max(w5, Math.max(w8, w0))) + 4;
        Log.info(this, "Height: " + charHeight + "Widht: " + charWidth);
        g.setColor(255, 255, 255);
        g.drawString("2", 58 - charWidth, 65,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("5", 118 - charWidth, 65,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("8", 178 - charWidth, 65,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("0", 238 - charWidth, 65,
                Graphics.BOTTOM | Graphics.LEFT);

        g.drawRect(55 - charWidth, 66 - charHeight, charWidth, charHeight);

        g.drawRect(115 - charWidth, 66 - charHeight, charWidth, charHeight);
        g.drawRect(175 - charWidth, 66 - charHeight, charWidth, charHeight);
        g.drawRect(235 - charWidth, 66 - charHeight, charWidth, charHeight);

        // draw outlines
        g.drawRect(0, 0, 60, 69);
        // Cell borders; the last cell is 59 wide, so the strip's outline ends at x 239.
        g.drawRect(60, 0, 60, 69);
        g.drawRect(120, 0, 60, 69);
        g.drawRect(180, 0, 59, 69);

        return img;
    }

    // *********************************************************************
    // OVERRIDDEN methods of FightScreen
    // *********************************************************************
    public void run() {
        // Fight loop on its own thread, running until m_running is cleared. Each frame applies
        // either the once-per-second battle step or the duel timeline, then updates and renders
        // the engine and draws the overlay or the final status. It then flushes and sleeps off
        // what is left of the 40 ms budget. Any exception ends the loop after being logged.
        try {

            // desired fps
            int timeBetweenUpdates = 1000 / FIGHT_FPS;

            // Get the graphics object
            Graphics g = getGraphics();


            g.setColor(255, 255, 0);

            // init Fight
            GameObject fightObject = null;
            GameObject defendObject = null;
            // Reset so that the overlay outlines and reinforcement start with nothing launched.
            m_lastObjectLaunched = null;

            m_running = true;
            long startTime = System.currentTimeMillis();

            int ticks = 0;
            long sleeptime = 0;

            // Time the current duel began; it is read only in STATE_FIGHTING.
            long fightStart = 0;

            // game world is in walk state

            m_state = STATE_MOVING;

            // Starting the walk clock here means the first battle step comes a little over one
            // second after the loop starts.
            long lastWalkTime = System.currentTimeMillis();
            long timePassed;


            while (m_running) {
                // Update the game engine using the amount of time that's passed
                ticks = (int) (System.currentTimeMillis() - startTime);

                // The defeat check counts the reserve plus the live fielded stacks, so the
                // defender wins only when nothing is left anywhere. The STATE_FINISHED guard makes
                // finishFight() send one result per fight.
                if (m_state != STATE_FINISHED && getAttackersLeft() == 0) {
                    finishFight(DEFENDER_WON);
                    m_state = STATE_FINISHED;
                }

                if (m_state == STATE_MOVING) {
                    // The battle logic advances only after more than 1000 ms have passed since the
                    // last step, while rendering continues every frame.
                    if (System.currentTimeMillis() - lastWalkTime > 1000) {
                        // find the unit that is nearest to defenders
                        short upfrontUnit = -99;
                        // The front attacker is the live one with the highest position. upfrontPos
                        // starts at 0 and the test is strictly greater, so units still at position
                        // 0 are never targeted, and upfrontUnit stays -99 when no unit qualifies.
                        short upfrontPos = 0;
                        for (short i = 0; i < m_attackers.length; i++) {
                            if (m_attackers[i].m_state != GameObject.STATE_DEAD && m_attackers[i].m_position > upfrontPos) {

                                upfrontPos = m_attackers[i].m_position;
                                upfrontUnit = i;
                            }
                        }

                        // archers shoot
                        for (short i = 0; i < m_defenders.length; i++) {
                            // Each live defending archer shoots the front attacker once per step
                            // while the gap between their positions is below ARCHER_RANGE. It goes
                            // back to STOPPED when nothing is in range.
                            if (m_defenders[i].m_type == GameObject.TYPE_ARCHER && m_defenders[i].m_state != GameObject.STATE_DEAD) {
                                // if there is an unit in range, shoot
                                if (upfrontUnit != -99 && m_defenders[i].m_position - m_attackers[upfrontUnit].m_position < GameObject.ARCHER_RANGE) {
                                    if (m_defenders[i].m_state != GameObject.STATE_ATTACKING) {
                                        m_defenders[i].setState(GameObject.STATE_ATTACKING);
                                        Log.info(this, "started shooting");
                                    }

                                    // shoot arrow
                                    m_defenders[i].rangeAttack(m_attackers[upfrontUnit]);

                                    // An arrow can finish off a unit, so death is applied here as
                                    // well as after melee. The archer then returns to STOPPED
                                    // until the next tick finds a new target.
                                    if (m_attackers[upfrontUnit].m_hp <= 0 || m_attackers[upfrontUnit].m_size <= 0) {
                                        m_attackers[upfrontUnit].m_hp = 0;
                                        m_attackers[upfrontUnit].setState(GameObject.STATE_DEAD);
                                        m_defenders[i].setState(GameObject.STATE_STOPPED);
                                        Log.info(this, "Archer stopped shooting");
                                    }
                                    Log.info(this, "shoot (" + (GameObject.ARCHER_DAMAGE * m_defenders[i].m_size) + "-> defenderhp=" + m_attackers[upfrontUnit].m_hp);

                                } else {
                                    // stop shooting
                                    if (m_defenders[i].m_state == GameObject.STATE_ATTACKING) {
                                        m_defenders[i].setState(GameObject.STATE_STOPPED);

                                        Log.info(this, "Archer stopped shooting");
                                    }
                                }
                            }
                        }

                        // Attackers move on
                        for (short i = 0; i < m_attackers.length; i++) {
                            GameObject obj = m_attackers[i];
                            // Launched units stay SPAWNING for 4000 ms before they start walking
                            // (MOVING). The check runs only on the one-second tick, so the real
                            // delay is 4 to 5 seconds.
                            if (obj.m_state == GameObject.STATE_SPAWNING) {

                                // 4 seconds spawning
                                if (System.currentTimeMillis() - obj.m_spawnedTime > Resources3D.ANIMATION_SPAWNING_DURATION) {
                                    obj.setState(GameObject.STATE_MOVING);
                                    Log.debug(this, "Spawning over -> unit started");
                                }

                            }


                            // An attacker at position 40 or beyond wins the fight for the
                            // attacker. The result is sent at once and the pass over attackers
                            // stops.
                            if (obj.m_position >= 40) {
                                m_state = STATE_FINISHED;
                                finishFight(ATTACKER_WON);
                                break;
                            }

                            // Once a duel has begun in this step, no other attacker walks on.
                            if (obj.m_state == GameObject.STATE_MOVING && m_state == STATE_MOVING) {
                                // A moving attacker advances one position per step. It then checks
                                // whether a live defender stands on its new position.
                                obj.m_position++;

                                // check for defenders
                                for (short a = 0; a < m_defenders.length; a++) {
                                    if (m_defenders[a].m_state != GameObject.STATE_DEAD && obj.m_position == m_defenders[a].m_position) {
                                        Log.info(this, "you two, fight to the death");
                                        // attack() is the only melee damage exchange in this
                                        // class. The timeline in STATE_FIGHTING only reads the
                                        // resulting hit points to decide who dies.
                                        obj.attack(m_defenders[a]);

                                        obj.setState(GameObject.STATE_ATTACKING);
                                        m_defenders[a].setState(GameObject.STATE_DEFENDING);

                                        fightObject = obj;
                                        defendObject = m_defenders[a];

                                        // Both fighters are recorded so the STATE_FIGHTING branch
                                        // can finish this duel. fightStart anchors its 1600 and
                                        // 2600 ms marks.
                                        m_state = STATE_FIGHTING;
                                        fightStart = System.currentTimeMillis();

                                        break;
                                    }
                                }
                            }
                        }

                        lastWalkTime = System.currentTimeMillis();
                    }
                } else if (m_state == STATE_FIGHTING) {
                    timePassed = System.currentTimeMillis() - fightStart;
                    // A duel has a fixed timeline. After 1600 ms the loser's lost animation
                    // (DYING) plays, and after 2600 ms the loser becomes DEAD and walking resumes.
                    if (timePassed > 2600) {
                        // end fight
                        if (fightObject.m_hp <= 0) {
                            Log.info(this, "Changed state of attacker to dead ");
                            fightObject.setState(GameObject.STATE_DEAD);
                            defendObject.setState(GameObject.STATE_STOPPED);

                        }
                        if (defendObject.m_hp <= 0) {
                            Log.info(this, "Changed state of defender to dead ");
                            defendObject.setState(GameObject.STATE_DEAD);
                            // A surviving attacker goes back to walking (MOVING); if both sides
                            // died, both stay dead.
                            if (fightObject.m_hp > 0) {
                                fightObject.setState(GameObject.STATE_MOVING);
                            }

                        }


                        m_state = STATE_MOVING;
                    } else if (timePassed > 1600) {
                        // The DYING test makes the lost animation start only once, although this
                        // branch runs every frame between 1600 and 2600 ms. A winning attacker is
                        // set back to MOVING here already, but it only walks after 2600 ms, when
                        // m_state returns to STATE_MOVING.
                        if (fightObject.m_state != GameObject.STATE_DYING && defendObject.m_state != GameObject.STATE_DYING) {
                            // display lost animations
                            if (fightObject.m_hp <= 0) {
                                fightObject.setState(GameObject.STATE_DYING);
                                defendObject.setState(GameObject.STATE_STOPPED);
                                Log.info(this, "Defender won, has size " + defendObject.m_size + " and " + defendObject.m_hp + " hp left");
                            }
                            if (defendObject.m_hp <= 0) {
                                defendObject.setState(GameObject.STATE_DYING);
                                if (fightObject.m_hp > 0) {
                                    fightObject.setState(GameObject.STATE_MOVING);
                                }

                                Log.info(this, "Attacker won, has size " + fightObject.m_size + " and " + fightObject.m_hp + " hp left");
                            }

                        }
                    }
                }
                // ticks is the total time since the loop began, not the time since the last frame.
                m_engine.update(ticks);

                // Render the 3D objects
                m_engine.render(g);

                // Draw the overlay
                if (m_state != STATE_FINISHED) {
                    // The overlay sits at the bottom edge. The reserve counts are written at the
                    // lower left of its cells in the same horse, knight, archer, spearman order.
                    g.drawImage(m_overlayImage, 0, this.getHeight() - m_overlayImage.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 255);
                    g.drawString(String.valueOf(m_countHorses), 5, this.getHeight() - 5,
                            Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(String.valueOf(m_countKnights), 65, this.getHeight() - 5,
                            Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(String.valueOf(m_countArchers), 125, this.getHeight() - 5,
                            Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(String.valueOf(m_countSpears), 185, this.getHeight() - 5,
                            Graphics.BOTTOM | Graphics.LEFT);

                    // While the last launched stack has not left position 0, its type's cell is
                    // outlined in the reinforce colour and the other three cells in the
                    // not-allowed colour. This mirrors the rule in keyPressedFight().
                    if (m_lastObjectLaunched != null && m_lastObjectLaunched.m_position == 0) {
                        if (m_lastObjectLaunched.m_type == GameObject.TYPE_HORSE) {
                            g.setColor(Util.COLOR_REINFORCE_UNIT);
                        } else {
                            g.setColor(Util.COLOR_NOT_ALLOWED);
                        }
                        g.drawRect(1, this.getHeight() - 69, 58, 67);
                        if (m_lastObjectLaunched.m_type == GameObject.TYPE_KNIGHT) {
                            g.setColor(Util.COLOR_REINFORCE_UNIT);
                        } else {
                            g.setColor(Util.COLOR_NOT_ALLOWED);
                        }
                        g.drawRect(61, this.getHeight() - 69, 58, 67);
                        if (m_lastObjectLaunched.m_type == GameObject.TYPE_ARCHER) {
                            g.setColor(Util.COLOR_REINFORCE_UNIT);
                        } else {
                            g.setColor(Util.COLOR_NOT_ALLOWED);
                        }
                        g.drawRect(121, this.getHeight() - 69, 58, 67);
                        if (m_lastObjectLaunched.m_type == GameObject.TYPE_SPEARMAN) {
                            g.setColor(Util.COLOR_REINFORCE_UNIT);
                        } else {
                            g.setColor(Util.COLOR_NOT_ALLOWED);
                        }
                        g.drawRect(181, this.getHeight() - 69, 58, 67);
                    }

                } else {
                    // After the result, the status area shows the winner text set by finishFight()
                    // and a back label on the left button. The cancel key leaves the screen in
                    // loading phase 4.
                    drawStatus(g, StringTable.getText("menu.back"), "");
                }
                // flushGraphics() copies the off-screen buffer behind getGraphics() to the
                // display; nothing drawn in this frame appears before this call.
                flushGraphics();

                try {
                    // sleep the remaining time for the current frame
                    sleeptime = (System.currentTimeMillis() - startTime);
                    // Sleeps the frame budget minus the time this frame took. Example: a frame
                    // that took 15 ms leaves 40 - 15 = 25 ms of sleep, and a frame longer than 40
                    // ms does not sleep at all.
                    sleeptime = timeBetweenUpdates - (sleeptime - ticks);
                    if (sleeptime > 0) {
                        Thread.sleep(sleeptime);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } // while
        } catch (Exception ex) {
            Log.error(this, ex.toString());
            ex.printStackTrace();
        }
    } // run

    /**
     * Sums the sizes of attacker stacks in the field that are neither DEAD nor INIT, then adds the
     * reserves. It is used for the defeat check, the winner text and the debug key.
     */
    private int getAttackersLeft() {
        int attackersLeft = 0;

        for (int i = 0; i < m_attackers.length; i++) {
            if (m_attackers[i].m_state != GameObject.STATE_DEAD && m_attackers[i].m_state != GameObject.STATE_INIT) {
                attackersLeft += m_attackers[i].m_size;
            }
        }

        // The reserve is added on top of the stack sizes still in the field. Units DEAD or still INIT
        // are not counted in the loop, so nothing is counted twice.
        attackersLeft += m_countHorses + m_countKnights + m_countArchers + m_countSpears;

        return attackersLeft;
    }

    /**
     * Sums the sizes of defender stacks that are not DEAD; it is used only for the status text
     * when the defender wins.
     */
    private int getDefendersLeft() {
        int defendersLeft = 0;

        for (int i = 0; i < m_defenders.length; i++) {
            if (m_defenders[i].m_state != GameObject.STATE_DEAD) {
                defendersLeft += m_defenders[i].m_size;
            }
        }

        return defendersLeft;
    }

    /**
     * Called from run() once per fight. It swings the camera and moves the screen to loading phase
     * 4 so the cancel key can leave. It then sets the winner text and sends the result, with
     * success true only for the attacker.
     */
    private void finishFight(int _winningTeam) {
        // set winning camera angle
        m_engine.setWinningCamera();

        // show winning team
        Log.info(this, "Winning Team: " + _winningTeam);

        m_networkLoadingState++;

        // send win message to server
        if (_winningTeam == DEFENDER_WON) {
            m_statusText = "Defender won, has " + getDefendersLeft() + " units left";
            Log.info(this, m_statusText);

            sendUnitsLeft(false);
        } else if (_winningTeam == ATTACKER_WON) {
            m_statusText = "Attacker won, has " + getAttackersLeft() + " units left";
            Log.info(this, m_statusText);

            sendUnitsLeft(true);
        }

    }

    /**
     * Builds a FightResultMessage with the survivors of both sides. Defenders are counted in a
     * first pass to size the arrays and copied in a second pass using the same test, so the two
     * tests must stay identical.
     */
    private void sendUnitsLeft(boolean _success) {
        // count units left
        int defendersLeft = 0;
        for (int i = 0; i < m_defenders.length; i++) {
            if (m_defenders[i].m_state != GameObject.STATE_DEAD && m_defenders[i].m_hp > 0 && m_defenders[i].m_size > 0) {
                defendersLeft++;
            }
        }

        // arrays
        short[] goIdsDef = new short[defendersLeft];
        int[] amountsDef = new int[defendersLeft];
        short[] positionsDef = new short[defendersLeft];

        short[] goIdsAtt = new short[4];
        int[] amountsAtt = new int[4];
        short[] positionsAtt = new short[4];

        // fill arrays
        short posCounter = 0;

        for (int i = 0; i < m_defenders.length; i++) {
            if (m_defenders[i].m_state != GameObject.STATE_DEAD && m_defenders[i].m_hp > 0 && m_defenders[i].m_size > 0) {
                goIdsDef[posCounter] = m_defenders[i].m_type;
                amountsDef[posCounter] = m_defenders[i].m_size;
                positionsDef[posCounter] = m_defenders[i].m_position;
                posCounter++;
            }
        }

        // Attackers are reported per type as the reserve plus the sizes of live fielded stacks.
        // Example: 2 horses in reserve and a live horse stack of size 3 report 5 horses.
        int countHorsesLeft = m_countHorses;
        int countKnightsLeft = m_countKnights;
        int countArchersLeft = m_countArchers;
        int countSpearLeft = m_countSpears;

        // INIT objects are skipped because the reserve counts already include them.
        for (int i = 0; i < m_attackers.length; i++) {
            if (m_attackers[i].m_size != 0 && m_attackers[i].m_state != GameObject.STATE_DEAD && m_attackers[i].m_state != GameObject.STATE_INIT) {
                if (m_attackers[i].m_type == GameObject.TYPE_HORSE) {
                    countHorsesLeft += m_attackers[i].m_size;
                }
                if (m_attackers[i].m_type == GameObject.TYPE_KNIGHT) {
                    countKnightsLeft += m_attackers[i].m_size;
                }
                if (m_attackers[i].m_type == GameObject.TYPE_ARCHER) {
                    countArchersLeft += m_attackers[i].m_size;
                }
                if (m_attackers[i].m_type == GameObject.TYPE_SPEARMAN) {
                    countSpearLeft += m_attackers[i].m_size;
                }
            }
        }

        goIdsAtt[0] = GameObject.TYPE_HORSE;
        amountsAtt[0] = countHorsesLeft;
        positionsAtt[0] = 0;

        goIdsAtt[1] = GameObject.TYPE_KNIGHT;
        amountsAtt[1] = countKnightsLeft;
        positionsAtt[1] = 0;

        goIdsAtt[2] = GameObject.TYPE_ARCHER;
        amountsAtt[2] = countArchersLeft;
        positionsAtt[2] = 0;

        goIdsAtt[3] = GameObject.TYPE_SPEARMAN;
        amountsAtt[3] = countSpearLeft;
        positionsAtt[3] = 0;

        // The message carries the user id from the tag reply, the tag id, a 0 byte and the success
        // flag. These are followed by the four attacker entries and the surviving defender
        // entries.
        FightResultMessage msg = new FightResultMessage(m_tag.getUserId(),
                m_tag.getTagId(),
                (byte) 0,
                _success,
                (short) 4, goIdsAtt, amountsAtt, positionsAtt, (short) defendersLeft,
                goIdsDef, amountsDef, positionsDef);
        ServiceProvider.getInstance().sendNetworkMessage(msg);
    }

    /**
     * Moves the first attacker of the given type still in INIT into SPAWNING. It stamps the spawn
     * time that run() uses for the walk delay and makes that attacker the reinforcement target.
     */
    private void launchGameObject(short _type) {
        for (int i = 0; i < m_attackers.length; i++) {
            // Only a unit still in INIT can be launched, and the first match in array order is
            // taken. If none is left, the call does nothing but the caller still decrements the
            // reserve, after this call so the unit is never missing from both.
            if (m_attackers[i].m_type == _type && m_attackers[i].m_state == GameObject.STATE_INIT) {
                m_attackers[i].m_spawnedTime = System.currentTimeMillis();
                m_attackers[i].setState(GameObject.STATE_SPAWNING);
                m_lastObjectLaunched = m_attackers[i];

                break;
            }
        }
    }

    /**
     * Paints the FightScreen according to the
     * networkloadingstate
     *
     * @param _g Graphics to paint on
     */
    public void paint(Graphics _g) {
        // background
        _g.setColor(255, 255, 255);
        // Only the loading phases 0 to 2 get content here. In the fight phases paint() only clears
        // to white, and the visible frames come from the fight thread through flushGraphics().
        _g.fillRect(0, 0, this.getWidth(), this.getHeight());
        _g.setColor(Util.COLOR_BLACK);

        // different graphics according to the networkloading state
        switch (m_networkLoadingState) {
            // Phase 0: the tag is not known yet, so the header shows no tag name.
            case 0: {
                // Header:
                _g.setFont(m_titleFont);
                _g.drawString(StringTable.getText("fightscreen.attackmsg"),
                        2, 2, Graphics.TOP | Graphics.LEFT);

                // Status
                drawStatus(_g, StringTable.getText("menu.cancel"), "");
                break;
            }
            // Phase 1: m_tag was set in the same dispatch() call that entered this phase, so its
            // name can be shown.
            case 1: {
                // Header:
                _g.setFont(m_titleFont);
                _g.drawString(StringTable.getText("fightscreen.attackmsg") + " " + m_tag.getTagName(),
                        2, 2, Graphics.TOP | Graphics.LEFT);

                // Status
                drawStatus(_g, StringTable.getText("menu.cancel"), "");
                break;
            }
            // Phase 2 draws the placement rows, then the status area with cancel and start labels,
            // then the header with the tag name.
            case 2: {
                // Main Area
                drawPlacementScreen(_g);

                // Status
                drawStatus(_g, StringTable.getText("menu.cancel"),
                        StringTable.getText("menu.start"));

                // Header:
                _g.setColor(Util.COLOR_BLACK);
                _g.setFont(m_titleFont);
                _g.drawString(StringTable.getText("fightscreen.attackmsg") + " " + m_tag.getTagName(),
                        2, 2, Graphics.TOP | Graphics.LEFT);

                // The overview box is drawn last so it lies on top of the placement rows while the
                // overview key is held.
                if (m_drawAvailUnits) {
                    drawAvailUnits(_g);
                }
                break;
            }
            default: {
            }
        }
    } // paint()

    /**
     * Draws one row per unit type: horse, knight, archer, spearman, from top to bottom, each as
     * tall as its picture plus 10. The selected row is filled light gray first, so the boxes and
     * text are drawn over the fill.
     */
    private void drawPlacementScreen(Graphics _g) {

        _g.drawString("Verfügbar", 80, 25, Graphics.TOP | Graphics.LEFT);
        _g.drawString("Eingesetzt", 150, 25, Graphics.TOP | Graphics.LEFT);
        _g.setColor(Util.COLOR_BLACK);
        // horse
        int yVal = 35;
        if (m_chosenUnit == KEY_START_HORSE) {
            _g.setColor(Util.COLOR_GRAYLIGHT);
            _g.fillRect(7, yVal, m_horseImage.getWidth() + 185, m_horseImage.getHeight() + 10);
            _g.setColor(Util.COLOR_BLACK);
        }
        // Each row has a picture box and two 85-pixel boxes. The boxes start after the picture's
        // width, but the available and used counts use the fixed x values 82 and 167.
        _g.drawRect(7, yVal, m_horseImage.getWidth() + 15, m_horseImage.getHeight() + 10);
        _g.drawRect(m_horseImage.getWidth() + 22, yVal, 85, m_horseImage.getHeight() + 10);
        _g.drawRect(m_horseImage.getWidth() + 107, yVal, 85, m_horseImage.getHeight() + 10);
        _g.drawImage(m_horseImage, 12, yVal + 5, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countAvailHorses), 82, yVal + 10, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countUsedHorses), 167, yVal + 10, Graphics.TOP | Graphics.LEFT);

        // knight
        yVal += m_horseImage.getHeight() + 10;
        if (m_chosenUnit == KEY_START_KNIGHT) {
            _g.setColor(Util.COLOR_GRAYLIGHT);
            _g.fillRect(7, yVal, m_knightImage.getWidth() + 185, m_knightImage.getHeight() + 10);
            _g.setColor(Util.COLOR_BLACK);
        }
        _g.drawRect(7, yVal, m_knightImage.getWidth() + 15, m_knightImage.getHeight() + 10);
        _g.drawRect(m_knightImage.getWidth() + 22, yVal, 85, m_knightImage.getHeight() + 10);
        _g.drawRect(m_knightImage.getWidth() + 107, yVal, 85, m_knightImage.getHeight() + 10);
        _g.drawImage(m_knightImage, 12, yVal + 5, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countAvailKnights), 82, yVal + 10, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countUsedKnights), 167, yVal + 10, Graphics.TOP | Graphics.LEFT);

        // archer
        yVal += m_knightImage.getHeight() + 10;
        if (m_chosenUnit == KEY_START_ARCHER) {
            _g.setColor(Util.COLOR_GRAYLIGHT);
            _g.fillRect(7, yVal, m_archerImage.getWidth() + 185, m_archerImage.getHeight() + 10);
            _g.setColor(Util.COLOR_BLACK);
        }
        _g.drawRect(7, yVal, m_archerImage.getWidth() + 15, m_archerImage.getHeight() + 10);
        _g.drawRect(m_archerImage.getWidth() + 22, yVal, 85, m_archerImage.getHeight() + 10);
        _g.drawRect(m_archerImage.getWidth() + 107, yVal, 85, m_archerImage.getHeight() + 10);
        _g.drawImage(m_archerImage, 10, yVal + 7, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countAvailArchers), 82, yVal + 10, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countUsedArchers), 167, yVal + 10, Graphics.TOP | Graphics.LEFT);

        // spear
        yVal += m_archerImage.getHeight() + 10;
        if (m_chosenUnit == KEY_START_SPEAR) {
            _g.setColor(Util.COLOR_GRAYLIGHT);
            _g.fillRect(7, yVal, m_spearImage.getWidth() + 185, m_spearImage.getHeight() + 10);
            _g.setColor(Util.COLOR_BLACK);
        }
        _g.drawRect(7, yVal, m_spearImage.getWidth() + 15, m_spearImage.getHeight() + 10);
        _g.drawRect(m_spearImage.getWidth() + 22, yVal, 85, m_spearImage.getHeight() + 10);
        _g.drawRect(m_spearImage.getWidth() + 107, yVal, 85, m_spearImage.getHeight() + 10);
        _g.drawImage(m_spearImage, 12, yVal + 5, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countAvailSpears), 82, yVal + 10, Graphics.TOP | Graphics.LEFT);
        _g.drawString(String.valueOf(m_countUsedSpears), 167, yVal + 10, Graphics.TOP | Graphics.LEFT);


    }

    /**
     * Draws the status area on the screen
     *
     * @param _g         Graphics to paint on
     * @param _menuLeft  Text for the left menu button
     * @param _menuRight Text for the right menu button
     */
    private void drawStatus(Graphics _g, String _menuLeft, String _menuRight) {
        // status area
        _g.setColor(Util.COLOR_GRAYDARK);
        // The status box is the 50 pixels above the 20-pixel button bar, so together they take the
        // bottom 70 pixels, the same height as the fight overlay.
        _g.fillRect(0, this.getHeight() - 70, this.getWidth() - 1, 50);
        _g.setColor(Util.COLOR_BLACK);
        _g.drawRect(0, this.getHeight() - 70, this.getWidth() - 1, 50);
        _g.setColor(Util.COLOR_WHITE);
        // The status text is wrapped to 230 pixels, starting 5 pixels inside the box.
        Util.drawMultiLineString(_g, 5, this.getHeight() - 65, m_statusText, 230, 0);

        // buttons
        _g.setColor(Util.COLOR_GRAYDARK);
        _g.fillRect(0, this.getHeight() - 20, this.getWidth() - 1, 20);
        _g.setColor(Util.COLOR_WHITE);
        // The button bar is split at half the width. The left label is left-aligned in the left
        // half and the right label right-aligned in the right half, matching the left and right
        // function keys.
        _g.drawRect(0, this.getHeight() - 20, this.getWidth() / 2, 20);
        _g.drawRect(this.getWidth() / 2, this.getHeight() - 20,
                this.getWidth() - this.getWidth() / 2 - 1, 20);

        _g.drawString(_menuLeft, 5, this.getHeight() - 18, Graphics.TOP | Graphics.LEFT);
        _g.drawString(_menuRight, this.getWidth() - 5, this.getHeight() - 18, Graphics.TOP | Graphics.RIGHT);
    } // drawStatus()

    /**
     * Draws a box with the amounts of available units
     * of every unit type.
     *
     * @param _g graphics of the canvas
     */
    private void drawAvailUnits(Graphics _g) {
        _g.setFont(m_defaultFont);
        _g.setColor(Util.COLOR_GRAYDARK);
        // Draws a box inset 30 pixels from each side and 120 pixels tall, with one line per type
        // 20 pixels apart. It shows the still-available amounts, so they drop as units are added
        // to the attack.
        _g.fillRect(30, 80, this.getWidth() - 60, 120);
        _g.setColor(Util.COLOR_WHITE);
        _g.drawRect(30, 80, this.getWidth() - 60, 120);
        _g.drawString(StringTable.getText("defalign.horseamount") + " " + m_countAvailHorses, 40, 100, Graphics.TOP | Graphics.LEFT);
        _g.drawString(StringTable.getText("defalign.knightamount") + " " + m_countAvailKnights, 40, 120, Graphics.TOP | Graphics.LEFT);
        _g.drawString(StringTable.getText("defalign.archeramount") + " " + m_countAvailArchers, 40, 140, Graphics.TOP | Graphics.LEFT);
        _g.drawString(StringTable.getText("defalign.spearamount") + " " + m_countAvailSpears, 40, 160, Graphics.TOP | Graphics.LEFT);
    } // drawAvailUnits()

    /**
     * Dispatches the different kind of messages,
     * according to the server connection
     *
     * @param _msg the message
     * @return true if the message has been dispatched successfully
     */
    public boolean dispatch(Message _msg) {
        // Only messages of type 4000 are handled; other types do nothing, yet every call returns
        // true.
        if (_msg.m_type == 4000) {

            // if TagAttackResponseMessage, request every unit type
            if (_msg.m_parameter instanceof TagAttackResponseMessage) {
                // The tag reply defines the defenders and triggers the unit amount requests. Each
                // entry of goIds, amounts and positions becomes one defender object.
                m_tag = (TagAttackResponseMessage) _msg.m_parameter;
                Log.info(this, "Received TagAttackResponseMessage!");

                // load defenders
                m_defenders = new GameObject[m_tag.getNumOfUnits()];
                short[] positions = m_tag.getPositions();
                int[] amounts = m_tag.getAmounts();
                short[] types = m_tag.getGoIds();

                // get and create defenders
                for (int i = 0; i < m_tag.getNumOfUnits(); i++) {
                    GameObject obj = null;
                    if (types[i] == GameObject.TYPE_KNIGHT) {
                        obj = GameObjectFactory.CreateKnight(false);
                    } else if (types[i] == GameObject.TYPE_HORSE) {
                        obj = GameObjectFactory.CreateHorse(false);
                    } else if (types[i] == GameObject.TYPE_ARCHER) {
                        obj = GameObjectFactory.CreateArcher(false);
                    } else if (types[i] == GameObject.TYPE_SPEARMAN) {
                        obj = GameObjectFactory.CreateSpearman(false);
                    }

                    if (obj != null) {
                        // Amounts below 1 are raised to 1, and hit points scale with stack size.
                        // Example: an amount of 3 for a unit type with 10 hit points gives size 3
                        // and 30 hp.
                        obj.m_size = amounts[i] > 1 ? amounts[i] : 1;
                        obj.m_hp = obj.m_size * obj.m_unitInfo.getHitPoints();
                        obj.m_position = positions[i];

                        m_defenders[i] = obj;
                    } else {
                        Log.error(this, "unknown unit type loaded");
                    }

                }

                // continue network loading
                m_networkLoadingState++;
                // Moves from phase 0 to phase 1. From here the screen waits for one amount reply
                // per unit id.
                m_statusText = StringTable.getText("fightscreen.networkunitsloading");

                // get unit classes id from model
                short[] units = DalvoRoModel.getInstance().m_unitIds;
                // The unit ids come from the shared model. If it has none, no request is sent and
                // the screen stays in phase 1 showing the failure text.
                if (units == null) {
                    m_statusText = StringTable.getText("fightscreen.networkunitsloadingfailed");
                } else {
                    for (short i = 0; i < units.length; i++) {
                        GameObjectRequestMessage msg = new GameObjectRequestMessage(GameObjectType.UNIT,
                                units[i]);
                        ServiceProvider.getInstance().sendNetworkMessage(msg);
                    }
                }

                // if GameObjectResponseMessage, remember unit amount
                // and display
            } else if (_msg.m_parameter instanceof GameObjectResponseMessage) {
                GameObjectResponseMessage msg =
                        (GameObjectResponseMessage) _msg.m_parameter;
                // Each UNIT reply fills the available count of its type. Once no count is -99 any
                // longer, the phase advances to placement.
                if (msg.getGameObjectType() == GameObjectType.UNIT) {

                    Log.info(this, "Received Unit tpye " + msg.getGameObjectId() +
                            ", Amount: " + msg.getAmount());

                    if (msg.getGameObjectId() == GameObject.TYPE_HORSE) {
                        m_countAvailHorses = msg.getAmount();
                    }
                    if (msg.getGameObjectId() == GameObject.TYPE_KNIGHT) {
                        m_countAvailKnights = msg.getAmount();
                    }
                    if (msg.getGameObjectId() == GameObject.TYPE_ARCHER) {
                        m_countAvailArchers = msg.getAmount();
                    }
                    if (msg.getGameObjectId() == GameObject.TYPE_SPEARMAN) {
                        m_countAvailSpears = msg.getAmount();
                    }
                    if (m_countAvailHorses != -99 && m_countAvailArchers != -99 && m_countAvailKnights != -99 && m_countAvailSpears != -99) {
                        Log.info(this, "all amounts of unit types have been received");
                        m_statusText = StringTable.getText("fightscreen.networkfinished");

                        // finish networkLoading when every unit is received
                        m_networkLoadingState++;
                    }

                }
            } else if (_msg.m_parameter instanceof GameActionResponseMessage) {
                // A game action reply shows the not-allowed text unless the fight has already
                // finished in phase 4.
                if(m_networkLoadingState != 4)
                {
                    Log.info(this, "Attacking not allowed!");
                    m_statusText = StringTable.getText("fightscreen.attacknotallowed");
                }
            }

            // repaint screen
            repaint();
        }
        return true;
    } // dispatch()

    /**
     * "Overridden" method of Screen for the handling of client actions,
     * such as button pressed.
     *
     * @param _command     command string
     * @param _displayable screen to show
     */
    public void commandAction(Command _command, Displayable _displayable) {
    }

    /**
     * "Overridden" method of Canvas for the processing of keyevents
     *
     * @param _keyCode the ascii or virtual key code
     */
    protected void keyPressed(int _keyCode) {
        Log.info(this, "Key " + _keyCode + " pressed!");

        // Keys are routed by phase. In phases 0 and 1 only the cancel key acts: it sends message
        // 2003 to the screen manager without sending a cancel request to the server.
        if (m_networkLoadingState == 0 || m_networkLoadingState == 1) {
            if (_keyCode == KEY_CANCEL) {
                Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
                        2003);
            }
        } else if (m_networkLoadingState == 2) {
            keyPressedUnitChoosing(_keyCode);
        } else if (m_networkLoadingState == 3) {
            keyPressedFight(_keyCode);
        } else if (m_networkLoadingState == 4) {
            // In phase 4, cancel clears m_running before leaving, so the fight thread ends after
            // its current frame.
            if (_keyCode == KEY_CANCEL) {
                m_running = false;
                Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
                        2003);
            }
        }
    }

    /**
     * Handles the placement keys. Each change requests a repaint, because paint() draws the
     * placement screen in phase 2.
     */
    private void keyPressedUnitChoosing(int _keyCode) {
        if (_keyCode == KEY_SHOW_OVERVIEW) {
            m_drawAvailUnits = true;
            repaint();
        } else if (_keyCode == KEY_START_HORSE || _keyCode == KEY_START_KNIGHT
                || _keyCode == KEY_START_ARCHER || _keyCode == KEY_START_SPEAR) {
            // button pressed to choose unit
            m_chosenUnit = _keyCode;
            repaint();
        } else if (_keyCode == KEY_ADD_UNIT) {
            // add available unit
            changeUnitCount(m_chosenUnit, 1);
            repaint();
        } else if (_keyCode == KEY_REM_UNIT) {
            // remove avail unit
            changeUnitCount(m_chosenUnit, -1);
            repaint();
        } else if (_keyCode == KEY_SELECT_NEXT) {
            // change to next unit
            selectChosenUnit(true);
            repaint();
        } else if (_keyCode == KEY_SELECT_PREV) {
            // change to previous unit
            selectChosenUnit(false);
            repaint();
        } else if (_keyCode == KEY_START_FIGHT) {
            // check if at least 1 unit of a type is selected
            if (m_countUsedArchers <= 0 && m_countUsedHorses <= 0 && m_countUsedKnights <= 0 && m_countUsedSpears <= 0) {
                Log.info(this, "no unit selected");
            } else {
                // start fight
                Log.info(this, "Fight started");
                // The phase advances from 2 to 3 before startFighting(), so keys go to
                // keyPressedFight() once the fight thread runs.
                m_networkLoadingState++;
                startFighting();
            }
        } else if (_keyCode == KEY_CANCEL) {
            // cancel , send cancel request to server, then got to main menu
            GameActionRequestMessage cancelRequest = new GameActionRequestMessage(m_tagId, GameActionRequestMessage.CANCEL_ATTACK);
            // Unlike cancel during loading, cancel here also tells the server that the attack is
            // withdrawn.
            ServiceProvider.getInstance().sendNetworkMessage(cancelRequest);
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
                    2003);
        }

    }

    /**
     * Moves the highlight by one row. The if statements run in sequence, and each one tests a
     * value before any earlier if could have produced it, so each call moves at most one row. Next
     * moves toward the horse row and stops there; previous moves toward the spearman row and stops
     * there. Example: from archer, next gives knight, and the later spearman test does not fire.
     */
    private void selectChosenUnit(boolean _next) {
        if (_next) {
            if (m_chosenUnit == KEY_START_HORSE) {
                m_chosenUnit = KEY_START_HORSE;
            }
            if (m_chosenUnit == KEY_START_KNIGHT) {
                m_chosenUnit = KEY_START_HORSE;
            }
            if (m_chosenUnit == KEY_START_ARCHER) {
                m_chosenUnit = KEY_START_KNIGHT;
            }
            if (m_chosenUnit == KEY_START_SPEAR) {
                m_chosenUnit = KEY_START_ARCHER;
            }
        } else {
            if (m_chosenUnit == KEY_START_SPEAR) {
                m_chosenUnit = KEY_START_SPEAR;
            }
            if (m_chosenUnit == KEY_START_ARCHER) {
                m_chosenUnit = KEY_START_SPEAR;
            }
            if (m_chosenUnit == KEY_START_KNIGHT) {
                m_chosenUnit = KEY_START_ARCHER;
            }
            if (m_chosenUnit == KEY_START_HORSE) {
                m_chosenUnit = KEY_START_KNIGHT;
            }
        }
    }

    /**
     * Moves one unit between available and used for the selected type. Adding needs an available
     * unit and removing needs a used one, so neither count goes below 0. Example: 3 available and
     * 0 used become 2 and 1 after an add.
     */
    private void changeUnitCount(int _keyCode, int _addVal) {
        if (_keyCode == KEY_START_HORSE) {
            if ((m_countAvailHorses > 0 && _addVal > 0) || (_addVal < 0 && m_countUsedHorses > 0)) {
                m_countAvailHorses -= _addVal;
                m_countUsedHorses += _addVal;
            }
        } else if (_keyCode == KEY_START_KNIGHT) {
            if ((m_countAvailKnights > 0 && _addVal > 0) || (_addVal < 0 && m_countUsedKnights > 0)) {
                m_countAvailKnights -= _addVal;
                m_countUsedKnights += _addVal;
            }
        } else if (_keyCode == KEY_START_ARCHER) {
            if ((m_countAvailArchers > 0 && _addVal > 0) || (_addVal < 0 && m_countUsedArchers > 0)) {
                m_countAvailArchers -= _addVal;
                m_countUsedArchers += _addVal;
            }
        } else if (_keyCode == KEY_START_SPEAR) {
            if ((m_countAvailSpears > 0 && _addVal > 0) || (_addVal < 0 && m_countUsedSpears > 0)) {
                m_countAvailSpears -= _addVal;
                m_countUsedSpears += _addVal;
            }
        }
    }

    /**
     * During the fight each digit key sends one more unit of its type from the reserve. If the
     * last launched stack is still at position 0, only the same type may join it; otherwise a new
     * stack of that type is launched.
     */
    private void keyPressedFight(int _keyCode) {
        // Key '3' logs each attacker's type, state, position, size and hp. Because it matches none
        // of the digit branches below, it also reaches the engine.
        if (_keyCode == '3') {
            Log.info(this, getAttackersLeft() + " of " + m_attackers.length + " Attackers left");
            for (int i = 0; i < m_attackers.length; i++) {
                Log.info(this, "  " + m_attackers[i].m_type + ": state=" + m_attackers[i].m_state + " at " + m_attackers[i].m_position + " (" + m_attackers[i].m_size + "/" + m_attackers[i].m_hp + ")");
            }
        }

        if (_keyCode == KEY_START_HORSE) {
            if (m_countHorses > 0) {
                // Pressing a different type while the last stack is still at position 0 does
                // nothing and leaves the reserve unchanged.
                if (m_lastObjectLaunched != null && m_lastObjectLaunched.m_position == 0) {
                    if (m_lastObjectLaunched.m_type == GameObject.TYPE_HORSE) {
                        m_lastObjectLaunched.increaseSize();
                        m_countHorses--;
                        Log.info(this, "Horse reinforced!");
                    }
                } else {
                    launchGameObject(GameObject.TYPE_HORSE);
                    m_countHorses--;
                    Log.info(this, "Horse started!");
                }
            }
        } else if (_keyCode == KEY_START_KNIGHT) {
            if (m_countKnights > 0) {
                if (m_lastObjectLaunched != null && m_lastObjectLaunched.m_position == 0) {
                    if (m_lastObjectLaunched.m_type == GameObject.TYPE_KNIGHT) {
                        m_lastObjectLaunched.increaseSize();
                        m_countKnights--;
                        Log.info(this, "Knight reinforced!");
                    }
                } else {
                    launchGameObject(GameObject.TYPE_KNIGHT);
                    m_countKnights--;
                    Log.info(this, "Knight started!");
                }
            }
        } else if (_keyCode == KEY_START_ARCHER) {
            if (m_countArchers > 0) {
                if (m_lastObjectLaunched != null && m_lastObjectLaunched.m_position == 0) {
                    if (m_lastObjectLaunched.m_type == GameObject.TYPE_ARCHER) {
                        m_lastObjectLaunched.increaseSize();
                        m_countArchers--;
                        Log.info(this, "Archer reinforced!");
                    }
                } else {
                    launchGameObject(GameObject.TYPE_ARCHER);
                    m_countArchers--;
                    Log.info(this, "Archer started!");
                }
            }
        } else if (_keyCode == KEY_START_SPEAR) {
            if (m_countSpears > 0) {
                if (m_lastObjectLaunched != null && m_lastObjectLaunched.m_position == 0) {
                    if (m_lastObjectLaunched.m_type == GameObject.TYPE_SPEARMAN) {
                        m_lastObjectLaunched.increaseSize();
                        m_countSpears--;
                        Log.info(this, "Spearman reinforced!");
                    }
                } else {
                    launchGameObject(GameObject.TYPE_SPEARMAN);
                    m_countSpears--;
                    Log.info(this, "Spearman started!");
                }
            }
        } else {
            // Other keys go to the engine. Negative device codes are turned into game action
            // constants first.
            if (_keyCode < 0) {
                _keyCode = getGameAction(_keyCode);
            }

            // pass the key on to the 3D engine
            if (m_engine != null) {
                m_engine.keyPressed(_keyCode);
            }
        }
    }

    /**
     * "Overridden" method of Canvas for the processing of keyevents
     *
     * @param _keyCode the ascii or virtual key code
     */
    protected void keyRepeated(int _keyCode) {
        // Repeated keys are not routed by phase; every one goes to the engine, with negative codes
        // converted to game actions.
        if (_keyCode < 0) {
            _keyCode = getGameAction(_keyCode);
        }

        if (m_engine != null) {
            m_engine.keyRepeated(_keyCode);
        }
    }

    /**
     * "Overridden" method of GameCanvas
     * @param _keyCode the ascii or virtual key code
     */
    protected void keyReleased(int _keyCode) {
        // Releasing the overview key in phase 2 hides the box that the press showed. The release
        // is forwarded to the engine in every phase.
        if (m_networkLoadingState == 2) {
            if (_keyCode == KEY_SHOW_OVERVIEW) {
                m_drawAvailUnits = false;
                repaint();
            }
        }
        if (_keyCode < 0) {
            _keyCode = getGameAction(_keyCode);
        }

        if (m_engine != null) {
            m_engine.keyReleased(_keyCode);
        }
    }
}
