/*
 * Configures an Android application at startup by handing fixed data to its base class. The fields
 * hold four integers, arrays of drawable and raw resource ids, and four strings. onCreate passes
 * each group to a base-class setter, in a fixed order, after the base class's own onCreate has
 * run.
 */
package com.dralero.draleroABC;

import com.dralero.lib1.DraleroBaseApp;

public class DraleroApp extends DraleroBaseApp
{

    private int offsetA = 26, offsetB = 1, offsetC = 1, offsetD = 1;

    private String secretKey = "", urlKey = "", titleKey = "", authorKey = "";

    /**
     * One row of 26 drawable ids, given to setTables first; secondaryGrid holds raw ids with the
     * same names.
     */
    private Integer [][] primaryGrid =
    {
        {
            R.drawable.c0_0, R.drawable.c0_1, R.drawable.c0_2, R.drawable.c0_3,
            R.drawable.c0_4, R.drawable.c0_5, R.drawable.c0_6, R.drawable.c0_7,
            R.drawable.c0_8, R.drawable.c0_9, R.drawable.c0_10, R.drawable.c0_11,
            R.drawable.c0_12, R.drawable.c0_13, R.drawable.c0_14, R.drawable.c0_15,
            R.drawable.c0_16, R.drawable.c0_17, R.drawable.c0_18, R.drawable.c0_19,
            R.drawable.c0_20, R.drawable.c0_21, R.drawable.c0_22, R.drawable.c0_23,
            R.drawable.c0_24, R.drawable.c0_25
        }
    };

    private Integer [][] secondaryGrid =  {
            {
                    R.raw.c0_0, R.raw.c0_1, R.raw.c0_2, R.raw.c0_3,
                    R.raw.c0_4, R.raw.c0_5, R.raw.c0_6, R.raw.c0_7,
                    R.raw.c0_8, R.raw.c0_9, R.raw.c0_10, R.raw.c0_11,
                    R.raw.c0_12, R.raw.c0_13, R.raw.c0_14, R.raw.c0_15,
                    R.raw.c0_16, R.raw.c0_17, R.raw.c0_18, R.raw.c0_19,
                    R.raw.c0_20, R.raw.c0_21, R.raw.c0_22, R.raw.c0_23,
                    R.raw.c0_24, R.raw.c0_25
            }
    };

    private Integer [] inkData =  {R.raw.dralero0};
    private Integer [] buttonIcons =  {};
    /**
     * Five drawable ids, passed as the fifth table; buttonIcons and languages go in as empty
     * arrays.
     */
    private Integer [] backPictures = {R.drawable.dralero3x4, R.drawable.dralero2x3, R.drawable.dralero5x8, R.drawable.dralero3x5, R.drawable.dralero9x16};
    private String [] languages = {};



    @Override
    public void onCreate()
    {
        // Runs before the setters, so the base class's own startup comes first.
        super.onCreate();
        setOffsets(offsetA, offsetB, offsetC, offsetD);
        setTables(primaryGrid, secondaryGrid, inkData, buttonIcons, backPictures, languages);
        // titleKey goes first here, unlike the order in which the fields are declared.
        setupKeys(titleKey, secretKey, urlKey, authorKey);
    }
}
