/*
 * Encodes and decodes the fight result message, id 0x10. After the 5-byte header, the body holds a
 * tag id, an affiliation byte and a success byte. Then come two unit lists, attackers first and
 * defenders second; each list is a 2-byte count followed by 8-byte entries of object id, amount
 * and position. The byte-array constructor goes through the base constructor, which calls the
 * overridden parse, so the parallel arrays are filled while m_offset walks forward through the
 * message. The field constructor stores the values, computes the payload length and allocates the
 * buffer, and getBytes writes the fields in the same order parse reads them, so the two methods
 * must change together.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class FightResultMessage extends BaseMessage {

    public static final byte DEFENDER = 0x0;
    public static final byte ATTACKER = 0x1;

    /**
     * First two bytes of the payload, read and written at offset 5.
     */
    private short m_tagId;

    private boolean m_success;

    /**
     * The count goes with three parallel arrays: entry i of the id, amount and position arrays
     * together describe one attacking unit.
     */
    private short m_numOfAttUnits;
    private short[] m_goIdsAtt;
    private int[] m_amountsAtt;
    private short[] m_positionsAtt;

    private short m_numOfDefUnits;
    private short[] m_goIdsDef;
    private int[] m_amountsDef;
    private short[] m_positionsDef;

    private byte m_unitAffiliation;

    public FightResultMessage(byte[] msg) {
        super(msg, (byte)0x10);
    }

    /**
     * The arrays are kept as the given references, not copied. Each must have at least as many
     * entries as its count, because getBytes loops up to the count and indexes all three.
     */
    public FightResultMessage(short userId, short tagId, byte affiliation, boolean success, short numOfAttUnits, short[] goIdsAtt, int[] amountsAtt, short[] positionsAtt, short numOfDefUnits, short[] goIdsDef, int[] amountsDef, short[] positionsDef) {
        m_messageId = 0x10;
        m_userId = userId;
        m_tagId = tagId;
        m_unitAffiliation = affiliation;
        m_success = success;

        // Attacker
        m_numOfAttUnits = numOfAttUnits;
        m_goIdsAtt = goIdsAtt;
        m_amountsAtt = amountsAtt;
        m_positionsAtt = positionsAtt;

        // Defender
        m_numOfDefUnits = numOfDefUnits;
        m_goIdsDef = goIdsDef;
        m_amountsDef = amountsDef;
        m_positionsDef = positionsDef;

        // Calculate the Length
        int BASE_INFO_LENGTH = 8;
        // BASE_INFO_LENGTH is tag 2 + affiliation 1 + success 1 + two 2-byte counts = 8, and each
        // unit is id 2 + amount 4 + position 2 = 8. For example, 2 attackers and 1 defender give 8
        // + 3*8 = 32 payload bytes in a 37-byte buffer.
        int UNIT_INFO_LENGTH = 8;
        m_length = (short)((BASE_INFO_LENGTH + ((m_numOfDefUnits + m_numOfAttUnits) * UNIT_INFO_LENGTH)));

        // Create the Bytes
        m_bytes = new byte[(this.m_length + 5)];
    }

    // TagId
    public short getTagId() {
        return m_tagId;
    }

    public void setTagId(short tagId) {
        this.m_tagId = tagId;
    }

    // Result of Fight
    public boolean isSuccess() {
        return m_success;
    }

    public void setSuccess(boolean success) {
        this.m_success = success;
    }

    // UnitAffiliation
    public byte getUnitAffiliation() {
        return m_unitAffiliation;
    }

    public void setUnitAffiliation(byte unitAffiliation) {
        this.m_unitAffiliation = unitAffiliation;
    }

    /********************************************************************************/

    /* Defender */
    // Get the number of Units with Defense for the Tag
    public short getNumOfDefUnits() {
        return m_numOfDefUnits;
    }

    /**
     * Like the other setters, this changes only the field; m_length and m_bytes keep the sizes
     * computed in the constructor.
     */
    public void setNumOfDefUnits(short numOfUnits) {
        this.m_numOfDefUnits = numOfUnits;
    }

    public short[] getGoIdsDef() {
        return m_goIdsDef;
    }

    public void setGoIdsDef(short[] goIds) {
        this.m_goIdsDef = goIds;
    }

    // Amounts of the Given Units on the Tag
    public int[] getAmountsDef() {
        return m_amountsDef;
    }

    public void setAmountsDef(int[] amounts) {
        this.m_amountsDef = amounts;
    }

    public short[] getPositionsDef() {
        return m_positionsDef;
    }

    public void setPositionsDef(short[] positions) {
        this.m_positionsDef = positions;
    }

    /********************************************************************************/
    /* Attacker */
    // Get the number of Units the Attacker send to Attack the Tag
    public short getNumOfAttUnits() {
        return m_numOfAttUnits;
    }

    public void setNumOfAttUnits(short numOfUnits) {
        this.m_numOfAttUnits = numOfUnits;
    }

    public short[] getGoIdsAtt() {
        return m_goIdsAtt;
    }

    public void setGoIdsAtt(short[] goIds) {
        this.m_goIdsAtt = goIds;
    }

    // Amounts of the Given Units to attack the Tag
    public int[] getAmountsAtt() {
        return m_amountsAtt;
    }

    public void setAmountsAtt(int[] amounts) {
        this.m_amountsAtt = amounts;
    }

    // Positions of each Unit on the Troup
    public short[] getPositionsAtt() {
        return m_positionsAtt;
    }

    public void setPositionsAtt(short[] positions) {
        this.m_positionsAtt = positions;
    }

    /**
     * Runs from inside the base constructor with m_offset at 5, its initial value from
     * BaseMessage. On return, m_offset points just past the last defender entry.
     */
    @Override
    protected boolean parse(byte[] msg) {
        if (!super.parse(msg)) {
            return false;
        }

        // TagId
        m_tagId = Conversions.readInt16FromByteArray(msg, m_offset);
        m_offset += 2;

        m_unitAffiliation = msg[m_offset];
        m_offset++;

        // Sucess
        m_success = (msg[m_offset] == 1);
        // Only a byte equal to 1 reads as success; any other value gives false.
        m_offset++;

        // Attacker Information
        m_numOfAttUnits = Conversions.readInt16FromByteArray(msg, m_offset);
        m_offset += 2;
        // Rejects a negative count or one whose 8-byte entries would run past the end of the
        // array. For example, a count of 3 with 20 bytes left needs 24 and throws; the exception
        // leaves the constructor through the base constructor's parse. The product cannot
        // overflow, since a short times 8 fits in an int.
        if (m_numOfAttUnits < 0 || m_numOfAttUnits * 8 > msg.length - m_offset) {
            throw new IllegalArgumentException("Invalid number of attacking units.");
        }
        m_goIdsAtt = new short[m_numOfAttUnits];
        m_amountsAtt = new int[m_numOfAttUnits];
        m_positionsAtt = new short[m_numOfAttUnits];
        // Each iteration consumes exactly 8 bytes, matching UNIT_INFO_LENGTH in the constructor.
        for (int i = 0; i < m_numOfAttUnits; i++) {
            m_goIdsAtt[i] = Conversions.readInt16FromByteArray(msg, m_offset);
            m_offset += 2;

            m_amountsAtt[i] = Conversions.readInt32FromByteArray(msg, m_offset);
            m_offset += 4;

            m_positionsAtt[i] = Conversions.readInt16FromByteArray(msg, m_offset);
            m_offset += 2;
        }

        // Defender Information
        m_numOfDefUnits = Conversions.readInt16FromByteArray(msg, m_offset);
        m_offset += 2;
        // The same bound check as for attackers, measured from where the attacker entries ended.
        if (m_numOfDefUnits < 0 || m_numOfDefUnits * 8 > msg.length - m_offset) {
            throw new IllegalArgumentException("Invalid number of defending units.");
        }
        m_goIdsDef = new short[m_numOfDefUnits];
        m_amountsDef = new int[m_numOfDefUnits];
        m_positionsDef = new short[m_numOfDefUnits];

        for (int i = 0; i < m_numOfDefUnits; i++) {
            m_goIdsDef[i] = Conversions.readInt16FromByteArray(msg, m_offset);
            m_offset += 2;

            m_amountsDef[i] = Conversions.readInt32FromByteArray(msg, m_offset);
            m_offset += 4;

            m_positionsDef[i] = Conversions.readInt16FromByteArray(msg, m_offset);
            m_offset += 2;
        }

        return true;
    }

    @Override
    public byte[] getBytes() {
        // generateMessageStart resets m_offset to 5 before the header is written, so repeated
        // calls write to the same positions instead of continuing from the end of the last write.
        byte[] b;

        // Craete Basis of Message
        generateMessageStart();

        // Tag Id
        b = Conversions.convertInt16ToByteArray(m_tagId);
        System.arraycopy(b, 0, m_bytes, m_offset, b.length);
        m_offset += 2;

        // Unit Affiliation
        m_bytes[m_offset] = m_unitAffiliation;
        m_offset += 1;

        // Success
        m_bytes[m_offset] = (m_success ? (byte)1 : (byte)0);
        m_offset += 1;

        // Attacker Information
        // Number of Units
        b = Conversions.convertInt16ToByteArray(m_numOfAttUnits);
        System.arraycopy(b, 0, m_bytes, m_offset, b.length);
        m_offset += 2;

        // Iterate over the Set of Attacking Units
        for (int i = 0; i < m_numOfAttUnits; i++) {
            // Copy GOId
            b = Conversions.convertInt16ToByteArray(m_goIdsAtt[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 2;

            // Copy Amount
            b = Conversions.convertInt32ToByteArray(m_amountsAtt[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 4;

            // Copy Position
            b = Conversions.convertInt16ToByteArray(m_positionsAtt[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 2;
        }

        // Defender Information
        // Number of Units
        b = Conversions.convertInt16ToByteArray(m_numOfDefUnits);
        System.arraycopy(b, 0, m_bytes, m_offset, b.length);
        m_offset += 2;

        // Iterate over the set of Defending Units
        for (int i = 0; i < m_numOfDefUnits; i++) {
            // Copy GOId
            b = Conversions.convertInt16ToByteArray(m_goIdsDef[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 2;

            // Copy Amount
            b = Conversions.convertInt32ToByteArray(m_amountsDef[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 4;

            // Copy Position
            b = Conversions.convertInt16ToByteArray(m_positionsDef[i]);
            System.arraycopy(b, 0, m_bytes, m_offset, b.length);
            m_offset += 2;
        }

        // Returns the message's own buffer rather than a copy, so a later getBytes call rewrites
        // the same array.
        return m_bytes;
    }
}
