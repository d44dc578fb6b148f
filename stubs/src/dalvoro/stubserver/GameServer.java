/* Stand-in for the game's server, which is not part of this project: a plain server on loopback
 * that speaks the client's protocol with the project's own message classes and answers from a
 * small in-memory game state that it seeds itself (two players, four unit types, gold, a few
 * tags). Start: mvn -q exec:exec@server (port 4711, the one in /def_config.txt). */
package dalvoro.stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import dalvoro.client.comm.Conversions;
import dalvoro.client.comm.messages.ArbitraryInformationMessage;
import dalvoro.client.comm.messages.BaseMessage;
import dalvoro.client.comm.messages.BuildUnitRequestMessage;
import dalvoro.client.comm.messages.FightResultMessage;
import dalvoro.client.comm.messages.GameActionRequestMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.GameObjectListRequestMessage;
import dalvoro.client.comm.messages.GameObjectListResponseMessage;
import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.LoginRequestMessage;
import dalvoro.client.comm.messages.LoginResponseMessage;
import dalvoro.client.comm.messages.ProductionCostRequestMessage;
import dalvoro.client.comm.messages.ProductionCostResponseMessage;
import dalvoro.client.comm.messages.ProductionQueueRequestMessage;
import dalvoro.client.comm.messages.ProductionQueueResponseMessage;
import dalvoro.client.comm.messages.TagAttackResponseMessage;
import dalvoro.client.comm.messages.TagDefenseAlignmentMessage;
import dalvoro.client.comm.messages.TagUnitsResponseMessage;
import dalvoro.client.comm.messages.TagVisitResponseMessage;

public class GameServer implements Runnable {

	public static final short GOLD = 1;
	public static final short[] UNIT_IDS = { 2, 3, 4, 5 };
	static final String[] UNIT_NAMES = { "Horseman", "Swordsman", "Archer", "Pikeman" };
	static final int[] UNIT_COSTS = { 50, 40, 30, 35 };
	static final long[] UNIT_TIMES = { 60, 45, 30, 40 };
	static final short[] UNIT_HIT_POINTS = { 12, 14, 6, 10 };
	static final short[] UNIT_ATTACK_POINTS = { 5, 4, 3, 3 };
	/** {unit id, percent} of each unit type against others */
	static final int[][][] UNIT_MULTIPLIERS = {
		{ { 4, 150 }, { 5, 50 } },
		{ { 2, 120 } },
		{ { 3, 130 } },
		{ { 2, 200 } } };

	/** A unit stack: type, amount and position on a tag. */
	static class Units {
		short m_type;
		int m_amount;
		short m_position;

		Units(short _type, int _amount, short _position) {
			m_type = _type;
			m_amount = _amount;
			m_position = _position;
		}
	}

	static class Player {
		short m_id;
		String m_name;
		String m_password;
		int m_gold;
		Hashtable m_stock = new Hashtable();   // unit id -> Integer
		Vector m_queue = new Vector();         // long[] {unit id, count, finish time ms}
		int m_logins;

		int stock(short _type) {
			Integer amount = (Integer) m_stock.get(new Short(_type));
			return amount == null ? 0 : amount.intValue();
		}

		void addStock(short _type, int _amount) {
			m_stock.put(new Short(_type), new Integer(stock(_type) + _amount));
		}

		/** Orders whose time is over join the stock. */
		void completeOrders() {
			for (int i = m_queue.size() - 1; i >= 0; i--) {
				long[] order = (long[]) m_queue.elementAt(i);
				if (order[2] <= System.currentTimeMillis()) {
					addStock((short) order[0], (int) order[1]);
					m_queue.removeElementAt(i);
				}
			}
		}
	}

	static class Tag {
		short m_id;
		String m_name;
		Player m_owner;
		byte m_level;
		String m_description;
		Vector m_defenders = new Vector();

		Tag(short _id, String _name, Player _owner, byte _level, String _description) {
			m_id = _id;
			m_name = _name;
			m_owner = _owner;
			m_level = _level;
			m_description = _description;
		}

