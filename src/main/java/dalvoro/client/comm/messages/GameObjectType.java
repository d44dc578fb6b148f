/*
 * Byte codes for the object kind carried as the first payload byte of GameObjectResponseMessage.
 */
package dalvoro.client.comm.messages;

public class GameObjectType
{
	public static final byte RESSOURCE = 0;
	public static final byte UNIT = 1;
}
