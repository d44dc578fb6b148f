package dalvoro.client.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import dalvoro.client.comm.ConnectionHandler;
import dalvoro.client.comm.messages.ArbitraryInformationMessage;
import dalvoro.client.comm.messages.GameObjectListRequestMessage;
import dalvoro.client.comm.messages.GameObjectListResponseMessage;
import dalvoro.client.comm.messages.GameObjectType;
import dalvoro.client.comm.messages.LoginRequestMessage;
import dalvoro.client.comm.messages.LoginResponseMessage;
import dalvoro.client.comm.messages.ProductionCostRequestMessage;
import dalvoro.client.comm.messages.ProductionCostResponseMessage;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.model.UnitInfo;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * The login screen asks for the username/password of the user and sends a login request to the server.
 * After it received a reply from the server it "handles" the loading of the units/ressources informations
 * and the welcome messages.
 * If everything was loaded it goes to the main screen or to the message screen.
 */
public class LoginScreen extends Form implements MessageDispatcher, CommandListener
{
	/** State when the use is not logged in */
	private final static short STATE_NOT_LOGGEDIN = 0;
	/** State to request the list of available units */
	private final static short STATE_REQ_UNITS = 1;
	/** State to request the list of available resources (should be only 0 or 1) */
	private final static short STATE_REQ_RESOURCES = 2;
	/** State to request the unit costs */
	private final static short STATE_REQ_UNIT_COSTS = 3;
	/** State to request welcome messages */
	private final static short STATE_REQ_MESSAGES = 4;


	/** State when all data is loaded. */
	private final static short STATE_FINISHED = 5;

	/* Label which shows login information */
	private StringItem m_lblInfo;

	/** The username */
	private TextField m_tfUsername;

	/** The password */
	private TextField m_tfPwd;

	/** 'ok' command */
	private Command m_cmdOk;

	/** 'exit' command */
	private Command m_cmdExit;

	/** connection handler */
	private ConnectionHandler m_connectionHandler;

	/** Current state during loading of the game data */
	private short m_state = STATE_NOT_LOGGEDIN;

	/** Model which hold all loaded data */
	private DalvoRoModel m_model;

	/** Counter to remember index of unit cost which has to be requested next */
	private short m_idxUnitCost;

	/**
	 * Constructor
	 */
	public LoginScreen()
	{
		// The title and all labels come from the string table, so the keys here must exist in
		// every language table.
		super( StringTable.getText( "loginscreen.title" ) );

		m_lblInfo = new StringItem( StringTable.getText( "loginscreen.lblInfo" ), null);
		m_tfUsername = new TextField( StringTable.getText( "loginscreen.lblUser" ), StringTable.getText( "loginscreen.userDefTxt" ), 20, TextField.ANY );
		m_tfPwd      = new TextField( StringTable.getText( "loginscreen.lblPwd" ), StringTable.getText( "loginscreen.pwdDefTxt" ), 20, TextField.PASSWORD );

		m_cmdOk    = new Command( StringTable.getText( "loginscreen.cmdOk" ),    Command.OK,   1 );
		m_cmdExit  = new Command( StringTable.getText( "loginscreen.cmdExit" ),  Command.EXIT, 1 );
		setCommandListener( this );

		m_connectionHandler = ServiceProvider.getInstance().getConnectionHandler();
		// From here on every network reply is routed to this screen's dispatch, which drives the
		// whole loading sequence.
		m_connectionHandler.setNetworkMsgDispatcher( this );

		m_model = DalvoRoModel.getInstance();
		showForm();
	}


