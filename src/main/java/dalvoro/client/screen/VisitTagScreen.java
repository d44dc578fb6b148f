/*
 * Shows a visited tag's details on a canvas and offers actions based on who owns it. The
 * constructor registers the screen as network message dispatcher and sends a VISIT_TAG
 * GameActionRequestMessage while the state is loading. A TagVisitResponseMessage fills the tag
 * fields, sets the state to done, adds owner or attacker commands and repaints. paint draws either
 * the loading text or the details, depending on that state. Commands send messages to the screen
 * manager or send an UPGRADE_TAG request, whose GameActionResponseMessage is answered with an
 * alert.
 */
package dalvoro.client.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dalvoro.client.comm.ConnectionHandler;
import dalvoro.client.comm.messages.GameActionRequestMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.TagVisitResponseMessage;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

public class VisitTagScreen
        extends
            Canvas
        implements
            MessageDispatcher,
            CommandListener
{
    /**
     * Only these two states are used; paint tests for STATE_DONE, so any other state shows the
     * loading text.
     */
    private static final short      STATE_LOADING_INFO = 1;
    
    private static final short      STATE_DONE = 10;
    
    private short                   m_state;
    
    /**
     * The three action commands are created in the constructor but added only once the tag's owner
     * is known.
     */
    private Command                 m_cmdUnitPos;
    
    private Command                 m_cmdUpgrade;
    
    private Command                 m_cmdAttack;
    
    private ConnectionHandler       m_connectionHandler;
    
    private String                  m_tagName;
    
    private String                  m_tagDescription;
    
    /**
     * Set from the constructor argument, then overwritten with the id from the visit response.
     */
    private short                   m_tagId;
    
    private String                  m_tagOwner;
    
    /**
     * Back command
     */
    private Command                 m_cmdBack;
    
    private byte                    m_tagExtensionLvl;

    
    //font for the tag title
    private Font                    bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    //font for the tag description
    private Font                    smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    
    /**
     * Constructor
     * 
     * @param _tagId The tag that was visited.
     */
    public VisitTagScreen(short _tagId) {
        setTitle(StringTable.getText("visitscreen.caption"));
        setCommandListener(this);
        
        m_state = STATE_LOADING_INFO;
        
        // Unit positioning and attack share priority 1, but an owner gets positioning and upgrade
        // while an attacker gets only attack, so they never appear together.
        m_cmdUnitPos = new Command(StringTable.getText("visitscreen.unitPositioning"), Command.OK, 1);            
        m_cmdUpgrade = new Command(StringTable.getText("visitscreen.cityUpgrade"), Command.OK, 2);            
        m_cmdAttack  = new Command(StringTable.getText("visitscreen.attack"), Command.OK, 1);

        // only allow cancel command
        m_cmdBack = new Command(StringTable.getText("menu.back"), Command.BACK, 3);
        addCommand(m_cmdBack);

        m_connectionHandler = ServiceProvider.getInstance().getConnectionHandler();
        m_connectionHandler.setNetworkMsgDispatcher(this);

        // The id is stored before the request below, which sends it.
        m_tagId = _tagId;

        //request tag info
        m_connectionHandler.sendMessage(new GameActionRequestMessage(m_tagId, GameActionRequestMessage.VISIT_TAG));
    }


    /**
     * {@inheritDoc}
     */
    public boolean dispatch(Message _msg) {
        switch (_msg.m_type) {
            // incoming network message
            case 4000: {
                // read out the net message
                Object netMsg = (_msg.m_parameter);

                // A null parameter or any other message type falls through to return false.
                if (netMsg != null) { // recognize messages
                    if (netMsg instanceof TagVisitResponseMessage) {
                        onTagVisitResponse((TagVisitResponseMessage) netMsg);
                        return true;
                    } else if (netMsg instanceof GameActionResponseMessage) {
                        onGameActionResponseMessage((GameActionResponseMessage) netMsg);
                        return true;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        
        // Don't dispatch this message. Maybe someone else wants it
        return false;
    }

    
    /**
     * Inspects a GameActionResponseMessage. Will be called by {@link #dispatch(Message)}
     * @param _msg The received game action response message
     */
    private void onGameActionResponseMessage(GameActionResponseMessage _msg) {
        //if we just wanted to upgrade
        if (_msg.getGameActionId() == GameActionRequestMessage.UPGRADE_TAG) {
            // Success and failure show different alerts; responses for other action ids are
            // ignored, though dispatch still reports them as handled.
            if (_msg.getSuccess()) {
                Util.showAlert(null, StringTable.getText("visitscreen.upgradeOKtxt"), AlertType.INFO);
            } else {
                Util.showAlert(null, StringTable.getText("visitscreen.upgradeFailedtxt"), AlertType.ERROR);
            }
        }
    }


    /**
     * Inspects a TagVisitResponseMessage. Will be called by {@link #dispatch(Message)}
     * @param _msg The received tag visit message.
     */
    private void onTagVisitResponse(TagVisitResponseMessage _msg) {
        m_tagName = _msg.getTagName();
        m_tagDescription = _msg.getTagDescription();
        // The tag id from the response replaces the one given to the constructor, so later
        // commands use the id the server sent.
        m_tagId = _msg.getTagId();
        m_tagOwner = _msg.getTagOwner();
        m_tagExtensionLvl = _msg.getExtensionLevel();
        
        setTitle(m_tagName);
        
        // The state changes before repaint so the next paint draws the details instead of the
        // loading text. The owner test below compares the user name and the owner ignoring case,
        // so Player1 matches PLAYER1.
        m_state = STATE_DONE;
        
        //to navigate or attack
        if (m_connectionHandler.getUserName().equalsIgnoreCase(m_tagOwner)) {
            //im the owner, show unit positioning and upgrade
            addCommand(m_cmdUnitPos);
            // Adding a command that is already present has no effect under MIDP, so the same
            // response arriving again adds no duplicates.
            addCommand(m_cmdUpgrade);
        } else {
            //i do not own this tag, im an attacker
            addCommand(m_cmdAttack);
        }

        // repaint only schedules paint, which later reads the fields filled above.
        repaint();
    }
    

    /**
     * {@inheritDoc}
     */
    public void commandAction(Command _command, Displayable _disp) {
        
        if (_command == m_cmdUnitPos) {
            //change window to unitpositionscreen 
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2015,
                            new Short(m_tagId));
        } else if (_command == m_cmdUpgrade) {
            //upgrade the city
            m_connectionHandler.sendMessage(new GameActionRequestMessage(m_tagId, GameActionRequestMessage.UPGRADE_TAG));
        } else if (_command == m_cmdBack) {
            //back to the main screen
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2400);
        } else if (_command == m_cmdAttack) {
            //attack the tag
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2008, 
                    "dalvoro://" + m_tagId);
        }
    }


    /**
     * Paint
     * {@inheritDoc}
     */
    protected void paint(Graphics _g) {

        //background
        _g.setColor(255, 255, 255);
        // A white background covers the whole canvas, and all text is then drawn in black.
        _g.fillRect(0, 0, getWidth(), getHeight());
        _g.setColor(0, 0, 0);

        if (m_state != STATE_DONE) {
            //output loading info text
            _g.drawString(StringTable.getText("visitscreen.loading"), getWidth()/2, getHeight()/2, 
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            _g.setFont(bigFont);
            // A tag named Castle at level 3 gives "Castle (Lvl 3)"; the byte level is appended as
            // a decimal number.
            _g.drawString(m_tagName + " (Lvl " + m_tagExtensionLvl + ")", 10, 10, Graphics.LEFT|Graphics.TOP);

            _g.setFont(smallFont);
            // Lines sit at fixed y positions 10, 30, 55 and 70, so the layout does not adapt to
            // font height.
            _g.drawString(StringTable.getText("visitscreen.ownertxt") + ": " + m_tagOwner, 10, 30, Graphics.LEFT|Graphics.TOP);

            _g.setFont(bigFont);
            _g.drawString(StringTable.getText("visitscreen.descriptionheading"), 10, 55, Graphics.LEFT|Graphics.TOP);

            _g.setFont(smallFont);
            // The description wraps within the width minus 20, leaving the 10-pixel margin on both
            // sides.
            Util.drawMultiLineString(_g, 10, 70, m_tagDescription, getWidth() - 20, -1);
        }
    }
}
