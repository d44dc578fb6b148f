package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Payload is one type byte followed by a 2-byte object id, three bytes in total.
 */
public class GameObjectRequestMessage extends BaseMessage {

    private short m_gameObjectId;
    private byte m_gameObjectType;

    public GameObjectRequestMessage(byte[] msg) {
        super(msg, (byte)0x7);
    }

    public GameObjectRequestMessage (byte gameObjectType, short gameObjectId) {
        // Set the Message Type :
        m_messageId = 0x7;

        // Not Needed while Sending Message
        // 0 = Server Id
        m_userId = 0;

        // Specify the length -> 1 Byte Identifying the GOType + 2 Bytes for the GOId
        m_length = 3;
        m_bytes = new byte[(m_length + m_offset)];

        // Set the Game Object Type
        m_gameObjectType = gameObjectType;

        // Set the Game Obejct Id
        m_gameObjectId = gameObjectId;
    }

    // Game Object Id
    public short getGameObjectId() {
        return m_gameObjectId;
    }

    public void setGameObjectId(short gameObjectId) {
        this.m_gameObjectId = gameObjectId;
    }

    // Game Object Type
    public byte getGameObjectType() {
        return m_gameObjectType;
    }

    public void setGameObjectType(byte gameObjectType) {
        this.m_gameObjectType = gameObjectType;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Read GameObject Type
        m_gameObjectType = msg[m_offset];

        // Read GameObjectId
        m_gameObjectId = Conversions.readInt16FromByteArray(msg, (m_offset + 1));

        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set the Base Information
        generateMessageStart();

        // Copy the GO Type
        m_bytes[m_offset] = m_gameObjectType;

        // Add Game Object Id
        byte[] b = Conversions.convertInt16ToByteArray(m_gameObjectId);
        // The copy length comes from the converted array, which must be two bytes to fit the
        // 8-byte message.
        System.arraycopy(b, 0, m_bytes, (m_offset + 1), b.length);

        return m_bytes;
    }
}
