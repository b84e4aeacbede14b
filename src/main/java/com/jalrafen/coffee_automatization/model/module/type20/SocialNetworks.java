/*
 * Wraps the list of social network items that LoganSquare reads from the JSON key
 * "social_networks"; the list is reachable both through the public field and through its
 * accessors.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class SocialNetworks {

    @JsonField(name = "social_networks")
    public List<SocialNetworkItem> socialNetworks;

    public List<SocialNetworkItem> getSocialNetworks() {
        return socialNetworks;
    }

    public void setSocialNetworks(List<SocialNetworkItem> socialNetworks) {
        this.socialNetworks = socialNetworks;
    }
}
