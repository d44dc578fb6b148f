package dalvoro.client.message;

import dalvoro.client.services.ServiceProvider;

/**
 * A numbered message with an optional parameter, addressed to one dispatcher.
 */
public class Message {

	public int m_type;
	public Object m_parameter;
	public MessageDispatcher m_dispatcher;

	public Message(MessageDispatcher _dispatcher, int _type, Object _parameter) {
		m_dispatcher = _dispatcher;
		m_type = _type;
		m_parameter = _parameter;
	}

	public static void sendMsg(MessageDispatcher _dispatcher, int _type) {
		// Messages that carry nothing have a null parameter.
		sendMsg(_dispatcher, _type, null);
	}

	public static void sendMsg(MessageDispatcher _dispatcher, int _type, Object _parameter) {
		new Message(_dispatcher, _type, _parameter).send();
	}

	/**
	 * Posts this message (again) to the message handler.
	 */
	public void send() {
		// Each call posts this object once more, so one message can be delivered several times.
		ServiceProvider.getInstance().getMessageHandler().postMessage(this);
	}
}
