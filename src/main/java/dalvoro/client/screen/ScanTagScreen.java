package dalvoro.client.screen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.qrscan.SnapshotThread;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * Camera screen which shows a live preview and lets the snapshot thread look for tags; a tag
 * reading is reported with the message id passed to the constructor.
 */
public class ScanTagScreen extends Canvas implements CommandListener, MessageDispatcher
{
	/** background color */
	private final static int COLOR_BACKGROUND = 0x444444;
	
	/** text color */
	private final static int COLOR_TEXT = 0xFFFFFF;
	
    /** Text displayed below the camera window */
    private String m_text = StringTable.getText( "scantag.help" );
    
    /** Font which text is displayed with */
    private Font m_txtFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

    /** Camera window for camera capturing */
    private int m_cameraWndX = StringTable.getConfigInt( "cameraOvly.x" );
    private int m_cameraWndY = StringTable.getConfigInt( "cameraOvly.y" );
    private int m_cameraWndSize = StringTable.getConfigInt( "cameraOvly.size" );

    
    /** Snapshot thread to process the camera video */        
    private final SnapshotThread m_snapshotThread;
    
    /** player for camera output */
    private Player m_player;

    /** videocontroller */
    private VideoControl m_videoControl;
        
    private Command m_cmdBack;
    
    /** debug command */
    private Command m_cmdDebug;
    
    
    
    public ScanTagScreen( final int _msgIdToSend )
    {
    	// The debug command appears only when the config value is exactly "yes" and sends the
    	// configured tag id without using the camera.
    	boolean isDebug = "yes".equals( StringTable.getConfig( "debug" ) );
    	if( isDebug )
    	{
    		m_cmdDebug = new Command( StringTable.getConfig( "debug.tagid" ), Command.OK, 1 );
        	addCommand( m_cmdDebug );
    	}
    	
        m_cmdBack = new Command( StringTable.getText( "menu.back" ), Command.BACK, 0 );
        addCommand( m_cmdBack );                         		
    	
		setCommandListener( this );
    	setFullScreenMode( true );
        // The player must be set up before the thread is created, since the thread receives the
        // video control; if setup fails the control is null.
        initPlayer();
        m_snapshotThread = new SnapshotThread( m_videoControl, _msgIdToSend );
        m_snapshotThread.start();
    }


    private void initPlayer()
    {
        try
        {
            m_player = createPlayer();
            m_player.realize();

            // Grab the video control and set it to the current display.
            m_videoControl = (VideoControl)m_player.getControl("VideoControl");
            m_videoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, this );

            // Set the location and size of the video control.
            m_videoControl.setDisplayLocation( m_cameraWndX, m_cameraWndY );
            m_videoControl.setDisplaySize( m_cameraWndSize, m_cameraWndSize );

            // Set the video to be visible.
            m_videoControl.setVisible( true );

            m_player.start();
        }
        catch( IOException ioe )
        {
            Log.error( this, "Error while creating player" + ioe.getMessage() );
        }
        catch( MediaException me )
        {
            Log.error( this, "Error while creating player" + me.getMessage() );
        }
    }


    /**
     * Creates the camera player. If running on a NOKIA device the
     * output is tried to be a snapshot (type=image).
     * If that fails or on other devices a video capture player is created.
     * @return Player
     * @throws java.io.IOException, javax.microedition.media.MediaException
     */
    private static Player createPlayer() throws IOException, MediaException
    {
        Player player = null;

        String platform = System.getProperty("microedition.platform");

        // On platforms reporting Nokia an image capture player is tried first; its errors are
        // ignored so that the video capture below is used instead.
        if( platform != null && platform.indexOf("Nokia") >= 0 )
        {
            try
            {
                player = Manager.createPlayer("capture://image");
            }
            catch (MediaException me) {
            }
            catch (Error e) {
            }
        }
        
		if( player == null )
		{
			player = Manager.createPlayer( "capture://video" );
		}

        return player;
    }
    
    
    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    protected void paint( Graphics _g )
    {
    	_g.setColor( COLOR_BACKGROUND );
    	_g.fillRect( 0, 0, getWidth(), getHeight() );
    	
        _g.setColor( COLOR_TEXT );
        _g.setFont( m_txtFont );
        // The help text goes 10 px below the camera square, with the same margin on both sides as
        // the square's x offset.
        Util.drawMultiLineString( _g, m_cameraWndX + 2, m_cameraWndY + m_cameraWndSize + 10, m_text, getWidth() - m_cameraWndX*2 - 4 , -1 );
    }

    
    /**
     * Update text on the screen
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed( int _keyCode )
    {
        // Only keys that map to a game action start scanning; other keys go to the default
        // handling.
        if( getGameAction( _keyCode ) != 0 )
        {             
            m_text = StringTable.getText( "scantag.scanning" );            
            repaint();                                                
            m_snapshotThread.continueRun();            
        }
        else
        {
            super.keyPressed( _keyCode);
        }
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public void commandAction( Command _command, Displayable _displayable )
    {
    	if( _command == m_cmdDebug )
    	{
    		m_snapshotThread.onTagFound( StringTable.getConfig( "debug.tagid" ) );
    	}
        // Any exit-type command stops the thread and returns to the main screen, including a
        // command type not created here.
        final int type = _command.getCommandType();
        if( type == Command.EXIT || type == Command.STOP || type == Command.BACK || type == Command.CANCEL )
        {
            m_snapshotThread.stopThread();
            Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2003 );
        }
    }

	/**
	 * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
	 */
	public boolean dispatch( Message _msg )
	{
		switch( _msg.m_type )
		{
			case 10:
			// The camera is released when the screen is left, so the thread is stopped first and
			// then the player is freed; the short pause gives the device time to release it.
			case 2001: // free the camera
			{
				m_snapshotThread.stopThread();
                // without a camera (the player could not be created) there is nothing to free
                if( m_player != null )
                {
                    m_player.deallocate();
                    m_player.close();
                }
                try
                {
                    Thread.sleep( 20 );
                }
                catch( InterruptedException e )
                {}
                return true;
			}
			
			// Updates the help text, for example scan progress; the message still counts as not
			// handled.
			case 1000: // new text to display
			{
			    m_text = (String)_msg.m_parameter;
			    repaint();
				break;
			}
			
		}
		return false;
	}
}
