/*
 * Tree node read by index, from 0 to getChildCount() minus one.
 */
package com.draneren.javelin;

/**
 * One node of the open document's outline tree.
 */
public interface OutlineNode {
	int getChildCount();

	OutlineNode getChild(int index);
}
