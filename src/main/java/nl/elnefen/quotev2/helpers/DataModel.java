package nl.elnefen.quotev2.helpers;

/**
 * One row of a list: an article (exclusive and breaking are "1" when set) or a video.
 */
public class DataModel {

    private String title, text, image, id, exclusive, breaking;

    public DataModel(String title, String text, String image, String id, String exclusive, String breaking) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.id = id;
        this.exclusive = exclusive;
        this.breaking = breaking;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getExclusive() {
        return exclusive;
    }

    public String getBreaking() {
        return breaking;
    }
}
