/*
 * Shows how many units of each type the player has. The constructor makes this form the network
 * message dispatcher, sends one GameObjectRequestMessage per unit id from the model and shows only
 * a wait text. dispatch matches each GameObjectResponseMessage to its unit by id, fills that
 * unit's entry and lowers the count of outstanding requests. Once the count reaches zero, the wait
 * text is replaced by the whole list. The back command sends message 2400 to the screen manager.
 */
package dalvoro.client.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.GameObjectType;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;

public class UnitInfoScreen extends Form implements MessageDispatcher, CommandListener {
    
    /** Back command */
    private Command m_cmdBack;
    
    /**Text field array*/
    private StringItem[] m_tfArray;
    
    /**Reference to the model*/
    private DalvoRoModel m_model;
    
    /**Number of outstanding network requests*/
    private short m_outStandingReq;
    /**
     * Constructor
     */
    public UnitInfoScreen() {
        super(StringTable.getText("unitinfoscreen.title"));
        
        ServiceProvider.getInstance().getConnectionHandler().setNetworkMsgDispatcher(this);
        m_model = DalvoRoModel.getInstance();

        setCommandListener(this);
        
        m_cmdBack = new Command(StringTable.getText("menu.back"), Command.BACK, 2);
        addCommand(m_cmdBack);
        
        // Entries are indexed like m_unitIds, and m_unitNames is read at the same index, so both
        // model arrays must have the same length.
        m_tfArray = new StringItem[m_model.m_unitIds.length];
        m_outStandingReq = 0;

        //initialize the text field array with a little wait text
        for (int i = 0; i < m_model.m_unitIds.length; i++) {
            // One count per request sent; with three unit ids the counter ends at 3, and three
            // replies are needed before the list is shown.
            m_outStandingReq ++;
            // The placeholder keeps the unit's place in the list while its amount is still
            // unknown.
            m_tfArray[i] = new StringItem(null, "-- " + m_model.m_unitNames[i]);
            m_tfArray[i].setLayout(Item.LAYOUT_NEWLINE_AFTER);
            // request the amount of this unit type
            ServiceProvider.getInstance().getConnectionHandler().sendMessage(new GameObjectRequestMessage(GameObjectType.UNIT, m_model.m_unitIds[i]));
        }
        // Only the wait text is on the form at this point; with no unit ids, no request is sent,
        // the counter stays 0 and the wait text is never replaced.
        append(new StringItem(null, StringTable.getText("unitinfoscreen.wait")));
    }
    
    /**
     * Dispatches messages for this screen. 
     * {@inheritDoc}
     */
    public boolean dispatch(Message _msg) {
        switch (_msg.m_type) {
            // incoming network message
            case 4000: {
            	
                if (_msg.m_parameter instanceof GameObjectResponseMessage) {
                    GameObjectResponseMessage gorMsg = (GameObjectResponseMessage) _msg.m_parameter;
                    short goId = gorMsg.getGameObjectId();
                    short idx = -1;
                    // Linear search for the reply's id; idx stays -1 when no unit id matches.
                    for (short i = 0; i < m_model.m_unitIds.length; i++) {
                        if (m_model.m_unitIds[i] == goId) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx == -1) {
                        // An unknown id (not a reply to this screen's requests) is only logged.
                        Log.error(this, "Got unknown goid from network: " + goId);
                        return true;
                    }
                    // The placeholder is swapped for the amount and the name, so an amount of 12
                    // gives "12 " followed by the unit name.
                    m_tfArray[idx]= new StringItem(null, Integer.toString(gorMsg.getAmount()) + " " + m_model.m_unitNames[idx]);
                    m_tfArray[idx].setLayout(Item.LAYOUT_NEWLINE_AFTER);
                    m_outStandingReq --;
                    // Because the test is <= 0, once all replies are in, each further matching
                    // reply decrements below zero and rebuilds the list again.
                    if (m_outStandingReq <= 0) {
                        appendTextFields();
                    }
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        
        return false;
    }
    
    /**
     * Appends all text fields to the screen.
     */
    private void appendTextFields() {
        // deleteAll removes the wait text and any earlier list before every entry is appended in
        // unit order.
        deleteAll();
        for (short i = 0; i < m_tfArray.length; i++) {
            
            append(m_tfArray[i]);
        }
    }

    /**
     * CommandAction
     * {@inheritDoc}
     */
    public void commandAction(Command _c, Displayable _d) {
        
        if (_c == m_cmdBack) {
            // back to the main screen
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2400);
        }
    }

}
