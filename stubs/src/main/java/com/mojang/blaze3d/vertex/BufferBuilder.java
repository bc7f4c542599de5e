// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: records vertices into a byte
// buffer laid out by its VertexFormat. Each element call must match the format's next element,
// nextElement skips PADDING, and endVertex fails unless every element of the vertex was written.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferBuilder implements BufferVertexConsumer {
    private ByteBuffer buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    private VertexFormat format;
    private boolean building;
    private int vertices;
    private int elementIndex;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.format = format;
        this.vertices = 0;
        this.elementIndex = 0;
        this.skipPadding();
    }

    /** Ends the build and gives a copy of the bytes of the vertices written. */
    public ByteBuffer end() {
        // This returns a plain copy of the vertex bytes, while the game's end returns a
        // RenderedBuffer that Tesselator's end passes to BufferUploader to draw.
        if (!this.building) {
            throw new IllegalStateException("Not building!");
        }
        this.building = false;
        ByteBuffer data = ByteBuffer.allocate(this.vertices * this.format.getVertexSize()).order(ByteOrder.LITTLE_ENDIAN);
        data.put(this.buffer.duplicate().position(0).limit(data.capacity()));
        return data.flip();
    }

    public int vertexCount() {
        return this.vertices;
    }

    private VertexFormatElement current() {
        if (!this.building) {
            throw new IllegalStateException("Not building!");
        }
        if (this.elementIndex >= this.format.getElements().size()) {
            throw new IllegalStateException("All elements of the vertex are written; endVertex expected");
        }
        return this.format.getElements().get(this.elementIndex);
    }

    private VertexFormatElement expect(VertexFormatElement.Usage usage, int index) {
        VertexFormatElement element = this.current();
        // A call for another element throws here; the game's BufferBuilder returns without writing
        // or advancing, so calls out of format order are dropped silently.
        if (element.getUsage() != usage || element.getIndex() != index) {
            throw new IllegalStateException("Vertex element " + usage + index + " written where the format has "
                    + this.format.getElementAttributeNames().get(this.elementIndex));
        }
        return element;
    }

    private int at(int offset, int bytes) {
        VertexFormatElement element = this.current();
        if (offset < 0 || offset + bytes > element.getByteSize()) {
            throw new IndexOutOfBoundsException("Offset " + offset + " outside element "
                    + this.format.getElementAttributeNames().get(this.elementIndex));
        }
        int pos = this.vertices * this.format.getVertexSize() + this.format.getOffset(this.elementIndex) + offset;
        while (pos + bytes > this.buffer.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(this.buffer.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
            grown.put(this.buffer.duplicate().clear());
            this.buffer = grown;
        }
        return pos;
    }

    @Override
    public void m_5832_(int offset, float value) {
        this.buffer.putFloat(this.at(offset, 4), value);
    }

    private void putByte(int offset, byte value) {
        this.buffer.put(this.at(offset, 1), value);
    }

    private void putShort(int offset, short value) {
        this.buffer.putShort(this.at(offset, 2), value);
    }

    @Override
    public void m_5751_() {
        this.current();
        this.elementIndex++;
        this.skipPadding();
    }

    private void skipPadding() {
        while (this.elementIndex < this.format.getElements().size()
                && this.format.getElements().get(this.elementIndex).getUsage() == VertexFormatElement.Usage.PADDING) {
            this.elementIndex++;
        }
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.expect(VertexFormatElement.Usage.POSITION, 0);
        this.m_5832_(0, (float) x);
        this.m_5832_(4, (float) y);
        this.m_5832_(8, (float) z);
        this.m_5751_();
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.expect(VertexFormatElement.Usage.UV, 0);
        this.m_5832_(0, u);
        this.m_5832_(4, v);
        this.m_5751_();
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        this.expect(VertexFormatElement.Usage.COLOR, 0);
        this.putByte(0, (byte) (int) (r * 255.0F));
        this.putByte(1, (byte) (int) (g * 255.0F));
        this.putByte(2, (byte) (int) (b * 255.0F));
        this.putByte(3, (byte) (int) (a * 255.0F));
        this.m_5751_();
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        this.expect(VertexFormatElement.Usage.UV, 2);
        this.putShort(0, (short) (packedLight & 0xFFFF));
        this.putShort(2, (short) (packedLight >> 16 & 0xFFFF));
        this.m_5751_();
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.expect(VertexFormatElement.Usage.NORMAL, 0);
        this.putByte(0, (byte) (int) (x * 127.0F));
        this.putByte(1, (byte) (int) (y * 127.0F));
        this.putByte(2, (byte) (int) (z * 127.0F));
        this.m_5751_();
        return this;
    }

    @Override
    public void m_5752_() {
        if (this.elementIndex < this.format.getElements().size()) {
            throw new IllegalStateException("Not filled all elements of the vertex: "
                    + this.format.getElementAttributeNames().get(this.elementIndex) + " missing");
        }
        this.vertices++;
        this.elementIndex = 0;
        this.skipPadding();
    }
}
