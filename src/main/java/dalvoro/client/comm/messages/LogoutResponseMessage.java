/*
 * Logout reply, message id 4, with a three-byte payload. A success byte at m_offset, written as 1
 * or 0, is followed by the two-byte client user id at m_offset + 1. parse and getBytes use the
 * same positions, and the sending constructor sets the base-class user id to 0.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class LogoutResponseMessage extends BaseMessage
{
	private boolean m_success;
	private short m_clientUserId;
	
	// necessary for reading
	public LogoutResponseMessage (byte [] _msg)
	{
		super (_msg, (byte) 4);
	}
	
	
	public LogoutResponseMessage (boolean _success, short _clientUserId)
	{
		m_messageId = 4;
		m_userId = 0; //TODO change to clientuserid when running on server
		m_length = 3;
		
		m_bytes = new byte [m_length + m_offset];
		
		m_success = _success;
		m_clientUserId = _clientUserId;
	}


	public boolean getSuccess ()
	{
		return m_success;
	}


	public void setSuccess (boolean _success)
	{
		m_success = _success;
	}


	public short getClientUserId ()
	{
		return m_clientUserId;
	}


	public void setClientUserId (short _clientUserId)
	{
		m_clientUserId = _clientUserId;
	}
	
	
	@Override
	protected boolean parse (byte[] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		// As in the login reply, only 0x01 reads as true.
		m_success = (_msg [m_offset]== 0x01 ? true : false);
		
		m_clientUserId = Conversions.readInt16FromByteArray (_msg, m_offset + 1);
		
		return true;
	}
	
	
	@Override
	public byte[] getBytes ()
	{
		generateMessageStart ();
		
		m_bytes [m_offset] = (byte) (m_success == true ? 1 : 0);
		
		byte [] b = Conversions.convertInt16ToByteArray (m_clientUserId);
		System.arraycopy (b, 0, m_bytes, m_offset + 1, 2);
		
		return m_bytes;
	}
}
