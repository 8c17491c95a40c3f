/*
 * Pairs a User with a long update time and bases equality and hashing on both, so two instances
 * match only when the same user has the same time.
 */
package com.anchorfree.kaboom.core.pojo;

public class Friend {

    private User user;
    private long updateTime;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "user=" + user +
                ", updateTime=" + updateTime +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        return updateTime == friend.updateTime && user.equals(friend.user);
    }

    @Override
    public int hashCode() {
        int result = user.hashCode();
        // Folds the 64-bit time into an int by XORing its high half into its low half; for
        // 0x100000005 that gives 1 XOR 5 = 4.
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        return result;
    }
}
