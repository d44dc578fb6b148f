/*
 * Production-cost reply, message id 21, with a variable-length payload. It holds type, object id,
 * amount, time, hit points and attack points, then a one-byte count followed by that many pairs of
 * 16-bit values. parse and getBytes walk the buffer by advancing the m_offset field itself after
 * each value, so that field ends past the last value read or written. The sending constructor
 * sizes the buffer from the number of multiplier pairs it is given.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class ProductionCostResponseMessage extends BaseMessage
{
	private byte m_type;
	private short m_objectId;
	private int m_amount;
	private long m_time;
	private short m_hitPoints;
	private short m_attackPoints;
	/**
	 * Each entry is a two-element array, and only indexes 0 and 1 are sent, each as a 16-bit
	 * value.
	 */
	private int[][] m_multipliers;

	public ProductionCostResponseMessage(byte[] _msg)
	{
		super(_msg, (byte) 21);
	}

	public ProductionCostResponseMessage(byte _type, short _objectId, int _amount, long _time, short _hitPoints, short _attackPoints, int[][] _multipliers)
	{
		m_messageId = 21;
		m_userId = 0;

		m_type = _type;
		m_objectId = _objectId;
		m_amount = _amount;
		m_time = _time;
		m_hitPoints = _hitPoints;
		m_attackPoints = _attackPoints;
		m_multipliers = _multipliers;

		// The fixed part is 1 + 2 + 4 + 8 + 2 + 2 + 1 = 20 bytes, plus 4 per pair, so three pairs
		// give 32 payload bytes.
		m_length = (short) (20 + (m_multipliers.length * 4));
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

	public long getTime()
	{
		return m_time;
	}

	public void setTime(long _time)
	{
		m_time = _time;
	}

	public short getObjectId()
	{
		return m_objectId;
	}

	public void setObjectId(short _objectId)
	{
		m_objectId = _objectId;
	}

	public int getAmount()
	{
		return m_amount;
	}

	public void setAmount(int _amount)
	{
		m_amount = _amount;
	}

	@Override
	protected boolean parse(byte[] _msg)
	{
		if (!super.parse(_msg))
			return false;

		m_type = _msg[m_offset];
		m_offset++;

		m_objectId = Conversions.readInt16FromByteArray(_msg, m_offset);
		m_offset += 2;

		m_amount = Conversions.readInt32FromByteArray(_msg, m_offset);
		m_offset += 4;

		m_time = Conversions.readInt64FromByteArray(_msg, m_offset);
		m_offset += 8;

		m_hitPoints = Conversions.readInt16FromByteArray(_msg, m_offset);
		m_offset += 2;

		m_attackPoints = Conversions.readInt16FromByteArray(_msg, m_offset);
		m_offset += 2;

		// The count is a signed byte, so at most 127 pairs survive a round trip.
		byte countM = _msg[m_offset];
		m_offset++;

		setMultipliers(new int[countM][]);

		for (int i = 0; i < countM; i++)
		{
			// Each pair is read as two shorts that are widened to int.
			this.getMultipliers()[i] = new int[2];

			this.getMultipliers()[i][0] = Conversions.readInt16FromByteArray(_msg, m_offset);
			m_offset += 2;

			this.getMultipliers()[i][1] = Conversions.readInt16FromByteArray(_msg, m_offset);
			m_offset += 2;
		}

		return true;
	}

	@Override
	public byte[] getBytes()
	{
		generateMessageStart();

		m_bytes[m_offset] = m_type;

		byte[] b = Conversions.convertInt16ToByteArray(m_objectId);
		m_offset++;
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		b = Conversions.convertInt32ToByteArray(m_amount);
		m_offset += 2;
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 4;

		b = Conversions.convertInt64ToByteArray(m_time);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 8;

		b = Conversions.convertInt16ToByteArray(m_hitPoints);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 2;

		b = Conversions.convertInt16ToByteArray(m_attackPoints);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 2;

		// Only the low byte of the list length is written, so keep the list at 127 entries or
		// fewer to match parse.
		m_bytes[m_offset] = (byte) this.getMultipliers().length;
		m_offset++;

		for (int i = 0; i < this.getMultipliers().length; i++)
		{
			// The cast keeps the low 16 bits, so values outside the short range do not survive.
			b = Conversions.convertInt16ToByteArray((short) this.getMultipliers()[i][0]);
			System.arraycopy(b, 0, m_bytes, m_offset, b.length);

			m_offset += 2;

			b = Conversions.convertInt16ToByteArray((short) this.getMultipliers()[i][1]);
			System.arraycopy(b, 0, m_bytes, m_offset, b.length);

			m_offset += 2;
		}

		return m_bytes;
	}

	public void setHitPoints(short _hitPoints)
	{
		this.m_hitPoints = _hitPoints;
	}

	public short getHitPoints()
	{
		return m_hitPoints;
	}

	public void setAttackPoints(short _attackPoints)
	{
		this.m_attackPoints = _attackPoints;
	}

	public short getAttackPoints()
	{
		return m_attackPoints;
	}

	public void setMultipliers(int[][] _multipliers)
	{
		this.m_multipliers = _multipliers;
	}

	/**
	 * Returns the held array itself, so changes the caller makes show up in the next getBytes.
	 */
	public int[][] getMultipliers()
	{
		return m_multipliers;
	}
}
