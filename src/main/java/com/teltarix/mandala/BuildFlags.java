/*
 * Holds build switches for ads, billing and interstitials, all set true when the class loads, plus
 * a store channel number computed once in the same static block.
 */
package com.teltarix.mandala;

public class BuildFlags {

    public final static  boolean adsEnabled;
    public final static boolean billingEnabled ;
    public final static boolean interstitialsEnabled;
    // Store channel of this build, chosen from the "play" distribution name
    public static int storeType;
    static {
        adsEnabled=true;
        billingEnabled=true;
        interstitialsEnabled=true;

        int hashCode = "play".hashCode();
        int store;
        // store is 0 only when the hash equals the second constant and not the first; storeType is
        // then 1, and otherwise 0.
        if (hashCode != 96718 && hashCode == 3443508) {
            store = 0;
        } else {
            store = -1;
        }
        switch(store){
            case 0:storeType=1;break;
            case 1:storeType=2;break;
            case 2:storeType=3;break;
            default:storeType=0;
        }
    }

}
