/*
 * Same fields and keys as AirableField, except that options maps to one AirableFieldOption object
 * instead of a list. Gson can therefore parse an answer whose options key holds an object, which
 * the list-typed field in AirableField would reject.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Form field as the speaker-side search returns it: options is one object of labels.
 */
public class AvatarAirableField extends AirableBaseResponse {
    @SerializedName("description")
    private String description;
    @SerializedName("message")
    private String message;
    @SerializedName("type")
    private String type;
    @SerializedName("required")
    private boolean required;
    /**
     * A single object, not an array; a JSON array under this key would not parse into this field.
     */
    @SerializedName("options")
    private AirableFieldOption options;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public AirableFieldOption getOptions() {
        return options;
    }

    public void setOptions(AirableFieldOption options) {
        this.options = options;
    }
}
