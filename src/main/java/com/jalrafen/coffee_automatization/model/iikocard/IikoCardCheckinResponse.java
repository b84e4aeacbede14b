/*
 * Parsed answer to a check-in request: the success flag and description, the group id, the order
 * found and the program results in promos, each behind a getter and a setter.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to a check-in code: the order it names and what the guest's programs give on it.
 * A failure comes with success false and a description.
 */
@JsonObject
public class IikoCardCheckinResponse {

    /**
     * False when the key is absent, so a reply without success reads as a failure.
     */
    @JsonField
    private boolean success;

    @JsonField
    private String description;

    @JsonField(name = "group_id")
    private String groupId;

    /**
     * order and promos are parsed from nested JSON objects and are null when their keys are
     * absent, so both need a null check before use.
     */
    @JsonField
    private IikoCardOrder order;

    @JsonField
    private Promos promos;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public IikoCardOrder getOrder() {
        return order;
    }

    public void setOrder(IikoCardOrder order) {
        this.order = order;
    }

    public Promos getPromos() {
        return promos;
    }

    public void setPromos(Promos promos) {
        this.promos = promos;
    }
}
