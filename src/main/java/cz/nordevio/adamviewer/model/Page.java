/*
 * Holds one page of a tab: category ids, title, subtitle, link, an Image or a plain img_url,
 * content blocks, and a start date kept as text. getDateFromAsDate parses that text, and
 * getDateFromMoreNice builds on it to print a shorter form.
 */
package cz.nordevio.adamviewer.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Page {

    private List<Integer> categories;
    private String title;
    private String subtitle;
    private String dateFrom;
    private String link;
    private Image image;
    private String img_url;
    private List<Content> contentList;

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * Needs the full "yyyy-MM-dd HH:mm:ss" shape at the start of the text: a value without seconds
     * fails to parse and yields null, the same as a null field.
     */
    public Date getDateFromAsDate() {
        if (dateFrom == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateFrom);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getDateFromMoreNice() {
        Date date = getDateFromAsDate();
        if (date == null) {
            return null;
        }
        // Drops leading zeros and the seconds, so a stored time of 09:03:00 on day 05 of month 01
        // prints as 5.1.<year> 9:03.
        return new SimpleDateFormat("d.M.yyyy H:mm").format(date);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }
}
