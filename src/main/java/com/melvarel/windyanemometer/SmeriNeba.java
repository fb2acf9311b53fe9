/*
 * Maps an integer bearing in degrees to one of sixteen compass-point names, each covering a
 * 22.5-degree sector centred on its direction.
 */
package com.melvarel.windyanemometer;

/**
 * povemo krepsko smer vetra na podlagi stopinj
 */
public final class SmeriNeba {

    /**
     * Bearings below 0 or at 360 and above fall outside every tested range and keep the default N,
     * so 360 and -10 both return N.
     */
    public static String getSmer(int stopinje) {

        String smer = "N";

        // North spans both ends of the circle, so it is tested as two ranges. Because stopinje is
        // an int, 11 is still N and 12 is NNE. For example, 200 gives SSW.
        if (!(stopinje >= 0 && stopinje <11.25) && !(stopinje>= 348.75 && stopinje <360)) {

            // The sector ranges are disjoint, so at most one test matches. Each bound is an odd
            // multiple of 11.25; for example, 34 falls in 33.75 to 56.25 and gives NE.
            if (stopinje >= 11.25 && stopinje < 33.75) {
                smer = "NNE";
            }
            if (stopinje >= 33.75 && stopinje < 56.25) {
                smer = "NE";
            }
            if (stopinje >= 56.25 && stopinje < 78.75) {
                smer = "ENE";
            }
            if (stopinje >= 78.75 && stopinje < 101.25) {
                smer = "E";
            }
            if (stopinje >= 101.25 && stopinje < 123.75) {
                smer = "ESE";
            }
            if (stopinje >= 123.75 && stopinje < 146.25) {
                smer = "SE";
            }
            if (stopinje >= 146.25 && stopinje < 168.75) {
                smer = "SSE";
            }
            if (stopinje >= 168.75 && stopinje < 191.25) {
                smer = "S";
            }
            if (stopinje >= 191.25 && stopinje < 213.75) {
                smer = "SSW";
            }
            if (stopinje >= 213.75 && stopinje < 236.25) {
                smer = "SW";
            }
            if (stopinje >= 236.25 && stopinje < 258.75) {
                smer = "WSW";
            }
            if (stopinje >= 258.75 && stopinje < 281.25) {
                smer = "W";
            }
            if (stopinje >= 281.25 && stopinje < 303.75) {
                smer = "WNW";
            }
            if (stopinje >= 303.75 && stopinje < 326.25) {
                smer = "NW";
            }
            if (stopinje >= 326.25 && stopinje < 348.75) {
                smer = "NNW";
            }

        }

        return smer;
    }
}
