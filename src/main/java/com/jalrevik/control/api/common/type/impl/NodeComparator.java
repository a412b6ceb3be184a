package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Node;

import java.util.Comparator;

/**
 * Orders {@link Node}s by their names.
 * <br><br>
 * This will sort the names in lexicographical order, i.e.: Test10 comes before Test2
 */
public class NodeComparator implements Comparator<Node> {
	/**
	 * Compares the names of the two nodes lexicographically.
	 * If either node or either name is null, the nodes are treated as equal.
	 */
	@Override
	public int compare(Node n1, Node n2) {
		// Returning 0 for any null node or name makes those nodes compare equal to every other
		// node, so sort order around them is not consistent.
		int compares = 0;
		if (n1 != null && n2 != null && n1.getName() != null && n2.getName() != null) {
			// String.compareTo is case-sensitive: uppercase names sort before lowercase ones, for
			// example "Zeta" before "alpha".
			compares = n1.getName().compareTo(n2.getName());
		}
		return compares;
	}

}
