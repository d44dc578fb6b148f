package dalvoro.utils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dalvoro.client.game3d.Resources3D;
import dalvoro.client.services.ServiceProvider;

public class Util
{
    // ####################### Fields #########################

    public final static int COLOR_BLACK             = (0x00 << 16) | (0x00 << 8) | (0x00);
    public final static int COLOR_WHITE             = (0xFF << 16) | (0xFF << 8) | (0xFF);
    public final static int COLOR_GRAYLIGHT         = (0xCC << 16) | (0xCC << 8) | (0xCC);
    public final static int COLOR_GRAYDARK          = (0x66 << 16) | (0x66 << 8) | (0x66);
    public final static int COLOR_BLUE              = (0x00 << 16) | (0x00 << 8) | (0xFF);
    public final static int COLOR_GREEN             = (0x00 << 16) | (0xFF << 8) | (0x00);
    public final static int COLOR_RED               = (0xFF << 16) | (0x00 << 8) | (0x00);
    public final static int COLOR_ORANGE            = (0xFF << 16) | (0xCC << 8) | (0x00);
    public final static int COLOR_BACKGROUND        = (0x66 << 16) | (0x66 << 8) | (0x66);
    public final static int COLOR_TEXT              = (0xFF << 16) | (0xFF << 8) | (0xFF);
    public final static int COLOR_REINFORCE_UNIT    = (0x00 << 16) | (0xFF << 8) | (0x00);
    public final static int COLOR_NOT_ALLOWED       = (0xFF << 16) | (0x00 << 8) | (0x00);

    // ===================== Fields end ======================


    // ####################### Methods ########################

    public static short getTagIdFromString(final String _tagIdStr)
    {
        // Only the text after the last slash is parsed; with no slash, lastIndexOf gives -1 and
        // the whole string is used. Throws NumberFormatException if that part is not a short.
        int idxStart = _tagIdStr.lastIndexOf('/');
        return Short.parseShort(_tagIdStr.substring(idxStart + 1));
    }

    /**
     * Show an alert.
     */
    public static void showAlert(String _title, String _text, AlertType _alertType)
    {
        // After the alert is dismissed, the currently shown displayable comes back.
        Alert alert;
        // Taken before the alert is shown, so that setCurrent(alert, next) returns to this screen
        // after dismissal.
        Displayable nextDisplay = Display.getDisplay(ServiceProvider.getInstance().getMidlet()).getCurrent();
        alert = new Alert(_title, _text, null, _alertType);
        alert.setTimeout(Alert.FOREVER);
        if (nextDisplay == null || nextDisplay instanceof Alert) {
            // no screen, or another alert, is current: the platform restores the screen it had
            Display.getDisplay(ServiceProvider.getInstance().getMidlet()).setCurrent(alert);
        } else {
            Display.getDisplay(ServiceProvider.getInstance().getMidlet()).setCurrent(alert, nextDisplay);
        }
    }

    private static float[] m_scaleLookupTable = null;

    /**
     * Get a precalculated scale value. Doing this calculation dynamically is much
     * more cpu-time consuming. This method solves the problem by a pre-calculation
     * and a lookup-table!
     */
    public static float getScaleValue(int unitSize)
    {
        if (m_scaleLookupTable == null)
        {
            initScaleLookupTable();
        }

        // Sizes are clamped to 1..100, the table range; e.g. 150 reads index 99, the entry of size 100.
        if (unitSize < 1)
        {
            unitSize = 1;
        }
        else if (unitSize > 100)
        {
            unitSize = 100;
        }

        return m_scaleLookupTable[unitSize - 1];
    }

