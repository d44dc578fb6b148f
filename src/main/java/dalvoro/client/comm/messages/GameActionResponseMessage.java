package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Payload is a 2-byte game action id followed by one success byte, three bytes in total.
 */
public class GameActionResponseMessage extends BaseMessage {

    private boolean m_success;
    private short m_gameActionId;

    public GameActionResponseMessage(byte[] msg) {
        super(msg, (byte)0xd);
    }

    public GameActionResponseMessage(boolean success, short gameActionId) {
        // Set the Message Id -> 0xd
        m_messageId = 0xd;

        // Not Needed while Sending Message to the Server
        // 0 = Server Id
        m_userId = 0;

        // Specify the length: 1 Byte for the success flag, 2 Bytes for the Game Action Id
        m_length = 3;
        m_bytes = new byte[(m_length + 5)];

        // Set the Succes Variable
        this.m_success = success;

        // Set the Game Action Id
        this.m_gameActionId = gameActionId;
    }

    public boolean getSuccess() {
        return m_success;
    }

    public void setSuccess(boolean success) {
        this.m_success = success;
    }

    public void setGameActionId(short gameActionId) {
        this.m_gameActionId = gameActionId;
    }

    public short getGameActionId() {
        return m_gameActionId;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Read the Game Action Id - Always the first two bytes of the following
        // Part of the Message
        m_gameActionId = Conversions.readInt16FromByteArray(msg, m_offset);

        // Set the Success Flag
        m_success = (msg[m_offset + 2] == 1);

        return true;
    }

    @Override
    public byte[] getBytes() {
        byte[] b;

        // Set the Message Start
        generateMessageStart();

        // Get Bytes for the GameActionId
        b = Conversions.convertInt16ToByteArray(this.m_gameActionId);

        // Copy Bytes to the new Array
        System.arraycopy(b, 0, m_bytes, m_offset, b.length);

        // Set the Success Boolean
        m_bytes[m_offset + 2] = (this.m_success ? (byte)1 : 0);

        return m_bytes;
    }
}
