/*
 * Maps a provider name to a display label or icon through parallel arrays. A name's index is its
 * position in providerNames, or, for PLN, 6 plus its position in plnNames. That index selects from
 * the matching labels or icons array, so each array must keep the same order and length as its
 * names array.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;

public class ProviderInfo
{
	/**
	 * Order defines the index into providerIcons and providerLabels; all three hold six entries.
	 */
	static public final String[] providerNames =
            {
                "Telkomsel",
                "Indosat",
                "XL",
                "Axis",
                "Tri",
                "Smartfren"
            };

	static public final String[] plnNames =
			{
					"PLN"
			};

	static public final int[] providerIcons =
            {
                    R.drawable.store_icon_telkomsel,
                    R.drawable.store_icon_indosat,
                    R.drawable.store_icon_axiasta,
                    R.drawable.store_icon_axis,
                    R.drawable.store_icon_3brand,
                    R.drawable.store_icon_smartfren
            };

	static public final int[] plnIcons =
			{
					R.drawable.store_icon_pnl
			};

	static public final int[] providerLabels =
            {
                    R.string.store_telkomsel,
                    R.string.store_indosat,
                    R.string.store_xl,
                    R.string.store_axis,
                    R.string.store_three,
                    R.string.store_smartfren
            };

	static public final int[] plnLabels =
			{
					R.string.store_pln
			};

	// index runs over providerNames first, then continues over plnNames
	static private int indexOfProvider(String providerName)
    {
        // Matching is exact and case-sensitive: "Telkomsel" gives 0, "Smartfren" 5, "PLN" 6, and
        // "telkomsel" gives -1.
        int index = 0;
        for (String name : providerNames)
        {
            if (name.contentEquals(providerName))
                return index;
            index++;
        }

        for (String name : plnNames)
        {
			if (name.contentEquals(providerName))
				return index;
			index++;
		}

        HavanaLog.logDebugMsg("unknown provider = " + providerName);
        return -1;
    }

    static public String getProviderName( Context context, String providerName )
    {
		int index = indexOfProvider(providerName);
		if (index == -1)
		{
            HavanaLog.logDebugMsg("unknown provider = " + providerName);
			return "unknown";
		}
		else
		{
			// Index 6 ("PLN") falls past the six provider labels and maps to plnLabels[6 - 6], the
			// PLN label.
			if (index < providerLabels.length)
				return context.getString( providerLabels[index] );
			else
				return context.getString(plnLabels[index - providerLabels.length]);
		}
    }

    static public int getProviderIcon( Context context, String providerName )
    {
        int index = indexOfProvider(providerName);
        if (index == -1)
        {
            HavanaLog.logDebugMsg("unknown provider = " + providerName);
            // Unknown names fall back to the Telkomsel icon rather than failing.
            return R.drawable.store_icon_telkomsel;
        }
        else
        {
            if (index < providerIcons.length)
                return providerIcons[index];
            else
                return plnIcons[index - providerIcons.length];
        }
    }

} // class ProviderInfo
