/*
 * Mutable data holder for one audio track: title, author, asset image path, file name, list order,
 * last position, and playing and looping flags. AudioAdapter reads the title, author, image path,
 * order and playing flag to draw each card, and rewrites the order after a drag. Setters store
 * values without checks.
 */
package com.teltaro.quran.surat_the_cave.models;

public class AudioItem {

    private String title, imagePath, author, fileName;
    /**
     * order is 1-based once AudioAdapter.onItemMoved has renumbered the list; until then a new
     * item keeps the int default 0.
     */
    private int order, lastPosition;
    private boolean playing, looping;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void notifyOrderChanged(int order){

    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLooping(boolean looping){

        this.looping = looping;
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

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getOrder() {
        return order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying(){

        return playing;
    }

    public boolean isLooping(){

        return looping;
    }
}
