/*
 * Orders losses by Name using case-sensitive String.compareTo; a null name throws.
 */
package com.fenrotix.mitigation.beans;

import java.util.Comparator;

public class MyLossComparator implements Comparator<Loss> {
	@Override
	public int compare(Loss loss1, Loss loss2) {
		return loss1.Name().compareTo(loss2.Name());
	}
}
