/*
 * A mutable pair of integer coordinates, set by the constructor and read or changed through public
 * fields.
 */
package dalvoro.utils;

public class Point
{
    public Point(int _x, int _y)
    {
        m_x = _x;
        m_y = _y;
    }

    public int m_x;
    public int m_y;
}
