/*
 * Orders contacts by sort letter: equal letters tie, "@" comes first, "#" comes last, and other
 * letters sort alphabetically.
 */
package com.nortevo.improvegrades.logic.invite;

import java.util.Comparator;

/**
 * 
 * 按照拼音缩写排列
 * 
 * 
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel lhs, SortModel rhs) {
		if (lhs.getSortLetters().equals(rhs.getSortLetters()))
			return 0;
		// For example, compare("B", "#") returns -1, so "B" sorts ahead of "#".
		if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
			return -1;
		} else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
			return 1;
		} else {
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
	}

}
