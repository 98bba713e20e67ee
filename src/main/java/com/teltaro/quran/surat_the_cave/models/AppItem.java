package com.teltaro.quran.surat_the_cave.models;

/**
 * Plain data holder in which every field starts null. AppAdapter reads only title and imageUrl,
 * and treats a null or empty imageUrl as no image.
 */
public class AppItem {

    private String description, imageUrl, iconUrl, category, title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
