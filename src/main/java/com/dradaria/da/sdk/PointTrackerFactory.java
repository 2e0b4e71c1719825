package com.dradaria.da.sdk;

/**
 * A factory for creating PointTracker objects.
 */
public class PointTrackerFactory {

	/**
	 * Creates a new PointTracker object.
	 *
	 * @param settings the settings
	 * @return the point tracker
	 */
	static public PointTracker create(TrackerSettings settings) {
        // Every call builds a new tracker, and each one clears the "ds" marks on start.
        return new ReYunPointTracker(settings);
	}

}
