/*
 * Lets the player order units after checking their cost against the player's resource amount. The
 * constructor shows a wait text, registers the form as network message dispatcher and requests the
 * amount of the model's resource. A GameObjectResponseMessage stores that amount in m_gold and
 * rebuilds the form with the amount, one image and numeric field per unit type, and the build
 * command. The build command totals the ordered cost; if m_gold covers it, it sends one
 * BuildUnitRequestMessage per positive amount. A GameActionResponseMessage then replaces the form
 * with a success or failure text.
 */
package dalvoro.client.screen;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import dalvoro.client.comm.ConnectionHandler;
import dalvoro.client.comm.messages.BuildUnitRequestMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.GameObjectType;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

public class UnitProductionScreen
	extends
		Form
	implements
		MessageDispatcher,
		CommandListener {
	/** Ref to model */
	private DalvoRoModel m_model;

	/**Textfield array*/
	private TextField[] m_tfArray;

	/**Build command*/
	private Command m_cmdBuild;
	/** Back command */
	private Command m_cmdBack;

	/** Gold */
	private int m_gold;

	/**
	 * Constructor
	 */
	public UnitProductionScreen() {
		super(StringTable.getText("unitprodscreen.title"));

		append(new StringItem(null, StringTable
				.getText("unitprodscreen.wait")));

		setCommandListener(this);

		m_model = DalvoRoModel.getInstance();
		// The build command is added only by initGUI, so building is offered only after the
		// resource amount is known.
		m_cmdBuild = new Command(StringTable.getText("unitprodscreen.cmdbuild"),
				Command.OK, 1);

		m_cmdBack = new Command(StringTable.getText("menu.back"), Command.BACK,
				2);
		addCommand(m_cmdBack);

		ServiceProvider.getInstance().getConnectionHandler()
				.setNetworkMsgDispatcher(this);

		// get own amount of gold
		ServiceProvider
				.getInstance()
				.getConnectionHandler()
				.sendMessage(
						new GameObjectRequestMessage(
								GameObjectType.RESSOURCE,
								DalvoRoModel.getInstance().m_ressourceId));
	}

	/**
	 * Inits the GUI.
	 */
	private void initGUI() {
		// Fields are indexed like m_unitIds; m_unitNames, m_unitCost and m_unitProductionTime are
		// read at the same index.
		m_tfArray = new TextField[m_model.m_unitIds.length];

		String label = null;
		for (int i = 0; i < m_model.m_unitIds.length; i++) {
			// The production time is multiplied by 1000L to get milliseconds in long arithmetic. A
			// unit named X costing 50 with time 90 gets "X (50 " plus the resource name, ") in "
			// and the duration text for 90000 ms.
			label = m_model.m_unitNames[i]
					+ " ("
					+ m_model.m_unitCost[i]
					+ " "
					+ m_model.m_ressourceName
					+ ")"
					+ " in "
					+ Util.getDurationFromMS(m_model.m_unitProductionTime[i]
							* 1000L);

			// Each field starts at "0" and holds at most four characters, so the largest order per
			// type is 9999.
			m_tfArray[i] = new TextField(null, "0", 4, TextField.NUMERIC);
			m_tfArray[i].setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);

			// If the image cannot be loaded, the error is logged and the unit's label is not
			// shown, but its field is still appended.
			try {
				Log.debug(this, "/assets3d/" + m_model.m_unitNames[i] + ".png");
				append(new ImageItem(label, Image.createImage("/units/"
						+ m_model.m_unitNames[i] + ".png"),
						Item.LAYOUT_2 | Item.LAYOUT_CENTER, "alt"));
			} catch (IOException e) {
				Log.error(this, e.getMessage());
			}
			append(m_tfArray[i]);
		}
		addCommand(m_cmdBuild);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean dispatch(Message _msg) {
		// incoming network message
		if (4000 == _msg.m_type) {
			// read out the net message
            Object netMsg = (_msg.m_parameter);
			// Only a GameActionResponseMessage makes dispatch return true; a
			// GameObjectResponseMessage is processed and then reaches the return false below.
			if (netMsg != null) { // recognize message
                if (netMsg instanceof GameActionResponseMessage) {
                	Log.debug(this, "GameActionResponseMessage received!");
					onGameActionResponse((GameActionResponseMessage) netMsg);
					return true;
				} else if (netMsg instanceof GameObjectResponseMessage) {
					onGameObjectResponse((GameObjectResponseMessage) netMsg);
				}
			}
		}

		return false;
	}

	/**
	 * Will be called when a GameObjectResponseMessage has arrived.
	 * @param _netMsg
	 *            GameObjectResponseMessage message
	 */
	private void onGameObjectResponse(GameObjectResponseMessage _netMsg) {
		// Clearing first means each resource reply rebuilds the form from scratch; adding the
		// build command again has no effect under MIDP when it is already present.
		deleteAll();
		// Each reply overwrites the amount that commandAction checks against.
		m_gold = _netMsg.getAmount();
		StringItem si = new StringItem(null, String.valueOf(_netMsg.getAmount())
				+ " " + m_model.m_ressourceName);
		si.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
		append(si);
		initGUI();
	}

	/**
	 * Will be called when a GameActionResponseMessage has arrived.
	 * @param _netMsg
	 *            GameActionResponseMessage message
	 */
	private void onGameActionResponse(GameActionResponseMessage _netMsg) {
		if (_netMsg.getSuccess()) {
			deleteAll();
			setTitle(StringTable.getText("unitprodscreen.buildok"));

			append(new StringItem("",
					StringTable.getText("unitprodscreen.buildoktxt")));
		} else {
			deleteAll();
			setTitle(StringTable.getText("unitprodscreen.buildfailed"));
			append(new StringItem("",
					StringTable.getText("unitprodscreen.buildfailedtxt")));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void commandAction(Command _c, Displayable _d) {
		if (_c == m_cmdBuild) {
			// Check the amount
			int neededGold = 0;
			try {
				// An empty or non-numeric field throws NumberFormatException, which shows a
				// warning and sends nothing. Fields "2" and "-1" with costs 30 and 40 total 2*30 +
				// 0 = 60.
				for (int i = 0; i < m_tfArray.length; i++) {
					// The total is computed in int and is not checked for overflow. Negative
					// amounts count as zero, as they are not ordered below.
					neededGold += (Math.max(0, Integer.parseInt(m_tfArray[i].getString())) * m_model.m_unitCost[i]);
				}
			} catch (NumberFormatException e) {
				Util.showAlert(null, StringTable
						.getText("unitprodscreen.invalidamounttxt"),
						AlertType.WARNING);
				return; // go back
			}

			// An amount exactly equal to the total is enough.
			if (m_gold >= neededGold) { // Yes! wanna send some messages
				ConnectionHandler ch = ServiceProvider.getInstance()
						.getConnectionHandler();
				int amount = 0;
				boolean buildMsgSent = false;
				for (int i = 0; i < m_tfArray.length; i++) {
					// This second parse reads the same strings the first pass already accepted,
					// and zero and negative amounts are skipped.
					amount = Integer.parseInt(m_tfArray[i].getString());
					if (amount > 0) {
						ch.sendMessage(new BuildUnitRequestMessage(m_model.m_unitIds[i], amount));
						buildMsgSent = true;
					}
				}

				// When every amount is zero or less, nothing is sent, no alert is shown and the
				// commands stay as they were.
				if (buildMsgSent) {
					Util.showAlert(null, StringTable
							.getText("unitprodscreen.buildsenttxt"),
							AlertType.INFO);

					// remove build command and replace back with ok command
					removeCommand(m_cmdBuild);
					removeCommand(m_cmdBack);
					// m_cmdBack now refers to the new OK command, so pressing it still goes
					// through the back branch to message 2400.
					m_cmdBack = new Command(StringTable
							.getText("loginscreen.cmdOk"), Command.OK, 1);
					addCommand(m_cmdBack);
				}
			} else { // no, not enough gold
				Util.showAlert(null, StringTable
						.getText("unitprodscreen.insufficientfundstxt"),
						AlertType.WARNING);
			}
		} else if (_c == m_cmdBack) {
			// back to the main screen
			Message.sendMsg(ServiceProvider.getInstance().getScreenManager(),
					2400);
		}
	}
}
