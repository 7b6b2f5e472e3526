package model;

/** A fact about a country (fact table) with the colour of its card. */
public class Fact {
    private int id;
    private String factText;
    private String termName;
    private int color;

    /**
     * The colour is an int chosen by the caller. The id is stored but has no getter.
     */
    public Fact(int id, String factText, String termName, int color) {
        this.id = id;
        this.factText = factText;
        this.termName = termName;
        this.color = color;
    }

    public String getFactText() { return factText; }
    public String getTermName() { return termName; }
    public int getColor() { return color; }
}
