// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: builds a JSON-object codec
// from one or two fields (each a MapCodec plus a getter) and a constructor function.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(JsonObject json, O value) {
        json.add(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F read(JsonElement json) {
        // A missing key throws here and aborts the decode, whereas DataFixerUpper's record codec
        // returns an error DataResult with a similar "No key" message.
        if (!json.isJsonObject() || !json.getAsJsonObject().has(field.name())) {
            throw new JsonParseException("No key " + field.name() + " in " + json);
        }
        return field.codec().decode(json.getAsJsonObject().get(field.name()));
    }

    private static <O> Codec<O> record(List<RecordCodecBuilder<O, ?>> fields, Function<JsonElement, O> decoder) {
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            fields.forEach(f -> f.write(json, value));
            return json;
        }, decoder);
    }

    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public Codec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return record(List.of(f1), json -> constructor.apply(f1.read(json)));
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return record(List.of(f1, f2), json -> constructor.apply(f1.read(json), f2.read(json)));
        }
    }
}
