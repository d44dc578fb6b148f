/*
 * Production-queue reply, message id 23, listing queued entries as three parallel arrays of object
 * ids, counts and times, where index i of each describes one entry. The payload holds a two-byte
 * entry count and a type byte, then one 14-byte record per entry. parse and getBytes step through
 * it by advancing the m_offset field.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class ProductionQueueResponseMessage extends BaseMessage
{
	/**
	 * Drives both the buffer size and the loops. The arrays must hold at least this many entries,
	 * or getBytes runs past their end.
	 */
	private short m_numOfElements;
	private byte m_type;
	private short[] m_objectIds;
	private int[] m_counts;
	private long[] m_times;

	public ProductionQueueResponseMessage(byte[] _msg)
	{
		super(_msg, (byte) 23);
	}

	public ProductionQueueResponseMessage(short _numOfElements, byte _type, short[] _objectIds, int[] _counts, long[] _times)
	{
		m_messageId = 23;
		m_userId = 0;

		m_numOfElements = _numOfElements;
		m_type = _type;
		m_objectIds = _objectIds;
		m_counts = _counts;
		m_times = _times;

		// Two count bytes and one type byte come first, then 2 + 4 + 8 bytes per entry, so two
		// entries give 31. Counts above 2340 push the total past the short range.
		m_length = (short) (3 + 14 * m_numOfElements);
		m_bytes = new byte[m_length + m_offset];
	}

	public short getNumOfElements()
	{
		return m_numOfElements;
	}

	public void setNumOfElements(short _numOfElements)
	{
		m_numOfElements = _numOfElements;
	}

	public byte getType()
	{
		return m_type;
	}

	public void setType(byte _type)
	{
		m_type = _type;
	}

	public short[] getObjectId()
	{
		return m_objectIds;
	}

	public void setObjectId(short[] _objectId)
	{
		m_objectIds = _objectId;
	}

	public int[] getCount()
	{
		return m_counts;
	}

	public void setCount(int[] _count)
	{
		m_counts = _count;
	}

	public long[] getTime()
	{
		return m_times;
	}

	public void setTime(long[] _time)
	{
		m_times = _time;
	}

	@Override
	protected boolean parse(byte[] _msg)
	{
		if (!super.parse(_msg))
			return false;

		m_numOfElements = Conversions.readInt16FromByteArray(_msg, m_offset);
		m_offset += 2;

		// A negative count is refused before any array is sized from it.
		if (m_numOfElements < 0)
			throw new IllegalArgumentException("Number of Elements cannot be less than zero.");

		m_type = _msg[m_offset];
		m_offset++;

		m_objectIds = new short[m_numOfElements];
		m_counts = new int[m_numOfElements];
		m_times = new long[m_numOfElements];

		// Record fields are read in the order id, count, time, matching getBytes.
		for (int i = 0; i < m_numOfElements; i++)
		{
			m_objectIds[i] = Conversions.readInt16FromByteArray(_msg, m_offset);
			m_offset += 2;

			m_counts[i] = Conversions.readInt32FromByteArray(_msg, m_offset);
			m_offset += 4;

			m_times[i] = Conversions.readInt64FromByteArray(_msg, m_offset);
			m_offset += 8;
		}

		return true;
	}

	@Override
	public byte[] getBytes()
	{
		generateMessageStart();
		byte[] b = Conversions.convertInt16ToByteArray(m_numOfElements);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 2;

		m_bytes[m_offset] = m_type;
		m_offset++;

		for (int i = 0; i < m_numOfElements; i++)
		{
			b = Conversions.convertInt16ToByteArray(m_objectIds[i]);
			System.arraycopy(b, 0, m_bytes, m_offset, 2);
			m_offset += 2;

			b = Conversions.convertInt32ToByteArray(m_counts[i]);
			System.arraycopy(b, 0, m_bytes, m_offset, 4);
			m_offset += 4;

			b = Conversions.convertInt64ToByteArray(m_times[i]);
			System.arraycopy(b, 0, m_bytes, m_offset, 8);
			m_offset += 8;
		}

		return m_bytes;
	}
}
