package com.anchorfree.kaboom.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * There is no analytics service here, so each event is written to the log.
 */
public class KaboomTracker {

    private static final Logger logger = LoggerFactory.getLogger(KaboomTracker.class);

    public static void track(Event event) {
        logger.info("Event: {}", event);
    }
}
