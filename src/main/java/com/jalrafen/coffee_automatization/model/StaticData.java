/*
 * Keeps one lazily created instance that all screens reach through getInstance. Only the creation
 * of that instance is synchronized; the order and stopListPositions fields are read and written
 * without locking.
 */
package com.jalrafen.coffee_automatization.model;

/**
 * What the screens share while the app runs: the basket and the last venue's stop list.
 */
public class StaticData {

    private static StaticData instance;

    private CurrentOrder order;

    private StopListPositions stopListPositions;

    private StaticData() {
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot each create their
     * own instance.
     */
    public static synchronized StaticData getInstance() {
        if (instance == null) {
            instance = new StaticData();
        }
        return instance;
    }

    /**
     * Never null: an empty basket is made on first use and after a null was set.
     */
    public CurrentOrder getOrder() {
        if (order == null) {
            order = new CurrentOrder();
        }
        return order;
    }

    public void setOrder(CurrentOrder order) {
        this.order = order;
    }

    /**
     * Null until setStopListPositions has been called, unlike getOrder, which never returns null.
     */
    public StopListPositions getStopListPositions() {
        return stopListPositions;
    }

    public void setStopListPositions(StopListPositions stopListPositions) {
        this.stopListPositions = stopListPositions;
    }
}
