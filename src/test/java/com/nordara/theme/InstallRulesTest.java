/*
 * A Robolectric test of how ImeStateManager picks the main keyboard from a download list by SIM
 * country, and of what KeyboardInstallManager returns when no keyboard is picked. The pick is made
 * when a list is passed to resetMainKeyboardMatchConfigs and is read later through getState. A SIM
 * country change therefore counts only after the next list. ImeStateManager is a singleton, so the
 * finally block clears its list for other tests.
 */
package com.nordara.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.google.gson.Gson;
import com.nordara.theme.core.config.model.DownloadList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {

    @Test
    public void mainKeyboardIsFirstEntryForCountryElseTheAllCountriesEntry() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        ImeStateManager ime = ImeStateManager.getInstance();
        // Gson's lenient parsing accepts the unquoted names. Entries are a for FR, b for BR and
        // all, c for US and FR, and d with no countries.
        List<DownloadList.Item> list = new Gson().fromJson("{downloadList:[{packageName:a,countries:[FR]},"
                + "{packageName:b,countries:[BR,all]},{packageName:c,countries:[US,FR]},{packageName:d}]}",
                DownloadList.class).downloadList;
        try {
            ime.resetMainKeyboardMatchConfigs(null);
            assertNull(ime.getState(app));

            telephony.setSimCountryIso("us");
            ime.resetMainKeyboardMatchConfigs(list);
            // The SIM country "us" matches the upper-case "US" in entry c.
            assertEquals("c", ime.getState(app).getPackageName());
            // The choice is kept until the next list.
            telephony.setSimCountryIso("fr");
            assertEquals("c", ime.getState(app).getPackageName());
            ime.resetMainKeyboardMatchConfigs(list);
            // For "fr", both a and c match, and the earlier entry a wins.
            assertEquals("a", ime.getState(app).getPackageName());
            telephony.setSimCountryIso("jp");
            ime.resetMainKeyboardMatchConfigs(list);
            // For "jp", no entry names the country, so b, which lists all, is chosen; d, with no
            // countries, is not treated as covering every country.
            assertEquals("b", ime.getState(app).getPackageName());

            // No entry for this country and none for all: the default keyboard.
            ime.resetMainKeyboardMatchConfigs(list.subList(0, 1));
            assertNull(ime.getState(app));
            // With no pick, the install manager falls back to a fixed default package.
            assertEquals("com.emoji.coolkeyboard", KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app));
        } finally {
            ime.resetMainKeyboardMatchConfigs(null);
        }
    }
}
