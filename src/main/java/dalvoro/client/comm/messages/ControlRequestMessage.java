package dalvoro.client.comm.messages;

/**
 * Request with an empty payload, so the message is the 5-byte header alone.
 */
public class ControlRequestMessage extends BaseMessage {

    public ControlRequestMessage(byte[] msg) {
        super(msg, (byte)0x5);
    }

    public ControlRequestMessage() {
        // Set Message Id
        this.m_messageId = 0x5;

        // Set Length
        m_length = 0;

        // Create an Array of Bytes
        m_bytes = new byte[(m_length + m_offset)];

        this.m_userId = 0;

    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set Base Values
        generateMessageStart();

        // No additional information following

        return m_bytes;
    }
}
