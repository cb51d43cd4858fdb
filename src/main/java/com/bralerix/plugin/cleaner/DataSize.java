/*
 * Converts a byte count into a two-decimal number with a binary unit, either as separate value and
 * unit strings or as one string.
 */
package com.bralerix.plugin.cleaner;

import java.util.Locale;

public class DataSize {
    public String value;
    public String unit;

    public DataSize(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public static DataSize getSize(long size) {
        // Zero or negative sizes give empty strings.
        if (size <= 0) {
            return new DataSize("", "");
        } else if (size >= 1024 * 1024 * 1024) {
            // Thresholds are powers of 1024 and formatting follows the default locale, so 1572864
            // gives 1.50 MB, or 1,50 where the decimal mark is a comma; anything under 1 KiB still
            // reads in KB, such as 512 as 0.50.
            String valueStr = String.format(Locale.getDefault(), "%.2f", size * 1.f / (1024 * 1024 * 1024));
            return new DataSize(valueStr, "GB");
        } else if (size >= 1024 * 1024) {
            String valueStr = String.format(Locale.getDefault(), "%.2f", size * 1.f / (1024 * 1024));
            return new DataSize(valueStr, "MB");
        } else {
            String valueStr = String.format(Locale.getDefault(), "%.2f", size * 1.f / 1024);
            return new DataSize(valueStr, "KB");
        }
    }

    public static String getFormattedSize(long size) {
        if (size <= 0) {
            return "";
        } else if (size >= 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fGB", size * 1.f / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size * 1.f / (1024 * 1024));
        } else {
            return String.format(Locale.getDefault(), "%.2fKB", size * 1.f / 1024);
        }
    }
}
