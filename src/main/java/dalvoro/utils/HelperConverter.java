/*
 * Formats a 4x4 M3G transform as text: the Transform overload copies its sixteen floats into an
 * array and passes them to the array overload.
 */
package dalvoro.utils;

import javax.microedition.m3g.Transform;

public class HelperConverter
{

    public static String MatrixToString(Transform _transform)
    {
        float matrix[] = new float[16];
        _transform.get(matrix);
        return MatrixToString(matrix);
    }

    public static String MatrixToString(float _matrix[])
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < _matrix.length; i++)
        {
            // A line break comes before every fourth value, index 0 included, so the text starts
            // with one and shows four tab-led values per row.
            if(i % 4 == 0)
                sb.append("\r\n");
            sb.append("\t\t");
            sb.append(_matrix[i]);
        }

        return sb.toString();
    }
}
