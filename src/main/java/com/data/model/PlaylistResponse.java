package com.data.model;

import java.util.List;

/**
 * A song list. A user playlist is stored as JSON (its name in desc, its creation time in time); a
 * list or search reply of the content server carries one page in data, null when the page is empty.
 */
public class PlaylistResponse {
    private List<Data> data;
    private String desc;
    private String cover;
    private String creator;
    private int total;
    private String tag;
    private String remark;
    private long time;

    public PlaylistResponse(List<Data> data, String desc, String cover, String creator, int total,
                            String tag, String remark, long time) {
        this.data = data;
        this.desc = desc;
        this.cover = cover;
        this.creator = creator;
        this.total = total;
        this.tag = tag;
        this.remark = remark;
        this.time = time;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public long getTime() {
        return time;
    }

    /** One song or ring; isPlaying is the in-memory mark the lists toggle. */
    public static class Data {
        private String id;
        private String title;
        private String singer;
        private String imgurl;
        private String audiourl;
        private boolean isPlaying;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSinger() {
            return singer;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getAudiourl() {
            return audiourl;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public boolean getPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }
    }
}
