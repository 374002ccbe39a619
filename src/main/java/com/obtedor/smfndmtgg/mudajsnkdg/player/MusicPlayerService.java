/*
 * Plays a list of tracks with one MediaPlayer inside a bound service, picks the next track by play
 * mode, and reports progress to registered listeners. Clients call PlayerBinder, which forwards to
 * the inner methods. startPlayback asks for audio focus and passes the current item to playItem.
 * The needsPrepare flag links these steps: when it is set, playItem loads the source
 * asynchronously, and the prepared callback calls playItem again to start it. A handler message
 * that reposts itself then sends position and duration once a second, and completion, errors and
 * focus changes all feed back into this same path.
 */
package com.obtedor.smfndmtgg.mudajsnkdg.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.data.model.PlaylistResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.common.MusicMapper;
import app.util.common.KeyValueStore;
import core.stats.common.playback.counter.PlaybackStats;

public class MusicPlayerService extends Service {

    public MediaPlayer mediaPlayer;
    public PlayerBinder binder;
    /**
     * True means the next playItem must reset and reload the source, and false means the prepared
     * player can simply resume. Every path that selects a track sets it, and only
     * pausePlaybackInner clears it.
     */
    public boolean needsPrepare;
    // 4212 列表循环, 4313 单曲循环, 4414 随机播放
    public int playMode = 4212;
    /**
     * Refilled in place by the setPlaylist methods, so the reference returned by getPlaylist keeps
     * following later changes.
     */
    public List<PlaylistResponse.Data> playlist;
    public PlaylistResponse.Data currentData;
    /**
     * Added to and removed from through the binder, and each notifying loop iterates this list
     * directly.
     */
    public List<PlaybackListener> listeners;
    public AudioManager audioManager;
    /**
     * Set only when a transient or duck loss paused playback, so a later focus gain resumes only
     * in that case.
     */
    public boolean pausedByFocus;

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message 66 reads position and duration in milliseconds and passes them to every
            // listener.
            if (msg.what == 66) {
                long currentPosition = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();
                for (PlaybackListener listener : listeners) {
                    listener.onProgress(currentPosition, duration);
                }
                // The tick reposts itself every 1000 ms. Only removeMessages(66) stops it, which
                // happens in playItem, prepareSource, onDestroy and the error listener.
                sendEmptyMessageDelayed(66, 1000L);
            }
        }
    };


    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Counted for every completion in any mode, before the next track is chosen.
            PlaybackStats.completedCount++;
            //完成后 下一首 区分播放模式

            switch (playMode) {

                // Single-loop mode replays the same item. needsPrepare is set so it is prepared
                // again from the start.
                case 4313:
                    //循环播放
                    needsPrepare = true;
                    startPlayback();
                    break;
                default:
                    // List loop and random both go through playNext, which either wraps around or
                    // picks at random.
                    playNext();
                    break;

            }
        }
    };

    public final void initPlaylist() {
        playlist = new ArrayList<>();
        if (playlist.size() > 0) {
            currentData = playlist.get(0);
            needsPrepare = true;
        }
    }


    public final void playNext() {
        Log.d("MusicPlayerService", "playNextInner: 当前播放类型" + playMode);
        // With no list there is nothing to move to.
        if (playlist.isEmpty()) return;
        if (playMode == 4414) {
            //随机播放
            int next = new Random().nextInt(playlist.size());
            currentData = playlist.get(next);
        } else {
            // If currentData is not in the list, indexOf returns -1, which passes the check below
            // and selects index 0.
            int index = playlist.indexOf(currentData);
            Log.d("MusicPlayerService", "当前位置----" + index);
            if (index < playlist.size() - 1) {
                //如果不是列表的最后一首
                currentData = playlist.get(index + 1);
            } else {
                // Wraps from the last item to the first: with 3 items, index 2 moves to index 0.
                currentData = playlist.get(0);
            }
        }

        needsPrepare = true;
        startPlayback();
    }

    /**
     * Clearing needsPrepare is what lets togglePlayPause resume the same track instead of reloading
     * it.
     */
    public final void pausePlaybackInner() {
        mediaPlayer.pause();
        for (PlaybackListener listener : listeners) {
            listener.onPause();
        }
        needsPrepare = false;

    }

    public final void prepareSource(PlaylistResponse.Data currentData) {
        try {
            // reset() returns a player that already had a source to the idle state, so
            // setDataSource can be called again. prepareAsync() loads off this thread, and the
            // prepared listener starts the track. No progress is read while it loads.
            progressHandler.removeMessages(66);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(currentData.getAudiourl()));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public final void seekToInner(int progress) {
        // progress is in milliseconds, the same unit that onProgress reports.
        mediaPlayer.seekTo(progress);
    }

    public final PlaylistResponse.Data getCurrentDataInner() {
        return currentData;
    }

    public final int getPlayModeInner() {
        return playMode;
    }


    /**
     * Selects a track without starting it. needsPrepare makes the next startPlayback prepare it. pos
     * must be a valid index, or get() throws.
     */
    public final void setPlaylistAndSelectInner(int pos, List<PlaylistResponse.Data> newList) {
        playlist.clear();
        playlist.addAll(newList);
        currentData = playlist.get(pos);
        needsPrepare = true;
        // The chosen track is saved here as JSON under currentMusic, because nothing plays yet for
        // playItem to save it.
        KeyValueStore.put("currentMusic", MusicMapper.toJson(currentData));
    }

    public final void setPlaylistAndPlayInner(int pos, List<PlaylistResponse.Data> newList) {
        playlist.clear();
        playlist.addAll(newList);
        currentData = playlist.get(pos);
        needsPrepare = true;
        // No save is needed here, because playItem stores the track when startPlayback reaches it.
        startPlayback();
    }

    public final void playPreviousInner() {
        if (playlist.isEmpty()) return;
        if (playMode == 4414) {
            //随机播放
            int previous = new Random().nextInt(playlist.size());
            currentData = playlist.get(previous);
        } else {
            // With 3 items, index 0 wraps to index 2. If currentData is not in the list, indexOf
            // is -1, neither branch runs, and the same item is prepared again.
            int curIndex = playlist.indexOf(currentData);
            if (curIndex - 1 >= 0) {
                currentData = playlist.get(curIndex - 1);
            } else if (curIndex == 0) {
                currentData = playlist.get(playlist.size() - 1);
            }

        }

        needsPrepare = true;
        startPlayback();
    }

    public final void setPlayModeInner(int mode) {
        this.playMode = mode;
    }

    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 重新获得焦点，重新播放
                    if (!mediaPlayer.isPlaying() && pausedByFocus) {
                        pausedByFocus = false;
                        startPlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 长时间失去焦点，停止播放；注意：不要释放资源，用户可能再次用播放器
                    if (mediaPlayer.isPlaying()) {
                        // Cleared so that a later gain does not restart playback by itself.
                        pausedByFocus=false;
                        pausePlaybackInner();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 短暂性丢失焦点，暂停播放
                    if (mediaPlayer.isPlaying()) {
                        pausePlaybackInner();
                        pausedByFocus = true;
                    }
                    break;
                // Ducking is handled like a transient loss: playback pauses instead of getting
                // quieter.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 瞬间丢失焦点，暂停播放
                    if (mediaPlayer.isPlaying()) {
                        pausePlaybackInner();
                        pausedByFocus = true;
                    }
                    break;
            }
        }
    };

    public final void startPlayback() {
        // Requests long-term music focus on every start and registers audioFocusListener for later
        // changes.
        audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Falls back to the first item when nothing is selected yet. With an empty list,
        // currentData stays null and playItem returns at once.
        if( currentData==null&&playlist.size()>0)
        {
            currentData=playlist.get(0);
            needsPrepare=true;
        }
        playItem(currentData, needsPrepare);

    }


    public final boolean isPlayingInner() {
        return mediaPlayer.isPlaying();
    }

    public List<PlaylistResponse.Data> getPlaylist() {
        return playlist;
    }

    public interface PlaybackListener {
        void onTrackChanged(PlaylistResponse.Data data);

        void onProgress(long progress, long duration);

        void onPause();
    }

    /**
     * needsPrepare decides whether the source is reloaded. When it is true, the track is reset and
     * prepared from its URL, and the prepared listener calls this again with false. When it is
     * false, start() resumes the prepared track from where it was paused. The flag then ends up
     * true, so only a pause makes the next start a resume.
     */
    public final void playItem(PlaylistResponse.Data data, boolean needsPrepare) {
        if (data == null) return;
        Log.d("MusicPlayerService", "playMusicItem: 当前的音乐" + currentData.getTitle());
        KeyValueStore.put("currentMusic", MusicMapper.toJson(data));
        //重新准备资源
        if (needsPrepare) {
            prepareSource(data);
            return;
        }
        // Reached only with a prepared source, either from the prepared listener or after a pause.
        mediaPlayer.start();
        for (PlaybackListener listener : listeners) {
            listener.onTrackChanged(data);
        }

        // Set back so that any later start without a pause reloads the track.
        this.needsPrepare = true;
        // Removing first keeps a single tick chain, so a resume does not start a second
        // once-a-second loop.
        progressHandler.removeMessages(66);
        progressHandler.sendEmptyMessage(66);

    }


    /**
     * A source that fails to load or play leaves the player idle and shows as paused; the next
     * start loads the track again.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // reset() returns the player to idle so prepareSource can set a source again.
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mp.reset();
            progressHandler.removeMessages(66);
            for (PlaybackListener listener : listeners) {
                listener.onPause();
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the one binder created in onCreate.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlaylist();
        listeners = new ArrayList<>();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        // When async preparation finishes, currentData is started with false, so playItem skips
        // the reload.
        mediaPlayer.setOnPreparedListener(mp -> playItem(currentData, false));
        mediaPlayer.setOnErrorListener(errorListener);
        binder = new PlayerBinder();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the MediaPlayer cannot be used again. The pending tick and the focus
        // registration are also dropped so neither calls back into it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        playlist.clear();
        listeners.clear();
        progressHandler.removeMessages(66);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Each client method forwards to the service's inner method or field with no extra checks.
     */
    public class PlayerBinder extends Binder {
        public void setPlaylistAndSelect(int index, List<PlaylistResponse.Data> list) {
            setPlaylistAndSelectInner(index, list);
        }

        public void removeListener(PlaybackListener listener) {
            listeners.remove(listener);
        }

        /**
         * needsPrepare inside playItem decides the outcome: after a pause this resumes the track,
         * otherwise it prepares the current item again.
         */
        public void togglePlayPause() {
            if (mediaPlayer.isPlaying()) {
                pausePlaybackInner();
            } else {
                startPlayback();
            }
        }

        public void seekTo(int progress) {
            seekToInner(progress);
        }

        public void setPlaylistAndPlay(int index, List<PlaylistResponse.Data> list) {
            setPlaylistAndPlayInner(index, list);
        }

        public void setPlayMode(int mode) {
            setPlayModeInner(mode);
        }


        public List<PlaylistResponse.Data> getPlaylist() {
            // Returns the service's own list object, so clients see later changes to it.
            return MusicPlayerService.this.getPlaylist();
        }

        public int getPlayMode() {
            return playMode;
        }

        public PlaylistResponse.Data getCurrentData() {
            return currentData;
        }

        public boolean isPlaying() {
            return isPlayingInner();
        }


        public void addListener(PlaybackListener listener) {
            listeners.add(listener);
        }

        public void playPrevious() {
            playPreviousInner();
        }

        public void playNext() {
            MusicPlayerService.this.playNext();
        }


    }
}