	/**
	 * The message dispatcher handles all network messages.
	 * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
	 */
	public boolean dispatch( Message _msg )
	{
		// Type 4000 carries a parsed server reply and 4001 a receive error; any other type is left
		// unhandled by returning false.
		switch( _msg.m_type )
		{
			case 4000:     // Reply from server received
			{
				Log.info( this, "NetworkMsg: " + _msg.m_parameter );
				if( _msg.m_parameter instanceof LoginResponseMessage )
				{
					LoginResponseMessage lrm = (LoginResponseMessage)_msg.m_parameter;

					if( lrm.getSuccess() ) // everything ok?
					{
						// Only the state is set here; the shared handleState call below sends the
						// first follow-up request.
						m_state = STATE_REQ_UNITS;
					}
					else // inform the user about the failed login
					{
						Util.showAlert( StringTable.getText( "loginscreen.errorTitle" ), StringTable.getText( "loginscreen.errorTxt" ), AlertType.WARNING );
						// Puts the fields and the OK command back so the user can retry, undoing
						// hideForm.
						showForm();
					}
				}
				else if( _msg.m_parameter instanceof GameObjectListResponseMessage )
				{
					GameObjectListResponseMessage msg = (GameObjectListResponseMessage)_msg.m_parameter;
					// Only the first type entry is checked, so the list is taken as all units when
					// it is 1 and as resources otherwise; an empty list counts as resources.
					if( msg.getGoTypes().length > 0 && msg.getGoTypes()[0] == GameObjectType.UNIT ) // received unit list
					{
						m_model.m_unitIds = msg.getGoIds();
						m_model.m_unitNames = msg.getGoNames();
						// create new arrays
						m_model.m_unitCost = new int[m_model.m_unitIds.length];
						// Cost and time arrays are sized to the unit list, so m_idxUnitCost
						// indexes all three in step and its end marks when every cost is in.
						m_model.m_unitProductionTime = new long[m_model.m_unitIds.length];
						m_idxUnitCost = 0; // a new list is costed from its first unit

						m_state = STATE_REQ_RESOURCES;
					}
					else // received resource list
					{
						// Only the first resource is kept; an empty list keeps none.
						if( msg.getGoIds().length > 0 )
						{
							m_model.m_ressourceId   = msg.getGoIds()[0];
							m_model.m_ressourceName = msg.getGoNames()[0];
						}

						m_state = STATE_REQ_UNIT_COSTS;
					}
				}
				else if( _msg.m_parameter instanceof ProductionCostResponseMessage )
				{
					ProductionCostResponseMessage pcrm = (ProductionCostResponseMessage)_msg.m_parameter;
					Log.debug( this, "amount: " + pcrm.getTime() );
					// Replies are stored by arrival order, not by object id, so they must come
					// back in the same order the requests were sent, one at a time.
					m_model.m_unitCost[ m_idxUnitCost ] = pcrm.getAmount();
					m_model.m_unitProductionTime[ m_idxUnitCost] = pcrm.getTime();
					m_idxUnitCost++;

					int multLength = pcrm.getMultipliers().length;
					int[]   multObjectId = new int[multLength];
					float[] multiplier   = new float[multLength];
					Log.debug( this, "objectId:" + pcrm.getObjectId() );
					Log.debug( this, "multLength:" + multLength );
					for( int i = 0; i < multLength; i++ )
					{
						multObjectId[ i ] = pcrm.getMultipliers()[i][0];
						// Multipliers arrive as integer percent; for example 150 becomes 1.5f.
						multiplier[ i ]   = pcrm.getMultipliers()[i][1] / 100f;
					}
					UnitInfo unit = new UnitInfo(
						pcrm.getObjectId(),
						m_model.getUnitNameById( pcrm.getObjectId() ),
						pcrm.getAmount(),
						pcrm.getTime(),
						pcrm.getHitPoints(),
						pcrm.getAttackPoints(),
						multObjectId,
						multiplier
					 );
					Log.debug( this, unit.toString() );
					m_model.m_units.put( new Short( pcrm.getObjectId() ), unit );

					// When the index reaches the unit count every cost has arrived; otherwise the
					// state stays the same and the next unit is requested.
					if( m_idxUnitCost >= m_model.m_unitCost.length ) // are all unit costs received?
					{
						m_state = STATE_REQ_MESSAGES;
					}
					else
					{
						m_state = STATE_REQ_UNIT_COSTS;
					}
				}
				else if( _msg.m_parameter instanceof ArbitraryInformationMessage )
				{
					ArbitraryInformationMessage msg = (ArbitraryInformationMessage)_msg.m_parameter;
					// An empty info string means there is no welcome text, so the main screen is
					// shown directly instead of the message screen.
					if( "".equals( msg.getInfoString() ) )
					{
						Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2003 );
					}
					else
					{
						Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2016, msg.getInfoString() );
					}
					m_state = STATE_FINISHED;
				}
				else
				{
					// Unknown reply types are passed on without advancing the state.
					return false;
				}
				// Each handled reply triggers exactly one next request, so only one request is
				// outstanding at a time.
				handleState(); // proceed after handling the response
				return true;
			}

