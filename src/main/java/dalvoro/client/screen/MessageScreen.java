/*
 * Shows a text from the server as full-screen lines on a dark background and goes back through the
 * screen manager on any key press. The constructor splits the text once, at each carriage return,
 * into the m_messages vector. paint then draws those pieces below a title, each one starting where
 * the previous one ended, with a key hint on the bottom edge.
 */
package dalvoro.client.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * Screen which displays an arbitrary message from the server.
 */
public class MessageScreen extends Canvas implements MessageDispatcher
{
	/** text color */
	private final static int COLOR_TEXT = 0xFFFFFF;

	/** background color */
	private final static int COLOR_BACKGROUND = 0x444444;

	/**
	 * Pieces of the constructor text in order; it is never empty, because the last piece is always
	 * added.
	 */
	private Vector m_messages = new Vector();

	/**
	 * Constructor
	 */
	public MessageScreen( String _messages )
	{
		super();
		int lastIdx = 0;
		// Example: "a\rb\r" gives "a", "b" and "", so a trailing carriage return leaves an empty
		// last piece, and an empty input gives one empty piece; a newline does not split.
		for( int i = 0; i < _messages.length(); i++ )
		{
			if( _messages.charAt( i ) == '\r' )
			{
				m_messages.addElement( _messages.substring( lastIdx, i ) );
				lastIdx = i + 1;
			}
		}
		m_messages.addElement( _messages.substring( lastIdx ) );
		Log.debug( this, "Message: " + _messages );
		setFullScreenMode( true );
	}

	/**
	 * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
	 */
	public boolean dispatch( Message _msg )
	{
			// Handles no message, so dispatch always reports false.
			return false;
	}


	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint( Graphics _g )
	{
		_g.setColor( COLOR_BACKGROUND );
		_g.fillRect( 0, 0, getWidth(), getHeight() );

		_g.setColor( COLOR_TEXT );
		_g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE ) );
		_g.drawString( StringTable.getText( "messagescreen.title" ), getWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER );
		_g.setFont( Font.getDefaultFont() );

		int y = 20;
		for( int i = 0; i < m_messages.size(); i++ )
		{
			// Each piece is drawn 20 pixels in from both sides, and the returned y becomes the top
			// of the next piece.
			y = Util.drawLineString( _g, 20, y, (String)m_messages.elementAt( i ), getWidth() - 40, 0 );
		}

		_g.drawString( StringTable.getText( "messagescreen.presskey" ), getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER );
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected void keyPressed( int _keyCode )
	{
		// Any key, whatever its code, sends message 2003 to the screen manager.
		Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2003 );
	}
}
