package dalvoro.utils;

/**
 * Floating point maths that CLDC 1.1 lacks; java.lang.Math does the work here.
 */
public class Float11
{
    /**
     * Both methods only delegate, so results are those of java.lang.Math.
     */
    public static double pow(double _x, double _y)
    {
        return Math.pow(_x, _y);
    }

    public static double log(double _x)
    {
        return Math.log(_x);
    }
}
