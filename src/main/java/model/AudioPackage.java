/*
 * Holds one row either as a full word record with audio, phonetic and image names or as just a
 * name; the half of the fields that the chosen constructor does not take keeps its defaults.
 */
package model;

/** A phrasebook word (ld_word row) or, with a name only, an audio language package. */
public class AudioPackage {
    private int id;
    private String word;
    private String rendering;
    private String phonetic;
    private String audioFile;
    /**
     * Only the exact value 1 unlocks; 0 or any other number, say 2, leaves the word locked.
     */
    private int sample;
    private String imageName;
    private boolean favourite;
    private String name;

    /**
     * Leaves sample at 0, so an item made this way reports isUnlocked false and getId 0.
     */
    public AudioPackage(String name) {
        this.name = name;
    }

    public AudioPackage(int id, String word, String rendering, String phonetic, String audioFile, int sample,
                        String imageName, boolean favourite) {
        this.id = id;
        this.word = word;
        this.rendering = rendering;
        this.phonetic = phonetic;
        this.audioFile = audioFile;
        this.sample = sample;
        this.imageName = imageName;
        this.favourite = favourite;
    }

    public int getId() { return id; }
    public String getWord() { return word; }
    public String getRendering() { return rendering; }
    public String getPhonetic() { return phonetic; }
    public String getAudioFile() { return audioFile; }
    public String getImageName() { return imageName; }
    public String getName() { return name; }
    /** Sample words (is_sample = 1) are open to every user. */
    public boolean isUnlocked() { return sample == 1; }
    public boolean isFavourite() { return favourite; }
    /**
     * Changes only this object's flag; nothing here writes it back anywhere.
     */
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
}
