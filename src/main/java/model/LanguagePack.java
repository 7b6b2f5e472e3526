package model;

/** An audio language package being downloaded or updated. */
public class LanguagePack {
    /**
     * The name is the only state, and it cannot change after construction.
     */
    private String name;

    public LanguagePack(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
