package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An extra profile field. It has the shape and the behaviour of an extra order field, so the
 * same views are built for both.
 */
@JsonObject
public class Field extends com.jalrafen.coffee_automatization.model.module.type11_12_13.Field {
}
