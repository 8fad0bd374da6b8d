/*
 * Turns a loosely typed number into a BigDecimal and treats null as zero.
 */
package kd.scm.common.util;

import java.math.BigDecimal;

/**
 * 公共工具
 */
public class CommonUtil {

    /**
     * 取数值，空值为 0
     */
    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        // Non-BigDecimal values go through toString, so Integer 5 becomes 5, and a non-numeric
        // text throws NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
