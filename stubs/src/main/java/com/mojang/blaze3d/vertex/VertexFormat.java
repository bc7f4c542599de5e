// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat: named elements in order, each
// element's byte offset and the vertex size; Mode names the primitive.
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class VertexFormat {
    private final ImmutableMap<String, VertexFormatElement> elementMapping;
    private final ImmutableList<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elementMapping) {
        this.elementMapping = elementMapping;
        this.elements = elementMapping.values().asList();
        this.offsets = new int[this.elements.size()];
        int offset = 0;
        for (int i = 0; i < this.offsets.length; i++) {
            this.offsets[i] = offset;
            offset += this.elements.get(i).getByteSize();
        }
        this.vertexSize = offset;
    }

    public ImmutableList<VertexFormatElement> getElements() {
        return this.elements;
    }

    public ImmutableList<String> getElementAttributeNames() {
        return this.elementMapping.keySet().asList();
    }

    public int getOffset(int element) {
        return this.offsets[element];
    }

    public int getVertexSize() {
        return this.vertexSize;
    }

    /**
     * Only QUADS is listed here, with no GL mode or vertex counts, unlike the game's Mode, which
     * also has line and triangle modes.
     */
    public enum Mode {
        QUADS
    }
}
