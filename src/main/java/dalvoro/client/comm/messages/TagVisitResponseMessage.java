/*
 * Converts a tag visit reply between fields and bytes: a short tag id, the tag name, the owner, a
 * one-byte extension level and the description. This is the tag attack response layout without the
 * unit list. The field constructor sizes m_bytes, getBytes fills it after generateMessageStart,
 * and parse reads it back after super.parse succeeds; neither method moves m_offset.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Represents a response to a tag visit. It contains the tag id, tag name,
 * owner, extension level and description.
 */
public class TagVisitResponseMessage extends BaseMessage {
	private short m_tagId;
	private String m_tagName;
	private String m_tagOwner;

	private byte m_extensionLevel;
	private String m_tagDescription;

	public TagVisitResponseMessage(byte[] _msg) {
		super(_msg, (byte) 11);
	}

	/**
	 * Builds a response to a tag visit message.
	 */
	public TagVisitResponseMessage(short _tagId, String _tagName,
			String _tagOwner, byte _extensionLevel, String _tagDescription) {
		// The payload size set below is 2 for the tag id, 1 for the extension level, and each
		// string's characters plus one byte. For example, "ab", "xyz" and "" give 2+3+0+6 = 11.
		m_messageId = 11;
		m_userId = 0;
		m_tagId = _tagId;
		m_tagName = _tagName;
		m_tagOwner = _tagOwner;
		m_extensionLevel = _extensionLevel;
		m_tagDescription = _tagDescription;

		// compute length
		m_length = (short) (m_tagName.length() + m_tagOwner.length()
				+ m_tagDescription.length() + 6);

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

	protected boolean parse(byte[] _msg) {
		if (!super.parse(_msg)) {
			return false;
		}

		// Offsets follow the writer's scheme: the name at +2, the owner after the name's length
		// plus one, and the extension level and description each one byte further.
		m_tagId = Conversions.readInt16FromByteArray(_msg, m_offset);

		m_tagName = Conversions.readStringFromByteArray(_msg, m_offset + 2);

		m_tagOwner = Conversions.readStringFromByteArray(_msg, m_offset + 3
				+ m_tagName.length());

		m_extensionLevel = _msg[m_offset + 4 + m_tagName.length()
				+ m_tagOwner.length()];

		m_tagDescription = Conversions.readStringFromByteArray(_msg, m_offset + 5
				+ m_tagName.length() + m_tagOwner.length());

		// update length
		m_length = (short) (m_tagName.length() + m_tagOwner.length()
				+ m_tagDescription.length() + 6);

		// At this point m_length matches the field constructor's formula for the parsed strings.
		return true;
	}

	/**
	 * m_offset is read but never changed here, so repeated calls write to the same positions.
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

		return m_bytes;
	}
}
