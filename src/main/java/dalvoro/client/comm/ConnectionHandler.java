package dalvoro.client.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import dalvoro.client.comm.messages.ArbitraryInformationMessage;
import dalvoro.client.comm.messages.BaseMessage;
import dalvoro.client.comm.messages.ControlRequestMessage;
import dalvoro.client.comm.messages.ControlResponseMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.GameObjectListResponseMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.LoginRequestMessage;
import dalvoro.client.comm.messages.LoginResponseMessage;
import dalvoro.client.comm.messages.LogoutResponseMessage;
import dalvoro.client.comm.messages.ProductionCostResponseMessage;
import dalvoro.client.comm.messages.ProductionQueueResponseMessage;
import dalvoro.client.comm.messages.TagAttackResponseMessage;
import dalvoro.client.comm.messages.TagUnitsResponseMessage;
import dalvoro.client.comm.messages.TagVisitResponseMessage;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;

/**
 * Handles all communication (read+write) with the server.
 */
public class ConnectionHandler implements Runnable {

	/** message header length */
	final static int HEADER_LENGTH = 5;

	/** max number of re-connections */
	static final int MAXNUMOFRECONNECTIONS = 1;
	
	/** time (in ms) the ConnectionHandler will wait to reconnect to  the server */
	static final int WAITFORRECONNECTING = 2000;

	/** socket connection */
	StreamConnection m_connection = null;

	/** data output stream */
	DataOutputStream m_output = null;
	
	/** data input stream */
	private DataInputStream m_input = null;
	
	/** dispatcher taking network message objects as input (may be null) */
	private MessageDispatcher m_dispatcher;

	/** username of logged in user (maybe null) */
	String m_userName;

	/** password of logged in user (maybe null) */
	String m_password;

	/** id of logged in user (0 if not set) */
	short m_userId;

	/** flag indicating the connection handler is connected to the server */
	private boolean m_isConnected;

	/** flag indicating a communication thread has been started and not yet ended */
	private boolean m_isReading;

	/** network messages not sent due to ioexceptions */
	protected Vector m_msgNotSent;

	/**
	 * empty constructor
	 */
	public ConnectionHandler() {
		// No connection is opened here; the first sendMessage starts the thread that connects.
		setConnected(false);
		m_dispatcher = null;
		m_userId = 0;
		m_msgNotSent = new Vector();
	}

