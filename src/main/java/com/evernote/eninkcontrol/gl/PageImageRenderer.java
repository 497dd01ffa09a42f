/*
 * Owns the GL shader program for mixed image drawing, a curve-shadow texture and a name-keyed
 * cache of page texture ids. The constructor issues GL calls, so it must run on the GL thread with
 * a current context, as PageRenderer does in onSurfaceCreated. setPageKey drops the cached page
 * textures whenever the page identity changes. clearCache deletes them from GL, and it deletes the
 * shadow texture too when asked.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.GlUtil;
import app.ink.InkViewHost;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class PageImageRenderer  {
	
	/**
	 * Holds one GL texture name; 0 means none, and such entries are skipped when deleting.
	 */
	class TextureEntry {
		public int textureId;
	}
	
    private Context context;
    
    private int _shaderProgram = 0;
    private int _positionAttr;
    private int _textureCoordAttr;
    private int _projectionUniform;
    private int _modelViewUniform;
    private int _isTextureUniform;
    private int _samplerUniform;
    private int _colorUniform;
    private int shadowTexture;

    private String          cachedPageKey;
    private long            cachedPageId;
    private InkViewHost     controller;

    private PUSizeF pageSize = new PUSizeF();

    float []    modelViewMatrix   = new float[16];
    
    /**
     * Maps a name to its texture; entries are removed only by clearCache.
     */
    Map<String, TextureEntry> textureEntries = new HashMap<>();

    /**
     * Constructor.  Initialize the Matrix.
     */
    public PageImageRenderer(Context context, InkViewHost controller) {
        this.context = context;
        this.controller = controller;
        
        loadShaders(context);
        
        loadShadowTexture();
        
        Matrix.setIdentityM(modelViewMatrix, 0);
    }

    /**
     * Clear all cached textures
     */
    public void clearCache(boolean clearShadow) {
    	// A one-slot array, reused for each glDeleteTextures call because that call takes an
    	// array.
    	int[] textureIds = new int[] {0};
    	
    	for (TextureEntry e: textureEntries.values()) {
    		if (e.textureId != 0) {
    			textureIds[0] = e.textureId;

                GLES20.glDeleteTextures(1, textureIds, 0);
    		}
    	}
    	
    	textureEntries.clear();

        // Page changes pass false, so the shadow survives them; only a true flag deletes it and
        // resets the id to 0 so loadShadowTexture can load it again.
        if (clearShadow && shadowTexture != 0) {
            textureIds[0] = shadowTexture;
            GLES20.glDeleteTextures(1, textureIds, 0);
            shadowTexture = 0;
        }
    }  
    
    synchronized void loadShaders(Context context) {
        // Compiles the program only on the first call, and a zero result from GlUtil is fatal. The
        // attribute and uniform locations are looked up once here, so drawing needs no name
        // lookups.
        if (_shaderProgram == 0) {
            _shaderProgram = GlUtil.createProgramFromResources(context, R.raw.simple_mixed_image_vshader, R.raw.simple_mixed_image_pshader);

            if (_shaderProgram == 0) {
                throw  new RuntimeException("PageImageRenderer: (_shaderProgram == 0)");
            }

            _positionAttr = GLES20.glGetAttribLocation(_shaderProgram, "Position");
            _textureCoordAttr = GLES20.glGetAttribLocation(_shaderProgram, "TextureCoord");
            _projectionUniform = GLES20.glGetUniformLocation(_shaderProgram, "Projection");
            _modelViewUniform = GLES20.glGetUniformLocation(_shaderProgram, "ModelView");
            _isTextureUniform = GLES20.glGetUniformLocation(_shaderProgram, "IsTexture");
            _samplerUniform = GLES20.glGetUniformLocation(_shaderProgram, "Sampler");
            _colorUniform = GLES20.glGetUniformLocation(_shaderProgram, "Color");
        }
    }

    public void loadShadowTexture() {
        if (shadowTexture == 0) {
            // Failure is only logged and leaves shadowTexture at 0, so a later call tries again.
            shadowTexture = GlUtil.loadTexture(context, R.raw.curveshadow_png, pageSize, false);

            if (shadowTexture == 0) {
                TagLogger.verbose("============= _loadShadowTexture(): failed to load shadow from resource");
            }
        }
    }

    void setPageKey(long id, String key) {
        // A non-positive id or a null key clears the cached identity and the page textures but
        // keeps the shadow. Example: setPageKey(5, "a") called twice clears only once; a following
        // setPageKey(6, "a") clears again because the id differs.
        if (id <=0 || key == null) {
            cachedPageId = 0;
            cachedPageKey = null;
            clearCache(false);
            return;
        }

        if (id == cachedPageId && key.equals(cachedPageKey)) {
            return;
        }

        clearCache(false);

        cachedPageId = id;
        cachedPageKey = key;
    }
}
