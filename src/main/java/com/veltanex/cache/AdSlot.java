/*
 * Holds an ad slot's id, priority and optional AdType. A new slot has priority 1 and no type, and
 * each is* check stays false until setType assigns the matching type.
 */
package com.veltanex.cache;

public class AdSlot{
    private String slotId;
    private int    priority;
    private AdType type;

    public AdSlot(String slotId) {
        this.slotId = slotId;
        this.type = null;
        this.priority = 1;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public AdType getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }


    /**
     * The null check comes before equals, so an untyped slot reports false instead of throwing.
     */
    public boolean isReward() {
        if(type == null) return false;
        return type.equals(AdType.REWARD);
    }

    public boolean isInterstitial() {
        if(type == null) return false;
        return type.equals(AdType.INTERSTITIAL);
    }

    public boolean isFeed() {
        if(type == null) return false;
        return type.equals(AdType.FEED);
    }

    public boolean isBillBoard() {
        if(type == null) return false;
        return type.equals(AdType.BILL_BOARD);
    }
}
