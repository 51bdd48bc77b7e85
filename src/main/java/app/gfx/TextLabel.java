/*
 * Draws one line of text as a row of textured quads, one per character, cut from a font strip
 * texture. The constructor builds one vertex buffer per charset glyph and a shared index buffer.
 * It then loads the texture through TextureLoader and calls layout. layout turns text into glyph
 * indices and derives the anchor x and y from originX, originY, type, textAlign and scale. draw
 * reuses those results, so layout must run again after text, scale or origin change.
 */
package app.gfx;

import app.assets.GameRenderer;
import support.mesh.MeshBuffers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextLabel
{
	/**
	 * Indexed by position in charset; draw reads each buffer as interleaved vertices of 3 position
	 * floats then 2 texture floats, a 20-byte stride.
	 */
	public FloatBuffer[] glyphBuffers;
	public ShortBuffer indexBuffer;
	public int textureId;
	public int[] glyphIndices;
	public float glyphWidth;
	public float glyphHeight;
	public String assetName;
	public String charset;
	
	public float alpha = 1f;
	public float x = 0;
	public float y = 0;
	/**
	 * Horizontal anchor mode read by layout: 1 starts the text at originX, 2 ends it there, 5
	 * centres it; any other value leaves x as it was.
	 */
	public int type = 1;
	public float scale = 1;
	public int textAlign = 3;
	public String text = "";
	public boolean enabled = true;
	public float textWidth = 0;
	
	public float originX = 0;
	public float originY = 0;
	
	public TextLabel (float originX, float originY, String text, String charset, String assetName, float xOffset, float yOffset, float letterWidth, float letterHeight, int type, int textAlign)
	{
		this.originX = originX;
		this.originY = originY;
		
		this.text = text;
		glyphWidth = letterWidth;
		glyphHeight = letterHeight;
		this.type = type;
		this.textAlign = textAlign;
		
		this.assetName = assetName;
		this.charset = charset;

		// initialize buffers
 		glyphBuffers = new FloatBuffer[charset.length()];

		for(int i = 0; i < glyphBuffers.length; i++)
		{
			final RectF screenText = new RectF(0, 0, glyphWidth, glyphHeight);	
			// Glyph i maps to the i-th cell of width glyphWidth in the texture, so charset order
			// must match the cell order; for example, glyphWidth 16 gives glyph 2 the span 32 to
			// 48.
			final RectF texDim = new RectF(i * glyphWidth, 0, i * glyphWidth + glyphWidth, glyphHeight);
 			glyphBuffers[i] = MeshBuffers.createVertexBuffer(screenText, texDim, new PointF(xOffset, yOffset));
		}
		
		indexBuffer = MeshBuffers.createIndexBuffer();

		loadTexture();
		
		layout();
	} 

	
	public final void layout()
	{
		final int len = text.length();
		glyphIndices = new int[len];
		
		// map each character to its glyph in the charset, unknown characters use the first glyph
		for(int i = 0; i < len; i++)
		{
			final char character = text.charAt(i);
			final int index = charset.indexOf(character);
			glyphIndices[i] = index < 0 ? 0 : index;
		}

		// Unscaled width; for example, 3 characters of width 10 give 30, and with scale 2 and type
		// 2, x becomes originX minus 60.
		textWidth = len * glyphWidth;

		switch(type)
		{
			case 1:
				x = originX;
				break;
				
			case 2:
				x = originX - textWidth * scale;
				break;
			case 5:
				x = originX - (textWidth * scale)/2;
				break;
		}
		
		// textAlign 3 puts y at originY, 4 shifts it down by the scaled glyph height, and 5 by
		// half of it; other values keep the previous y.
		switch(textAlign)
		{
			case 3:
				y = originY;
				break;
			case 4:
				y = originY - glyphHeight * scale;
				break;
			case 5:
				y = originY - (glyphHeight * scale)/2;
				break;
		}
	}
	
	/**
	 * Same call as loadTexture; because loadAsset answers from its cache, this only uploads again
	 * after the asset was unloaded.
	 */
	public void reloadTexture()
	{
		textureId = TextureLoader.loadAsset(assetName, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
	}
	
	public void draw(GameRenderer renderer)
	{
		for(int i = 0; i < glyphIndices.length; i++)
		{
			// Pass in the position information
			glyphBuffers[glyphIndices[i]].position(0);
			// glVertexAttribPointer reads from the buffer's current position, so position 0
			// selects the xyz floats and position 3 below selects the uv floats of the same
			// vertices.
			GLES20.glVertexAttribPointer(renderer.positionAttrib, 3, GLES20.GL_FLOAT, false, 20, glyphBuffers[glyphIndices[i]]);
 	
	        // Pass in the texture coordinate information
	        glyphBuffers[glyphIndices[i]].position(3);
	        GLES20.glVertexAttribPointer(renderer.texCoordsAttrib, 2, GLES20.GL_FLOAT, false, 20, glyphBuffers[glyphIndices[i]]);
 	         
	        Matrix.setIdentityM(renderer.modelMatrix, 0);
	    	// Each glyph is shifted by its index times the scaled glyph width, so the glyphs sit
	    	// side by side starting at x.
	    	Matrix.translateM(renderer.modelMatrix, 0, x + i * glyphWidth * scale, y, 1);
	    	
	        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix, 0, renderer.modelMatrix, 0);
	        Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.projectionMatrix, 0, renderer.modelViewMatrix, 0);
	        // Multiplying on the right makes the scale act on model coordinates before the
	        // translation, so offsets are not scaled twice; z is scaled to 0.
	        Matrix.scaleM(renderer.mvpMatrix, 0, scale, scale, 0);
	        GLES20.glUniformMatrix4fv(renderer.matrixUniform, 1, false, renderer.mvpMatrix, 0);
	        
	        // alpha
	        GLES20.glUniform1f(renderer.alphaUniform, alpha);
	        
	        // Bind the font texture.
	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	
	        // Tell the texture uniform sampler to use texture unit 0.
	        GLES20.glUniform1i(renderer.textureUniform, 0);

	        // Six indices from the shared buffer form the quad as two triangles.
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		}	
	}
	
	public final void loadTexture()
	{
		textureId = TextureLoader.loadAsset(assetName, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
	}
}
