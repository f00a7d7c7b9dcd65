/*
 * Orders cities by sort letter with "@" first and "#" last and other letters in string order;
 * equal letters give 0, so Collections.sort keeps their prior order.
 */
package com.nortevo.improvegrades.logic.address;

import java.util.Comparator;

public class CityComparator implements Comparator<CityDataMode> {

	@Override
	public int compare(CityDataMode lhs, CityDataMode rhs) {
		if (lhs.getSortLetters().equals(rhs.getSortLetters()))
			return 0;
		if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
			return -1;
		} else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
			return 1;
		} else {
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
	}

}
