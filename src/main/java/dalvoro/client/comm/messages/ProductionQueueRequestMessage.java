/*
 * Production-queue request, message id 22, with a three-byte payload: a type byte followed by a
 * two-byte tag id. parse advances the m_offset field past the type before reading the id. getBytes
 * writes the id at m_offset + 1 without moving m_offset.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class ProductionQueueRequestMessage extends BaseMessage
{
	/**
	 * Values meant for m_type; neither parse nor getBytes checks them.
	 */
	public static final byte UNIT = 0;
	public static final byte BASE = 1;
	public static final byte TAG = 2;

	private byte m_type;
	private short m_tagId;

	public ProductionQueueRequestMessage(byte[] _msg)
	{
		super(_msg, (byte) 22);
	}

	public ProductionQueueRequestMessage(byte _type, short _tagId)
	{
		m_messageId = 22;
		m_userId = 0;

		m_type = _type;
		m_tagId = _tagId;

		m_length = 3;
		m_bytes = new byte[m_offset + m_length];
	}

	public byte getType()
	{
		return m_type;
	}

	public void setType(byte _type)
	{
		m_type = _type;
	}

	public short getTagId()
	{
		return m_tagId;
	}

	public void setTagId(short _tagId)
	{
		m_tagId = _tagId;
	}

	@Override
	protected boolean parse(byte[] _msg)
	{
		if (!super.parse(_msg))
			return false;

		m_type = _msg[m_offset];
		m_offset++;

		m_tagId = Conversions.readInt16FromByteArray(_msg, m_offset);

		return true;
	}

	@Override
	public byte[] getBytes()
	{
		generateMessageStart();

		m_bytes[m_offset] = m_type;

		byte[] b = Conversions.convertInt16ToByteArray(m_tagId);
		System.arraycopy(b, 0, m_bytes, m_offset + 1, b.length);

		return m_bytes;
	}
}
