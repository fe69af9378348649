/*
 * Checks AppPrefs helpers that store data in the default shared preferences under Robolectric. A
 * string list must come back in order, including commas, quotes and empty entries, and an empty
 * list must remove the key. The pending CPE list shares its storage with the generic list helpers.
 * getCarrierName maps the SIM operator code set on the shadowed TelephonyManager to a name.
 */
package net.dalnebex.havanacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringListKeepsOrderAndSpecialCharacters() {
        // The entries include a comma, quotes and an empty string, which a plain comma join would
        // split or lose.
        ArrayList<String> regions = new ArrayList<>(Arrays.asList("Jakarta, DKI", "Bali \"Island\"", "", "Aceh"));
        AppPrefs.saveStringList(context, "REGION_SET", regions);
        assertEquals(regions, AppPrefs.loadStringList(context, "REGION_SET"));

        AppPrefs.saveStringList(context, "REGION_SET", new ArrayList<String>());
        assertEquals(0, AppPrefs.loadStringList(context, "REGION_SET").size());
        // Saving an empty list removes the key rather than storing an empty value, so the raw read
        // returns null.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("REGION_SET", null));
    }

    @Test
    public void cpeListRoundTripsThroughTheSharedKey() {
        // The entries are compared whole; the test relies on nothing inside the :: separated
        // parts.
        ArrayList<String> pending = new ArrayList<>(Arrays.asList(
                "com.example.game::1700000000000::1234::500::600",
                "com.example.shop::1700000001000::1235::300::60"));
        AppPrefs.saveCpeList(context, pending);
        assertEquals(pending, AppPrefs.getCpeList(context));
        // the pending list and the generic list helpers share the "CPE" key
        assertEquals(pending, AppPrefs.loadStringList(context, "CPE"));
    }

    @Test
    public void carrierNameMapsSimOperatorCodes() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("51010");
        assertEquals("Telkomsel", AppPrefs.getCarrierName(context));
        shadowOf(telephony).setSimOperator("52025");
        assertEquals("True", AppPrefs.getCarrierName(context));
        // A code with no mapping falls back to "Other" followed by the code in parentheses, and an
        // empty operator gives an empty name.
        shadowOf(telephony).setSimOperator("99901");
        assertEquals("Other (99901)", AppPrefs.getCarrierName(context));
        shadowOf(telephony).setSimOperator("");
        assertEquals("", AppPrefs.getCarrierName(context));
    }
}
