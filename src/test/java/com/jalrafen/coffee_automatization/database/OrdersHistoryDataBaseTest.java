/*
 * Checks OrdersHistoryDataBase with whole orders, including their nested items and modifiers.
 * Status and delivery-time updates are then applied by order id, and the read-back shows which
 * fields each update touched.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.Context;

import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrdersHistoryDataBaseTest {

    /**
     * Each order has total 550, delivery time 1000 and one item of quantity 2 carrying one
     * modifier, so the nested lists can be checked after reading back.
     */
    private static OrderHistory order(String id) {
        OrderHistoryModifier milk = new OrderHistoryModifier();
        milk.setId("g");
        milk.setQuantity(1);
        OrderHistoryItem latte = new OrderHistoryItem();
        latte.setId("p");
        latte.setQuantity(2);
        latte.setGroupModifiers(Collections.singletonList(milk));
        OrderHistory history = new OrderHistory();
        history.setOrderID(id);
        history.setTotal(550);
        history.setDeliveryTime(1000L);
        history.setItems(Collections.singletonList(latte));
        return history;
    }

    @Test
    public void ordersAreStoredWithTheirItemsAndPushesUpdateOnlyKnownOrders() {
        Context context = RuntimeEnvironment.getApplication();
        OrdersHistoryDataBase.addOrderToHistoryDataBase(order("1"), context);
        OrdersHistoryDataBase.addOrderToHistoryDataBase(order("2"), context);

        // The update carries only an id, a status and a time, with no items or total; the stored
        // total 550 and items surviving below show that the updates leave those fields alone.
        OrderHistory update = new OrderHistory();
        update.setOrderID("1");
        update.setStatus(3);
        update.setDeliveryTime(5000L);
        OrdersHistoryDataBase.updateStatusHistoryDataBase(update, context);
        OrdersHistoryDataBase.updateTimeHistoryDataBase(update, context);
        // An id that was never added must add no row, so the count stays 2.
        update.setOrderID("unknown");
        OrdersHistoryDataBase.updateStatusHistoryDataBase(update, context);

        List<OrderHistory> histories = OrdersHistoryDataBase.readHistoryFromDataBase(context);
        assertEquals(2, histories.size());
        // The read lists the newest order first: order 2, still at status 0, comes before order 1.
        assertEquals("2", histories.get(0).getOrderID());
        assertEquals(0, histories.get(0).getStatus());
        OrderHistory first = histories.get(1);
        assertEquals(3, first.getStatus());
        assertEquals(5000L, first.getDeliveryTime());
        assertEquals(550, first.getTotal(), 1e-9);
        assertEquals(2, first.getItems().get(0).getQuantity());
        assertEquals("g", first.getItems().get(0).getGroupModifiers().get(0).getId());
    }
}
