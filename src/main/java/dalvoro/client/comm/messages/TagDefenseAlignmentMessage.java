package dalvoro.client.comm.messages;

/**
 * Carries the defense alignment of a tag, in the same layout as a tag attack
 * response.
 */
public class TagDefenseAlignmentMessage extends TagAttackResponseMessage {

	public TagDefenseAlignmentMessage(byte[] _msg) {
		super(_msg);
		// This overrides the id of the parsed message to 18 after the base class has parsed it as
		// id 12.
		m_messageId = 18;
	}

	public TagDefenseAlignmentMessage(short _tagId, String _tagName,
			String _tagOwner, byte _extensionLevel, String _tagDescription,
			short _numOfUnits, short[] _goIds, int[] _amounts,
			short[] _positions) {
		super(_tagId, _tagName, _tagOwner, _extensionLevel, _tagDescription,
				_numOfUnits, _goIds, _amounts, _positions);
		// The layout and length stay those of the tag attack response; only the id differs.
		m_messageId = 18;
	}
}
