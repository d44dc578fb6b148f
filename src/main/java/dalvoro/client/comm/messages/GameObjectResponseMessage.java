/*
 * Converts a game-object reply, message id 8, between a byte array and typed fields. One
 * constructor parses received bytes through the base class, and the other fills the fields for
 * sending, which getBytes then serializes. The payload has a fixed seven-byte layout that starts
 * at m_offset, and parse and getBytes use the same positions.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class GameObjectResponseMessage extends BaseMessage
{
	private byte m_gameObjectType; // (ressource or unit)
	private short m_gameObjectId;  // (ressource id when ressource type, unit id when unit type)
	private int m_amount;          // (amount in ressource or unit stack)
	
	// needed for read
	public GameObjectResponseMessage (byte [] _msg)
	{
		super (_msg, (byte) 8);
	}
	
	public GameObjectResponseMessage (byte _gameObjectType, short _gameObjectId, int _amount)
	{
		m_messageId = 8;
		m_userId = 0;
		// Seven payload bytes: one for the type, two for the id and four for the amount. The
		// buffer adds m_offset bytes in front of them.
		m_length = 7;
		m_bytes = new byte [m_length + m_offset];
		
		m_gameObjectType = _gameObjectType;
		m_gameObjectId = _gameObjectId;
		m_amount = _amount;
	}

	public byte getGameObjectType ()
	{
		return m_gameObjectType;
	}

	public void setGameObjectType (byte _gameObjectType)
	{
		m_gameObjectType = _gameObjectType;
	}

	public short getGameObjectId ()
	{
		return m_gameObjectId;
	}

	public void setGameObjectId (short _gameObjectId)
	{
		m_gameObjectId = _gameObjectId;
	}

	public int getAmount ()
	{
		return m_amount;
	}

	public void setAmount (int _amount)
	{
		m_amount = _amount;
	}
	
	@Override
	protected boolean parse (byte [] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		m_gameObjectType = _msg [m_offset];
		// The id is read at m_offset + 1 and the amount at m_offset + 3, the same positions
		// getBytes writes to.
		m_gameObjectId = Conversions.readInt16FromByteArray (_msg, m_offset + 1);
		m_amount = Conversions.readInt32FromByteArray (_msg, m_offset + 3);
		
		return true;
	}
	
	@Override
	public byte [] getBytes ()
	{
		// Runs before the payload writes below, which only fill bytes from m_offset onward.
		generateMessageStart ();
		
		m_bytes [m_offset] = m_gameObjectType;
		
		byte [] b = Conversions.convertInt16ToByteArray (m_gameObjectId);
		System.arraycopy (b, 0, m_bytes, m_offset + 1, 2);
		
		b = Conversions.convertInt32ToByteArray (m_amount);
		System.arraycopy (b, 0, m_bytes, m_offset + 3, 4);
		
		return m_bytes;
	}
}
