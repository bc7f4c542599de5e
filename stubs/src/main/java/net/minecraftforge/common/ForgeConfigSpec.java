// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: a config layout built by sections and keys, whose
// values read from a night-config config once the host runner has loaded it.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    @Nullable
    private CommentedConfig config;

    private ForgeConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    /** Puts the default in place of each missing or mistyped value and the spec's comments; true if a value changed. */
    public boolean correct(CommentedConfig target) {
        boolean changed = false;
        for (BooleanValue value : values) {
            if (!(target.get(value.path) instanceof Boolean)) {
                target.set(value.path, value.defaultValue);
                changed = true;
            }
            if (!value.comment.isEmpty()) {
                target.setComment(value.path, value.comment);
            }
        }
        return changed;
    }

    /** The loaded config the values read from; null unloads it. */
    public void setConfig(@Nullable CommentedConfig config) {
        this.config = config;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /** The lines go to the next defined value. */
        public Builder comment(String... lines) {
            pendingComment.addAll(List.of(lines));
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            BooleanValue value = new BooleanValue(path, defaultValue, String.join("\n", pendingComment));
            pendingComment.clear();
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class BooleanValue {
        private final List<String> path;
        private final boolean defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        private BooleanValue(List<String> path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public Boolean get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " read before its config was loaded");
            }
            return spec.config.get(path);
        }
    }
}
