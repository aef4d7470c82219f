/*
 * Orders AreaInfo items by sort key: '@' first, '#' last, and other keys in String order. Both
 * arguments must be AreaInfo.
 */
package com.alsania.view;

import com.alsania.data.AreaInfo;

import java.util.Comparator;

public class SortKeyComparator implements Comparator{
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareItems((AreaInfo) obj1, (AreaInfo) obj2);
	}

	public int compareItems(AreaInfo m, AreaInfo n) {
		// Returns 0 for equal keys, otherwise -1 whenever m is "@" or n is "#".
		if (m.getSortKey().equals(n.getSortKey())) {
			return 0;
		}
		if (!m.getSortKey().equals("@") && !n.getSortKey().equals("#")) {
			// E.g. ('#', 'A') gives 1, which places '#' after 'A'.
			if (m.getSortKey().equals("#") || n.getSortKey().equals("@")) {
				return 1;
			}
			return m.getSortKey().compareTo(n.getSortKey());
		}
		return -1;
	}
}
