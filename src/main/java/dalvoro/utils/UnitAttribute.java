/*
 * Pairs an attribute kind with an integer value; the ATTR_ constants give kinds 0 to 4 for
 * m_attributeType, and no code here checks it.
 */
package dalvoro.utils;

public class UnitAttribute
{
    // ####################### Fields #########################
    public static final int ATTR_ATTACKVAL  = 0;
    public static final int ATTR_DEFENDVAL  = 1;
    public static final int ATTR_ATTACKRANGE= 2;
    public static final int ATTR_BUILDCOST  = 3;
    public static final int ATTR_BUILDTIME  = 4;
    public int m_attributeType;
    public int m_attributeValue;

    // ===================== Fields end ======================

}
