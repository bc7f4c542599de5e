// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: writes one vertex element by
// element (SRG names per srg-names.md), each call returning the consumer for chaining.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_85950_(float r, float g, float b, float a);

    VertexConsumer m_85969_(int packedLight);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();
}
