/*
 * Builds one shared Gson in a static initializer and hands it to callers directly or wrapped as a
 * Retrofit converter factory. It uses a fixed date pattern and custom deserializers for the client
 * config, slot element, state, translation and slot models. The remaining helpers each read one
 * member from a JsonObject. Through isPresent they treat a missing key and an explicit JSON null
 * alike, and return an empty string, zero, false or null in that case.
 */
package com.tornerex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tornerex.deserializer.ClientConfigDeserializer;
import com.tornerex.deserializer.ElementDeserializer;
import com.tornerex.deserializer.StateDeserializer;
import com.tornerex.deserializer.TranslationContainerDeserializer;
import com.tornerex.deserializer.TranslationParameterContainerDeserializer;
import com.tornerex.deserializer.UniversalSlotsDeserializer;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.models.containers.TranslationContainer;
import com.tornerex.models.containers.TranslationParameterContainer;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.UniversalSlots;
import com.tornerex.models.slot.element.Element;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.converter.gson.GsonConverterFactory;

public class GsonUtil {

    private static final Gson gson;
    /**
     * Reusable Type for List<String>, for fromJson or getObject calls that need a generic list
     * type, which a plain class literal can't express.
     */
    public static final Type listOfStringType = new TypeToken<List<String>>(){}.getType();

    static {
        final GsonBuilder builder = new GsonBuilder();
        // Every Date field is read and written with this one pattern: seconds precision plus a
        // numeric zone offset.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Each registration applies wherever that class appears, including when nested inside
        // other models, so those types are built only by their deserializers.
        builder.registerTypeAdapter(AssetsContainer.ClientConfig.class, new ClientConfigDeserializer());
        builder.registerTypeAdapter(Element.class, new ElementDeserializer());
        builder.registerTypeAdapter(State.class, new StateDeserializer());
        builder.registerTypeAdapter(TranslationContainer.class, new TranslationContainerDeserializer());
        builder.registerTypeAdapter(TranslationParameterContainer.class,
                new TranslationParameterContainerDeserializer());
        builder.registerTypeAdapter(UniversalSlots.class, new UniversalSlotsDeserializer());
        gson = builder.create();
    }

    public static GsonConverterFactory getConverterFactory() {
        // Retrofit responses therefore get the same deserializers and date pattern as direct
        // getGson callers.
        return GsonConverterFactory.create(getGson());
    }

    public static Gson getGson() {
        return gson;
    }

    public static boolean isPresent(@Nullable JsonElement element) {
        return element != null && !element.isJsonNull();
    }

    @NonNull
    public static String getString(@NonNull JsonObject jsonObject, @NonNull String memberName) {
        JsonElement jsonElement = jsonObject.get(memberName);
        // Absent or null gives an empty string, never null; a non-primitive value such as a nested
        // object throws rather than defaulting.
        return isPresent(jsonElement) ? jsonElement.getAsString() : "";
    }

    public static int getInt(@NonNull JsonObject jsonObject, @NonNull String memberName) {
        JsonElement jsonElement = jsonObject.get(memberName);
        // Absent or null yields 0, which callers can't tell apart from a real 0; a non-numeric
        // string throws NumberFormatException.
        return isPresent(jsonElement) ? jsonElement.getAsInt() : 0;
    }

    public static long getLong(@NonNull JsonObject jsonObject, @NonNull String memberName) {
        JsonElement jsonElement = jsonObject.get(memberName);
        return isPresent(jsonElement) ? jsonElement.getAsLong() : 0;
    }

    public static boolean getBoolean(@NonNull JsonObject jsonObject, @NonNull String memberName) {
        JsonElement jsonElement = jsonObject.get(memberName);
        // A string primitive goes through Boolean.parseBoolean, so "yes" or the number 1 read as
        // false.
        return isPresent(jsonElement) && jsonElement.getAsBoolean();
    }

    @Nullable
    public static <T> T getObject(@NonNull JsonObject jsonObject, @NonNull String memberName,
            @NonNull Type typeOfT) {
        JsonElement element = jsonObject.get(memberName);
        // Parsing runs with the shared Gson before the presence check, and the result is then
        // replaced by null when the member was absent or JSON null.
        T result = getGson().fromJson(element, typeOfT);
        return isPresent(element) ? result : null;
    }
}
