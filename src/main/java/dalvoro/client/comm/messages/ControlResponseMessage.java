package dalvoro.client.comm.messages;

/**
 * Response with no payload; it is only the header, with user id 0.
 */
public class ControlResponseMessage extends BaseMessage {

    public ControlResponseMessage(byte[] msg) {
        super(msg, (byte)0x6);
    }

    public ControlResponseMessage() {
        // Set the Message Id
        m_messageId = 0x6;

        // Set the User Id
        // 0 = Server Id
        m_userId = 0;

        // No Other Information included
        // Set the Length to 0
        m_length = 0;

        // Create the Array of BYtes to be used
        m_bytes = new byte[(m_length + m_offset)];
    }

    @Override
    protected boolean parse(byte[] msg) {
        // Read all the information of the Base Message
        if (!super.parse(msg)) {
            return false;
        }

        // No further Fields -> Nothing to read

        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set First Bytes
        generateMessageStart();

        // No other Value -> Nothing more to write

        return m_bytes;
    }
}
