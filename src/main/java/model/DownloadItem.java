package model;

public class DownloadItem {
    private final int id;
    private final String imageUrl;
    /**
     * Null until load() is called.
     */
    private String fileName;

    public DownloadItem(int id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    // the file name of a download is the last path segment of its link
    public void load() {
        fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
    }

    public String getFileName() {
        return fileName;
    }
}
