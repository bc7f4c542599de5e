/*
 * Builds the Forge TOML specification for the mod's boolean switches in one static initializer and
 * groups them into four tables: tweaks_pack, ammo_rules, block_tags and bullet_interactions. Each
 * public BooleanValue is a handle into SPEC whose key path is the table name plus the define name,
 * such as tweaks_pack.copyBundledTweaksToTacz. SPEC is assigned last, after every value is
 * defined. The handles only return live values through get() once Forge has loaded the file
 * registered with this spec.
 */
package com.tacz.immersive_ballistic.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ImmersiveBallisticTomlConfig {

    /**
     * Must be registered with Forge before any handle below is read, because Forge config values
     * refuse get() until their spec is loaded.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue COPY_BUNDLED_TWEAKS_TO_TACZ;
    public static final ForgeConfigSpec.BooleanValue FORCE_UPDATE_BUNDLED_TWEAKS;
    public static final ForgeConfigSpec.BooleanValue IGNORE_AMMO_RULES;
    public static final ForgeConfigSpec.BooleanValue AUTO_GENERATE_BLOCK_TAGS;
    public static final ForgeConfigSpec.BooleanValue DISABLE_BREAK_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue DISABLE_PIERCE_BLOCKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push opens a TOML table and must be matched by the pop after its defines; a missing
        // pop would nest the following sections inside this one and change their key paths.
        builder.push("tweaks_pack");
        COPY_BUNDLED_TWEAKS_TO_TACZ = builder.comment(
                "ES: Si es true, despliega el datapack integrado en <gamedir>/tacz/immersive_ballistic.",
                "EN: If true, deploys the bundled datapack to <gamedir>/tacz/immersive_ballistic.",
                "ES: Con forceUpdateBundledTweaks=false, solo copia archivos que NO existen aun (modo inicial).",
                "EN: With forceUpdateBundledTweaks=false, only copies files that do NOT exist yet (initial deploy).",
                "ES: Podras editar los archivos libremente en <gamedir>/tacz sin que se sobreescriban.",
                "EN: You can freely edit files under <gamedir>/tacz without them being overwritten.",
                "ES: /immersiveballistic reload respeta este modo: solo sobreescribe si forceUpdateBundledTweaks=true.",
                "EN: /immersiveballistic reload respects this mode: it only overwrites when forceUpdateBundledTweaks=true.",
                "ES/EN: Funciona en cliente y servidor dedicado / Works on both client and dedicated server."
        ).define("copyBundledTweaksToTacz", true);

        // With both tweaks_pack switches at their default true, the described behaviour is a full
        // overwrite of the deployed copy at every startup, not the copy-missing-files-only mode.
        FORCE_UPDATE_BUNDLED_TWEAKS = builder.comment(
                "ES: Si es true, sobreescribe TODOS los archivos en <gamedir>/tacz/immersive_ballistic al iniciar.",
                "EN: If true, overwrites ALL files in <gamedir>/tacz/immersive_ballistic on startup.",
                "ES: Util para recibir actualizaciones del mod limpiamente.",
                "EN: Useful for cleanly receiving mod updates.",
                "ES: ADVERTENCIA: tus ediciones locales en la carpeta /tacz se perderan.",
                "EN: WARNING: your local edits inside the /tacz folder will be lost.",
                "ES: Recomendado: pon esto en false una vez que hayas recibido la actualizacion.",
                "EN: Recommended: set this to false once you have received the update."
        ).define("forceUpdateBundledTweaks", true);
        builder.pop();

        builder.push("ammo_rules");
        // Defaults to false, so ammo_rules.json is applied unless a user opts out; its description
        // says the bullet_interactions switches are read independently of it.
        IGNORE_AMMO_RULES = builder.comment(
                "ES: Si es true, IGNORA ammo_rules.json para categorias de ammo.",
                "EN: If true, IGNORES ammo_rules.json for ammo category mapping.",
                "ES: Los .json de categorias se copian sin inyectar target desde config.",
                "EN: Category .json files are copied without injecting target from config.",
                "ES: Nota: bullet_interactions sigue respetando disableBreakBlocks/disablePierceBlocks.",
                "EN: Note: bullet_interactions still respects disableBreakBlocks/disablePierceBlocks."
        ).define("ignoreAmmoRules", false);
        builder.pop();

        builder.push("block_tags");
        // Defaults to true; its description ties this switch to both startup generation and the
        // reload command.
        AUTO_GENERATE_BLOCK_TAGS = builder.comment(
                "ES: Si es true, genera tags de bloques automaticamente usando block_tagger_rules.json al iniciar.",
                "EN: If true, automatically generates block tags from block_tagger_rules.json on startup.",
                "ES/EN: Desactivalo para control manual total / Disable for full manual control.",
                "ES/EN: Puedes regenerar con /immersiveballistic reload / You can regenerate with /immersiveballistic reload."
        ).define("autoGenerateBlockTags", true);
        builder.pop();

        builder.push("bullet_interactions");
        builder.comment(
            "ES: Cuando esta activo, sobreescribe 'block_break' o 'pierce' en bullet_interactions al copiar.",
                "EN: When active, overrides 'block_break' or 'pierce' in bullet_interactions files when copying.",
            "ES: NO modifica src/main/tweaks, solo afecta la copia en <gamedir>/tacz.",
                "EN: Does NOT modify src/main/tweaks, only affects what is written to <gamedir>/tacz."
        );
        // Both bullet_interactions switches default to false, which leaves block_break and pierce
        // entries as shipped; each one, when true, replaces the matching entries with a never type
        // in the written copy.
        DISABLE_BREAK_BLOCKS = builder.comment(
            "ES: Si true, cambia todos los 'block_break' a {\"type\":\"never\"} al copiar.",
                "EN: If true, sets all 'block_break' to {\"type\":\"never\"} when copying."
        ).define("disableBreakBlocks", false);
        DISABLE_PIERCE_BLOCKS = builder.comment(
            "ES: Si true, cambia todos los 'pierce' a {\"type\":\"never\"} al copiar.",
                "EN: If true, sets all 'pierce' to {\"type\":\"never\"} when copying."
        ).define("disablePierceBlocks", false);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Holds static handles only and is never instantiated.
     */
    private ImmersiveBallisticTomlConfig() {
    }
}
