/*
 * Pairs a size, formatted to two decimals, with its unit for display.
 */
package com.torvoTia.domain;

public class HumanSize {
	String value;
	String unit;
	public HumanSize(double v, String unit){
		this.value = String.format("%.2f",v);
		this.unit = unit;
	}

	@Override
	public String toString() {
		return value + " "+unit;
	}
}
