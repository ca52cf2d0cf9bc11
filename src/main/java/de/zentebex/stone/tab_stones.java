/*
 * Holds one stone record as plain fields with getters and setters, built through one of several
 * constructors that differ in which optional fields they set. Its two joined strings are what the
 * list and gallery adapters search: toString for full search and filterString for the short one.
 * Fields a constructor does not set keep their Java defaults.
 */
package de.zentebex.stone;

public class tab_stones {
    private long id;
    private String datum;
    private String name;
    private String lagerplatz;
    private String kategorie;
    private String beschreibung;
    private byte[] myImage;
    private String imageURI;
    private int secureStone;
    /**
     * Both are boxed Float, so preis stays null unless the first constructor or setPreis sets it.
     */
    private Float preis;
    private Float rating;

    /**
     * Leaves every reference field null, id and secureStone 0.
     */
    public tab_stones(){
    }

    /**
     * The only constructor that sets preis; the float rating is boxed into the Float field.
     */
    public tab_stones(long id, String datum, String name, String lagerplatz, String kategorie,
                      String beschreibung, byte[] myImage, String imageURI, Float preis, int secureStone, float rating) {
        this.id = id;
        this.datum = datum;
        this.name = name;
        this.lagerplatz = lagerplatz;
        this.kategorie = kategorie;
        this.beschreibung = beschreibung;
        this.myImage=myImage;
        this.imageURI=imageURI;
        this.preis =preis;
        this.secureStone=secureStone;
        this.rating =rating;
    }

    /**
     * preis stays null.
     */
    public tab_stones(long id, String datum, String name, String lagerplatz, String kategorie,
                      String beschreibung, byte[] myImage, String imageURI, int secureStone, float rating) {
        this.id = id;
        this.datum = datum;
        this.name = name;
        this.lagerplatz = lagerplatz;
        this.kategorie = kategorie;
        this.beschreibung = beschreibung;
        this.myImage=myImage;
        this.imageURI=imageURI;
        this.secureStone=secureStone;
        this.rating=rating;
    }

    /**
     * secureStone stays 0 and preis null, so the list adapter shows such a stone with the
     * non-secure colours.
     */
    public tab_stones(long id, String datum, String name, String lagerplatz, String kategorie,
                      String beschreibung, byte[] myImage, String imageURI, float rating) {
        this.id = id;
        this.datum = datum;
        this.name = name;
        this.lagerplatz = lagerplatz;
        this.kategorie = kategorie;
        this.beschreibung = beschreibung;
        this.myImage=myImage;
        this.imageURI=imageURI;
        this.rating=rating;
    }


    public long getId() {
        return id;
    }

    /**
     * The int argument is widened to long on assignment.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getDatum() {
        return datum;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLagerplatz() {
        return lagerplatz;
    }

    public void setLagerplatz(String lagerplatz) {
        this.lagerplatz = lagerplatz;
    }

    public String getKategorie() {
        return kategorie;
    }

    public void setKategorie(String kategorie) {
        this.kategorie = kategorie;
    }

    public String getBeschreibung() {
        return beschreibung;
    }

    public void setBeschreibung(String beschreibung) {
        this.beschreibung = beschreibung;
    }

    /**
     * Returns the stored array itself, so changes through it are seen by every holder of this
     * object.
     */
    public byte[] getImage() {return myImage; }

    public void setImage(byte[] myImage) {this.myImage=myImage; }

    public String getImageURI() { return imageURI; }

    public void setImageURI(String imageURI) { this.imageURI = imageURI; }

    public int getSecureStone() { return secureStone; }

    public void setSecureStone(int secureStone) { this.secureStone = secureStone; }

    public Float getPreis() { return preis; }

    public void setPreis(Float preis) { this.preis = preis; }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        // Full-search text joined with "_x_"; for example name "Quartz", place "A1", category
        // "Gem", description "Clear", URI "p.jpg" and rating 4.5 give
        // "Quartz_x_A1_x_Gem_x_Clear_x_p.jpg_x_4.5", and a null field appears as "null".
        return name + "_x_" + lagerplatz + "_x_" + kategorie + "_x_" + beschreibung + "_x_" + imageURI + "_x_" +rating ;
    }

    public String filterString() {
        // Short search text without description and image URI; the same stone gives
        // "Quartz_x_A1_x_Gem_x_4.5", so a search for "clear" no longer matches it.
        return name + "_x_" + lagerplatz + "_x_" + kategorie + "_x_" + rating;
    }
}
