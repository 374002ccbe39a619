package app.download.ui;

/** One download: its url and how far it has got, in percent. */
public class DownloadTask {
    private final String url;
    private float progress;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public float getProgress() {
        return progress;
    }

    void setProgress(float progress) {
        this.progress = progress;
    }
}
