package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Message id 20. The body is 3 bytes: a type byte, then a 2-byte object id.
 */
public class ProductionCostRequestMessage extends BaseMessage
{
	public static final byte UNIT = 0;
	public static final byte BASE_UPGRADE = 1;
	public static final byte TAG_UPGRADE = 2;
	
	private byte m_type;   //0x00 for unit, 0x01 for base upgrade, 0x02 for tag upgrade
	/**
	 * For BASE_UPGRADE the id is still sent, but it is not meaningful.
	 */
	private short m_objectId;	//UnitId if type is 0x00 or TagId if Type is 0x02 (0x01 is empty (because every base has the same id))
		
	// needed for read
	public ProductionCostRequestMessage (byte [] _msg)
	{
		super (_msg, (byte) 20);
	}
	
	public ProductionCostRequestMessage (byte _type, short _objectId)
	{
		m_messageId = 20;
		m_userId = 0;
		
		m_type = _type;
		m_objectId = _objectId;
		
		m_length = 3;
		m_bytes = new byte [m_offset + m_length];
	}

	public byte getType ()
	{
		return m_type;
	}

	public void setType (byte _type)
	{
		m_type = _type;
	}

	public short getObjectId ()
	{
		return m_objectId;
	}

	public void setObjectId (short _objectId)
	{
		m_objectId = _objectId;
	}
	
	@Override
	protected boolean parse (byte [] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		m_type = _msg [m_offset];
		// From here on m_offset is advanced in place, so after parse it no longer points at the
		// start of the body.
		m_offset ++;
		
		m_objectId = Conversions.readInt16FromByteArray (_msg, m_offset);
		
		return true;
	}
	
	@Override
	public byte [] getBytes ()
	{
		generateMessageStart ();
		
		m_bytes [m_offset] = m_type;
		
		byte [] b = Conversions.convertInt16ToByteArray (m_objectId);
		// The id is written at m_offset+1 without changing m_offset, which is why this matches
		// parse reading after m_offset++.
		System.arraycopy (b, 0, m_bytes, m_offset + 1, b.length);
		
		return m_bytes;
	}
}
