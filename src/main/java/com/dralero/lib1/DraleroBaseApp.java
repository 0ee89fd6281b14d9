/*
 * Holds app-wide lookup tables and settings that callers set up after launch, and decodes stored
 * text on demand. setTables stores the grids and arrays that the index getters read, so it must
 * run before any of those getters. setupKeys stores the encoded title, author and link strings and
 * builds a character substitution table. getTitle, getAuthor and getUrl map those strings through
 * that table each time they are called.
 */
package com.dralero.lib1;

import android.app.Application;

public class DraleroBaseApp extends Application {

    private Integer[][] primaryGrid;
    private Integer[][] secondaryGrid;
    private Integer[] inkData;
    private Integer[] buttonIcons;
    private Integer[] backPictures;
    private String[] voiceLanguages;
    int offsetA=0, offsetB=0, offsetC=0, offsetD=0, offsetE=0;
    private String titleCode="", authorCode="",secretKey="", urlCode="";
    /**
     * Indexed by character code 0..127; a zero entry marks a slot that setupKeys has not yet
     * filled.
     */
    private char[] charTable = new char[128];
    private long seed = 1;

    // Maps each character of the encoded string through the substitution table
    private String decode(String enc){
        // Each byte indexes the table, so encoded text must hold only single-byte characters below
        // 128.
        byte[] ba = enc.getBytes();
        char[] ca = new char[enc.length()];
        for (int i=0; i<enc.length(); i++)
            ca[i] = charTable[ba[i]];
        return new String(ca);
    }
    public final String getTitle(){
        return decode(titleCode);
    }
    public final String getAuthor(){
        return decode(authorCode);
    }
    public final String getUrl(){
        return decode(urlCode);
    }
    public final int getOffsetA(){
        return offsetA;
    }
    public final int getOffsetB(){
        return offsetB;
    }
    public final int getOffsetC(){
        return offsetC;
    }
    public final int getBackPicture(int ind) {
        return backPictures[ind];
    }
    public final int getButtonIcon(int ind) {
        return buttonIcons[ind];
    }
    public final int getInkData(int ind) {
        return inkData[ind];
    }
    public final int getPrimary(int x,int y) {
        return primaryGrid[x][y];
    }
    public final int getSecondary(int x,int y) {
        return secondaryGrid[x][y];
    }
    public final String getVoiceLanguage(int ind) {
        return voiceLanguages[ind];
    }
    @Override
    public void onCreate() {
    }
    public final void setOffsets(int oa, int ob, int oc, int od) {
        offsetA = oa;
        offsetB = ob;
        offsetC = oc;
        offsetD = od;
    }
    public final void setupKeys(String sk, String title, String author, String url) {
        secretKey = sk;
        titleCode = title;
        authorCode = author;
        urlCode = url;
        // Fill the remaining printable slots with a pseudo-random permutation of unused characters
        final char[] ca = new char[] {'\\', '\'', '\"'};
        int pos = 0;
        // The fixed starting seed makes the permutation the same on every run; a second call finds
        // every slot filled and changes nothing.
        seed = 322000757L;
        for (char chr: ca) {
            charTable[chr] = chr;
        }
        for (int idx = 32; idx < 128; idx++) {
            if (charTable[idx] == 0) {
                do {
                    seed = ((seed * 214013L) + 2531011L) & (long)(-1);
                    // Linear congruential step; bits 16..30 of the seed are cut to their low
                    // seven, giving 0..127, and codes below 32 are drawn again.
                    char chr = (char)(((seed >> 16) & 32767) & 127);
                    if (chr < 32)
                        continue;
                    // Scans the whole table so that a character already placed, including the
                    // three fixed quote and backslash entries, is never placed twice, which makes
                    // slots 32..127 a permutation.
                    for (pos = 0; pos < charTable.length; pos++) {
                        if (chr == charTable[pos])
                            break;
                    }
                    if (pos >= charTable.length) {
                        charTable[idx] = chr;
                        break;
                    }
                }
                while (true);
            }
        }
    }
    /**
     * Keeps the given array references; the getters index them without bounds checks.
     */
    public final void setTables(Integer[][] primary, Integer[][] secondary, Integer[] ink, Integer[] icons, Integer[] backs, String[] languages) {
        primaryGrid = primary;
        secondaryGrid = secondary;
        inkData = ink;
        buttonIcons = icons;
        backPictures = backs;
        voiceLanguages = languages;
    }
}
