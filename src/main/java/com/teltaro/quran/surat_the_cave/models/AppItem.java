/*
 * Plain data holder for one entry of the other-apps list: title, description, image URL, package
 * name and a deny-country value. Each has a getter and a setter that store values without checks.
 * AppAdapter reads only the title and the image URL.
 */
package com.teltaro.quran.surat_the_cave.models;

public class AppItem {

    private String denyCountry, imageUrl, packageName, description, title;

    public String getDenyCountry() {
        return denyCountry;
    }

    public void setDenyCountry(String denyCountry) {
        this.denyCountry = denyCountry;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
