/*
 * Reuses the tag attack response layout, parsing and serialization unchanged; both constructors
 * only replace the message id with 19 after the parent constructor has run.
 */
package dalvoro.client.comm.messages;

public class TagUnitsResponseMessage extends TagAttackResponseMessage {

	public TagUnitsResponseMessage(byte[] _msg) {
		super(_msg);
		m_messageId = 19;
	}

	public TagUnitsResponseMessage(short _tagId, String _tagName,
			String _tagOwner, byte _extensionLevel, String _tagDescription,
			short _numOfUnits, short[] _goIds, int[] _amounts,
			short[] _positions) {
		super(_tagId, _tagName, _tagOwner, _extensionLevel, _tagDescription,
				_numOfUnits, _goIds, _amounts, _positions);
		m_messageId = 19;
	}
}
