package utils;

import java.util.Locale;

public final class MoneyUtils {
    private MoneyUtils() {
    }

    /** Fen to yuan with two decimals: 1990 -> "19.90". */
    public static String format(int fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }
}
