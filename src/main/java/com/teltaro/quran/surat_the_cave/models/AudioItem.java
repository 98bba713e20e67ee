package com.teltaro.quran.surat_the_cave.models;

/**
 * State for one audio row. AudioAdapter rewrites order to the 1-based list position after each
 * move, and playing picks the stop icon and the highlight.
 */
public class AudioItem {

    private String title, imagePath, subtitle, author;
    private int order, duration;
    private boolean playing, locked;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Ignores its argument and changes nothing; setOrder is what updates order.
     */
    public void notifyOrderChanged(int order){

    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLocked(boolean locked){

        this.locked = locked;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrder() {
        return order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying(){

        return playing;
    }

    public boolean isLocked(){

        return locked;
    }
}
