/* Replacement of the sibling talent module (kd.tdc.tdcs): date and number helpers of the overview card. */
package kd.tdc.tdcs.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class CommonUtils {

    private CommonUtils() {
    }

    /** Whole days from one date to another (0 when either is missing). */
    public static long dayDiff(Date from, Date to) {
        if (from == null || to == null) {
            return 0L;
        }
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    /** The whole part of the quotient, the fraction cut off (71.6 gives "71"), "0" when the divisor is 0. */
    public static String substringInteger(double dividend, int divisor) {
        if (divisor == 0) {
            return "0";
        }
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.DOWN).toPlainString();
    }
}
