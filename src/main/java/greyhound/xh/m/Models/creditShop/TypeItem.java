/*
 * Holds the data for one credit shop card: a credit amount, a name, a description, a type string,
 * disabled and visible flags, and two raw resource ids. The id and type are set only through the
 * constructor and have no getters. Only the description and the two flags can change after
 * construction.
 */
package greyhound.xh.m.Models.creditShop;

/**
 * One credit shop card: its credits, texts, state and the Lottie raws shown when enabled or
 * disabled.
 */
public class TypeItem {
    private int id;
    private int credits;
    private String name;
    private String description;
    private String type;
    private boolean disabled;
    private boolean visible;
    private int rawId;
    private int rawIdOff;

    /**
     * Arguments are stored exactly as given and nothing is validated, so credits may be any int
     * and any string may be null.
     */
    public TypeItem(int id, int credits, String name, String description, String type, boolean disabled, boolean visible, int rawId, int rawIdOff) {
        this.id = id;
        this.credits = credits;
        this.name = name;
        this.description = description;
        this.type = type;
        this.disabled = disabled;
        this.visible = visible;
        this.rawId = rawId;
        this.rawIdOff = rawIdOff;
    }

    public int getCredits() {
        return credits;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getRawId() {
        return rawId;
    }

    public int getRawIdOff() {
        return rawIdOff;
    }
}
