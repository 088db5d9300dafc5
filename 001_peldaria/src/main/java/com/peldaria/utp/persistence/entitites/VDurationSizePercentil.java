/*
 * Maps one read-only row of duration and size statistics, with no setters, so all eighteen figures
 * come only from the view. Each measure has nine figures: max, min, average, standard deviation,
 * median, mode and three percentiles, each read by its own getter.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * View: the duration and size statistics of a result on time (durations in milliseconds, sizes
 * in bytes; P1, P2 and P3 are the 85th, 90th and 95th percentiles).
 */
@Entity
public class VDurationSizePercentil {

	/**
	 * Keyed by resultOnTime like VActiveUsers, VSuccessFailure and VUsers, so one result-on-time
	 * id fetches a row from each of these views.
	 */
	@Id
	private Integer resultOnTime;

	private double maxDuration;

	private double minDuration;

	private double avgDuration;

	private double stdDevDuration;

	private double medianDuration;

	/**
	 * Most frequent value of the durations, which may differ from both the median and the average.
	 */
	private double modeValueDuration;

	private double p1DurationPercentil;

	private double p2DurationPercentil;

	private double p3DurationPercentil;

	private double maxSize;

	private double minSize;

	private double avgSize;

	private double stdDevSize;

	private double medianSize;

	private double modeValueSize;

	private double p1SizePercentil;

	private double p2SizePercentil;

	private double p3SizePercentil;

	public double getMaxDuration() {
		return maxDuration;
	}

	public double getMinDuration() {
		return minDuration;
	}

	public double getAvgDuration() {
		return avgDuration;
	}

	public double getStdDevDuration() {
		return stdDevDuration;
	}

	public double getMedianDuration() {
		return medianDuration;
	}

	public double getModeValueDuration() {
		return modeValueDuration;
	}

	public double getP1DurationPercentil() {
		return p1DurationPercentil;
	}

	public double getP2DurationPercentil() {
		return p2DurationPercentil;
	}

	public double getP3DurationPercentil() {
		return p3DurationPercentil;
	}

	public double getMaxSize() {
		return maxSize;
	}

	public double getMinSize() {
		return minSize;
	}

	public double getAvgSize() {
		return avgSize;
	}

	public double getStdDevSize() {
		return stdDevSize;
	}

	public double getMedianSize() {
		return medianSize;
	}

	public double getModeValueSize() {
		return modeValueSize;
	}

	public double getP1SizePercentil() {
		return p1SizePercentil;
	}

	public double getP2SizePercentil() {
		return p2SizePercentil;
	}

	public double getP3SizePercentil() {
		return p3SizePercentil;
	}
}
