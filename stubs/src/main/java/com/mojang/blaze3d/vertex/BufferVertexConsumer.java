// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferVertexConsumer: a VertexConsumer over a
// byte buffer that writes into the current element of its format and steps to the next one.
package com.mojang.blaze3d.vertex;

public interface BufferVertexConsumer extends VertexConsumer {
    void m_5832_(int offset, float value);

    void m_5751_();
}
