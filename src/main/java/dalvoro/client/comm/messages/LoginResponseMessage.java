/*
 * Login reply, message id 2, whose one-byte payload says whether the login succeeded. The sending
 * constructor also puts the given user id into the base-class field m_userId.
 */
package dalvoro.client.comm.messages;

public class LoginResponseMessage extends BaseMessage
{
	private boolean m_success;

	// will be needed to read an incoming message
	public LoginResponseMessage (byte [] _msg)
	{
		super (_msg, (byte) 2);
	}
	
	
	public LoginResponseMessage (short _userId, boolean _success)
	{
		m_messageId = 2;
		m_userId = _userId;
		m_length = 1;
		
		m_bytes = new byte [m_length + m_offset];
		
		m_success = _success;
	}


	public boolean getSuccess ()
	{
		return m_success;
	}


	public void setSuccess (boolean _success)
	{
		m_success = _success;
	}
	
	
	@Override
	protected boolean parse (byte[] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		// Only the value 0x01 counts as success, and any other byte reads as false.
		m_success = (_msg [m_offset]== 0x01 ? true : false);
		
		return true;
	}
	
	
	@Override
	public byte[] getBytes ()
	{
		generateMessageStart ();
		
		m_bytes [m_offset] = (byte) (m_success == true ? 1 : 0);
		
		return m_bytes;
	}
}
