package dalvoro.client.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dalvoro.client.comm.ConnectionHandler;
import dalvoro.client.comm.messages.ProductionQueueRequestMessage;
import dalvoro.client.comm.messages.ProductionQueueResponseMessage;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * This screen displays the currently processed and future planned production of the current player.
 */
public class ProductionQueueScreen extends Canvas implements MessageDispatcher, CommandListener
{
	/** Indicates that the screen is still loading data */
	private boolean m_isLoading;
	/** Amount of messages the screen is waiting for */
	private short m_countMsgToRcv;
	/** Model which stores the current game data */
	private DalvoRoModel m_model;
	/** Indicates of a base upgrade is currently active */
	private boolean m_isBaseUpgrade;
	/** If base upgrade is currently active this holds the remaining time of this process */
	private long m_baseUpgradeTime;
	/** List of object type ids which are currently in the production queue */
	private short[] m_objectIds;
	/** List of amounts which match to the object ids */
	private int[] m_count;
	/** List of times in seconds in matching order to each other and to the object ids*/
	private long[] m_time;
	/** list of object names which match to the m_objectIds, m_count and m_time*/
	private String[] m_objectNames;

	/** back command */
	private Command m_cmdBack;


	/**
	 * Constructor
	 */
	public ProductionQueueScreen()
	{
		super();
		setTitle( StringTable.getText( "pqscreen.title" ) );
		m_isLoading = true;
		// Two replies are expected, one per request sent below; loading ends when both have
		// arrived.
		m_countMsgToRcv = 2;
		m_model = DalvoRoModel.getInstance();
		m_cmdBack = new Command( StringTable.getText( "menu.back" ), Command.BACK, 0 );

		setCommandListener( this );

		ConnectionHandler connectionHandler = ServiceProvider.getInstance().getConnectionHandler();
		// Dispatch must be registered before the requests are sent, so no reply goes to the
		// previous screen.
		connectionHandler.setNetworkMsgDispatcher( this );

		// Type 0 asks for the unit queue and type 1 for the base upgrade, matching the branches in
		// dispatch.
		connectionHandler.sendMessage( new ProductionQueueRequestMessage( ProductionQueueRequestMessage.UNIT, (short)0 ) );
		connectionHandler.sendMessage( new ProductionQueueRequestMessage( ProductionQueueRequestMessage.BASE, (short)0 ) );
	}


	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint( Graphics _g )
	{
		_g.setColor( 255, 255, 255 );
		_g.fillRect( 0, 0, getWidth(), getHeight() );
		_g.setColor( 0, 0, 0 );

		_g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		if( m_isLoading ) // show message while the data hasn't loaded completly
		{
			_g.drawString( StringTable.getText( "pqscreen.loading" ), getWidth()/2, getHeight()/2,  Graphics.HCENTER | Graphics.TOP );
		}
		else // Paint the current queue data
		{
			short headSpace = 20;
			String txt = null;

			if( m_isBaseUpgrade ) // Paint base upgrade line
			{
				// Times are in seconds, so they are multiplied by 1000 for the millisecond
				// formatter.
				txt = StringTable.getText( "pqscreen.baseupgradetxt" ) + Util.getDurationFromMS( m_baseUpgradeTime * 1000 ) + ".";
				_g.drawString( txt, getWidth()/2, headSpace,  Graphics.HCENTER | Graphics.TOP );
				headSpace += 20;
			}

			if( m_objectIds != null )  // Paint unit building lines
			{
				for( int i = 0; i < m_objectIds.length; i++ )
				{
					txt = m_count[i] + " " + m_objectNames[i]+StringTable.getText( "pqscreen.finishedin" )+ Util.getDurationFromMS( m_time[i] * 1000 ) + ".";
					_g.drawString( txt, getWidth()/2, headSpace + i*20,  Graphics.HCENTER | Graphics.TOP );

					// Once the rows reach the lower screen area an ellipsis is drawn on the next
					// row and no later rows are drawn.
					if( (i+3 ) * 20 > getHeight() )
					{
						_g.drawString( "...", getWidth()/2, headSpace + (i+1) * 20,  Graphics.HCENTER | Graphics.TOP );
						break;
					}
				}
			}

			// The empty message appears only when there is neither a base upgrade nor any unit in
			// the queue.
			if( !m_isBaseUpgrade && (m_objectIds == null || m_objectIds.length == 0) ) // no items in queue
			{
				_g.drawString( StringTable.getText( "pqscreen.noitems" ), getWidth()/2, getHeight()/2,  Graphics.HCENTER | Graphics.TOP );
			}
		}
	}


	/**
	 * Handles network messages.
	 * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
	 */
	public boolean dispatch( Message _msg )
	{
		boolean handled = false;

		if( _msg.m_type == 4000 )
		{
			if( _msg.m_parameter instanceof ProductionQueueResponseMessage )
			{
				handled = true;
				ProductionQueueResponseMessage pqrm = (ProductionQueueResponseMessage) _msg.m_parameter;
				if( pqrm.getType() == ProductionQueueRequestMessage.BASE ) // base upgrade
				{
					// An empty time array means no base upgrade is running.
					if( pqrm.getTime().length == 0 )
					{
						m_isBaseUpgrade = false;
					}
					else
					{
						m_isBaseUpgrade = true;
						m_baseUpgradeTime = pqrm.getTime()[0];
					}
				}
				else // mobile units
				{
					m_objectIds = pqrm.getObjectId();
					m_count     = pqrm.getCount();
					long[] time = pqrm.getTime();
					m_time = new long[time.length];
					for( int i = 0; i < time.length; i++ )
					{
						m_time[ i ] = time[i];
					}

					// Names are matched by id against the unit list loaded at login; ids not found
					// leave a null name.
					m_objectNames = new String[m_objectIds.length];
					for( int i = 0; i < m_objectIds.length; i++ )
					{
						for( int j = 0; j < m_model.m_unitNames.length; j++ )
						{
							if( m_objectIds[ i ] == m_model.m_unitIds[ j ] )
							{
								m_objectNames[i] = m_model.m_unitNames[ j ];
								break;
							}
						}
					}
				}
				// Counts down for each queue reply, whichever type it is.
				m_countMsgToRcv --;
			}
		}
		else if( _msg.m_type == 2001 )
		{
			handled = true;
		}

		// Also checked for other messages, so the back command is added once both replies are in;
		// it may be added again on later calls.
		if( m_countMsgToRcv <= 0 )
		{
			m_isLoading = false;
			repaint();
			addCommand( m_cmdBack );
		}
		return handled;
	}


	/**
	 * Handle commands
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction( Command _c, Displayable _d )
	{
		if( _c == m_cmdBack )
		{
			Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2400 );
		}
	}
}
