/*
 * Shows the main menu as an implicit list and turns each chosen entry into a numbered message sent
 * to the screen manager. Network messages passed to dispatch are left unhandled. Menu positions
 * come from the order of the append calls in the constructor, and commandAction maps those
 * positions to message ids, so the two must change together.
 */
package dalvoro.client.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;

public class MainScreen extends List implements MessageDispatcher, CommandListener
{
	/* Command objects for the user input */
	Command m_cmdExit;
	Command m_cmdOk;

	/**
	 * Constructor
	 */
	public MainScreen()
	{
		super( StringTable.getText( "mainscreen.title" ), List.IMPLICIT );
		setCommandListener( this );

		// The order of these entries gives the indexes that commandAction switches on, from 0 for
		// the first entry to 5 for the last.
		append( StringTable.getText( "mainscreen.visitTag" ), null );
		append( StringTable.getText( "mainscreen.unitProduction" ), null );
		append( StringTable.getText( "mainscreen.productionQueue" ), null );
		append( StringTable.getText( "mainscreen.baseManagment" ), null );
		append( StringTable.getText( "mainscreen.credits" ), null );
		append( StringTable.getText( "mainscreen.exit" ), null );

		m_cmdExit = new Command( StringTable.getText( "menu.end" ),  Command.EXIT, 1 );
        // Priority 0 ranks select above exit (priority 1), since lower values rank higher in MIDP.
        m_cmdOk = new Command(StringTable.getText("mainscreen.cmdSelect"), Command.OK, 0);
        addCommand(m_cmdOk);
        addCommand( m_cmdExit );
	}

	public boolean dispatch( Message _msg )
	{
		// Returns false for every message, so no message counts as handled by this screen.
		return false;
	}

	public void commandAction( Command _c, Displayable _d )
	{
        // The implicit list fires SELECT_COMMAND when an entry is chosen directly, and the OK
        // command leads to the same handling.
        if (_c.equals(List.SELECT_COMMAND) ||  _c.equals(m_cmdOk))
        {
            switch (getSelectedIndex())
            {
                case 0:
                    // Only this entry sends a parameter, the Integer 2006, along with its message
                    // id.
                    Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2013, new Integer(2006));
                    break;
                case 1:
                    Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2004);
                    break;
                case 2:
                    Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2017);
                    break;
                case 3:
                    Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2005);
                    break;
                case 4:
                	Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 2018);
                    break;
                case 5:
                	// The last entry and the exit command both send message 9.
                	Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 9);
                    break;
                default:
                    // Reached only for an index that has no case above.
                    Log.error(this, "Index " + getSelectedIndex() + " selected but not handeled!");
            }
        }
        else if (_c.equals(m_cmdExit))
        {
            Message.sendMsg(ServiceProvider.getInstance().getScreenManager(), 9);
        }
	}
}
