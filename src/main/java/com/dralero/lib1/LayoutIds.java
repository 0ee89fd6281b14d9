package com.dralero.lib1;

/**
 * Holds a fixed layout resource id.
 */
public final class LayoutIds {
    /** Layout resource ID. */
    public final static int main = 2130903041;
}
