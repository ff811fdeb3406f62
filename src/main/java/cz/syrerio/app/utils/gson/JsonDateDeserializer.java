/*
 * Gson deserializer that turns a JSON string into a Date by trying each pattern in DATE_FORMATS in
 * turn and returning the first successful parse. If none parses, it throws a JsonParseException
 * that names the input and the patterns.
 */
package cz.syrerio.app.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class JsonDateDeserializer implements JsonDeserializer<Date> {
    private static final String[] DATE_FORMATS = new String[]{"yyyy-MM-dd'T'HH:mm:ssZ"};

    /**
     * {@inheritDoc}
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (String format : DATE_FORMATS) {
            try {
                // A new SimpleDateFormat is built on each attempt, so no formatter is shared
                // between threads; the Z pattern expects an offset such as +0200.
                return new SimpleDateFormat(format, Locale.getDefault()).parse(json.getAsString());
            } catch (ParseException ignored) {
            }
        }
        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                + "\". Supported formats: \n" + Arrays.toString(DATE_FORMATS));
    }
}
