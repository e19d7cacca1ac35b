/*
 * A plain pair of a label string and its value string.
 */
package com.wellaren.model;

public class LabelValue {
	public String label;
	public String value;
}