	/**
	 * implementation of the run method of the Runnable interface
	 * 
	 * starts up the communication thread
	 * message reception logic
	 */
	public void run() {
		Log.info(this, "Starting communication thread ...");
		// make sure we are connected
		tryReconnecting();
		// After a reconnect the login is resent by tryReconnecting, so only the non-login messages
		// queued while there was no connection are sent here.
		if (isConnected()) {
			/** make sure the queued messages are sent afterwards */
			resendMsgs();
		}

		/**
		 * message handling main loop
		 */
		while (isConnected()) { // refresh in loop
			BaseMessage msg = null; // concrete message
			byte msgBuffer[] = null; // byte array containing msg data

			// Each message starts with a 5-byte header: the id in byte 0 and the body length in
			// the last two bytes.
			byte header[] = new byte[HEADER_LENGTH]; // header is read separately
			try {
				/**	reading message id and size (the end of the stream throws an EOFException) */
				m_input.readFully(header);
				int mId = header[0];
				Log.info(this, "Got new message with id " + mId);
				// Masking with 0xFFFF turns the signed short into 0..65535, so a length byte pair
				// of 0xFF 0xFF gives 65535 rather than -1.
				int size = Conversions.readInt16FromByteArray(header, HEADER_LENGTH-2) & 0xFFFF; // size is stored at the last 2 bytes (unsigned)
				msgBuffer = new byte[HEADER_LENGTH + size]; // create a buffer for the message

				/**
				 *  reading remaining bytes from stream, however many packets they come in
				 *  --> writing these bytes to the message buffer
				 */
				m_input.readFully(msgBuffer, HEADER_LENGTH, size);
				// The header is copied in front of the body so message constructors parse the full
				// frame from offset 0.
				System.arraycopy(header, 0, msgBuffer, 0, HEADER_LENGTH); // insert header into message buffer

				boolean forwardMsg = true;
				/**
				 * init the concrete message object
				 */
				switch (mId) {
				case 2: // login response
					msg = new LoginResponseMessage(msgBuffer);
					// The server sets the user id on a successful login; later outgoing messages
					// carry it.
					m_userId = msg.getUserId(); // update user id -> is set by server when the user has logged in successfully
					break;
				case 4: // logout response
					msg = new LogoutResponseMessage(msgBuffer);
					break;
				case 17: // arbitrary information
					msg = new ArbitraryInformationMessage(msgBuffer);
					// Info strings starting with "ERROR " are treated as server errors and never
					// reach the dispatcher.
					if (((ArbitraryInformationMessage) msg).getInfoString().startsWith("ERROR ")) {
						handleServerError(((ArbitraryInformationMessage) msg).getInfoString());
						msg = null;
						forwardMsg = false; // do not forward
					}
					break;
				case 5: // control request
					msg = new ControlRequestMessage(msgBuffer);
					// Control requests are answered here at once and are not forwarded.
					sendMessage(new ControlResponseMessage());
					forwardMsg = false; // do not forward this message
					break;
				case 13: // game action response
					msg = new GameActionResponseMessage(msgBuffer);
					break;
				case 15: // game object list response
					msg = new GameObjectListResponseMessage(msgBuffer);
					break;
				case 8: // game object response
					msg = new GameObjectResponseMessage(msgBuffer);
					break;
				case 21: // production cost response
					msg = new ProductionCostResponseMessage(msgBuffer);
					break;
				case 23: // production queue response
					msg = new ProductionQueueResponseMessage(msgBuffer);
					break;
				case 12: // tag attack response
					msg = new TagAttackResponseMessage(msgBuffer);
					break;
				case 19: // tag units response
					msg = new TagUnitsResponseMessage(msgBuffer);
					break;
				case 11: // tag visit response
					msg = new TagVisitResponseMessage(msgBuffer);
					break;
				// Unknown ids are dropped, but their body has already been read so the stream
				// stays aligned.
				default: // unknown message --> ignore
					msg = null;
					forwardMsg = false;
					break;
				}
				/**
				 * Dispatching the message received ...
				 */
				if (forwardMsg && m_dispatcher != null) {
					Message.sendMsg(m_dispatcher,
							4000, msg);
				}
			} catch (IOException ex) {
				// Any read failure closes the connection first, since tryReconnecting only acts
				// when not connected.
				closeConnection(); // communication not possible anymore --> close connection / input / output

				/** try to reconnect to server */
				Log.info(this, "IOException during read: " + ex.toString());
				tryReconnecting();
				/** if reconnected successfully, resend the network messages that were not sent yet */
				if (isConnected()) {
					// Messages queued by failed sends are resent only after a successful
					// reconnect.
					resendMsgs();
				}
			}
		}
		closeConnection();
		synchronized (this) {
			m_isReading = false;
		}
		Log.info(this, "Communication thread closed ...");
	}
	
	/**
	 * Resends network messages to the server that were not sent at earlier stage.
	 */
	private synchronized void resendMsgs() {
		// sendMessage sends on new threads, so this loop only starts sends; they wait for the lock,
		// so a send that fails again is queued only after the vector has been cleared.
		for (int i = 0; i < m_msgNotSent.size(); i++) {
			sendMessage((BaseMessage)m_msgNotSent.elementAt(i));
		}
		m_msgNotSent.removeAllElements();
	}

	/** Handles a server error 
	 * @param _infoString server error message
	 */
	private void handleServerError(String _infoString) {
		// Shows the error without time limit, waits five seconds on this thread, then sends
		// message 9 to the screen manager.
		Log.info(this, "Server error: " + _infoString);

		// show the error and wait a while before continuing (e.g. showing a new screen)
		Alert a = new Alert(null, StringTable.getText("connectionhandler.servererrordetected") + _infoString, null, AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(ServiceProvider.getInstance().getMidlet()).setCurrent(a, new Form("Error"));
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
				9);
	}

	/**
	 * synchronized because multiple threads could get into this function
	 * then only one thread executes this code
	 */
	private synchronized void tryReconnecting() {
		// Synchronized with connect and the send threads, so only one thread tries to reconnect at
		// a time.
		if ( !isConnected() ) {
			/** try again MAXNUMOFRECONNECTIONS */
			int numOfFailedReconnections = 0;
			// With MAXNUMOFRECONNECTIONS at 1 there is a single attempt, followed by a 2000 ms
			// wait if it fails.
			while (numOfFailedReconnections < MAXNUMOFRECONNECTIONS) {
				Log.info(this, "Try to reconnect.");
				connect(); // try to connect
				numOfFailedReconnections ++;
				if (isConnected()) {
					/**
					 * send login request again to recover state; it is written here, so it reaches
					 * the server before the messages that wait for the connection
					 */
					try {
						m_output.write(new LoginRequestMessage(m_userName, m_password).getBytes());
						m_output.flush();
					} catch (IOException e) {
						Log.error(this, "Error while sending a message to the server.");
						closeConnection();
					}
					return;
				} else {
					try {
						Thread.sleep(WAITFORRECONNECTING);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.error(this, "Error while waiting for 3 seconds for trying to reconnect.");
					}
				}
			}
			
			/** reconnection was not possible - notify the dispatcher */
			Message.sendMsg(m_dispatcher, 4001, "ERROR: Cannot connect to server!");
		}
	}
	
