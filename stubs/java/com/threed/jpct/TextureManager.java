// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();
	private final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	public void compress() {
	}
}
