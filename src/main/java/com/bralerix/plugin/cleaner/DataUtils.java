/*
 * Reports total device RAM in bytes and caches the first positive answer in the static totalMem,
 * so later calls return it without any further lookup.
 */
package com.bralerix.plugin.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class DataUtils {
    private static final Random rand = new Random();
    private static long totalMem = 0;

    /**
     * Returns total RAM in bytes. It tries /proc/meminfo before Lollipop, then ActivityManager on
     * Jelly Bean and later, then fixed per-version defaults of 512 MiB, 1 GiB or 2 GiB.
     */
    public static long getTotalMemory(Context context) {
        if (totalMem > 0) {
            return totalMem;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            totalMem = getTotalMemoryBelowLollipop();
        }

        if (totalMem > 0) {
            return totalMem;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                totalMem = memoryInfo.totalMem;
            }
        }

        if (totalMem > 0) {
            return totalMem;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // These fixed values are reached only when every lookup left totalMem at 0.
                totalMem = 512 * 1024 * 1024;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                totalMem = 1024 * 1024 * 1024;
            } else {
                // The long suffix keeps 2048 * 1024 * 1024 out of int arithmetic, where it would
                // exceed Integer.MAX_VALUE; the 1 GiB product above still fits in an int.
                totalMem = 2048 * 1024 * 1024L;
            }
            return totalMem;
        }
    }

    /**
     * Parses the first line of /proc/meminfo as kB, keeping every digit in it, so MemTotal:
     * 2048000 kB becomes 2048000 * 1024 bytes.
     */
    private static long getTotalMemoryBelowLollipop() {
        long total = 0;
        BufferedReader br = null;
        try {
            File file = new File("/proc/meminfo");
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            char[] buffer = br.readLine().toCharArray();
            // keep only the digits of the first line (total memory in kB)
            for (char c : buffer) {
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
            total = Long.parseLong(sb.toString()) * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return total;
    }

}
