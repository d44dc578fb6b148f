package dalvoro.client.message;

/**
 * Receiver of messages; the message handler calls dispatch once for each message addressed to it.
 */
public interface MessageDispatcher {

	/**
	 * @return true if the message was handled
	 */
	public boolean dispatch(Message _msg);
}
