/*
 * Acts as the top-level dispatcher that switches screens: a message with a known screen type
 * builds a fresh screen and makes it both the displayed Displayable and the dispatcher that
 * receives later messages, while any other message is forwarded to that screen. Each switch sends
 * type 2001 to the outgoing screen, changes the display, then sends type 2000 to the incoming one.
 * The messages that opened the current and the previous screen are kept, so type 2400 can resend
 * the previous one to go back.
 */
package dalvoro.client.services;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.screen.CreditsScreen;
import dalvoro.client.screen.DefenderAlignmentScreen;
import dalvoro.client.screen.FightScreen;
import dalvoro.client.screen.LoginScreen;
import dalvoro.client.screen.MainScreen;
import dalvoro.client.screen.MessageScreen;
import dalvoro.client.screen.ProductionQueueScreen;
import dalvoro.client.screen.ScanTagScreen;
import dalvoro.client.screen.SplashScreen;
import dalvoro.client.screen.UnitInfoScreen;
import dalvoro.client.screen.UnitProductionScreen;
import dalvoro.client.screen.VisitTagScreen;

public class ScreenManager implements MessageDispatcher {

	/**
	 * Screen that receives forwarded messages; null until the first switch, in which case dispatch
	 * returns false.
	 */
	private MessageDispatcher m_messageDispatcher;
	
	/**
	 * These hold the opening messages, not the screens, so going back resends a message carrying
	 * its own type and parameter.
	 */
	private Message m_curScreen;
	private Message m_lastScreen;
	
	
	public ScreenManager() {
		Log.info(this, "--- Service --- ScreenManager created!");

		m_lastScreen = null;
		m_curScreen = null;
	}
	
	
	/**
	 * The old dispatcher is told it is inactive before it is replaced; on the first switch there
	 * is none, hence the null check.
	 */
	private void activateScreen(Displayable _displayable, MessageDispatcher messageDispatcher, Message _msg) {
		// old screen -> msgSetInactive
		if (m_messageDispatcher != null) {
			Message.sendMsg(m_messageDispatcher, 2001);
		}
		
		// activate new screen
		m_messageDispatcher = messageDispatcher;
		Display.getDisplay(ServiceProvider.getInstance().getMidlet()).setCurrent(_displayable);
		
		// new screen -> msgSetActive
		if (m_messageDispatcher != null) {
			Message.sendMsg(m_messageDispatcher, 2000);
		}
		
		
		// adjust current / last screen (not for the scan tag screen)
		if (_msg.m_type != 2013) {
			m_lastScreen = m_curScreen; 
			m_curScreen = _msg;
		}
	}
	
	
	public boolean dispatch(Message _msg) {
		// handle screen switches
		if (handleScreenSwitches(_msg)) {
			return true;
		}
		
		// otherwise, forward message to current screen
		if (m_messageDispatcher != null) {
			return m_messageDispatcher.dispatch(_msg);
		}
		else {
			return false;
		}
	}


	private boolean handleScreenSwitches(Message _msg) {
		switch (_msg.m_type) {
			case 2002: {
				SplashScreen ss = new SplashScreen();
				activateScreen(ss, ss, _msg);
				return true;
			}
		
			case 2003: {
				MainScreen ms = new MainScreen();
				activateScreen(ms, ms, _msg);
				return true;
			}
		
			case 2004: {
				UnitProductionScreen bs = new UnitProductionScreen();
				activateScreen(bs, bs, _msg);
				return true;
			}
			
			case 2005: {
				UnitInfoScreen uis = new UnitInfoScreen();
				activateScreen(uis, uis, _msg);
				return true;
			}
			
			case 2006: {
				// Parameters are cast by type: 2006 and 2015 expect a Short, 2008 and 2016 a
				// String, 2013 an Integer; any other parameter type throws ClassCastException.
				VisitTagScreen vts = new VisitTagScreen((Short) _msg.m_parameter);
				activateScreen(vts, vts, _msg);
				return true;
			}
			
			case 2008: {
				FightScreen fs = new FightScreen((String) _msg.m_parameter);
				activateScreen(fs, fs, _msg);
				return true;
			}

			case 2013: {
				ScanTagScreen sts = new ScanTagScreen(((Integer) _msg.m_parameter).intValue());
				activateScreen(sts, sts, _msg);
				return true;
			}
			
			case 2014: {
				LoginScreen ls = new LoginScreen();
				activateScreen(ls, ls, _msg);
				return true;
			}
			
			case 2015: {
				DefenderAlignmentScreen das = new DefenderAlignmentScreen((Short) _msg.m_parameter);
				activateScreen(das, das, _msg);
				return true;
			}
			
			case 2016: {
				MessageScreen msgs = new MessageScreen((String) _msg.m_parameter);
				activateScreen(msgs, msgs, _msg);
				return true;				
			}
			
			case 2017: {
				ProductionQueueScreen pqs = new ProductionQueueScreen();
				activateScreen(pqs, pqs, _msg);
				return true;				
			}
			
			case 2018: {
				CreditsScreen cs = new CreditsScreen();
				activateScreen(cs, cs, _msg);
				return true;
			}
			
			// back to the previous screen
			case 2400: {
				if (m_lastScreen != null) {
					m_lastScreen.send();
				}
				// Returns true even when there is no previous screen, so a 2400 is always consumed
				// and never forwarded.
				return true;
			}
		}
		
		// Unrecognised types return false so dispatch forwards them to the current screen.
		return false;
	}

}
