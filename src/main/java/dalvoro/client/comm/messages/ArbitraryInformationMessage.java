package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * Carries one string after the 5-byte header; the length counts the string plus one extra byte, so
 * a 4-character string gives a length of 5 and a 10-byte array.
 */
public class ArbitraryInformationMessage extends BaseMessage {

    private String m_infoString;

    public ArbitraryInformationMessage(byte[] msg) {
        super(msg, (byte)0x11);
    }

    public ArbitraryInformationMessage(String infoString) {
        // Set the Message Type Id
        m_messageId = 0x11;

        // Set the User Id
        // 0 = Server Id
        m_userId = 0;

        // Set the String to Read
        m_infoString = infoString;

        // Calculate the Message length through the length of the String
        m_length = (short)(infoString.length() + 1);

        // Create the Array of BYtes to be used
        m_bytes = new byte[(m_length + m_offset)];
    }

    public String getInfoString() {
        return m_infoString;
    }

    public void setInfoString(String infoString) {
        this.m_infoString = infoString;
        // the length and the byte array follow the new string, as in the constructor
        m_length = (short)(infoString.length() + 1);
        m_bytes = new byte[(m_length + m_offset)];
    }

    @Override
    protected boolean parse(byte[] msg) {
        // Read all the information of the Base Message
        if (!super.parse(msg)) {
            return false;
        }

        // Read the String Value
        m_infoString = Conversions.readStringFromByteArray(msg, m_offset);

        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set First Bytes
        generateMessageStart();

        // Convert to Bytes
        byte[] b = Conversions.convertStringToByteArray(m_infoString);

        // Copy Information
        System.arraycopy(b, 0, m_bytes, m_offset, b.length);

        return m_bytes;
    }
}
