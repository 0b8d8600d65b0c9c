// Stand-in for the renderer's display object: a node of a display tree with a name, a parent, a position,
// a scale, visibility and a colour transform; nothing is drawn.
package rs.lib.mp.pixi;

public class DisplayObject {
    private String name;
    private DisplayObjectContainer parent;
    private float x;
    private float y;
    private float scale = 1f;
    private boolean visible = true;
    private boolean disposed;
    private float[] colorTransform;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    /** Moves the object from its parent's children to the new parent's. */
    public void setParent(DisplayObjectContainer value) {
        if (parent == value) return;
        if (parent != null) parent.children.remove(this);
        parent = value;
        if (value != null) value.children.add(this);
    }

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        scale = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    public void setColorTransform(float[] value) {
        colorTransform = value;
    }

    /** The object's colour transform, created on first request. */
    public float[] requestColorTransform() {
        if (colorTransform == null) colorTransform = new float[] {1f, 1f, 1f, 1f};
        return colorTransform;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        setParent(null);
    }
}
