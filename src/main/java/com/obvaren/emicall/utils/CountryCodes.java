/*
 * Loads a number-to-name table once from the country_set string array and answers lookups by
 * integer code. The constructor splits each array entry into a key and a value. getInstance builds
 * the single shared instance on first use. getCountryName looks a code up by its decimal string.
 */
package com.obvaren.emicall.utils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;

import java.util.HashMap;
import java.util.Map;

public final class CountryCodes
{

    private static CountryCodes instance;
    private Map<String, String> countryNames;

    CountryCodes()
    {
        countryNames = new HashMap<String, String>();
        String countryArray[] = EmiCallApplication.getInstance().getResources().getStringArray(R.array.country_set);
        for(int i = 0; i < countryArray.length; i++)
        {
            // Only the first '|' splits the entry, so "1|A|B" gives key "1" and value "A|B".
            // Entries with no '|' (index -1) or starting with '|' (index 0) are skipped. A later
            // entry with the same key overwrites an earlier one.
            int splitIndex = countryArray[i].indexOf("|");
            if(splitIndex > 0)
            {
                String key = countryArray[i].substring(0, splitIndex);
                String value = countryArray[i].substring(splitIndex + 1);
                countryNames.put(key, value);
            }
        }

    }

    public static CountryCodes getInstance()
    {
        if(instance == null)
            instance = new CountryCodes();
        return instance;
    }

    /**
     * Returns null when the code has no entry; for example, 7 is looked up as "7".
     */
    public final String getCountryName(int country)
    {
        return countryNames.get(Integer.toString(country));
    }
}