    /**
     * Init a lookup table for scaling values.
     */
    public static void initScaleLookupTable()
    {
        try
        {
            if (m_scaleLookupTable == null)
            {
                m_scaleLookupTable = new float[100];

                // Index i-1 holds (log i / log 100)^1.52 + 1, so size 1 gives 1.0 and size 100
                // gives 2.0; values rise monotonically between them.
                for (int i = 1; i <= 100; i++)
                {
                    m_scaleLookupTable[i - 1] =
                        (float) Float11.pow(Float11.log(i) / Float11.log(100.0), Resources3D.UNIT_SCALEING_FACTOR) + 1.0f;
                }
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    public static int drawLineString(Graphics _g, int _x, int _y, String _str, int _width, int _intend)
    {
        int idx = 0;
        // Each explicit newline ends a paragraph, which is wrapped on its own; the y of the next
        // line is carried forward.
        while ((idx = _str.indexOf('\n')) != -1)
        {
            _y = drawMultiLineString(_g, _x, _y, _str.substring(0, idx), _width, _intend);
            _str = _str.substring(idx + 1);
        }
        _y = drawMultiLineString(_g, _x, _y, _str, _width, _intend);

        return _y;
    }

    /**
     * Recursive method to get line by line printing multi line string.
     */
    public static int drawMultiLineString(Graphics _g, int _x, int _y, String _str, int _width, int _intend)
    {
        if (_width <= 0)
        {
            throw new IllegalArgumentException("Width must not be equal or less than zero, but is " + _width);
        }
        // precondition checks end

        if (_str.length() == 0)
        {
            return _y;
        }

        Font font = _g.getFont();
        //remove the space at the beginning of the String
        if (_str.charAt(0) == ' ')
        {
            _str = _str.substring(1);
        }
        if (font.stringWidth(_str) <= _width)
        {
            _g.drawString(_str, _x, _y, Graphics.TOP | Graphics.LEFT);
            return _y + font.getHeight();
        }
        else
        {
            int i = 1;
            int breakPosition = 1;
            String breakstr = _str.substring(0, i);
            String line = null;
            // Grows the prefix one char at a time until it reaches the width, remembering the last
            // space as the break point.
            while (font.stringWidth(breakstr) < _width)
            {
                //remember the last space as a possible line break
                if (_str.charAt(i) == ' ')
                {
                    line = breakstr;
                    breakPosition = i;
                }
                i++;
                //grow the line until it reaches the width
                breakstr = _str.substring(0, i);
            }
            // With no space to break at, the word is cut one char before the width was reached.
            if (line == null)
            {
                line = _str.substring(0, i - 1);
                breakPosition = (i - 1);
            }
            _g.drawString(line, _x, _y, Graphics.TOP | Graphics.LEFT);
            // The indent applies only to the first continuation line; passing -1 stops further
            // indenting, but the shifted x is kept for later lines.
            if (_intend > 0)
            {
                _y = drawMultiLineString(_g, _x + _intend, _y + font.getHeight(),
                                         _str.substring(breakPosition), _width, -1);
            }
            else
            {
                _y = drawMultiLineString(_g, _x, _y + font.getHeight(),
                                         _str.substring(breakPosition), _width, -1);
            }
        }
        return _y;
    }

    /**
     * Convert double to string with only the given number of characters after the point.
     * <b>Example:</b> getHumanReadableDouble(0.12345, 3) --> 0.123
     */
    public static String getHumanReadableDouble(double value, int charAfterPoint)
    {
        String text = String.valueOf(value);
        int idx = text.indexOf('.');
        // Assumes String.valueOf gives a '.'; exponent forms such as 1.0E-5 get cut inside the
        // mantissa.
        int endIdx = idx + charAfterPoint + 1;
        if (endIdx > text.length())
        {
            endIdx = text.length();
        }
        text = text.substring(0, endIdx);

        return text;
    }

    /**
     * Convert a duration in milliseconds in s, min or h.<br>
     * Example: 1100 --> "1s", 50000 --> "50s", 120000 --> "2m", 8000000 --> 2h
     */
    public static String getDurationFromMS(long millis)
    {
        // Integer division truncates: 119999 ms gives 119s and 120000 gives 2m; minutes switch to
        // hours at 7200 s.
        long s = millis / 1000;

        if (s < 120)
        {
            return s + "s";
        }
        else
        {
            long m = s / 60;
            if (m < 120)
            {
                return m + "m";
            }
            else
            {
                long h = m / 60;
                return h + "h";
            }
        }
    }
    // ===================== Methods end =====================
}
