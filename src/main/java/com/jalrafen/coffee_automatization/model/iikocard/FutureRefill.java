/*
 * Holds one expected credit from a loyalty program, parsed from JSON into private fields with bean
 * getters and setters. programTypeStr turns the program type code into the unit label that goes
 * after paymentLimit when the credit is shown.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * What a program will credit for the order once it is paid, in the shape of AvailablePayment:
 * paymentLimit is the amount credited.
 */
@JsonObject
public class FutureRefill {

    /**
     * The code programTypeStr switches on. Codes other than 0, 1 and 2 get no unit.
     */
    @JsonField(name = "program_type")
    private int programType;

    @JsonField
    private String name;

    /**
     * The amount to be credited, read in the unit programTypeStr gives: type 1 with 50 means 50
     * bonuses.
     */
    @JsonField(name = "payment_limit")
    private double paymentLimit;

    @JsonField(name = "marketing_campaign_id")
    private String marketingCampaignId;

    @JsonField(name = "wallet_id")
    private String walletId;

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

    public double getPaymentLimit() {
        return paymentLimit;
    }

    public void setPaymentLimit(double paymentLimit) {
        this.paymentLimit = paymentLimit;
    }

    public String getMarketingCampaignId() {
        return marketingCampaignId;
    }

    public void setMarketingCampaignId(String marketingCampaignId) {
        this.marketingCampaignId = marketingCampaignId;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    /**
     * The unit shown after an amount of this programType: 0 roubles, 1 bonuses, 2 pieces; ""
     * for other codes.
     */
    public String programTypeStr() {
        switch (programType) {
            case 0:
                return "р.";
            case 1:
                return "бон.";
            case 2:
                return "шт.";
            default:
                // Unknown codes give an empty string rather than null, so the unit can be joined
                // to the amount without a null check.
                return "";
        }
    }
}
