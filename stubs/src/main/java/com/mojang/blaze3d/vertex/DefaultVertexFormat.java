// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the common elements
// (SRG names per srg-names.md) and the particle format (Position, UV0, Color, UV2).
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

public class DefaultVertexFormat {
    public static final VertexFormatElement f_85804_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.POSITION, 3);
    public static final VertexFormatElement f_85805_ = new VertexFormatElement(0, VertexFormatElement.Type.UBYTE, VertexFormatElement.Usage.COLOR, 4);
    public static final VertexFormatElement f_85806_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement f_85808_ = new VertexFormatElement(2, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement f_85809_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.NORMAL, 3);
    public static final VertexFormatElement f_85810_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.PADDING, 1);

    /**
     * Only the particle format is defined here, while the game's class also holds the block,
     * entity, position and other shared formats.
     */
    public static final VertexFormat PARTICLE = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
            .put("Position", f_85804_)
            .put("UV0", f_85806_)
            .put("Color", f_85805_)
            .put("UV2", f_85808_)
            .build());
}
