/*
 * Holds a name, a value and an integer type in public mutable fields; the constructor only assigns
 * them.
 */
package greyhound.xh.m.Models;

/**
 * One named parameter of a NavigationModel.
 */
public class NavigationModelObject {
    public String name;
    public Object value;
    public int type;

    public NavigationModelObject(String name, Object value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
