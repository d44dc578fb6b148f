/*
 * Carries a login request, message id 1, whose payload holds a username and a password as two
 * strings packed one after the other. parse reads the username first and uses its length to find
 * where the password starts, then recomputes the length fields from the strings it read. The
 * sending constructor sizes the buffer from the two string lengths, and getBytes writes the
 * strings at the same positions.
 */
package dalvoro.client.comm.messages;

import dalvoro.client.comm.Conversions;

public class LoginRequestMessage extends BaseMessage
{
	private String m_username;
	private String m_password;
	private short m_usernameLength; // 2bytes
	private short m_passwordLength; // 2 bytes
	
	// will be needed to read an incoming message
	public LoginRequestMessage (byte [] _msg)
	{
		super (_msg, (byte) 1);
	}
	
	// to build an outgoing message
	public LoginRequestMessage (String _username, String _password)
	{
		m_messageId = 1;
		m_userId = 0;
		m_username = _username;
		m_password = _password;
		
		m_usernameLength = (short) m_username.length ();
		m_passwordLength = (short) m_password.length ();
		
		// Each string gets one extra byte, so the password starts at m_offset + username length +
		// 1. For example, "admin" and "secret" give 5 + 6 + 2 = 13 payload bytes, with the
		// password at m_offset + 6.
		m_length = (short) (m_usernameLength + m_passwordLength + 2);
		
		m_bytes = new byte [m_length + m_offset];
	}

	public String getUsername ()
	{
		return m_username;
	}

	/**
	 * m_bytes keeps the size chosen in the constructor, and neither the length fields nor the
	 * buffer are updated here.
	 */
	public void setUsername (String _username)
	{
		m_username = _username;
	}

	public String getPassword ()
	{
		return m_password;
	}

	public void setPassword (String _password)
	{
		m_password = _password;
	}
	
	public short getUsernameLength ()
	{
		return m_usernameLength;
	}

	public void setUsernameLength (short _usernameLength)
	{
		m_usernameLength = _usernameLength;
	}

	public short getPasswordLength ()
	{
		return m_passwordLength;
	}

	public void setPasswordLength (short _passwordLength)
	{
		m_passwordLength = _passwordLength;
	}

	@Override
	protected boolean parse (byte [] _msg)
	{
		if (!super.parse (_msg))
			return false;
		
		m_username = Conversions.readStringFromByteArray (_msg, m_offset);
		
		// The one byte after the username is skipped, mirroring the gap that getBytes leaves.
		m_password = Conversions.readStringFromByteArray (_msg, m_offset + m_username.length () + 1);
		
		m_usernameLength = (short) m_username.length ();
		m_passwordLength = (short) m_password.length ();
		
		m_length = (short) (m_usernameLength + m_passwordLength + 2);
		
		return true;
	}
	
	public byte [] getBytes ()
	{
		generateMessageStart ();
		
		byte [] b = Conversions.convertStringToByteArray (m_username);
		System.arraycopy (b, 0, m_bytes, m_offset, b.length);
		
		b = Conversions.convertStringToByteArray (m_password);
		System.arraycopy (b, 0, m_bytes, m_offset + m_username.length () + 1, b.length);
		
		return m_bytes;
	}
}
