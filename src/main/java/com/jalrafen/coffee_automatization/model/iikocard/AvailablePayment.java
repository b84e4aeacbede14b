/*
 * Describes one payment option read from JSON, with a program type code, a name, a payment limit,
 * a marketing campaign id and a wallet id, plus a local selected flag.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AvailablePayment {

    @JsonField(name = "program_type")
    private int programType;

    @JsonField
    private String name;

    @JsonField(name = "payment_limit")
    private double paymentLimit;

    @JsonField(name = "marketing_campaign_id")
    private String marketingCampaignId;

    @JsonField(name = "wallet_id")
    private String walletId;

    private boolean selected;


    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarketingCampaignId() {
        return marketingCampaignId;
    }

    public void setMarketingCampaignId(String marketingCampaignId) {
        this.marketingCampaignId = marketingCampaignId;
    }

    public double getPaymentLimit() {
        return paymentLimit;
    }

    public void setPaymentLimit(double paymentLimit) {
        this.paymentLimit = paymentLimit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Turns the program type code into a short unit label; code 2 returns the same label as code
     * 0, and any other code, negatives included, returns an empty string so nothing is appended to
     * a displayed amount.
     */
    public String programTypeStr(){
        switch (programType){
            case 0:
                return "р.";
            case 1:
                return "бон.";
            case 2:
                return "р.";
            default:
                return "";
        }
    }
}
