package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * The payload holds the action header (tag id and action byte) followed by the object id and a
 * 4-byte amount, for a length of 9 and a 14-byte array.
 */
public class BuildUnitRequestMessage extends GameActionRequestMessage {

    private short m_gameObjectId;
    private int m_amount;

    public BuildUnitRequestMessage(byte[] msg) {
        super(msg);

        // Overrides the 0x9 set by the parent constructor.
        m_messageId = 0xa;
    }

    public BuildUnitRequestMessage(short gameObjectId, int amount) {
        // Set the GameActionRequestMessage variables
        super((short)32768, BUILD_UNITS);

        // Set the Message Type Identifier
        m_messageId = 0xa;

        // Initialise the Byte Array
        // BaseLength: 1 for the BUILD_UNITS action + 2 to specify the Tag Id pointing to the Tag Object
        m_length = (1 + 2 + 2 + 4);
        // Replaces the 8-byte array made by the parent constructor, which would be too short for
        // the object id and amount.
        m_bytes = new byte[(m_length + this.m_offset)];

        // Set the Object Id
        m_gameObjectId = gameObjectId;

        // Copy Amount of Units to be build
        m_amount = amount;
    }

    public short getGameObjectId() {
        return m_gameObjectId;
    }

    public void setGameObjectId(short gameObjectId) {
        this.m_gameObjectId = gameObjectId;
    }

    public int getAmount() {
        return m_amount;
    }

    public void setAmount(int amount) {
        this.m_amount = amount;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Set the GameObjectId
        m_gameObjectId = Conversions.readInt16FromByteArray(msg, (m_offset + 2 + 1));

        // Set the amount
        m_amount = Conversions.readInt32FromByteArray(msg, (m_offset + 2 + 2 + 1));

        return true;
    }

    @Override
    public byte[] getBytes() {
        byte[] b;

        // Set the First Bytes of the Message
        b = super.getBytes();

        // Copy these Bytes to the Main Byte Array
        System.arraycopy(b, 0, m_bytes, 0, b.length);

        // Copy the bytes for the Object Id
        b = Conversions.convertInt16ToByteArray(m_gameObjectId);
        // Written at offset 8, one byte after the action byte, which leaves byte 7 at zero.
        System.arraycopy(b, 0, m_bytes, (m_offset + 2 + 1), 2);

        // Copy the bytes for the Amount
        b = Conversions.convertInt32ToByteArray(m_amount);
        // The amount follows the object id, at bytes 10 to 13.
        System.arraycopy(b, 0, m_bytes, (m_offset + 2 + 2 + 1), 4);

        return m_bytes;
    }
}
