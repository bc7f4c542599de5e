// Stand-in for Mojang's com.mojang.blaze3d.vertex.Tesselator: one shared BufferBuilder; end
// (m_85914_) "draws" what was built by keeping its vertex count and bytes, no GL.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();
    private int drawnVertices;
    private ByteBuffer drawnData;

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder getBuilder() {
        return this.builder;
    }

    public void m_85914_() {
        this.drawnVertices = this.builder.vertexCount();
        this.drawnData = this.builder.end();
    }

    public int drawnVertices() {
        return this.drawnVertices;
    }

    public ByteBuffer drawnData() {
        return this.drawnData;
    }
}
