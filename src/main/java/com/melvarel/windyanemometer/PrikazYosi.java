/*
 * Chooses a y-axis ceiling for a speed chart from the current speed and a unit selector, then
 * writes that range and nine evenly spaced text labels into the passed achartengine renderer.
 * Selector 0 and any unknown selector use the speed as given, while selectors 1 to 3 first scale
 * it by a fixed factor. Each branch then rounds the speed up onto its own ladder of ceilings, and
 * the renderer is the only thing changed.
 */
package com.melvarel.windyanemometer;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Zgradi amplitudno os grafa (== podatke na y osi) na podlagi primerjave podatkov
 */
public final class PrikazYosi {

    /**
     * Every test uses strict greater-than, so a speed exactly on a threshold keeps the lower
     * ceiling: 16 with selector 0 gives 16, not 24. Zero or negative speeds get the branch's
     * smallest ceiling.
     */
    public static void PrikaziOs(byte hitros_vrsta, float hitrost, XYMultipleSeriesRenderer mRenderer1) {

        int y_os_max;

        //v ali knot ali mph ali mps ali km/h
        switch (hitros_vrsta) {

            case 0:

                if (hitrost>16) {
                    y_os_max = 24;
                }
                else if (hitrost > 12) {
                    y_os_max = 16;
                }
                else if (hitrost > 8) {
                    y_os_max = 12;
                }
                else if (hitrost > 4) {
                    y_os_max = 8;
                }
                else
                    y_os_max = 4;

                // These independent ifs only raise the ceiling, and each later one overrides the
                // earlier: 30 first gets 24 from the chain above, then 32 from the over-24 test.
                // Anything above 48 stays at 64.
                if (hitrost > 24) {
                    y_os_max = 32;
                }
                if (hitrost > 32) {
                    y_os_max = 40;
                }
                if (hitrost > 40) {
                    y_os_max = 48;
                }
                if (hitrost > 48) {
                    y_os_max = 64;
                }

                break;

            case 1:

                // The scaled value drives this ladder, not hitrost: hitrost 10 becomes 36, which
                // passes over-32 but not over-48, so the ceiling is 48. The top ceiling here is
                // 256.
                float km_vrednost = (float) (hitrost * 3.6);

                if (km_vrednost>16) {
                    y_os_max = 32;
                }
                else
                    y_os_max = 16;

                if (km_vrednost>32) {
                    y_os_max = 48;
                }
                if (km_vrednost>48) {
                    y_os_max = 64;
                }
                if (km_vrednost>64) {
                    y_os_max = 96;
                }
                if (km_vrednost>96) {
                    y_os_max = 128;
                }
                if (km_vrednost>128) {
                    y_os_max = 160;
                }
                if (km_vrednost>160) {
                    y_os_max = 256;
                }

                break;

            case 2:

                // Same chain-then-raise pattern with factor 1.94: hitrost 10 gives 19.4 and
                // ceiling 24. Case 3 repeats this ladder with factor 2.24, and both top out at
                // 128.
                float kn_vrednost = (float) (hitrost * 1.94);

                if (kn_vrednost>16) {
                    y_os_max = 24;
                }
                else if (kn_vrednost>8) {
                    y_os_max = 16;
                }
                else
                    y_os_max = 8;

                if (kn_vrednost>24) {
                    y_os_max = 32;
                }
                if (kn_vrednost>32) {
                    y_os_max = 48;
                }
                if (kn_vrednost>48) {
                    y_os_max = 64;
                }
                if (kn_vrednost>64) {
                    y_os_max = 80;
                }
                if (kn_vrednost>80) {
                    y_os_max = 96;
                }
                if (kn_vrednost>96) {
                    y_os_max = 128;
                }

                break;

            case 3:

                float mph_vrednost = (float) (hitrost * 2.24);

                if (mph_vrednost>16) {
                    y_os_max = 24;
                }
                else if (mph_vrednost>8) {
                    y_os_max = 16;
                }
                else
                    y_os_max = 8;

                if (mph_vrednost>24) {
                    y_os_max = 32;
                }
                if (mph_vrednost>32) {
                    y_os_max = 48;
                }
                if (mph_vrednost>48) {
                    y_os_max = 64;
                }
                if (mph_vrednost>64) {
                    y_os_max = 80;
                }
                if (mph_vrednost>80) {
                    y_os_max = 96;
                }
                if (mph_vrednost>96) {
                    y_os_max = 128;
                }

                break;

            // Unknown selectors fall back to the selector-0 ladder, so y_os_max is assigned on
            // every path before its use below.
            default:

                if (hitrost>16) {
                    y_os_max = 24;
                }
                else if (hitrost > 12) {
                    y_os_max = 16;
                }
                else if (hitrost > 8) {
                    y_os_max = 12;
                }
                else if (hitrost > 4) {
                    y_os_max = 8;
                }
                else
                    y_os_max = 4;

                if (hitrost > 24) {
                    y_os_max = 32;
                }
                if (hitrost > 32) {
                    y_os_max = 40;
                }
                if (hitrost > 40) {
                    y_os_max = 48;
                }
                if (hitrost > 48) {
                    y_os_max = 64;
                }
                break;
        }

        // Every ceiling is a multiple of 4, so this step is exact and at least 1. The loop counts
        // in half-units up to twice the ceiling, so a = i/2 gives nine labels at eighths of it:
        // ceiling 24 yields 0, 3, 6 … 24, and ceiling 4 yields 0, 0.5 … 4.
        int y_os_four = y_os_max/4;

        //priprava y os
        for (int i = 0; i<=y_os_max*2; i = i + y_os_four) {
            double a = ((double) i)/2;
            // Whole values drop the trailing .0 of Double's string form, so 3.0 shows as 3, while
            // 4.5 keeps its decimal.
            String results = a%1 == 0?String.valueOf(a).substring(0, String.valueOf(a).length() - 2) : String.valueOf(a);

            //oznake poravnamo s presledki glede na dolzino
            switch (results.length()) {
                // Padding roughly centres labels of one to four characters. 10.5, which appears
                // with ceiling 12, only gets a leading space, and longer text is left as is.
                case 1:
                    results = "  " + results + "   ";
                    break;
                case 2:
                    results = " " + results + "  ";
                    break;
                case 3:
                    results = " " + results + " ";
                    break;
                case 4:
                    results = " " + results;
                    break;

                default:
                    break;
            }

            // Each label sits at its own numeric y value. The range of 0 to y_os_max set below
            // spans exactly the first and last labels.
            mRenderer1.addYTextLabel(a, results);

        }
        mRenderer1.setYAxisMin(0d);
        mRenderer1.setYAxisMax(y_os_max);

    }
}
