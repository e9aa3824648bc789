// Stand-in for XCL-Charts (no registry serves it): one slice: label, value and colour.
package org.xclcharts.chart;

public class PieData {

	private final String label;
	private final double value;
	private final int color;

	public PieData(String label, double value, int color) {
		this.label = label;
		this.value = value;
		this.color = color;
	}

	public String getLabel() {
		return label;
	}

	public double getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
