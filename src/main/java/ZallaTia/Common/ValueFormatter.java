/*
 * Formats numbers as amounts, using fixed symbols that do not depend on the device locale.
 */
package ZallaTia.Common;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class ValueFormatter {
    /** Format "C" (kwota): dwa miejsca po przecinku, tysiące oddzielone spacją, np. "1 234,50". */
    public static String getStringValue(double value, String format) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);
        // Half-up rounding: 0.125 gives "0,13" and -1234.567 gives "-1 234,57".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }
}
