/*
 * Returns the same constant text on every call and keeps no state.
 */
package net.dalnebex.havana;

/**
 * Holds the prefix put before a value when HavanaUtils builds a secure token.
 */
public class Dummy {

    public String getPrefix() {
        return "";
    }
}
