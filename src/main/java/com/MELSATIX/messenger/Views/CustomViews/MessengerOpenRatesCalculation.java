package com.MELSATIX.messenger.Views.CustomViews;

import android.content.Context;

import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;

/**
 * Turns the open counts of the displayed apps into pie-slice angles in degrees whose whole-number
 * sum reaches at least 360.
 */
public class MessengerOpenRatesCalculation {

    /**
     * A null display list gives 0, so the caller gets an empty array instead of a failure.
     */
    public static int getNumberOfItemsToDisplay(Context context) {
        int numberOfItemToDisplay = 0;

        if (MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay() != null) {
            numberOfItemToDisplay = MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay().size();
        }

        return numberOfItemToDisplay;
    }

    public static float[] getPercentageArray(Context context) {
        int numberOfMessengerToDisplay = getNumberOfItemsToDisplay(context);
        float[] rates = new float[numberOfMessengerToDisplay];

        int degreesSoFar = 0;

        //  one percent of the total open rate
        float totalOpenedRates = MostOpenedMessengerApps.get(context).getTotalOpenRate();
        // Open count worth one percent; with a total of 200 it is 2, so 50 opens are 25 percent
        // and 3.6 times that, about 90 degrees.
        float onePercent = totalOpenedRates / 100;

        //  goes through all displayed apps and calculates rates
        for (int i = 0; i < numberOfMessengerToDisplay; i++) {
            MessengerApp messengerApp = MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay().get(i);
            int openRates = messengerApp.getOpenRate();

            float percentages = openRates / onePercent;
            float degrees = (float) (percentages * 3.6);

            rates[i] = degrees;
            // Compound assignment truncates to int, so a slice of 119.9 adds only 119 and the sum
            // can stop short of 360.
            degreesSoFar += degrees;
        }

        //  this part is just to make sure that total rates will not stay at 358 or 359
        //  we make congruent all items in array to match 360 which is total percentage in 360 degrees
        int currentPosInRates = 0;

        // Hands out the missing degrees one at a time from the first app onward, wrapping round;
        // the count check keeps an empty array from being indexed, and a sum already at 360 or
        // more is left alone.
        while (numberOfMessengerToDisplay > 0 && degreesSoFar < 360) {
            rates[currentPosInRates] = rates[currentPosInRates] + 1;

            currentPosInRates++;
            degreesSoFar++;

            if (currentPosInRates >= numberOfMessengerToDisplay) {
                currentPosInRates = 0;
            }
        }

        return rates;
    }



}
