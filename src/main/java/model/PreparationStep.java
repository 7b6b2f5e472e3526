package model;

/** One preparation step of a contributed recipe. */
public class PreparationStep {
    private String description;
    private String imageName;

    /**
     * The image name is stored, but only the description is exposed.
     */
    public PreparationStep(String description, String imageName) {
        this.description = description;
        this.imageName = imageName;
    }

    public String getDescription() { return description; }
}
