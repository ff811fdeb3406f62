/*
 * Gson deserializer that wraps the element's serialized JSON text in a JsonString, so objects and
 * arrays stay as raw text and a string value keeps its quotes.
 */
package cz.syrerio.app.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonStringDeserializer implements JsonDeserializer<JsonString> {

    @Override
    public JsonString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new JsonString(json.toString());
    }
}