			case 4001:    // errors receiving a network msg
			{
				Log.info( this, "Network Error: " + _msg.m_parameter );
				Util.showAlert( StringTable.getText( "common.networkErrTitle" ), StringTable.getText( "common.networkErrTxt" ), AlertType.ERROR );
				// The loading state goes back to the start, so neither a failed nor a successful
				// later login sends a request left over from the lost connection.
				m_state = STATE_NOT_LOGGEDIN;
				showForm();
				return true;
			}
		}
		return false;
	}


	/**
	 * Sends the request which belongs to the current state
	 */
	public void handleState()
	{
		// STATE_NOT_LOGGEDIN and STATE_FINISHED send nothing, which ends the request chain.
		switch( m_state )
		{
			case STATE_REQ_UNITS:
			{
				m_connectionHandler.sendMessage( new GameObjectListRequestMessage( GameObjectType.UNIT ) );
				break;
			}

			case STATE_REQ_RESOURCES:
			{
				m_connectionHandler.sendMessage( new GameObjectListRequestMessage( GameObjectType.RESSOURCE ) );
				break;
			}

			case STATE_REQ_UNIT_COSTS:
			{
				// Uses the current index, which the cost reply handler advances after storing each
				// answer.
				m_connectionHandler.sendMessage(
					new ProductionCostRequestMessage( ProductionCostRequestMessage.UNIT, m_model.m_unitIds[ m_idxUnitCost ] )
				);
				break;
			}

			case STATE_REQ_MESSAGES:
			{
				// An empty info message serves as the request for welcome messages; the reply is
				// handled in dispatch.
				m_connectionHandler.sendMessage( new ArbitraryInformationMessage( "" ) );
				break;
			}
		}
	}


	/**
	 * Shows the login form
	 */
	public void showForm()
	{
		// Clears the wait text left by hideForm before re-adding the fields.
		deleteAll();
		append( m_lblInfo );
		append( m_tfUsername );
		append( m_tfPwd );

		addCommand( m_cmdOk );
		addCommand( m_cmdExit );
	}


	/**
	 * Hides the login form
	 */
	public void hideForm()
	{
		deleteAll();
		// OK is removed so a second login cannot be sent while waiting; Exit stays available.
		removeCommand( m_cmdOk );
		append( new StringItem( StringTable.getText( "loginscreen.waitMsg" ), null ) );
	}


	/**
 	 * Reacts on commands
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction( Command _c, Displayable _d )
	{
		if( _c == m_cmdOk ) // user clicked 'ok'
		{
			hideForm();
			// The form is hidden before sending so the wait text is visible while the reply is
			// pending.
			ServiceProvider.getInstance().sendNetworkMessage( new LoginRequestMessage( m_tfUsername.getString(), m_tfPwd.getString() ) );
		}
		else if( _c == m_cmdExit ) // user closes the app
		{
			ServiceProvider.getInstance().quitApp();
		}
	}
}
