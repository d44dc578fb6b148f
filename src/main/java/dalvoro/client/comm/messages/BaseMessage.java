package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Every message starts with a 5-byte header: message id at byte 0, user id at bytes 1-2 and
 * payload length at bytes 3-4; the payload starts at m_offset.
 */
public abstract class BaseMessage {
    protected byte m_messageId;
    protected short m_userId;
    protected short m_length;
    /**
     * Subclasses that parse or write fields sequentially advance this value, so it no longer
     * points at the payload start afterwards.
     */
    protected int m_offset = 5;
    protected byte[] m_bytes;

    /**
     * C'tor for Creating new Messages
     * Creates a new Array of Bytes
     */
    public BaseMessage() {
        // Create an Array of Bytes
        m_bytes = new byte[(m_length + 5)];
    }

    /**
     * C'tor for Receiving New Messages from the Server
     * Parses the information and stores in the fields
     * @param msg Bytes containing the Information
     * @param messageId The ID of the Message
     */
    public BaseMessage(byte[] msg, byte messageId) {
        // Set the message Id
        m_messageId = messageId;

        // Parse Information
        parse(msg);
    }

    public byte getMessageId() {
        return m_messageId;
    }

    public void setMessageId(byte messageId) {
        this.m_messageId = messageId;
    }

    public short getUserId() {
        return m_userId;
    }

    public void setUserId(short userId) {
        this.m_userId = userId;
    }

    public short getLength() {
        return m_length;
    }

    public void setLength(short length) {
        this.m_length = length;
    }

    // Fetch Base Values
    protected boolean parse(byte[] msg) {
        // Byte 0 is not read; the id passed to the constructor is trusted instead.
        m_userId = Conversions.readInt16FromByteArray(msg, 1);
        m_length = Conversions.readInt16FromByteArray(msg, 3);
        return true;
    }

    public abstract byte[] getBytes();

    // Write Base Values
    protected void generateMessageStart() {
        // Reset because sequential writers advance m_offset; without it a second getBytes call
        // would write past the header.
        m_offset = 5;

        // Copy Message Id
        m_bytes[0] = m_messageId;

        // Copy User Id
        byte[] uid = Conversions.convertInt16ToByteArray(m_userId);
        System.arraycopy(uid, 0, m_bytes, 1, 2);

        // Copy Length
        byte[] len = Conversions.convertInt16ToByteArray(this.m_length);
        System.arraycopy(len, 0, m_bytes, 3, 2);
    }
}
