// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes values to gson JSON and back.
// Decoding bad or missing data throws JsonParseException.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<T> {
    Codec<Float> FLOAT = of(JsonPrimitive::new, json -> {
        // Booleans fail here, while the game's Codec.FLOAT over JsonOps reads true as 1 and false
        // as 0.
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
            throw new JsonParseException("Not a number: " + json);
        }
        return json.getAsFloat();
    });

    JsonElement encode(T value);

    T decode(JsonElement json);

    default MapCodec<T> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    static <T> Codec<T> of(Function<T, JsonElement> encoder, Function<JsonElement, T> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }
}
