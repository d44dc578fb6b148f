/*
 * Converts a tag attack reply between its fields and a byte layout: a short tag id, the tag name,
 * the owner, a one-byte extension level, the description, a short unit count, and then for each
 * unit an id short, an amount int and a position short. The field constructor sizes m_bytes, and
 * getBytes fills it after generateMessageStart. parse reads the same layout back once super.parse
 * succeeds. Both parse and getBytes advance m_offset past the data they handle.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Represents a response to a tag attack. It contains the tag data (tag name,
 * owner, extension level and description) and the units placed on the tag,
 * each with its game object id, amount and position.
 */
public class TagAttackResponseMessage extends BaseMessage {
	private short m_tagId;
	private String m_tagName;
	private String m_tagOwner;

	private byte m_extensionLevel;
	private String m_tagDescription;

	/**
	 * Number of entries in the unit arrays; getBytes reads this many entries from each, so every
	 * array must be at least this long.
	 */
	private short m_numOfUnits;

	private short[] m_goIds;
	private int[] m_amounts;
	private short[] m_positions;

	public TagAttackResponseMessage(byte[] _msg) {
		super(_msg, (byte) 12);
	}

	/**
	 * Builds a response to a tag attack message.
	 */
	public TagAttackResponseMessage(short _tagId, String _tagName,
			String _tagOwner, byte _extensionLevel, String _tagDescription,
			short _numOfUnits, short[] _goIds, int[] _amounts,
			short[] _positions) {
		// Fields are stored as given, and the arrays are kept by reference. The payload size is
		// then 8 fixed bytes (2 tag id, 1 per string beyond its characters, 1 extension level, 2
		// unit count) plus 8 per unit. For example, name "ab", owner "c", an empty description and
		// 1 unit give 2+1+0+8+8 = 19. The sum is narrowed to short, and the buffer adds m_offset
		// to it.
		m_messageId = 12;
		m_userId = 0;
		m_tagId = _tagId;
		m_tagName = _tagName;
		m_tagOwner = _tagOwner;
		m_extensionLevel = _extensionLevel;
		m_tagDescription = _tagDescription;
		m_numOfUnits = _numOfUnits;
		m_goIds = _goIds;
		m_amounts = _amounts;
		m_positions = _positions;

		// compute length
		m_length = (short) (m_tagName.length() + m_tagOwner.length()
				+ m_tagDescription.length() + 8 + _numOfUnits * 8);

		// create a new byte array with the required length
		m_bytes = new byte[m_length + m_offset];
	}

	public short getTagId() {
		return m_tagId;
	}

	public void setTagId(short _tagId) {
		m_tagId = _tagId;
	}

	public String getTagName() {
		return m_tagName;
	}

	public void setTagName(String _tagName) {
		m_tagName = _tagName;
	}

	public String getTagOwner() {
		return m_tagOwner;
	}

	public void setTagOwner(String _tagOwner) {
		m_tagOwner = _tagOwner;
	}

	public byte getExtensionLevel() {
		return m_extensionLevel;
	}

	public void setExtensionLevel(byte _extensionLevel) {
		m_extensionLevel = _extensionLevel;
	}

	public String getTagDescription() {
		return m_tagDescription;
	}

	public void setTagDescription(String _tagDescription) {
		m_tagDescription = _tagDescription;
	}

	public short getNumOfUnits() {
		return m_numOfUnits;
	}

	public void setNumOfUnits(short _numOfUnits) {
		m_numOfUnits = _numOfUnits;
	}

	public short[] getGoIds() {
		return m_goIds;
	}

	public void setGoIds(short[] _goIds) {
		m_goIds = _goIds;
	}

	public int[] getAmounts() {
		return m_amounts;
	}

	public void setAmounts(int[] _amounts) {
		m_amounts = _amounts;
	}

	public short[] getPositions() {
		return m_positions;
	}

	public void setPositions(short[] _positions) {
		m_positions = _positions;
	}

