/*
 * Records microphone audio as a series of AAC/MPEG-4 segment files, then joins their sound tracks
 * into one file with mp4parser. Each startRecord/pauseRecord pair writes one segment. A tick
 * thread started by the constructor counts 100 ms steps while isRunning is true and posts them to
 * ADhandler. ADhandler reports progress to the listener and, at the time limit, stops recording
 * and merges the segments. The caller's handler gets what 11 with the merged path on success, or 3
 * on failure. isRunning, current_time, all_time and finish are shared between the tick thread and
 * the handler's thread.
 */
package com.norvetro.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioRecordUtils {

    String path_name;
    /**
     * This counter is incremented before use, so the first segment is path_name + "1.mp4", the
     * second path_name + "2.mp4", and so on.
     */
    int segmentIndex = 0;
    MediaRecorder mRecorder;
    Handler mhandler;
    volatile boolean isRunning = false;
    boolean isBigTime = false;
    /**
     * The limit is in 100 ms ticks: the constructor turns seconds into ticks, so 60 becomes 600.
     */
    volatile int all_time = 0;
    volatile int current_time = 0;
    volatile boolean finish = false;
    /**
     * Segment paths are kept in recording order, and append_ merges them in that order.
     */
    ArrayList<String> recordedPaths;
    OnRecordVoiceTimeChangeListener timeListener = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. That
     * thread must have one, and both message types from the tick thread run there.
     */
    private Handler ADhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // stopRecord runs while isBigTime is still false, so it really stops and releases
                // the recorder before onComplete merges the files. Setting isBigTime last then
                // blocks any further startRecord.
                case 1: // 录音时长已到
                    isRunning = false;
                    stopRecord(true);
                    onComplete();
                    isBigTime = true;
                    break;

                case 2: // 时间改变
                    if (timeListener != null) {
                        // Ticks are converted with integer math. For example, current_time 25
                        // gives 2 s, 2500 ms, 25 ticks, and all_time as the maximum.
                        timeListener.OnTimeChangeListener(current_time / 10, current_time * 100, current_time, all_time);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public AudioRecordUtils(String path_name, Handler mhandler, int all_time) {
        this.path_name = path_name;
        this.mhandler = mhandler;
        this.all_time = all_time * 10;
        recordedPaths = new ArrayList<String>();
        init_time();
    }

    public void setOnRecordVoiceTimeChangeListener(OnRecordVoiceTimeChangeListener timeListener) {
        this.timeListener = timeListener;
    }

    private void init_time() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Counts a tick every 100 ms, but only while isRunning. Message 1 is posted once,
                // when the count reaches all_time, and ends the loop; stopRecord also ends it.
                while (!finish) {
                    if (isRunning) {
                        // With all_time 600, the check fires at tick 600 and sends message 1. The
                        // counter still advances to 601 and message 2 reports it, so the last
                        // progress value is one tick past the limit.
                        if (current_time >= all_time) {
                            ADhandler.sendEmptyMessage(1);
                            finish = true;
                        }
                        current_time++;
                        ADhandler.sendEmptyMessage(2);
                    }

                    try {
                        // Sleeping paces the ticks, so elapsed time is only approximate. The
                        // thread also keeps looping while paused, it just stops counting.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public boolean isPlaying() {
        return isRunning;
    }

    public int getCurrentPosition() {
        // Converts ticks to milliseconds, for example 37 ticks becomes 3700.
        return current_time * 100;
    }

    public int getCurrentTime() {
        return current_time;
    }

    public void startRecord() {
        Logg.e("start执行次数", "startRecord");
        // After the time limit no new segment starts. The mRecorder null check makes a second
        // startRecord without a pause do nothing.
        if (!isBigTime) {
            if (mRecorder == null) {
                isRunning = true;
                this.segmentIndex += 1;
                String current_name = path_name + segmentIndex + ".mp4";
                recordedPaths.add(current_name);
                mRecorder = new MediaRecorder();
                // MediaRecorder needs the audio source set before the output format, and the
                // format before the encoder. This order must be kept.
                mRecorder.reset();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setAudioEncodingBitRate(96000);
                mRecorder.setAudioChannels(2);
                mRecorder.setAudioSamplingRate(44100);
                mRecorder.setOutputFile(current_name);
                try {
                        mRecorder.prepare();
                    } catch (IOException e) {
                        Logg.e("startVoiceRecorder", "prepare() failed");
                        // Nothing records: the segment is not merged and the recorder is let go.
                        recordedPaths.remove(current_name);
                        mRecorder.release();
                        mRecorder = null;
                        isRunning = false;
                        return;
                    }
                // start is only reached after a successful prepare.
                mRecorder.start();
            }
        }
    }

    public void pauseRecord() {
        Logg.e("pauseRecord执行次数", "pauseRecord");
        // Pausing releases the recorder, so the next startRecord opens a new segment file instead
        // of resuming this one.
        isRunning = false;
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * With false this method does nothing. Setting finish ends the tick thread for good, and it is
     * never restarted.
     */
    public void stopRecord(boolean need_over_now) {
        if (need_over_now) {
            isRunning = false;
            finish = true;
            Logg.e("stopRecord执行次数", "stopRecord");
            if (!isBigTime) {
                all_time = 0;
                if (mRecorder != null) {
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        }
    }

    public void onComplete() { // 合并录音片段并通知结果
        Logg.e("onComplete执行次数", "onComplete");
        // The merged file has no segment index, so "rec" gives rec.mp4 next to rec1.mp4, rec2.mp4.
        String newpath = path_name + ".mp4";
        boolean isok = append_();
        if (isok) {
            Message msg = new Message();
            msg.what = 11;
            msg.obj = newpath;
            // handleMessage is called directly, so success is handled right away on the current
            // thread. The failure code 3 is queued with sendEmptyMessage instead.
            mhandler.handleMessage(msg);
        } else {
            mhandler.sendEmptyMessage(3);
        }
    }

    private boolean append_() {
        try {
            List<Movie> inMovies = new ArrayList<Movie>();
            for (String videoUri : recordedPaths) {
                // If any one segment fails to parse with an IOException, the whole merge returns
                // false.
                inMovies.add(MovieCreator.build(videoUri));
            }

            List<Track> audioTracks = new LinkedList<Track>();
            for (Movie m : inMovies) {
                for (Track t : m.getTracks()) {
                    // "soun" is the ISO media handler type for audio, so any other track types in
                    // the segments are dropped.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            // AppendTrack joins the tracks end to end in list order. With no audio tracks, an
            // empty movie is still written and true is returned.
            if (!audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            Container con = new DefaultMp4Builder().build(result);
            FileChannel fc = new RandomAccessFile(path_name + ".mp4", "rw").getChannel();
            con.writeContainer(fc);
            fc.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 音频时间改变监听器类
     */
    public static interface OnRecordVoiceTimeChangeListener {
        /**
         * The arguments are elapsed seconds, elapsed milliseconds, elapsed ticks and the tick
         * limit.
         */
        public void OnTimeChangeListener(int current_time_s, int current_time_ms, int current_position, int max_position);
    }
}
