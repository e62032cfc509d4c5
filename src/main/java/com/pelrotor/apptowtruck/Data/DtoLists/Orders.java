/*
 * Holds one static, process-wide list of OrderDto objects. insertFirst and add each create an
 * empty OrderDto, put it at the front or the end, and return it for the caller to fill in place.
 */
package com.pelrotor.apptowtruck.Data.DtoLists;

import com.pelrotor.apptowtruck.Data.Dto.OrderDto;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Orders {

	private static final ArrayList<OrderDto> list = new ArrayList<OrderDto>();
	private static JSONObject json = null;
	
	//====================================================================================================================
	public static int getSize()
	{
		return list.size();
	}

	//====================================================================================================================
	public static OrderDto insertFirst()
	{
		OrderDto itm = new OrderDto();
		// Index 0 shifts every stored order up by one, so a position read earlier now points at
		// the next order.
		list.add(0, itm);
		return itm;
	}	
	
	//====================================================================================================================
	public static OrderDto add()
	{
		OrderDto itm = new OrderDto();
		list.add(itm);
		return itm;
	}	

	//====================================================================================================================
	public static OrderDto get(int pos)
	{
		// Out-of-range positions give null instead of throwing: with two orders, get(2) and
		// get(-1) both return null.
		OrderDto itm = null;
		if(pos >= 0 && pos < list.size())
			itm = list.get(pos);
		return itm;
	}

	//====================================================================================================================
	public static ArrayList<OrderDto> getAll()
	{
		// Returns the stored list itself, so a caller that changes it changes the stored orders.
		return list;
	}
	
	//====================================================================================================================
	public static void removeAll()
	{
		list.clear();
	}

}
