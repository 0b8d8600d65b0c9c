// Stand-in for the renderer's sprite: a display object showing a texture; nothing is drawn.
package rs.lib.mp.pixi;

public class Sprite extends DisplayObject {
    private Texture texture;

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture value) {
        texture = value;
    }
}
