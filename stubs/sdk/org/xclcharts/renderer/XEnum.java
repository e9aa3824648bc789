// Stand-in for XCL-Charts (no registry serves it): the chart enums.
package org.xclcharts.renderer;

public class XEnum {

	public enum CircleType {
		FULL, HALF
	}
}
