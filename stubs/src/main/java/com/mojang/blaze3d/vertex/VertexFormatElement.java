// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormatElement: one attribute of a vertex
// (index, component type, usage, component count) and its size in bytes.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    private final int index;
    private final Type type;
    private final Usage usage;
    private final int count;

    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.index = index;
        this.type = type;
        this.usage = usage;
        this.count = count;
    }

    public int getIndex() {
        return this.index;
    }

    public Usage getUsage() {
        return this.usage;
    }

    public int getByteSize() {
        return this.type.size * this.count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1), BYTE(1), SHORT(2);

        private final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, NORMAL, COLOR, UV, PADDING
    }
}
