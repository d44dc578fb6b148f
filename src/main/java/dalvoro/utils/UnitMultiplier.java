/*
 * Pairs an integer multiplier with an enemy id in public fields, both zero until set.
 */
package dalvoro.utils;

public class UnitMultiplier
{
    // ####################### Fields #########################
    public int m_multiplier;
    public int m_enemyId;
    // ===================== Fields end ======================
}
