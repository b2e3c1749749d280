package com.priroto.plot.libs.bstats.json;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Builds the text of a JSON object field by field, without any JSON library.
 */
public class JsonObjectBuilder {

    private final StringBuilder builder = new StringBuilder("{");

    private boolean hasAtLeastOneField = false;

    /**
     * Appends a string field.
     *
     * @param key   the name of the field
     * @param value the value of the field
     * @return this builder
     */
    public JsonObjectBuilder appendField(String key, String value) {
        appendFieldUnescaped(key, "\"" + escape(value) + "\"");
        return this;
    }

    /**
     * Appends an integer field.
     *
     * @param key   the name of the field
     * @param value the value of the field
     * @return this builder
     */
    public JsonObjectBuilder appendField(String key, int value) {
        appendFieldUnescaped(key, String.valueOf(value));
        return this;
    }

    /**
     * Appends an object field.
     *
     * @param key    the name of the field
     * @param object the value of the field
     * @return this builder
     */
    public JsonObjectBuilder appendField(String key, JsonObject object) {
        appendFieldUnescaped(key, object.toString());
        return this;
    }

    /**
     * Appends a field holding an array of integers.
     *
     * @param key    the name of the field
     * @param values the values of the field
     * @return this builder
     */
    public JsonObjectBuilder appendField(String key, int[] values) {
        String escapedValues = Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(","));
        appendFieldUnescaped(key, "[" + escapedValues + "]");
        return this;
    }

    /**
     * Appends a field holding an array of objects.
     *
     * @param key     the name of the field
     * @param objects the values of the field
     * @return this builder
     */
    public JsonObjectBuilder appendField(String key, JsonObject[] objects) {
        String escapedValues = Arrays.stream(objects).map(JsonObject::toString).collect(Collectors.joining(","));
        appendFieldUnescaped(key, "[" + escapedValues + "]");
        return this;
    }

    /**
     * Closes the object and returns it.
     *
     * @return the built JSON object
     */
    public JsonObject build() {
        return new JsonObject(builder.toString() + "}");
    }

    private void appendFieldUnescaped(String key, String escapedValue) {
        if (hasAtLeastOneField) {
            builder.append(",");
        }
        builder.append("\"").append(escape(key)).append("\":").append(escapedValue);
        hasAtLeastOneField = true;
    }

    /**
     * Escapes quotes, backslashes and control characters so the value can stand inside a JSON
     * string.
     */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * A finished JSON object; its string form is the JSON text.
     */
    public static class JsonObject {

        private final String value;

        private JsonObject(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
