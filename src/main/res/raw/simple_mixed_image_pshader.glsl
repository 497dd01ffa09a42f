precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform sampler2D sShadow;
void main() {
    vec4 page = texture2D(sTexture, vTextureCoord);
    vec4 shadow = texture2D(sShadow, vTextureCoord);
    gl_FragColor = mix(page, shadow, shadow.a);
}
