/*
 * Holds image processing settings, with getters that substitute defaults for out-of-range
 * compression and sample size.
 */
package com.telvetra.personalphotos.service.api;

import com.telvetra.personalphotos.common.utils.AppUtils;
import com.telvetra.personalphotos.common.utils.DeploymentMode;
import com.telvetra.personalphotos.service.ServiceConstants;

public class EngineConfig {

	int smallestSide;
	boolean bilinear;
	int minFileSize;
	int compression = 90;
	int colorDepth;
	int sampleSize;

	public int getColorDepth() {
		return colorDepth;
	}

	public int getCompression() {
		// Values of 30 or less fall back to 90, e.g. 25 gives 90 and 31 gives 31.
		return compression <= 30 ? 90 : compression;
	}

	public int getMinFileSize() {
		return minFileSize;
	}

	public int getSampleSize() {
		// A sample size below 1 falls back to ServiceConstants.DEFAULT_SAMPLE_SIZE in DEV mode and
		// 384 otherwise.
		return sampleSize < 1 ? AppUtils.getDeploymentMode() == DeploymentMode.DEV ? ServiceConstants.DEFAULT_SAMPLE_SIZE : 384 : sampleSize;
	}

	public int getSmallestSide() {
		return smallestSide;
	}

	public boolean isBilinear() {
		return bilinear;
	}

	public void setBilinear(boolean bilinear) {
		this.bilinear = bilinear;
	}

	public void setColorDepth(int colorDepth) {
		this.colorDepth = colorDepth;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setMinFileSize(int minFileSize) {
		this.minFileSize = minFileSize;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setSmallestSide(int smallestSide) {
		this.smallestSide = smallestSide;
		// Outside DEV this also overwrites sampleSize with 1.5 times the side, truncated, e.g. 257
		// gives 385; call setSampleSize afterwards to keep an explicit value.
		if (AppUtils.getDeploymentMode() != DeploymentMode.DEV) {
			setSampleSize((int) (smallestSide * 1.5));
		}
	}

	@Override
	public String toString() {
		return "EngineConfig{" +
				"smallestSide=" + smallestSide +
				", bilinear=" + bilinear +
				", minFileSize=" + minFileSize +
				", compression=" + compression +
				", colorDepth=" + colorDepth +
				", sampleSize=" + sampleSize +
				'}';
	}
}
