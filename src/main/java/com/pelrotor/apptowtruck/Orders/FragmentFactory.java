/*
 * Chooses the screen for the current order from the draft order's step, 1 through 6. Any other
 * step falls back to the home screen. Each call also sets Vars.isNewRequestDialogAllowed to false.
 */
package com.pelrotor.apptowtruck.Orders;

import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.Vars;

public class FragmentFactory {

	public static FragmentBase getCurrentFragment() {

		OrderDto order = GetDraftOrder.getData();

		FragmentBase f = null;

		Vars.isNewRequestDialogAllowed = false;

		switch (order.step) {
		case 1:
			f = new RequestsFragment();
			break;
		case 2:
			f = new WaitingClientApprovalFragment();
			break;
		case 3:
			f = new DrivingToClientFragment();
			break;
		case 4:
			f = new PickupClientFragment();
			break;
		case 5:
			f = new DebuggingClientFragment();
			break;
		case 6:
			f = new DrivingToDestinationFragment();
			break;
		// Covers every step outside 1–6, including an order whose draft has already been cleared.
		default:
			f = new HomeScreenFragment();
			break;
		}

		return f;
	}
}
