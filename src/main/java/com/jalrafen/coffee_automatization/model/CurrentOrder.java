/*
 * Builds the order sent to the server. addItem and removeItem keep the item list merged by product
 * and modifier picks, and the sum methods derive counts, money and points from the lists. items
 * holds products paid in money and gifts holds products paid in points; orderGifts is only
 * replaced as a whole through its setter. Any list may be set to null by a setter, so every method
 * checks for null before walking it, and addItem and addGifts recreate a missing list. total and
 * delivery have no JsonField, so LoganSquare neither writes nor reads them.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket: items paid in money, gifts paid in points, and the gifts the server adds to the
 * order. Lines with the same product and the same modifier picks are merged into one line.
 * total and delivery come from validation and are not sent.
 */
@JsonObject
public class CurrentOrder {

    @JsonField(name = "venue_id")
    public String venueID;

    @JsonField(name = "order_id")
    public String orderID;

    @JsonField
    public List<CurrentOrderItem> items = new ArrayList<>();

    @JsonField
    public List<CurrentOrderItem> gifts = new ArrayList<>();

    @JsonField(name = "order_gifts")
    public List<CurrentOrderItem> orderGifts = new ArrayList<>();

    @JsonField
    public Client client;

    @JsonField
    public Payment payment;

    @JsonField
    public String comment;

    /**
     * "lat,lon" of the device.
     */
    @JsonField
    public String coordinates;

    /**
     * 1 is Android.
     */
    @JsonField(name = "device_type")
    public int deviceType;

    /**
     * Filled by the caller, with no bearing on any sum computed here.
     */
    private double total;

    private double delivery;

    public CurrentOrder() {
    }

    public List<CurrentOrderItem> getItems() {
        return items;
    }

    public void setItems(List<CurrentOrderItem> items) {
        this.items = items;
    }

    public List<CurrentOrderItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<CurrentOrderItem> gifts) {
        this.gifts = gifts;
    }

    public List<CurrentOrderItem> getOrderGifts() {
        return orderGifts;
    }

    public void setOrderGifts(List<CurrentOrderItem> orderGifts) {
        this.orderGifts = orderGifts;
    }

    /**
     * Adds the item, or raises the quantity of the line holding the same product with the same
     * modifier picks.
     */
    public void addItem(CurrentOrderItem item) {
        // A setter may have stored null; a new list lets the first add succeed.
        if (items == null) {
            items = new ArrayList<>();
        }
        add(items, item);
    }

    /**
     * Adds a gift the same way addItem adds an item.
     */
    public void addGifts(CurrentOrderItem item) {
        if (gifts == null) {
            gifts = new ArrayList<>();
        }
        add(gifts, item);
    }

    /**
     * Merges by isSameItem, so a latte with two syrup picks and a plain one stay separate lines.
     * On a merge the incoming quantity is added, e.g. a line of 2 plus an item of 1 becomes 3, and
     * the passed object is not kept. Only the first matching line changes.
     */
    private static void add(List<CurrentOrderItem> list, CurrentOrderItem item) {
        for (CurrentOrderItem line : list) {
            if (line.isSameItem(item)) {
                line.setQuantity(line.getQuantity() + item.getQuantity());
                return;
            }
        }
        list.add(item);
    }

    /**
     * Takes one piece off the line holding the same product with the same modifier picks, or,
     * when no line has those picks, off the last line of that product. A line that reaches 0 is
     * removed.
     */
    public void removeItem(CurrentOrderItem item) {
        if (items == null) {
            return;
        }
        CurrentOrderItem target = null;
        for (CurrentOrderItem line : items) {
            if (line.isSameItem(item)) {
                target = line;
                break;
            }
        }
        if (target == null) {
            // This loop does not break, so target ends as the last line of that product. E.g. with
            // lines A plain and A with syrup, removing an A with milk takes a piece off A with
            // syrup.
            for (CurrentOrderItem line : items) {
                // Testing the line's id for null first avoids a NullPointerException; an item
                // whose id is null matches no line here.
                if (line.getItemID() != null && line.getItemID().equals(item.getItemID())) {
                    target = line;
                }
            }
        }
        if (target == null) {
            return;
        }
        // Always takes off exactly one piece, whatever quantity the passed item holds.
        target.setQuantity(target.getQuantity() - 1);
        // Using <= also removes a line whose quantity was already 0 or below.
        if (target.getQuantity() <= 0) {
            items.remove(target);
        }
    }

    /**
     * How many pieces of the product the items hold, over all its modifier variants.
     */
    public int getItemQuantity(String productId) {
        int quantity = 0;
        if (items != null) {
            for (CurrentOrderItem line : items) {
                // Adds across all modifier variants, e.g. lines of 2 plain and 1 with syrup give
                // 3.
                if (line.getItemID() != null && line.getItemID().equals(productId)) {
                    quantity += line.getQuantity();
                }
            }
        }
        return quantity;
    }

    /**
     * The number of pieces among the items (gifts are not counted).
     */
    public int getCount() {
        int count = 0;
        if (items != null) {
            for (CurrentOrderItem line : items) {
                count += line.getQuantity();
            }
        }
        return count;
    }

    /**
     * The items' price in the venue: unit price with modifiers times quantity. Gifts are paid in
     * points and not counted.
     */
    public double getFullPrice(String venueId) {
        double sum = 0;
        if (items != null) {
            for (CurrentOrderItem line : items) {
                // Each line is priced anew for the venue, so this can differ from getFullPrice()
                // when the venue changed after the items were added.
                sum += line.getPriceWithModifiers(venueId) * line.getQuantity();
            }
        }
        return sum;
    }

    /**
     * The items' price as each was priced when added to the basket.
     */
    public double getFullPrice() {
        double sum = 0;
        if (items != null) {
            for (CurrentOrderItem line : items) {
                // Uses the unit price fixed when each line was copied, whatever venue is chosen
                // now.
                sum += line.getPrice() * line.getQuantity();
            }
        }
        return sum;
    }

    /**
     * The points the gifts take: points times quantity of each gift.
     */
    public int getGiftsBalance() {
        int balance = 0;
        if (gifts != null) {
            for (CurrentOrderItem gift : gifts) {
                // E.g. two pieces of a 150-point gift give 300.
                balance += gift.getPoints() * gift.getQuantity();
            }
        }
        return balance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
