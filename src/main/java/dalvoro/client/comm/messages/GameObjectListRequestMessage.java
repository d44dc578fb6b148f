package dalvoro.client.comm.messages;

/**
 * Payload is a single object-type byte right after the header, so the message is six bytes long.
 */
public class GameObjectListRequestMessage extends BaseMessage {

    private byte m_goType;

    public GameObjectListRequestMessage(byte[] msg) {
        super(msg, (byte)0xE);
    }

    public GameObjectListRequestMessage(byte goType) {
        // Set the Message Id -> 0xE
        m_messageId = 0xE;

        // Not Needed while Sending Message to the Server
        // 0 = Server Id
        m_userId = 0;

        // Specify the length -> 1 Byte for the go type
        m_length = 1;
        m_goType = goType;
        m_bytes = new byte[(m_length + m_offset)];
    }

    public byte getGoType() {
        return m_goType;
    }

    public void setGoType(byte goType) {
        this.m_goType = goType;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Read the GO Type
        m_goType = msg[m_offset];

        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set Base Values
        generateMessageStart();

        // Set the Go Type
        m_bytes[m_offset] = m_goType;

        return m_bytes;
    }
}