		String ownerName() {
			return m_owner == null ? "" : m_owner.m_name;
		}

		int defenders(short _type) {
			int sum = 0;
			for (int i = 0; i < m_defenders.size(); i++) {
				Units u = (Units) m_defenders.elementAt(i);
				sum += (u.m_type == _type) ? u.m_amount : 0;
			}
			return sum;
		}

		/** The tag's data with its defenders, in the layout of a tag attack response. */
		TagAttackResponseMessage toMessage(boolean _unitsResponse) {
			int n = m_defenders.size();
			short[] ids = new short[n];
			int[] amounts = new int[n];
			short[] positions = new short[n];
			for (int i = 0; i < n; i++) {
				Units u = (Units) m_defenders.elementAt(i);
				ids[i] = u.m_type;
				amounts[i] = u.m_amount;
				positions[i] = u.m_position;
			}
			if (_unitsResponse) {
				return new TagUnitsResponseMessage(m_id, m_name, ownerName(), m_level, m_description, (short) n, ids, amounts, positions);
			}
			return new TagAttackResponseMessage(m_id, m_name, ownerName(), m_level, m_description, (short) n, ids, amounts, positions);
		}
	}

	private ServerSocket m_serverSocket;
	private Hashtable m_players = new Hashtable();  // name -> Player
	private Hashtable m_tags = new Hashtable();     // Short id -> Tag

	public GameServer(int _port) throws IOException {
		m_serverSocket = new ServerSocket(_port, 50, InetAddress.getLoopbackAddress());
		Player alice = addPlayer((short) 1, "alice", "secret", 1000);
		Player bob = addPlayer((short) 2, "bob", "secret", 500);
		for (int i = 0; i < UNIT_IDS.length; i++) {
			alice.addStock(UNIT_IDS[i], 5);
			bob.addStock(UNIT_IDS[i], 3);
		}
		Tag tag = addTag((short) 1, "Castle Rock", alice, (byte) 1, "An old keep high above the river.");
		tag.m_defenders.addElement(new Units((short) 3, 4, (short) 8));
		tag.m_defenders.addElement(new Units((short) 4, 2, (short) 16));
		tag = addTag((short) 2, "Old Mill", bob, (byte) 2, "The mill at the edge of the forest.");
		tag.m_defenders.addElement(new Units((short) 5, 2, (short) 4));
		tag.m_defenders.addElement(new Units((short) 2, 2, (short) 12));
		addTag((short) 3, "Market Square", null, (byte) 0, "The busy square in the town centre.");
	}

	private Player addPlayer(short _id, String _name, String _password, int _gold) {
		Player p = new Player();
		p.m_id = _id;
		p.m_name = _name;
		p.m_password = _password;
		p.m_gold = _gold;
		m_players.put(_name, p);
		return p;
	}

	private Tag addTag(short _id, String _name, Player _owner, byte _level, String _description) {
		Tag tag = new Tag(_id, _name, _owner, _level, _description);
		m_tags.put(new Short(_id), tag);
		return tag;
	}

	/** A tag id seen for the first time is created without owner. */
	private Tag tag(short _id) {
		Tag tag = (Tag) m_tags.get(new Short(_id));
		return tag != null ? tag : addTag(_id, "Tag " + _id, null, (byte) 0, "A tag nobody has claimed yet.");
	}

	public int getPort() {
		return m_serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		m_serverSocket.close();
	}

