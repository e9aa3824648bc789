// Stand-in for XCL-Charts (no registry serves it): rounding half up to a number of decimals.
package org.xclcharts.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathHelper {

	private static final MathHelper instance = new MathHelper();

	public static MathHelper getInstance() {
		return instance;
	}

	public float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}
}
