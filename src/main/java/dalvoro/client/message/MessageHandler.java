package dalvoro.client.message;

/**
 * Takes posted messages and hands each one to the dispatcher it is addressed to.
 */
public interface MessageHandler {

	/**
	 * Delivery may happen later and on a thread other than the caller's.
	 */
	public void postMessage(Message _msg);
}
