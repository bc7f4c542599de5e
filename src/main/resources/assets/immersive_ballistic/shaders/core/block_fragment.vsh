#version 150

// Block fragment quad: UV0 is the block's texture in the block atlas, UV3 the particle sprite in
// the particle atlas whose alpha shapes the fragment, UV2 the packed lightmap coordinates.
in vec3 Position;
in vec2 UV0;
in vec2 UV3;
in vec4 Color;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec2 texCoord0;
out vec2 texCoord3;
out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);

    texCoord0 = UV0;
    texCoord3 = UV3;
    vertexColor = Color * texelFetch(Sampler2, UV2 / 16, 0);
}