	// Opens the connection to the server (URL given in the config)
	private synchronized void connect() {
		Log.info(this, "Connecting to server ("+StringTable.getConfig("server.url")+") ...");
		/** only connect if not already connected */
		if (m_connection == null) {
			try {
				m_connection = (StreamConnection) Connector
				.open(StringTable.getConfig("server.url"));
				m_output = new DataOutputStream(((OutputConnection) m_connection)
						.openOutputStream());
				m_input = ((InputConnection) m_connection).openDataInputStream();
				Log.info(this, "Successfully connected to server!");
				// The flag is set only after both streams open; a failure leaves it false and the
				// caller sees no connection.
				this.setConnected(true); // mark as connected
			} catch (IOException e) {
				e.printStackTrace();
				// a connection whose streams could not be opened is closed, so the next attempt opens a new one
				closeConnection();
			}
		}
	}

	/**
	 * closes the streams and the socket connection
	 */
	public synchronized void closeConnection() {
		Log.debug(this, "Closing connection...");
		/**
		 *  try to close the input / output streams and the connection
		 */
		try {
			// Streams are closed only when both exist; the connection is then closed and nulled so
			// connect can open a new one.
			if (m_output != null && m_input != null) {
				m_output.close();
				m_input.close();
			}
			if (m_connection != null) {
				m_connection.close();
				m_connection = null;
			}
			Log.info(this, "Connection closed correctly.");
		} catch (IOException e) {
			setConnected(false);
			e.printStackTrace();
			Message.sendMsg(m_dispatcher, 4001,
					"Error while closing socket connection and streams.");
			Log.error(this,
					"Error while closing socket connection and streams.");
		}
		// Always ends disconnected, which stops the reading loop in run.
		setConnected(false);
	}

	/**
	 * sends a message to the server
	 * parameter msg has to be a network message derived from the base class BaseMessage 
	 * @param _msg send message
	 */
	public void sendMessage(final BaseMessage _msg) {
		/**
		 * spawn a new thread that sends the actual msg
		 */
		Thread sendT = new Thread() {
			public void run() {
				// Locking the handler orders sends with connect and close and protects the stored
				// credentials and last message.
				synchronized (ConnectionHandler.this) {
				    if (_msg != null) {
				      _msg.setUserId(m_userId); /** each message should include the user id */
				      
				      /** remember user name / password in case of reconnection */
				      if (_msg instanceof LoginRequestMessage) {
				        m_userName = ((LoginRequestMessage) _msg).getUsername();
				        m_password = ((LoginRequestMessage) _msg).getPassword();
				      }
				      
				      try {
				        Log.debug(this, "m_connection: "+m_connection);
				        if (m_connection == null) {
				          // With no connection the message is queued; one reader thread connects,
				          // logs in and sends the queued messages.
				          if (!(_msg instanceof LoginRequestMessage)) {
				            m_msgNotSent.addElement(_msg);
				          }
				          if (!m_isReading) {
				            m_isReading = true;
				            new Thread(ConnectionHandler.this).start();
				          }
				        } else {
				          m_output.write(_msg.getBytes());
				          m_output.flush();
				        }
				      } catch (IOException e) {
				        e.printStackTrace();
				        Log.error(this, "Error while sending a message to the server.");
	
				        closeConnection();
				        // A message whose write failed is queued for resendMsgs after the next
				        // reconnect.
				        m_msgNotSent.addElement(_msg);
				      }
				    }
				}
			}

		};
		sendT.start();
	}

	/**
	 * @return true if the connectionHandler is connected to the server, false otherwise
	 */
	public synchronized boolean isConnected() {
		return m_isConnected;
	}

	/**
	 * @param _connected new connection state of this connectionHandler
	 */
	public synchronized void setConnected(boolean _connected) {
		this.m_isConnected = _connected;
	}

	/** 
	 * set dispatcher of input network messages
	 * 
	 * TODO design alternative:
	 *      make this class a singleton, allowing both msg dispatcher and 
	 *      midlet (e.g. for handling connection errors, not implemented at the moment)
	 *      to be registered
	 * @param _dispatcher	
	 */
	public void setNetworkMsgDispatcher(MessageDispatcher _dispatcher) {
		m_dispatcher = _dispatcher;
	}

	/**
	 * @return current user name
	 */
	public String getUserName() {
		return m_userName;
	}

}
