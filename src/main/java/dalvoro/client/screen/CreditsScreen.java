/*
 * Shows a fixed credits text centered in a form with a single Back command, and leaves the screen
 * by sending message 2400 to the screen manager.
 */
package dalvoro.client.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;

public class CreditsScreen extends Form implements MessageDispatcher,
		CommandListener {
	Command cmdBack;
	/**
	 * Unlike the title and the Back label, this text is not taken from StringTable and is shown
	 * exactly as written.
	 */
	String credits = "DalvoRo is being developed by\n" + 
		"\n" + 
		"Alex Sample\n" + 
		"Chris Sample\n" +
		"Robin Example\n" + 
		"\n" + 
		"Master students at the University of Applied Sciences Upper Austria, Campus Hagenberg, Mobile Computing.\n" +
		"\n" +
		"Feel free to contact us under contact@team.example.\n" +
		"\n" + 
		"We would like to thank Jordan Placeholder for allowing us to use his great UV Map textures" +
		" and Morgan Mock for releasing his tree texture under Creative Common Attribution License v. 2.5.";

	public CreditsScreen() {
		super(StringTable.getText("creditscreen.title"));
		StringItem text = new StringItem(null, credits);
		text.setLayout(Item.LAYOUT_CENTER);
		append(text);
		cmdBack = new Command(StringTable.getText("menu.back"), Command.BACK, 1);
		addCommand(cmdBack);
		setCommandListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see dalvoro.client.message.MessageDispatcher#dispatch(dalvoro.client.message.Message)
	 */
	public boolean dispatch(Message _msg) {
		// Ignores _msg and returns false for every message.
		return false;
	}

	/**
	 * _cmd and _disp are not checked, so any command fired on this form sends message 2400 with no
	 * payload.
	 */
	public void commandAction(Command _cmd, Displayable _disp) {
		Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
				2400);
	}
}
