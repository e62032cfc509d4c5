/*
 * Plain data holder for one offer row in the list.
 */
package com.pelrotor.apptowtruck.Orders;

public class OffersRow {

    public String id, towName, companyName;
    public int arrivalTimeInMin;
    public double estimatedPrice;

}
