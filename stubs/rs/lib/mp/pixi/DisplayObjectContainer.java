// Stand-in for the renderer's container: a display object with children in drawing order.
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisplayObjectContainer extends DisplayObject {
    final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(DisplayObject child) {
        child.setParent(this);
    }

    public void removeChild(DisplayObject child) {
        if (child.getParent() == this) child.setParent(null);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    public void sortChildren(Comparator<DisplayObject> comparator) {
        children.sort(comparator);
    }
}
