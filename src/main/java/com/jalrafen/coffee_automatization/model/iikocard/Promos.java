/*
 * Groups promotion data read from one JSON object: a bonus total, a piece count, and lists of
 * available payments, program results and future refills under their snake_case keys.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class Promos {

    /**
     * Stays 0.0 when the key is absent, just as pieces stays 0, so a missing value cannot be told
     * apart from a real zero.
     */
    @JsonField
    private double bonuses;

    @JsonField
    private int pieces;

    /**
     * None of the three lists has a default, so each stays null when its key is absent from the
     * JSON and must be checked before iterating.
     */
    @JsonField(name = "available_payments")
    private List<AvailablePayment> availablePayments;

    @JsonField(name = "program_results")
    private List<ProgramResult> programResults;

    @JsonField(name = "future_refills")
    private List<FutureRefill> futureRefills;

    public List<FutureRefill> getFutureRefills() {
        return futureRefills;
    }

    public void setFutureRefills(List<FutureRefill> futureRefills) {
        this.futureRefills = futureRefills;
    }

    public List<AvailablePayment> getAvailablePayments() {
        return availablePayments;
    }

    public void setAvailablePayments(List<AvailablePayment> availablePayments) {
        this.availablePayments = availablePayments;
    }

    public List<ProgramResult> getProgramResults() {
        return programResults;
    }

    public void setProgramResults(List<ProgramResult> programResults) {
        this.programResults = programResults;
    }

    public double getBonuses() {
        return bonuses;
    }

    public void setBonuses(double bonuses) {
        this.bonuses = bonuses;
    }

    public int getPieces() {
        return pieces;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }
}
