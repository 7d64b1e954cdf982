/*
 * Converts Entity properties to and from JSON. Writing goes through serialize, a Gson
 * JsonSerializer: properties are sorted by name, each key may get a one-letter type prefix from
 * PrefixToClassMap, and string values that look like JSON may be parsed so they nest as objects or
 * arrays. Reading goes through FromJson with org.json input, which asks a PropertyManipulator for
 * each key's target class and for how to store the converted value: SetupEntityFromJson takes the
 * class from the key prefix and strips it, UpdateEntityFromJson takes it from the entity's current
 * value. The static prefix table serves both directions.
 */
package com.fenmetro.net.utils.json;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenmetro.net.db.Entity;
import com.fenmetro.net.utils.Log;
import com.fenmetro.net.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonAdapterEntity implements JsonSerializer<Entity> {

    /**
     * Strategy for FromJson: it picks the target class for a key and writes the converted value
     * back, so one conversion loop serves both prefixed and plain keys.
     */
    public interface PropertyManipulator {

        Class<?> GetClassFromKeyname(Entity entity, String key);
        void SetProperty(Entity entity, String key, Object value);
    }

    /**
     * encodeJSONObject makes serialize parse JSON-looking strings into nested values;
     * encodePropertyType prepends a type letter to every key.
     */
    public GsonAdapterEntity(boolean encodeJSONObject, boolean encodePropertyType) {
        JSONPropertyAsObject = encodeJSONObject;
        EncodePropertyType = encodePropertyType;
    }

    private boolean JSONPropertyAsObject;
    private boolean EncodePropertyType;

    /**
     * single-letter key prefixes encoding the property type
     */
    private static BiMap<String, Class<?>> PrefixToClassMap = HashBiMap.create();
    static {
        // The table must stay one-to-one because serialize looks it up by class through inverse()
        // and FromJson by letter; lookup is by exact class, so an Integer or LinkedList value has
        // no letter.
        PrefixToClassMap.put("S", String.class);
        PrefixToClassMap.put("L", Long.class);
        PrefixToClassMap.put("B", Boolean.class);
        PrefixToClassMap.put("D", Date.class);
        PrefixToClassMap.put("X", ArrayList.class);
    }

    /**
     * Expects keys as serialize writes them with type encoding on: "LCount" maps to Long through
     * "L" and is stored as property "Count"; an unknown first letter makes the key be logged and
     * skipped.
     */
    public static void SetupEntityFromJson(Entity entity, JSONObject jsonObject) {

        FromJson(entity, jsonObject, new PropertyManipulator() {

            @Override
            public Class<?> GetClassFromKeyname(Entity entity, String key) {

                return PrefixToClassMap.get(key.substring(0, 1));
            }

            @Override
            public void SetProperty(Entity entity, String key, Object value) {

                // strip the type prefix from the key
                entity.setProperty(key.substring(1), value);
            }
        });
    }

    /**
     * Keys are plain property names; each is converted to the class of the entity's current value,
     * so keys the entity lacks or holds as null are logged and skipped.
     */
    public static void UpdateEntityFromJson(Entity entity, JSONObject jsonObject) {

        FromJson(entity, jsonObject, new PropertyManipulator() {

            @Override
            public Class<?> GetClassFromKeyname(Entity entity, String key) {

                Object value = entity.getProperty(key);
                if(null == value) return null;

                return value.getClass();
            }

            @Override
            public void SetProperty(Entity entity, String key, Object value) {

                entity.setProperty(key, value);
            }
        });
    }

    private static void FromJson(Entity entity, JSONObject jsonObject, PropertyManipulator propertyManipulator) {

        // getNames yields null for an object with no keys, so an empty object leaves the entity
        // untouched.
        String[] keynames = JSONObject.getNames(jsonObject);
        if(null == keynames) return;

        for(String keyname: keynames) {

            Object value = jsonObject.opt(keyname);
            if(null == value) {

                Log.Error("missing value for key %s", keyname);
                continue;
            }

            Class<?> classType = propertyManipulator.GetClassFromKeyname(entity, keyname);
            if(null == classType) {

                Log.Error("cannot deduce class type for key %s", keyname);
                continue;
            }

            // Dispatch is on the simple class name, so only the five table classes convert; any
            // other class reaches default, which logs but still stores the raw JSON value. The
            // casts assume a matching JSON type: a number under an "S" key throws
            // ClassCastException and ends the whole loop.
            switch(classType.getSimpleName()) {
                case "String": {

                    value = new String((String)value);
                    break;
                }
                case "Long": {

                    // Going through toString accepts both a JSON number and a numeric string, such
                    // as 42 or "42"; a fractional 4.5 throws NumberFormatException.
                    value = Long.parseLong(value.toString());
                    break;
                }
                case "Boolean": {

                    value = ((Boolean)value).booleanValue();
                    break;
                }
                case "Date": {

                    value = TimeUtils.ParseTimeStampSafe((String)value);
                    break;
                }
                case "ArrayList": {

                    JSONArray jsonArray = (JSONArray)value;
                    ArrayList<Object> valueList = new ArrayList<Object>();

                    for(int i = 0; i < jsonArray.length(); ++i) {

                        // Members that GetSafe yields as null are logged and dropped, so the list
                        // can be shorter than the JSON array and later members move to lower
                        // indices.
                        Object member = JSONUtils.GetSafe(jsonArray, i);
                        if(null == member) {

                            Log.Error("invalid list member on index %d", i);
                        } else {

                            valueList.add(member);
                        }
                    }

                    value = valueList;
                    break;
                }
                default:
                    Log.Error("unexpected class %s", classType.getSimpleName());
                    break;
            }
            // A null after conversion leaves the property unset rather than storing null.
            if(null != value) propertyManipulator.SetProperty(entity, keyname, value);
        }
    }

    @Override
    public JsonElement serialize(Entity entity, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        // Copying into a TreeMap orders the keys by unprefixed property name, so the output key
        // order is the same on every call.
        Map<String, Object> properties = new TreeMap<String, Object>(entity.getProperties());

        for(Map.Entry<String, Object> property: properties.entrySet()) {

            Object propertyValue = property.getValue();

            // The prefix is taken from the original value, before HandleJSONValues may replace a
            // String with a parsed object, so JSON-looking strings still get "S".
            String propertyTypePrefix = GetPrefixFromValue(propertyValue);

            propertyValue = HandleJSONValues(propertyValue);

            // property name is set as the key name for the JsonObject JSON representation
            String propertyNameAndType = propertyTypePrefix + property.getKey();
            // property value is set as the value for the the key name for the JsonObject JSON representation
            JsonElement propertyValueJSON = context.serialize(propertyValue);

            jsonObject.add(propertyNameAndType, propertyValueJSON);
        }

        return jsonObject;
    }

    /**
     * With encoding on, the exact runtime class picks the letter; an unsupported class gets an
     * empty prefix, so that key is written bare and an error is logged.
     */
    private String GetPrefixFromValue(Object value) {

        // if type encoding is configured to false, return empty string
        if(false == EncodePropertyType) return "";

        // get prefix from the BiMap
        String prefix = PrefixToClassMap.inverse().get(value.getClass());
        if(null == prefix) {
            Log.Error("unsupported class type %s", value.getClass().getName());
            return "";
        } else {

            return prefix;
        }
    }

    private Object HandleJSONValues(Object value) {
        // if jsonobject value configuration is set to false, we are done
        if(false == JSONPropertyAsObject) return value;

        if(value instanceof String) {
            // maybe there are JSON strings we may be able to convert to JSONobject
            String stringValue = (String) value;

            // Strings starting with "{" or a newline are tried as objects, and those starting with
            // "[" as arrays; if parsing yields null the original string is kept.
            if(stringValue.startsWith("{") || stringValue.startsWith("\n")) {
                JSONObject jsonObject = JSONUtils.ToJSONObjectSafe(stringValue);
                if(null != jsonObject) value = jsonObject;
            } else if(stringValue.startsWith("[")) {
                JSONArray jsonArray = JSONUtils.ToJSONArraySafe(stringValue);
                if(null != jsonArray) value = jsonArray;
            }
        }
        return value;
    }
}
