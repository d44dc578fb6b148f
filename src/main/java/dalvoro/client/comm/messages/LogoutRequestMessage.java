/*
 * Logout request, message id 3, with an empty payload, so getBytes writes nothing at or past
 * m_offset.
 */
package dalvoro.client.comm.messages;

public class LogoutRequestMessage extends BaseMessage
{
	public LogoutRequestMessage (byte [] _msg)
	{
		super (_msg, (byte) 3);
	}
	
	public LogoutRequestMessage ()
	{
		m_messageId = 3;
		m_userId = 0;
		m_length = 0;
		
		m_bytes = new byte [m_length + m_offset];
	}

	@Override
	protected boolean parse (byte [] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		return true;
	}
	
	@Override
	public byte [] getBytes ()
	{
		generateMessageStart ();
		
		return m_bytes;
	}
}
