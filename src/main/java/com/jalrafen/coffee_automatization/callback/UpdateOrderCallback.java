/*
 * Two flags let the caller ask separately for a balance refresh and for a revalidation.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Told by the order list when the basket has changed.
 */
public interface UpdateOrderCallback {
    void updateOrder(boolean updateBalance, boolean validate);
}
