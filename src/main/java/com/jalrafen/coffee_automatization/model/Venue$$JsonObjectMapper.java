/*
 * Converts Venue objects to and from JSON with a streaming Jackson parser and generator, mapping
 * each snake_case key such as called_phone or time_breaks_str to the matching Venue setter or
 * getter. The instance methods parse and serialize only delegate to the static _parse and
 * _serialize, which can also be called without a mapper instance. Parsing walks one object's keys
 * in order, hands each value to parseField, then skips what remains of it. Serializing writes
 * every field in a fixed alphabetical key order.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Venue$$JsonObjectMapper extends JsonMapper<Venue> {
  @Override
  public Venue parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  /**
   * Returns null instead of a Venue when the current value is not an object, such as a JSON null
   * or an array; skipChildren first moves past a whole array so the parser ends up after it. A
   * parser that has read no token yet is advanced once, so this works both on a fresh stream and
   * on one already at the object's start.
   */
  public static Venue _parse(JsonParser jsonParser) throws IOException {
    Venue instance = new Venue();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, steps onto its value and lets parseField consume it. The trailing
    // skipChildren jumps over an unknown nested object or array so its inner tokens are not taken
    // as keys of this Venue; after a scalar or an already consumed array it does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown names fall through every branch and leave the instance unchanged. Strings become null
   * for a JSON null, while the numeric and boolean getters coerce, giving 0.0 or false for a value
   * they cannot convert rather than throwing.
   */
  public static void parseField(Venue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.setAddress(jsonParser.getValueAsString(null));
    }
    else if ("called_phone".equals(fieldName)) {
      instance.setCalledPhone(jsonParser.getValueAsString(null));
    }
    else if ("company_namespace".equals(fieldName)) {
      instance.setCompanyNamespace(jsonParser.getValueAsString(null));
    }
    else if ("coordinates".equals(fieldName)) {
      instance.setCoordinates(jsonParser.getValueAsString(null));
    }
    else if ("distance".equals(fieldName)) {
      instance.setDistance(jsonParser.getValueAsDouble());
    }
    else if ("extra_info".equals(fieldName)) {
      instance.setExtraInfo(jsonParser.getValueAsString(null));
    }
    else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("is_open".equals(fieldName)) {
      instance.setIs_open(jsonParser.getValueAsBoolean());
    }
    else if ("lat".equals(fieldName)) {
      instance.setLat(jsonParser.getValueAsDouble());
    }
    else if ("lon".equals(fieldName)) {
      instance.setLon(jsonParser.getValueAsDouble());
    }
    else if ("pic".equals(fieldName)) {
      instance.setPic(jsonParser.getValueAsString(null));
    }
    else if ("schedule".equals(fieldName)) {
      instance.setSchedule(jsonParser.getValueAsString(null));
    }
    else if ("schedule_str".equals(fieldName)) {
      instance.setScheduleString(jsonParser.getValueAsString(null));
    }
    else if ("takeout_only".equals(fieldName)) {
      instance.setTakeout_only(jsonParser.getValueAsBoolean());
    }
    else if ("time_breaks_str".equals(fieldName)) {
      // A JSON null or any other non-array value sets the list to null, replacing the empty list
      // Venue starts with. Null elements are dropped, so ["a", null] yields a one-element list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item1 = jsonParser.getValueAsString(null);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setTimeBreaksStr(collection1);
      } else {
        instance.setTimeBreaksStr(null);
      }
    }
    else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false only the fields are written, leaving the braces to the caller.
   * Null strings are written as JSON null, but a null time-break list omits its key, so reading
   * the output back leaves Venue's default empty list instead of null.
   */
  public static void _serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeStringField("address", object.getAddress());
    jsonGenerator.writeStringField("called_phone", object.getCalledPhone());
    jsonGenerator.writeStringField("company_namespace", object.getCompanyNamespace());
    jsonGenerator.writeStringField("coordinates", object.getCoordinates());
    jsonGenerator.writeNumberField("distance", object.getDistance());
    jsonGenerator.writeStringField("extra_info", object.getExtraInfo());
    jsonGenerator.writeStringField("id", object.getId());
    jsonGenerator.writeBooleanField("is_open", object.isIs_open());
    jsonGenerator.writeNumberField("lat", object.getLat());
    jsonGenerator.writeNumberField("lon", object.getLon());
    jsonGenerator.writeStringField("pic", object.getPic());
    jsonGenerator.writeStringField("schedule", object.getSchedule());
    jsonGenerator.writeStringField("schedule_str", object.getScheduleString());
    jsonGenerator.writeBooleanField("takeout_only", object.isTakeout_only());
    java.util.List<String> lslist = object.getTimeBreaksStr();
    if (lslist != null) {
      jsonGenerator.writeFieldName("time_breaks_str");
      jsonGenerator.writeStartArray();
      // A null element is written as JSON null and is dropped again when parsed.
      for (String lslistItem : lslist) {
        jsonGenerator.writeString(lslistItem);
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeStringField("title", object.getTitle());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
