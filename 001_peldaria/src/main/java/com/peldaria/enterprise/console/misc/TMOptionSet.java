package com.peldaria.enterprise.console.misc;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description To fetch the values of a optionset
 *
 */
public class TMOptionSet {

    /**
     * Nested sets by name; array-like sets use keys name0, name1, ...
     */
    protected HashMap<String, TMOptionSet> optionSets = new HashMap<>();
    protected  HashMap<String, String> options = new HashMap<>();

    /**
     * @description Fetches a value
     */
    public String getValue(String name) {
        return options.get(name);
    }

    /**
     * @description Fetches an integer
     */
    public int getInt(String name) {
        // Throws NumberFormatException when the option is missing or not numeric.
        return Integer.parseInt(getValue(name));
    }

    /**
     * @description Fetches a long
     */
    public long getLong(String name) {
        return Long.parseLong(getValue(name));
    }

    /**
     * @description Fetches the boolean
     */
    public boolean getBoolean(String name) {
        // A missing option reads as false, with no exception.
        return Boolean.parseBoolean(options.get(name));
    }

    /**
     * @description Inserts the value
     */
    public void putValue(String name, String value) {
        options.put(name, value);
    }

    /**
     * @description Fetches the option set, creating it if missing
     */
    public TMOptionSet getSet(String name) {
        // The lookup creates the set as it reads, so containsSet is true after any getSet.
        if (!optionSets.containsKey(name)) {
            optionSets.put(name, new TMOptionSet());
        }
        return optionSets.get(name);
    }

    /**
     * @description Contains set
     */
    public boolean containsSet(String name) {
        return optionSets.containsKey(name);
    }

    /**
     * @description Collects the sets name0, name1, ... up to the first missing index
     */    
    public ArrayList<TMOptionSet> getArraySet(String name) {

        ArrayList<TMOptionSet> set = new ArrayList<>();

        int i = 0;
        // Stops at the first gap; e.g. with item0, item1 and item3 present it returns two sets.
        while (containsSet(name + i)) {
            set.add(getSet(name + i));
            i++;
        }

        return set;
    }
	/**
	 * @description Stores the sets as name0, name1, ...
	 */
    public void putArraySet(ArrayList<TMOptionSet> sets, String name) {

        // Existing entries with higher indexes are removed, so a shorter list leaves no stale sets
        // that getArraySet would still return.
        int i = 0;
        for (TMOptionSet set : sets) {
            optionSets.put(name + (i), set);
            i++;
        }
        while (optionSets.remove(name + i) != null) {
            i++;
        }
    }
	
    /**
     * @description  Clears everything
     */
    public void clearAll() {
        optionSets.clear();
        options.clear();
    }
	
}
