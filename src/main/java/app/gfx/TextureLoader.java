/*
 * Loads bitmaps from the app's assets into OpenGL ES 2 textures and keeps one texture id per asset
 * name in a static map, so repeated loads of one asset share a texture. loadAsset checks the map;
 * otherwise it decodes the asset, passes it to uploadBitmap and caches only nonzero ids.
 * unloadAsset deletes the GL texture and drops the entry.
 */
package app.gfx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.talsavo.bridgeTheWall.TalsavoGameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

public class TextureLoader
{
	/**
	 * Keys are the asset name prefixed with "asset_", and values are GL texture names.
	 */
	public static Map<String, Integer> cache = new HashMap<String, Integer>();
	
	public static int loadAsset(final String assetName, int wrapS, int wrapT)
	{
		final String key = "asset_" + assetName;

		if(cache.containsKey(key))
		{
			Log.d("TextureLoader", "texture available in cache!");
			return cache.get(key);
		}
		
		try (InputStream stream = TalsavoGameActivity.instance.getAssets().open(assetName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			Log.d("TextureLoader", "texture loading!");
	    	int t = uploadBitmap(bitmap, wrapS, wrapT);
	    	// A zero id means no texture name was generated; it is returned without caching, so a
	    	// later call tries again.
	    	if(t != 0)
	    		cache.put(key, t);
	    	return t;
		} catch (IOException e) {
			Log.e("TextureLoader", "texture not loaded: " + assetName, e);
			return 0;
		}
    }
	
	public static void unloadAsset(final String assetName)
	{
		String key = "asset_" + assetName;
		
		int[] textures = new int[1];
		textures[0] = cache.get(key);
		
        // GLES20 buffer calls need a direct buffer in native byte order; the position is reset to
        // 0 after put so GL reads from the start.
        IntBuffer buffer = ByteBuffer.allocateDirect(textures.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		buffer.put(textures);
        buffer.position(0);
        
        GLES20.glDeleteTextures(1, buffer);
        
        cache.remove(key);
	}
	
	public static int uploadBitmap(Bitmap bitmap, int wrapS, int wrapT)
    {
    	Log.d("TextureLoader", "loadTexture");
    	
        final int[] textureHandle = new int[1];
    	 
        GLES20.glGenTextures(1, textureHandle, 0);
    	 
        // Parameters and pixels are only set when a name was generated; otherwise 0 is returned.
        if (textureHandle[0] != 0)
        {
            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
     
            // Set filtering
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The default minification filter needs mipmaps, which are never built here, so linear
            // keeps the texture usable.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

            // Set wrapping mode
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
     
            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    	
        return textureHandle[0];
    }
}
