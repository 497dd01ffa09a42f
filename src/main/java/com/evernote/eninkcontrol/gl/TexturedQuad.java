/*
 * Draws one rectangle covered by a repeating texture; PageRenderer draws it beneath the page
 * strokes. updateSize must be called first, on the GL thread: it loads the texture once, builds
 * interleaved vertex and index buffers for the given size, and compiles the shader program. draw
 * then only binds these and issues the draw call. Texture coordinates run past 1 so the image
 * tiles, which depends on the REPEAT wrap mode set in loadTexture.
 */
package com.evernote.eninkcontrol.gl;

import static android.opengl.GLES20.*;
import static app.gl.GlUtil.checkGlError;
import static app.gl.GlUtil.createProgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TexturedQuad  {
    
	/**
	 * Passes each vertex's texture coordinate on to the fragment shader and transforms its
	 * position by one combined matrix.
	 */
	private final String vertexShader =
	        "attribute vec4 Position;\n"
	        + "uniform mat4 ModelViewProjection;\n"
	        + "attribute vec2 textureCoord;\n"
	        + "varying vec2 tCoord;\n" +
	        "void main(void)\n"
	        + "{\n"
	        + "tCoord = textureCoord;\n"
	        + "gl_Position = ModelViewProjection * Position;\n"
	        + "}\n";
	
    /**
     * The output colour is the sampled texel as it is.
     */
    private final String fragmentShader =
        "precision mediump float;\n"
                + "uniform sampler2D texture2;\n"
                + "uniform lowp vec4 Color;\n"
                + "varying vec2 tCoord;\n"
                + "void main(void)\n"
                + "{\n"
                + "gl_FragColor = texture2D(texture2,  tCoord);\n"
                + "}\n";

    private int _textureProgram = 0;
    private int _positionAttr;
    private int _texCoordAttr;
    private int _mvpUniform;
    
    private FloatBuffer vertexBuffer;			// buffer holding the vertices
    private ShortBuffer indexBuffer;			// buffer holding the indices
    /**
     * The texture name, which stays 0 until updateSize loads it.
     */
    int[] textureId = new int[] {0};
    float width = 0;
    float height = 0;
    
    void draw(float[] mvpMatrix, boolean landscape)
    {
        drawQuad(mvpMatrix);
    }
    
    private void drawQuad(float[] pMatrix)
    {
        glUseProgram(_textureProgram);
        checkGlError("glUseProgram");
        
        glUniformMatrix4fv(_mvpUniform, 1, false, pMatrix, 0);
        checkGlError("glUniformMatrix4fv");
        
        ((Buffer) vertexBuffer).position(0);
        // Vertices are interleaved as X, Y, Z, U, V floats, giving a 20-byte stride. Buffer
        // position 0 reads XYZ and position 3 reads UV from the same buffer.
        glVertexAttribPointer(_positionAttr, 3, GL_FLOAT, false, 5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer");
        glEnableVertexAttribArray(_positionAttr);
        checkGlError("glEnableVertexAttribArray");
        
        glActiveTexture(GLES20.GL_TEXTURE0);
        checkGlError("glActiveTexture");
        
        glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        checkGlError("glBindTexture");
        
        int samplerLocation = glGetUniformLocation(_textureProgram, "texture2");
        // Sampler 0 matches texture unit GL_TEXTURE0, activated above.
        glUniform1i(samplerLocation, 0);
        checkGlError("glBindTexture");
        
        ((Buffer) vertexBuffer).position(3);
        glVertexAttribPointer(_texCoordAttr, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer");
        glEnableVertexAttribArray(_texCoordAttr);
        checkGlError("glEnableVertexAttribArray");

        // The six indices form the two triangles 0-1-2 and 2-3-0 that cover the quad.
        glDrawElements(GLES20.GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, indexBuffer);
        checkGlError("glDrawElements");
     
        // The attribute arrays are disabled afterwards, so later draws with other programs do not
        // read these pointers.
        glDisableVertexAttribArray(_positionAttr);
        glDisableVertexAttribArray(_texCoordAttr);
    }
    
    /**
     * Creates a GL texture from a bitmap resource with linear filtering and repeat wrapping. It
     * decodes without density scaling, so the texture keeps the image's stored pixel size. The
     * bitmap is recycled after upload because GL holds its own copy. A zero handle from
     * glGenTextures throws.
     */
    public static int loadTexture(Context context, int resId) {

        final int[] textureHandle = new int[1];

        glGenTextures(1, textureHandle, 0);        
        
        if (textureHandle[0] != 0)
        {   
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling

            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

            // Bind to the texture in OpenGL
            glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
                            
            // Set filtering
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            
            // Set wrapping mode
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        
            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            
            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();
        }	 
        
        if (textureHandle[0] == 0)
        {
            throw new RuntimeException("Error loading texture.");
        }
        
        return textureHandle[0];
    }
    
    public TexturedQuad() {
         
    }

    public synchronized void updateSize(Context context, float width, float height, int textureResId) {
    	
    	// Nothing changes when the texture exists and the size is the same. The texture is loaded
    	// only on the first call, so later calls keep it whatever textureResId they pass.
    	if (textureId[0] != 0) {
    		if (this.width == width && this.height == height) {
    			return;
    		}
        } else {
        	textureId[0] = loadTexture(context, textureResId);
        }

        this.width = width;
        this.height = height;
                
        // The texture repeats 20 times across the width, and V is scaled so the tiles stay square.
        // Example: width 1000 and height 1500 give a tile of 50 units, so V runs to 30.
        float textureMapHeight = this.height / (this.width / 20.0f);
        
        final float[] quadVerticesDataStripItem = {
                // X, Y, Z, U, V
                0, 0f, 0f, 0.f, 0.f,
                0, height, 0f, 0.f, textureMapHeight,
                width, height, 0f, 20.f, textureMapHeight,
                width, 0f, 0f, 20.f, 0.f
        };

        final short[] indices = {
                0, 1, 2, 2, 3, 0
        };

        // glVertexAttribPointer needs direct buffers in native byte order; a float takes 4 bytes
        // and a short takes 2.
        ByteBuffer vbb = ByteBuffer.allocateDirect(quadVerticesDataStripItem.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(quadVerticesDataStripItem);
        ((Buffer) vertexBuffer).position(0);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        // A zero program id from createProgram is fatal, and the uniform and attribute locations
        // are fetched only after it succeeds.
        _textureProgram = createProgram(vertexShader, fragmentShader);
        
        if (_textureProgram == 0) {
            throw new RuntimeException("(_textureProgram == 0)");
        }
        
        //Initialize
        _mvpUniform = glGetUniformLocation(_textureProgram, "ModelViewProjection");
        
        // Retrieve Texture and Vertex hooks.
        _positionAttr = glGetAttribLocation(_textureProgram, "Position");
        _texCoordAttr = glGetAttribLocation(_textureProgram, "textureCoord");
    }
}