	/** Accepts connections, one thread each, until the server socket is closed. */
	public void run() {
		while (!m_serverSocket.isClosed()) {
			try {
				final Socket socket = m_serverSocket.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket _socket) {
		Player player = null;
		try {
			DataInputStream in = new DataInputStream(_socket.getInputStream());
			OutputStream out = _socket.getOutputStream();
			while (true) {
				byte[] msg = readMessage(in);

				BaseMessage answer;
				synchronized (this) {
					if (msg[0] == 1) {
						LoginRequestMessage login = new LoginRequestMessage(msg);
						player = (Player) m_players.get(login.getUsername());
						if (player != null && !player.m_password.equals(login.getPassword())) {
							player = null;
						}
						if (player != null) {
							player.m_logins++;
						}
						answer = new LoginResponseMessage(player == null ? 0 : player.m_id, player != null);
					} else if (player == null) {
						answer = new ArbitraryInformationMessage("ERROR not logged in");
					} else {
						player.completeOrders();
						answer = handle(player, msg[0], msg);
					}
				}
				if (answer != null) {
					out.write(answer.getBytes());
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			try {
				_socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads one whole message: the 5-byte header and the body whose length it gives. */
	public static byte[] readMessage(DataInputStream _in) throws IOException {
		byte[] header = new byte[5];
		_in.readFully(header);
		byte[] msg = new byte[5 + (Conversions.readInt16FromByteArray(header, 3) & 0xFFFF)];
		System.arraycopy(header, 0, msg, 0, 5);
		_in.readFully(msg, 5, msg.length - 5);
		return msg;
	}

	/** The answer to one request of a logged-in player, or null where none is sent. */
	private BaseMessage handle(Player _player, byte _id, byte[] _msg) {
		switch (_id) {
			case 14: {
				if (new GameObjectListRequestMessage(_msg).getGoType() == 1) {
					String[] descriptions = new String[UNIT_IDS.length];
					byte[] types = new byte[UNIT_IDS.length];
					for (int i = 0; i < UNIT_IDS.length; i++) {
						descriptions[i] = "A " + UNIT_NAMES[i].toLowerCase() + ".";
						types[i] = 1;
					}
					return new GameObjectListResponseMessage((byte) UNIT_IDS.length, UNIT_IDS, UNIT_NAMES, types, descriptions);
				}
				return new GameObjectListResponseMessage((byte) 1, new short[] { GOLD }, new String[] { "Gold" }, new byte[] { 0 }, new String[] { "Pays for units." });
			}
			case 20: {
				short unit = new ProductionCostRequestMessage(_msg).getObjectId();
				int i = unitIndex(unit);
				return new ProductionCostResponseMessage((byte) 0, unit, UNIT_COSTS[i], UNIT_TIMES[i], UNIT_HIT_POINTS[i], UNIT_ATTACK_POINTS[i], UNIT_MULTIPLIERS[i]);
			}
			case 17:
				return new ArbitraryInformationMessage(_player.m_logins == 1
						? "Welcome, " + _player.m_name + "!\rYour troops are ready.\rScan a tag to visit it." : "");
			case 7: {
				GameObjectRequestMessage request = new GameObjectRequestMessage(_msg);
				short id = request.getGameObjectId();
				int amount = request.getGameObjectType() == 0 ? _player.m_gold : _player.stock(id);
				return new GameObjectResponseMessage(request.getGameObjectType(), id, amount);
			}
			case 10: {
				BuildUnitRequestMessage build = new BuildUnitRequestMessage(_msg);
				int i = unitIndex(build.getGameObjectId());
				int cost = UNIT_COSTS[i] * build.getAmount();
				if (build.getAmount() <= 0 || cost > _player.m_gold) {
					return new GameActionResponseMessage(false, (short) 2);
				}
				_player.m_gold -= cost;
				long finish = System.currentTimeMillis() + UNIT_TIMES[i] * build.getAmount() * 1000;
				_player.m_queue.addElement(new long[] { build.getGameObjectId(), build.getAmount(), finish });
				return new GameActionResponseMessage(true, (short) 2);
			}
			case 22: {
				byte type = new ProductionQueueRequestMessage(_msg).getType();
				// no base upgrade runs here: only the unit queue has elements
				int n = (type == 0) ? _player.m_queue.size() : 0;
				short[] ids = new short[n];
				int[] counts = new int[n];
				long[] times = new long[n];
				for (int i = 0; i < n; i++) {
					long[] order = (long[]) _player.m_queue.elementAt(i);
					ids[i] = (short) order[0];
					counts[i] = (int) order[1];
					times[i] = (order[2] - System.currentTimeMillis() + 999) / 1000;
				}
				return new ProductionQueueResponseMessage((short) n, type, ids, counts, times);
			}
			case 9:
				return handleGameAction(_player, new GameActionRequestMessage(_msg));
			case 18:
				return alignDefenders(_player, new TagDefenseAlignmentMessage(_msg));
			case 12: {
				// the units the player sends into an attack leave the stock
				TagAttackResponseMessage attack = new TagAttackResponseMessage(_msg);
				for (int i = 0; i < attack.getNumOfUnits(); i++) {
					_player.addStock(attack.getGoIds()[i], -attack.getAmounts()[i]);
				}
				return null;
			}
			case 16: {
				FightResultMessage result = new FightResultMessage(_msg);
				for (int i = 0; i < result.getNumOfAttUnits(); i++) {
					_player.addStock(result.getGoIdsAtt()[i], result.getAmountsAtt()[i]);
				}
				Tag tag = tag(result.getTagId());
				tag.m_defenders.removeAllElements();
				for (int i = 0; i < result.getNumOfDefUnits(); i++) {
					tag.m_defenders.addElement(new Units(result.getGoIdsDef()[i], result.getAmountsDef()[i], result.getPositionsDef()[i]));
				}
				if (result.isSuccess()) {
					tag.m_owner = _player;
				}
				return null;
			}
			default:
				// 6: the client's answer to a control request
				return null;
		}
	}

	private BaseMessage handleGameAction(Player _player, GameActionRequestMessage _request) {
		Tag tag = tag(_request.getTagId());
		boolean owner = tag.m_owner == _player;
		switch (_request.getGameActionId()) {
			case GameActionRequestMessage.VISIT_TAG:
				return new TagVisitResponseMessage(tag.m_id, tag.m_name, tag.ownerName(), tag.m_level, tag.m_description);
			case GameActionRequestMessage.ATTACK_TAG:
				return owner ? (BaseMessage) new GameActionResponseMessage(false, (short) 1) : tag.toMessage(false);
			case GameActionRequestMessage.UPGRADE_TAG:
				if (owner) {
					tag.m_level++;
				}
				return new GameActionResponseMessage(owner, (short) 3);
			case GameActionRequestMessage.REQUEST_TAG_UNITS:
				return owner ? (BaseMessage) tag.toMessage(true) : new GameActionResponseMessage(false, (short) 5);
			default:
				// CANCEL_ATTACK needs no answer
				return null;
		}
	}

	/** The owner's new alignment: units move between the stock and the tag. */
	private BaseMessage alignDefenders(Player _player, TagDefenseAlignmentMessage _alignment) {
		Tag tag = tag(_alignment.getTagId());
		boolean ok = tag.m_owner == _player;
		int[] needed = new int[UNIT_IDS.length];
		for (int i = 0; ok && i < UNIT_IDS.length; i++) {
			needed[i] = -tag.defenders(UNIT_IDS[i]);
			for (int j = 0; j < _alignment.getNumOfUnits(); j++) {
				needed[i] += (_alignment.getGoIds()[j] == UNIT_IDS[i]) ? _alignment.getAmounts()[j] : 0;
			}
			ok = needed[i] <= _player.stock(UNIT_IDS[i]);
		}
		if (ok) {
			tag.m_defenders.removeAllElements();
			for (int j = 0; j < _alignment.getNumOfUnits(); j++) {
				tag.m_defenders.addElement(new Units(_alignment.getGoIds()[j], _alignment.getAmounts()[j], _alignment.getPositions()[j]));
			}
			for (int i = 0; i < UNIT_IDS.length; i++) {
				_player.addStock(UNIT_IDS[i], -needed[i]);
			}
		}
		return new GameActionResponseMessage(ok, (short) 5);
	}

	private static int unitIndex(short _unit) {
		for (int i = 0; i < UNIT_IDS.length; i++) {
			if (UNIT_IDS[i] == _unit) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unknown unit " + _unit);
	}

	public static void main(String[] _args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(_args[0]));
		System.out.println("Game server stand-in listening on localhost:" + server.getPort());
		server.run();
	}
}