	protected boolean parse(byte[] _msg) {
		if (!super.parse(_msg)) {
			return false;
		}

		// Offsets are relative to m_offset, and each string takes one byte more than its character
		// count. With name "ab" and owner "xyz", the name starts at 2, the owner at 5, the
		// extension level at 9 and the description at 10.
		m_tagId = Conversions.readInt16FromByteArray(_msg, m_offset);

		m_tagName = Conversions.readStringFromByteArray(_msg, m_offset + 2);

		m_tagOwner = Conversions.readStringFromByteArray(_msg, m_offset + 3
				+ m_tagName.length());

		m_extensionLevel = _msg[m_offset + 4 + m_tagName.length()
				+ m_tagOwner.length()];

		m_tagDescription = Conversions.readStringFromByteArray(_msg, m_offset + 5
				+ m_tagName.length() + m_tagOwner.length());

		// m_offset moves past the description here, so the unit count and every unit are read
		// relative to the new value.
		m_offset = m_offset + 6 + m_tagName.length() + m_tagOwner.length()
				+ m_tagDescription.length();

		m_numOfUnits = Conversions.readInt16FromByteArray(_msg, m_offset);
		m_offset += 2;

		// Rejects a negative count, or one needing more than the remaining bytes at 8 per unit.
		// For example, 20 bytes left allow at most 2 units, so a count of 3 returns false before
		// any array is allocated.
		if (m_numOfUnits < 0 || m_numOfUnits > (_msg.length - m_offset) / 8) {
			return false;
		}

		m_goIds = new short[m_numOfUnits];
		m_amounts = new int[m_numOfUnits];
		m_positions = new short[m_numOfUnits];

		for (int i = 0; i < m_numOfUnits; i++) {
			m_goIds[i] = Conversions.readInt16FromByteArray(_msg, m_offset);
			m_amounts[i] = Conversions.readInt32FromByteArray(_msg, m_offset + 2);
			m_positions[i] = Conversions.readInt16FromByteArray(_msg, m_offset + 6);
			m_offset += 8;
		}

		return true;
	}

	/**
	 * Writes with the same offsets that parse reads, so changing the layout in one method means
	 * changing it in the other.
	 */
	public byte[] getBytes() {
		generateMessageStart();

		// copy tag id
		byte[] b = Conversions.convertInt16ToByteArray(m_tagId);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		// copy tag name
		b = Conversions.convertStringToByteArray(m_tagName);
		System.arraycopy(b, 0, m_bytes, m_offset + 2, b.length);

		// copy tag owner
		b = Conversions.convertStringToByteArray(m_tagOwner);
		System.arraycopy(b, 0, m_bytes,
				m_offset + 3 + m_tagName.length(), b.length);

		// copy extension level
		m_bytes[m_offset + 4 + m_tagName.length() + m_tagOwner.length()] = m_extensionLevel;

		// copy tag description
		b = Conversions.convertStringToByteArray(m_tagDescription);
		System.arraycopy(
				b,
				0,
				m_bytes,
				m_offset + 5 + m_tagName.length() + m_tagOwner.length(),
				b.length);

		// From here m_offset itself advances, and it ends after the last unit when the method
		// returns.
		m_offset = m_offset + 6 + m_tagName.length() + m_tagOwner.length()
				+ m_tagDescription.length();

		b = Conversions.convertInt16ToByteArray(m_numOfUnits);
		System.arraycopy(b, 0, m_bytes, m_offset, b.length);

		m_offset += 2;

		for (int i = 0; i < m_numOfUnits; i++) {
			byte[] id = Conversions.convertInt16ToByteArray(m_goIds[i]);
			System.arraycopy(id, 0, m_bytes, m_offset, id.length);
			m_offset += 2;

			byte[] amount = Conversions.convertInt32ToByteArray(m_amounts[i]);
			System.arraycopy(amount, 0, m_bytes, m_offset, amount.length);
			m_offset += 4;

			byte[] pos = Conversions.convertInt16ToByteArray(m_positions[i]);
			System.arraycopy(pos, 0, m_bytes, m_offset, pos.length);
			m_offset += 2;
		}

		return m_bytes;
	}
}
