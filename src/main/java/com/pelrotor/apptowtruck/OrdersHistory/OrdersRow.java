/*
 * Display strings for one history list row, filled by OrdersFragment.
 */
package com.pelrotor.apptowtruck.OrdersHistory;

public class OrdersRow {

	public String serviceName;
	public String serviceStatusName;
	public String date;
	public String clientName;
}
