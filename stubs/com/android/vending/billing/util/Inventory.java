/*
 * Stand-in for the Play billing helper's Inventory (see IabHelper): the owned, unconsumed
 * purchases.
 */
package com.android.vending.billing.util;

import java.util.List;

public class Inventory {

	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> a() {
		return purchases;
	}
}
