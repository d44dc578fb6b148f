package dalvoro.client.screen;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.Log;

public class SplashScreen extends GameCanvas implements MessageDispatcher {

    /**Logo*/
    private Image m_logo = null;
    
    private static final int COLOR_BACKGROUND = 0x444444;
    private static final int COLOR_TEXT = 0xFFFFFF;
    
    /**Loading progress*/
    private short m_complete;
    
    
    /**
     * Constructor
     */
    public SplashScreen() {
        // Passing false to GameCanvas keeps key events delivered to the usual key handlers instead
        // of suppressing them.
        super(false);    
        setFullScreenMode(true);

        try {
            // On a load failure the error is only logged and m_logo stays null.
            m_logo = Image.createImage("/logo.png");
        } catch (IOException e) {
            Log.error(this, "Could not find image /logo.png");
        }
        
        m_complete = 0;
    }
    
    /**
     * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(Graphics _g) {
        
        super.paint(_g);
        
        // draw background
        _g.setColor(COLOR_BACKGROUND);
        _g.fillRect(0, 0, getWidth(), getHeight());
        _g.setColor(COLOR_TEXT);
        
        // Subtracting half the logo width from the screen centre and anchoring at LEFT centres the
        // logo horizontally; on a 240-pixel screen with a 100-pixel logo, x is 120 - 50 = 70.
        _g.drawImage(m_logo, getWidth()/2 - m_logo.getWidth()/2, getHeight()/2, Graphics.LEFT|Graphics.VCENTER);
        
        String loading = "Loading ...";
        
        _g.setFont(Font.getDefaultFont());
        _g.drawString(loading, getWidth()/2, getHeight() - 40, Graphics.HCENTER | Graphics.TOP);
        
        // Anchored at RIGHT|BOTTOM with the full screen width and height, the text ends in the
        // lower right corner.
        _g.drawString("(c) 2008", getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    /**
     * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
     */
    public boolean dispatch(Message _msg) {
        
        // loading progress message
        if (_msg.m_type == 1000) {
            // The parameter must be a Short; any other type makes this cast throw
            // ClassCastException.
            m_complete = ((Short)_msg.m_parameter).shortValue();
            repaint();
            return true;
        }
        
        return false;
    }

}
