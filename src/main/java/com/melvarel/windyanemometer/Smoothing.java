package com.melvarel.windyanemometer;

/**
 * Za grafe - izgladi podatke
 */
public class Smoothing {

    /**
     * Three-point moving average, in which each end point counts twice. For example, [1, 2, 6]
     * gives 1.33, 3, 4.67. An empty array returns an empty array, a one-element array a copy.
     */
    public static double[] zgladi(double[] vhod) {
        double[] izhod = new double[vhod.length];

        //vrednost 10000 pomeni manjkajoci podatek, tega ne povprecimo
        for (int i = 0; i<vhod.length; i++) {

            if (i!=0 && i!=vhod.length-1) {
                // If the point or a neighbour is the 10000 marker, the value is copied unchanged.
                // Gaps therefore stay 10000 and are not spread into nearby points.
                if (vhod[i]!=10000 && vhod[i-1] !=10000 && vhod[i+1]!=10000) {
                    izhod[i] = (vhod[i-1]+vhod[i]+vhod[i+1])/3;
                }
                else
                    izhod[i] = vhod[i];
            }
            else if (i==0) {
                if (vhod.length > 1 && vhod[i]!=10000 && vhod[i+1]!=10000) {
                    izhod[i] = (vhod[i]+vhod[i]+vhod[i+1])/3;
                }
                else
                    izhod[i] = vhod[i];
            }
            else if (i==vhod.length-1){
                if (vhod[i]!=10000 && vhod[i-1]!=10000) {
                    izhod[i] = (vhod[i-1]+vhod[i]+vhod[i])/3;
                }
                else
                    izhod[i] = vhod[i];
            }
        }
        return izhod;
    }
}
