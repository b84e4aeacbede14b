// Stand-in for the bank's card-binding library (billing, not to be had here): a bound card.
package com.jalrafen.alfabankpayment.model;

public class Card {
    private final String pan;
    private final String cardType;
    private final String bindingId;
    private final String clientId;

    public Card(String pan, String cardType, String bindingId, String clientId) {
        this.pan = pan;
        this.cardType = cardType;
        this.bindingId = bindingId;
        this.clientId = clientId;
    }

    public String getPan() {
        return pan;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getClientId() {
        return clientId;
    }
}
