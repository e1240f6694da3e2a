/*
 * Parses a hex id as an unsigned 64-bit value; bad input gives 0.
 */
package com.wellevo.misanthropyquestadditionsomg.util;

public final class HexIds {
    private HexIds() {
    }

    public static long parse(String hex) {
        // More than 16 hex digits cannot fit 64 bits; "ffffffffffffffff" parses to -1L.
        if (hex == null || hex.isEmpty() || hex.length() > 16) {
            return 0L;
        }

        try {
            return Long.parseUnsignedLong(hex, 16);
        } catch (NumberFormatException exception) {
            return 0L;
        }
    }
}
