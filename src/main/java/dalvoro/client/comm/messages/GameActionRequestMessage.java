package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Payload is a 2-byte tag id followed by one action byte, three bytes in total.
 */
public class GameActionRequestMessage extends BaseMessage {

    /**
     * Action codes sent in the byte after the tag id.
     */
    public static final byte VISIT_TAG = 0x0;
    public static final byte ATTACK_TAG = 0x1;
    public static final byte BUILD_UNITS = 0x2;
    public static final byte UPGRADE_TAG = 0x3;
    public static final byte UPGRADE_BASE = 0x4;
    public static final byte REQUEST_TAG_UNITS = 0x5;
    public static final byte CANCEL_ATTACK = 0x6;

    private short m_tagId;
    private byte m_gameActionId;

    public GameActionRequestMessage(byte[] msg) {
        super(msg, (byte)0x9);
    }

    public GameActionRequestMessage(short tagId, byte gameActionId) {
        // Set the Message Id
        m_messageId = 0x9;

        // Not Needed while Sending Message to the Server
        // 0 = Server Id
        m_userId = 0;

        // Specify the length: 2 Byte for Tag Id + 1 Byte for the Game Action
        m_length = 3;
        m_bytes = new byte[(m_length + m_offset)];

        // Set the Tag Id
        m_tagId = tagId;

        // Set the Game Action Id
        m_gameActionId = gameActionId;
    }

    public short getTagId() {
        return m_tagId;
    }

    public void setTagId(short tagId) {
        this.m_tagId = tagId;
    }

    public byte getGameActionId() {
        return m_gameActionId;
    }

    public void setGameActionId(byte gameActionId) {
        this.m_gameActionId = gameActionId;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Reade the TagId
        this.m_tagId = Conversions.readInt16FromByteArray(msg, m_offset);

        // Read the GameActionId -> next to the Tag Id
        m_gameActionId = msg[m_offset + 2];

        return true;
    }

    @Override
    public byte[] getBytes() {
        byte[] b;

        // Set the Message Start
        generateMessageStart();

        // Get Bytes for the TagId
        b = Conversions.convertInt16ToByteArray(m_tagId);
        // Fixed offsets are used here, so m_offset stays 5 and subclasses can write after these
        // three bytes.
        System.arraycopy(b, 0, m_bytes, m_offset, 2);

        // Add the Game Action Id after the Tag Id Bytes
        m_bytes[m_offset + 2] = this.m_gameActionId;

        return m_bytes;
    }
}
