/*
 * Formats a byte count with binary (1024) steps up to terabytes. It keeps at most two truncated
 * decimals and drops a trailing zero, so 1536 gives "1.5 Kb" and 1024 stays "1024 b".
 */
package com.jalrenor.utils;

public class ByteFormatter {
    public static String formatSize(long size) {
        String suffix;
        double value = size;
        int step = 0;
        while (value > 1024 && step < 4) {
            value /= 1024;
            step++;
        }
        switch (step) {
            case 0:
                suffix = "b";
                break;
            case 1:
                suffix = "Kb";
                break;
            case 2:
                suffix = "Mb";
                break;
            case 4:
                suffix = "Tb";
                break;
            case 3:
            default:
                suffix = "Gb";
                break;
        }

        int vi = (int) value;
        int vf = (int)((value - vi) * 100);
        // For 1.05, vf is 5 and twoDigits is true, so %02d prints "05".
        boolean twoDigits = vf % 10 != 0;
        if (!twoDigits) {
            vf = vf / 10;
        }

        String result;

        if (vf > 0) {
            result = String.format(twoDigits ? "%d.%02d %s" : "%d.%d %s", vi, vf, suffix);
        } else {
            result = String.format("%d %s", vi, suffix);
        }

        return result;
    }
}
