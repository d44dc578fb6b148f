package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

/**
 * The payload holds a one-byte count followed by one entry per object: 2-byte id, name string,
 * type byte and description string.
 */
public class GameObjectListResponseMessage extends BaseMessage {
    private byte m_numberOfGOs;
    private short[] m_goIds;
    private byte[] m_goTypes;
    private String[] m_goNames;
    private String[] m_goDescriptions;

    public GameObjectListResponseMessage(byte[] msg) {
        super(msg, (byte)0xf);
    }

    public GameObjectListResponseMessage(byte numberOfGOs, short[] goIds, String[] goNames, byte[] goTypes, String[] goDescriptions) {
        // Set Message Id
        m_messageId = 0xf;

        // 0 = Server
        m_userId = 0;

        // Set Number of GameObjects
        m_numberOfGOs = numberOfGOs;

        // Set Array of GameObjectIds
        m_goIds = goIds;

        // Set the Types
        m_goTypes = goTypes;

        // Set Array of GoNames
        m_goNames = goNames;

        // Set Array of Descriptions
        m_goDescriptions = goDescriptions;

        // Set the Length
        m_length = 0;
        m_length += 1;                  // NumberOfGOs
        // Each string adds its length plus one; one object with a 4-character name and a
        // 10-character description gives 1 + 2 + 1 + 5 + 11 = 20.
        m_length += (m_numberOfGOs * 2); // Length of GOIds
        m_length += m_numberOfGOs;       // Length of GOType

        // Uses the count field, so the name and description arrays need at least that many
        // entries.
        for (int i = 0; i < m_numberOfGOs; i++) {
            m_length += (goNames[i].length() + 1);
            m_length += (goDescriptions[i].length() + 1);
        }

        // Create the Array Of Bytes
        m_bytes = new byte[(m_length + m_offset)];
    }

    // GO Types
    public byte[] getGoTypes() {
        return m_goTypes;
    }

    public void setGoTypes(byte[] goTypes) {
        this.m_goTypes = goTypes;
    }

    // String[] Description
    public String[] getGoDescriptions() {
        return m_goDescriptions;
    }

    public void setGoDescriptions(String[] goDescriptions) {
        this.m_goDescriptions = goDescriptions;
    }

    // Number of Games Objects send in the List
    public byte getNumberOfGOs() {
        return m_numberOfGOs;
    }

    public void setNumberOfGOs(byte numberOfGOs) {
        this.m_numberOfGOs = numberOfGOs;
    }

    // Array of Game Object Ids
    public short[] getGoIds() {
        return m_goIds;
    }

    public void setGoIds(short[] goIds) {
        this.m_goIds = goIds;
    }

    // Array of Strings of Game Object Names
    public String[] getGoNames() {
        return m_goNames;
    }

    public void setGoNames(String[] goNames) {
        this.m_goNames = goNames;
    }

    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // Parse the Message
        // Get the number of Game Objects
        m_numberOfGOs = msg[m_offset];

        // The count is a signed byte, so values above 127 read as negative and are rejected; a
        // count of zero gives empty arrays.
        if (m_numberOfGOs < 0) {
            throw new IllegalArgumentException("Number of GOs cannot be less than zero.");
        }

        // Create the Arrays
        this.m_goIds = new short[m_numberOfGOs];
        this.m_goNames = new String[m_numberOfGOs];
        this.m_goDescriptions = new String[m_numberOfGOs];
        this.m_goTypes = new byte[m_numberOfGOs];

        // Parse all Game Objects through the Message
        // Offeset += 1 -> next to the Number of Go's
        m_offset += 1;

        // Iterate over the Entire Array
        for (int i = 0; i < m_numberOfGOs; i++) {
            //Get the Ids
            m_goIds[i] = Conversions.readInt16FromByteArray(msg, m_offset);

            // Append 2 because of Short
            m_offset += 2;

            m_goNames[i] = Conversions.readStringFromByteArray(msg, m_offset);

            // Skips the name plus one byte, matching the length used when the message is built.
            m_offset += (m_goNames[i].length() + 1);

            // Read the GO Types
            m_goTypes[i] = msg[m_offset];
            m_offset++;

            // Read the Description
            m_goDescriptions[i] = Conversions.readStringFromByteArray(msg, m_offset);

            // The description is followed by the next entry, or by the end of the message.
            m_offset += (m_goDescriptions[i].length() + 1);
        }

        return true;
    }

    @Override
    public byte[] getBytes() {
        // Set Starting Bytes
        generateMessageStart();

        // Copy Number of GOs to the Bytes
        m_bytes[m_offset] = this.m_numberOfGOs;
        m_offset += 1;

        // Copy all information about the List of Game Objects
        for (int i = 0; i < m_numberOfGOs; i++) {

            // GOId
            byte[] goIds = Conversions.convertInt16ToByteArray(m_goIds[i]);

            System.arraycopy(goIds, 0, m_bytes, m_offset, 2);

            m_offset += 2;

            // GOName
            byte[] goNames = Conversions.convertStringToByteArray(m_goNames[i]);

            System.arraycopy(goNames, 0, m_bytes, m_offset, goNames.length);

            // Advances by the converted byte length, which must equal the string length plus one
            // for the length calculated in the constructor to fit.
            m_offset += goNames.length;

            // GO Type
            m_bytes[m_offset] = m_goTypes[i];
            m_offset++;

            // Description
            byte[] goDescriptions = Conversions.convertStringToByteArray(m_goDescriptions[i]);
            System.arraycopy(goDescriptions, 0, m_bytes, m_offset, goDescriptions.length);

            m_offset += goDescriptions.length;
        }

        return m_bytes;
    }
}
