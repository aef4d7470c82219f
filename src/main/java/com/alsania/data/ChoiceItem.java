/*
 * Mutable option entry with a label, selection flag and count.
 */
package com.alsania.data;

public class ChoiceItem {
	public String label;
	public boolean selected;
	public int count;
}
