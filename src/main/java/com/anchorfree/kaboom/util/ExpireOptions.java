/*
 * Immutable expiry rule for a post. The factories create either a time limit with its unit or a
 * maximum view count, never both. Callers check hasTimeLimit or hasViewLimit before reading the
 * matching values.
 */
package com.anchorfree.kaboom.util;

import java.util.concurrent.TimeUnit;

public class ExpireOptions {

    /**
     * Null marks the kind of limit that is not in use: time sets timeLimit and timeUnit, and view
     * sets only viewLimit.
     */
    private final Long timeLimit;
    private final Long viewLimit;
    private final TimeUnit timeUnit;

    private ExpireOptions(Long timeLimit, Long viewLimit, TimeUnit timeUnit) {
        this.timeLimit = timeLimit;
        this.viewLimit = viewLimit;
        this.timeUnit = timeUnit;
    }

    public static ExpireOptions time(long amount, TimeUnit units) {
        return new ExpireOptions(amount, null, units);
    }

    public static ExpireOptions view(long maxCount) {
        return new ExpireOptions(null, maxCount, null);
    }

    public boolean hasTimeLimit() {
        return timeLimit != null && timeUnit != null;
    }

    public boolean hasViewLimit() {
        return viewLimit != null;
    }

    /**
     * Valid only when hasTimeLimit is true. On a view limit, timeUnit is null and this throws
     * NullPointerException. For example, time(2, HOURS) gives 7,200,000.
     */
    public long getAbsoluteTime() {
        return timeUnit.toMillis(timeLimit);
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public Long getViewLimit() {
        return viewLimit;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public String toString() {
        return "ExpireOptions{" +
                "timeLimit=" + timeLimit +
                ", viewLimit=" + viewLimit +
                ", timeUnit=" + timeUnit +
                '}';
    }
}
